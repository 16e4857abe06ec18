// Stand-in of the host's Java API (the host cannot be had): internal helper of MultiItemCollection, not part of the host's API.
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Computes field statistics for MultiItemCollection.getItemFieldStatistics: the distinct values of a
 * field in the items of all catalogs of the collection, one FieldData per value, with how many items
 * have it, sorted by value (string-list entries in the list's order). Entry types by field type and
 * value interpretation: 0 StringFieldData; 2 IntFieldData, DataSizeFieldData (4), DateOnlyFieldData (5),
 * TimeOnlyFieldData (6); 3 DoubleFieldData, ResolutionFieldData (2), LengthInInchFieldData (3);
 * 4 DateFieldData; 7 StringEnumFieldData, LabelFieldData (8), RatingFieldData (9); 9 LongFieldData,
 * DataSizeFieldData (4). Other field types have no statistics.
 */
public final class FieldStatistics {

    private FieldStatistics() {
    }

    /** Used by the stand-in's MultiItemCollection only. */
    @SuppressWarnings("unchecked")
    public static <T extends FieldData> List<T> compute(FieldData request, MultiItemCollection collection) {
        GUID fieldUID;
        if (request instanceof FieldDefinitionData && ((FieldDefinitionData) request).fieldDefinition() != null) {
            fieldUID = ((FieldDefinitionData) request).fieldDefinition().getFieldUID();
        } else if (request instanceof StringEnumFieldData && request.value() == null) {
            fieldUID = ((StringEnumFieldData) request).fieldUID();
        } else if (request instanceof LabelFieldData && request.value() == null) {
            fieldUID = ((LabelFieldData) request).fieldUID();
        } else if (request instanceof RatingFieldData && request.value() == null) {
            fieldUID = ((RatingFieldData) request).fieldUID();
        } else {
            // an entry: the stand-in's entries have no sub-entries
            return new ArrayList<>();
        }
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        Map<Object, FieldData> entries = new LinkedHashMap<>();
        Map<Object, Integer> counts = new LinkedHashMap<>();
        List<Integer> entryOrder = new ArrayList<>();
        for (Integer catalogID : collection.getCatalogIDs()) {
            ItemCollection items = collection.getItemCollection(catalogID);
            Layout layout = items.getLayout();
            if (!layout.hasFieldDefinition(fieldUID)) {
                continue;
            }
            FieldDefinition field = layout.getFieldDefinition(fieldUID);
            if (field.getFieldType() == 7) {
                for (Integer id : field.getStringEnumIDs()) {
                    if (!entryOrder.contains(id)) {
                        entryOrder.add(id);
                    }
                }
            }
            for (Item item : items) {
                if (item.hasValue(fieldUID)) {
                    add(field, item, locale, entries, counts);
                }
            }
        }
        List<FieldData> result = new ArrayList<>();
        for (Map.Entry<Object, FieldData> entry : entries.entrySet()) {
            FieldData data = entry.getValue();
            data.setEntry(data.value(), data.getDisplayString(), counts.get(entry.getKey()));
            result.add(data);
        }
        result.sort(order(entryOrder));
        return (List<T>) result;
    }

    private static void add(FieldDefinition field, Item item, Locale locale, Map<Object, FieldData> entries, Map<Object, Integer> counts) {
        final GUID uid = field.getFieldUID();
        int vi = field.getValueInterpretation();
        switch (field.getFieldType()) {
            case 0: {
                String text = vi == 10 ? item.getUserUIDValue(uid).getDisplayString() : item.getStringValue(uid);
                put(entries, counts, text, text, () -> new StringFieldData(uid));
                break;
            }
            case 2: {
                int number = item.getIntValue(uid);
                if (vi == 4) {
                    put(entries, counts, number, new DataSizeFieldValue(number).getDisplayString(locale), DataSizeFieldData::new);
                } else if (vi == 5) {
                    put(entries, counts, number, new DateOnlyFieldValue(number).getDisplayString(locale), DateOnlyFieldData::new);
                } else if (vi == 6) {
                    put(entries, counts, number, new TimeOnlyFieldValue(number).getDisplayString(locale), TimeOnlyFieldData::new);
                } else {
                    put(entries, counts, number, Integer.toString(number), IntFieldData::new);
                }
                break;
            }
            case 3: {
                double number = item.getDoubleValue(uid);
                if (vi == 2) {
                    put(entries, counts, number, new ResolutionFieldValue(number).getDisplayString(locale), ResolutionFieldData::new);
                } else if (vi == 3) {
                    put(entries, counts, number, new LengthInInchFieldValue(item.getCumulusSession(), number).getDisplayString(locale),
                            LengthInInchFieldData::new);
                } else {
                    NumberFormat format = NumberFormat.getNumberInstance(locale);
                    format.setMaximumFractionDigits(6);
                    put(entries, counts, number, format.format(number), DoubleFieldData::new);
                }
                break;
            }
            case 4: {
                Date date = item.getDateValue(uid);
                if (date != null) {
                    put(entries, counts, date, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale).format(date),
                            DateFieldData::new);
                }
                break;
            }
            case 7:
                for (Integer id : item.getStringEnumValue(uid).getIDs()) {
                    String name = field.getStringEnumName(id);
                    if (vi == 8) {
                        put(entries, counts, id, name, () -> new LabelFieldData(uid));
                    } else if (vi == 9) {
                        put(entries, counts, id, name, () -> new RatingFieldData(uid));
                    } else {
                        put(entries, counts, id, name, () -> new StringEnumFieldData(uid));
                    }
                }
                break;
            case 9: {
                long number = item.getLongValue(uid);
                if (vi == 4) {
                    put(entries, counts, number, new DataSizeFieldValue(number).getDisplayString(locale), DataSizeFieldData::new);
                } else {
                    put(entries, counts, number, Long.toString(number), LongFieldData::new);
                }
                break;
            }
            default:
                // no statistics for this field type
        }
    }

    private static void put(Map<Object, FieldData> entries, Map<Object, Integer> counts, Object value, String display,
                            Supplier<FieldData> maker) {
        Object key = value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value;
        FieldData data = entries.get(key);
        if (data == null) {
            data = maker.get();
            data.setEntry(value, display, 0);
            entries.put(key, data);
        }
        counts.merge(key, 1, Integer::sum);
    }

    private static Comparator<FieldData> order(List<Integer> entryOrder) {
        return (a, b) -> {
            Object x = a.value();
            Object y = b.value();
            if (a instanceof StringEnumFieldData || a instanceof LabelFieldData || a instanceof RatingFieldData) {
                return Integer.compare(entryOrder.indexOf(x), entryOrder.indexOf(y));
            }
            if (x instanceof String && y instanceof String) {
                return ((String) x).compareToIgnoreCase((String) y);
            }
            if (x instanceof Number && y instanceof Number) {
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            }
            if (x instanceof Date && y instanceof Date) {
                return ((Date) x).compareTo((Date) y);
            }
            return 0;
        };
    }
}
