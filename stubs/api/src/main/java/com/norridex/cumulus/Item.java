// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One record or category: a working copy of its field values, by field UID. The setters change the
 * copy; save() stores it into the catalog and writes the catalog file.
 */
public class Item {

    private static final Pattern FORMULA_FIELD = Pattern.compile("\\{([^{}]+)\\}");

    final Catalog catalog;
    final String table;
    final int id;
    final Map<GUID, Object> values;
    private final ItemCollection collection;

    Item(Catalog catalog, String table, int id, Map<GUID, Object> values, ItemCollection collection) {
        this.catalog = catalog;
        this.table = table;
        this.id = id;
        this.values = values;
        this.collection = collection;
    }

    /** A record or category item of the catalog; values are the item's own copy. */
    static Item of(Catalog catalog, String table, int id, Map<GUID, Object> values, ItemCollection collection) {
        return CatalogStore.RECORDS.equals(table)
                ? new RecordItem(catalog, id, values, collection)
                : new CategoryItem(catalog, id, values, collection, CatalogStore.ROOT);
    }

    CatalogStore.FieldSpec spec(GUID guid) {
        CatalogStore.FieldSpec spec = catalog.store().field(table, guid);
        if (spec == null) {
            throw new CumulusException("Table \"" + table + "\" of catalog \"" + catalog.getName() + "\" has no field " + guid);
        }
        return spec;
    }

    private CatalogStore.FieldSpec spec(GUID guid, int... types) {
        CatalogStore.FieldSpec spec = spec(guid);
        for (int type : types) {
            if (spec.type == type) {
                return spec;
            }
        }
        throw new CumulusException("Field \"" + spec.name + "\" is of type " + spec.type + ", not of type " + java.util.Arrays.toString(types));
    }

    private FieldDefinition definition(GUID guid) {
        return catalog.getLayout(table).getFieldDefinition(guid);
    }

    public void clearValue(GUID guid) {
        spec(guid);
        values.remove(guid);
    }

    /**
     * Converts the item's asset. UID_AS_PIXEL_CONVERTER: the asset file as an image ("FORMAT=JPEG|PNG",
     * "Scale=&lt;largest side in pixels&gt;", "EnlargeImage=0|1"); UID_ACTION_MANAGER: the stand-in has no
     * asset actions and gives back an unchanged copy of the asset named in the parameters. The result is a
     * new file in the target asset's folder.
     */
    public Asset convertAsset(Asset asset, GUID guid, String parameters) {
        File target = asset.getAsFile();
        File folder = target.isDirectory() ? target : target.getAbsoluteFile().getParentFile();
        if (GUID.UID_AS_PIXEL_CONVERTER.equals(guid)) {
            Object value = values.get(GUID.UID_REC_ASSET_REFERENCE);
            if (!(value instanceof File)) {
                throw new CumulusException("Item " + id + " has no asset to convert");
            }
            return new Asset(getCumulusSession(), Asset.convertImage((File) value, folder, parameters));
        }
        if (GUID.UID_ACTION_MANAGER.equals(guid)) {
            File source = Asset.referencedIn(parameters);
            if (source == null) {
                throw new CumulusException("The asset action names no asset known to the stand-in");
            }
            return new Asset(getCumulusSession(), Asset.copyInto(source, folder));
        }
        throw new CumulusException("The stand-in has no asset converter " + guid);
    }

    public AssetReference getAssetReferenceValue(GUID guid) {
        spec(guid);
        Object value = values.get(guid);
        return new AssetReference(value instanceof File ? (File) value : null);
    }

    /** The bytes of a binary or picture field, null without a value. */
    public byte[] getBinaryValue(GUID guid) {
        spec(guid);
        return Values.bytes(values.get(guid));
    }

    public boolean getBooleanValue(GUID guid) {
        spec(guid);
        Object value = values.get(guid);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getCatalogID() {
        return catalog.getID();
    }

    public CumulusSession getCumulusSession() {
        return catalog.getCumulusSession();
    }

    public DataSizeFieldValue getDataSizeValue(GUID guid) {
        spec(guid, 2, 9);
        Object value = values.get(guid);
        return value instanceof Number ? new DataSizeFieldValue(((Number) value).longValue()) : new DataSizeFieldValue();
    }

    public DateOnlyFieldValue getDateOnlyValue(GUID guid) {
        spec(guid, 2);
        Object value = values.get(guid);
        return value instanceof Integer ? new DateOnlyFieldValue((Integer) value) : new DateOnlyFieldValue();
    }

    /** The date, null without a value. */
    public Date getDateValue(GUID guid) {
        spec(guid);
        Object value = values.get(guid);
        return value instanceof Date ? new Date(((Date) value).getTime()) : null;
    }

    public double getDoubleValue(GUID guid) {
        spec(guid);
        Object value = values.get(guid);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public int getID() {
        return id;
    }

    public int getIntValue(GUID guid) {
        spec(guid);
        Object value = values.get(guid);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public ItemCollection getItemCollection() {
        return collection;
    }

    public LabelFieldValue getLabelValue(GUID guid) {
        spec(guid, 7);
        return new LabelFieldValue(definition(guid), firstID(guid));
    }

    public LengthInInchFieldValue getLengthInInchValue(GUID guid) {
        spec(guid, 3);
        Object value = values.get(guid);
        return value instanceof Number ? new LengthInInchFieldValue(getCumulusSession(), ((Number) value).doubleValue())
                : new LengthInInchFieldValue(getCumulusSession());
    }

    public long getLongValue(GUID guid) {
        spec(guid);
        Object value = values.get(guid);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public Pixmap getPictureValue(GUID guid) {
        spec(guid);
        byte[] bytes = Values.bytes(values.get(guid));
        if (bytes == null) {
            throw new CumulusException("Field \"" + spec(guid).name + "\" of item " + id + " has no picture");
        }
        return new Pixmap(bytes);
    }

    /** The rating: the number that names the chosen entry (0 without a value). */
    public RatingFieldValue getRatingValue(GUID guid) {
        spec(guid, 7);
        RatingFieldValue rating = new RatingFieldValue();
        int entry = firstID(guid);
        if (entry != -1) {
            try {
                rating.setRating(Integer.parseInt(definition(guid).getStringEnumName(entry).trim()));
            } catch (RuntimeException e) {
                // an entry that names no number
            }
        }
        return rating;
    }

    public ResolutionFieldValue getResolutionValue(GUID guid) {
        spec(guid, 3);
        Object value = values.get(guid);
        return value instanceof Number ? new ResolutionFieldValue(((Number) value).doubleValue()) : new ResolutionFieldValue();
    }

    public StringEnumFieldValue getStringEnumValue(GUID guid) {
        spec(guid, 7);
        Object value = values.get(guid);
        return new StringEnumFieldValue(definition(guid), value instanceof Set ? ids(value) : null);
    }

    /** The text of a string field; for other fields the value as shown; "" without a value. */
    public String getStringValue(GUID guid) {
        CatalogStore.FieldSpec spec = spec(guid);
        Object value = values.get(guid);
        if (value instanceof String && spec.type == 0) {
            return (String) value;
        }
        return Values.display(catalog.store(), spec, value, Locale.getDefault(Locale.Category.FORMAT));
    }

    /** Value tables (field type 10) are not kept by the stand-in. */
    public ItemCollection getTableValue(GUID guid) {
        throw new CumulusException("The stand-in keeps no value tables (field \"" + spec(guid).name + "\")");
    }

    public TimeOnlyFieldValue getTimeOnlyValue(GUID guid) {
        spec(guid, 2);
        Object value = values.get(guid);
        return value instanceof Integer ? new TimeOnlyFieldValue((Integer) value) : new TimeOnlyFieldValue();
    }

    /** The user the field names, shown by login name. */
    public UserUIDFieldValue getUserUIDValue(GUID guid) {
        spec(guid);
        Object value = values.get(guid);
        if (!(value instanceof String)) {
            return new UserUIDFieldValue(null);
        }
        String login = catalog.getServer().store().loginOf((String) value);
        return new UserUIDFieldValue(login != null ? login : (String) value);
    }

    public boolean hasValue(GUID guid) {
        return values.containsKey(guid);
    }

    /** The stand-in keeps no usage log. */
    public void logUsage(AssetUsage assetUsage, String details) {
        // nothing to record
    }

    /** Stores the values into the catalog (setting the modification date field) and writes the catalog file. */
    public void save() {
        store(true);
    }

    void store(boolean touchModificationDate) {
        if (touchModificationDate) {
            for (CatalogStore.FieldSpec spec : catalog.store().fields(table)) {
                if (spec.has(CatalogStore.MODIFICATION_DATE) && spec.type == 4) {
                    values.put(spec.uid, new Date(System.currentTimeMillis() / 1000 * 1000));
                }
            }
        }
        catalog.store().put(table, id, values, newParent());
    }

    /** The parent of a category item that is not stored yet. */
    int newParent() {
        return CatalogStore.ROOT;
    }

    public void setBooleanValue(GUID guid, boolean value) {
        spec(guid, 1);
        values.put(guid, value);
    }

    public void setDataSizeValue(GUID guid, DataSizeFieldValue dataSizeFieldValue) {
        CatalogStore.FieldSpec spec = spec(guid, 2, 9);
        if (dataSizeFieldValue == null || !dataSizeFieldValue.hasValue()) {
            values.remove(guid);
        } else if (spec.type == 9) {
            values.put(guid, dataSizeFieldValue.getCoreValue());
        } else {
            long size = dataSizeFieldValue.getCoreValue();
            if (size > Integer.MAX_VALUE) {
                throw new CumulusException("Field \"" + spec.name + "\" cannot hold " + size + " bytes");
            }
            values.put(guid, (int) size);
        }
    }

    public void setDateOnlyValue(GUID guid, DateOnlyFieldValue dateOnlyFieldValue) {
        spec(guid, 2);
        if (dateOnlyFieldValue == null || !dateOnlyFieldValue.hasValue()) {
            values.remove(guid);
        } else {
            values.put(guid, dateOnlyFieldValue.getCoreValue());
        }
    }

    public void setDateValue(GUID guid, Date date) {
        spec(guid, 4);
        if (date == null) {
            values.remove(guid);
        } else {
            values.put(guid, new Date(date.getTime()));
        }
    }

    public void setDoubleValue(GUID guid, Double value) {
        spec(guid, 3);
        if (value == null) {
            values.remove(guid);
        } else {
            values.put(guid, value);
        }
    }

    public void setIntValue(GUID guid, int value) {
        spec(guid, 2);
        values.put(guid, value);
    }

    public void setLabelValue(GUID guid, LabelFieldValue labelFieldValue) {
        setEntry(guid, labelFieldValue != null && labelFieldValue.hasValue() ? labelFieldValue.getID() : -1);
    }

    public void setLengthInInchValue(GUID guid, LengthInInchFieldValue lengthInInchFieldValue) {
        spec(guid, 3);
        if (lengthInInchFieldValue == null || !lengthInInchFieldValue.hasValue()) {
            values.remove(guid);
        } else {
            values.put(guid, lengthInInchFieldValue.getCoreValue());
        }
    }

    public void setLongValue(GUID guid, long value) {
        spec(guid, 9);
        values.put(guid, value);
    }

    /** Chooses the entry whose name is the rating's number; a rating of 0 or less clears the field. */
    public void setRatingValue(GUID guid, RatingFieldValue ratingFieldValue) {
        spec(guid, 7);
        if (ratingFieldValue == null || ratingFieldValue.getRating() <= 0) {
            values.remove(guid);
            return;
        }
        FieldDefinition definition = definition(guid);
        for (Integer entry : definition.getStringEnumIDs()) {
            if (definition.getStringEnumName(entry).trim().equals(String.valueOf(ratingFieldValue.getRating()))) {
                setEntry(guid, entry);
                return;
            }
        }
        throw new CumulusException("Field \"" + definition.getName() + "\" has no rating " + ratingFieldValue.getRating());
    }

    public void setResolutionValue(GUID guid, ResolutionFieldValue resolutionFieldValue) {
        spec(guid, 3);
        if (resolutionFieldValue == null || !resolutionFieldValue.hasValue()) {
            values.remove(guid);
        } else {
            values.put(guid, resolutionFieldValue.getCoreValue());
        }
    }

    public void setStringEnumValue(GUID guid, StringEnumFieldValue stringEnumFieldValue) {
        CatalogStore.FieldSpec spec = spec(guid, 7);
        if (stringEnumFieldValue == null || !stringEnumFieldValue.hasValue()) {
            values.remove(guid);
            return;
        }
        Set<Integer> chosen = stringEnumFieldValue.getIDs();
        for (Integer entry : chosen) {
            if (catalog.store().enumName(spec, entry) == null) {
                throw new CumulusException("Field \"" + spec.name + "\" has no string list entry " + entry);
            }
        }
        values.put(guid, new LinkedHashSet<>(chosen));
    }

    /** Sets a string field (null or "" clears it). */
    public void setStringValue(GUID guid, String value) {
        CatalogStore.FieldSpec spec = spec(guid, 0);
        if (spec.isCategories()) {
            throw new CumulusException("The categories field is set with RecordItem.setCategoriesValue");
        }
        if (value == null || value.isEmpty()) {
            values.remove(guid);
        } else {
            values.put(guid, value);
        }
    }

    public void setTimeOnlyValue(GUID guid, TimeOnlyFieldValue timeOnlyFieldValue) {
        spec(guid, 2);
        if (timeOnlyFieldValue == null || !timeOnlyFieldValue.hasValue()) {
            values.remove(guid);
        } else {
            values.put(guid, timeOnlyFieldValue.getCoreValue());
        }
    }

    /**
     * Recomputes every field whose definition has a formula, then stores the item (and sets the
     * modification date if asked). A formula is text with field names (or field UIDs) in braces,
     * e.g. "{Record Name} ({Notes})"; a field without a value gives "". The first argument is not used.
     */
    public void updateFormulaFields(Object unused, boolean touchModificationDate) {
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        for (CatalogStore.FieldSpec spec : catalog.store().fields(table)) {
            if (spec.formula == null) {
                continue;
            }
            String text = evaluate(spec.formula, locale);
            if (text.isEmpty()) {
                values.remove(spec.uid);
            } else if (spec.type == 0 && !spec.isCategories()) {
                values.put(spec.uid, text);
            } else {
                try {
                    values.put(spec.uid, Values.fromText(spec, text.trim(), catalog.getServer().store().folder));
                } catch (RuntimeException e) {
                    values.remove(spec.uid);
                }
            }
        }
        store(touchModificationDate);
    }

    private String evaluate(String formula, Locale locale) {
        Matcher matcher = FORMULA_FIELD.matcher(formula);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            CatalogStore.FieldSpec field = formulaField(matcher.group(1).trim());
            String replacement = field != null ? Values.display(catalog.store(), field, values.get(field.uid), locale) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private CatalogStore.FieldSpec formulaField(String reference) {
        for (CatalogStore.FieldSpec spec : catalog.store().fields(table)) {
            if (spec.name.equalsIgnoreCase(reference)) {
                return spec;
            }
        }
        try {
            return catalog.store().field(table, new GUID("{" + reference + "}"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Field -> error for each given field (all fields of the table if null) that is mandatory and has
     * no value; empty if all are valid. The second argument is not used.
     */
    public Map<GUID,String> validate(Set<GUID> fieldsToCheck, Object unused) {
        Map<GUID, String> errors = new LinkedHashMap<>();
        Collection<GUID> fields = fieldsToCheck != null ? fieldsToCheck : catalog.getLayout(table).getFieldUIDs();
        for (GUID guid : fields) {
            CatalogStore.FieldSpec spec = catalog.store().field(table, guid);
            if (spec != null && spec.has(CatalogStore.MANDATORY) && !hasValue(guid)) {
                errors.put(guid, "The field \"" + spec.name + "\" is mandatory and has no value.");
            }
        }
        return errors;
    }

    private int firstID(GUID guid) {
        Object value = values.get(guid);
        return value instanceof Set && !((Set<?>) value).isEmpty() ? (Integer) ((Set<?>) value).iterator().next() : -1;
    }

    private void setEntry(GUID guid, int entry) {
        CatalogStore.FieldSpec spec = spec(guid, 7);
        if (entry == -1) {
            values.remove(guid);
            return;
        }
        if (catalog.store().enumName(spec, entry) == null) {
            throw new CumulusException("Field \"" + spec.name + "\" has no string list entry " + entry);
        }
        Set<Integer> chosen = new LinkedHashSet<>();
        chosen.add(entry);
        values.put(guid, chosen);
    }

    @SuppressWarnings("unchecked")
    static Set<Integer> ids(Object value) {
        return new LinkedHashSet<>((Set<Integer>) value);
    }

    @Override
    public String toString() {
        return table + " item " + id;
    }
}
