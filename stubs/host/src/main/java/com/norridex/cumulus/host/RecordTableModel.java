// Stand-in of the host program (the host cannot be had): the record list of the main window.
package com.norridex.cumulus.host;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.fieldvalue.FieldValue;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The records of a collection as table rows: the record name first, then the fields of the record
 * layouts whose values read as text, at most {@link #MAX_COLUMNS} columns. Values are read from the
 * items when {@link #reload()} runs, so saved values show after a reload.
 */
final class RecordTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    static final int MAX_COLUMNS = 10;

    private final transient MultiItemCollection collection;
    private final List<GUID> fields = new ArrayList<GUID>();
    private final List<FieldDefinition> definitions = new ArrayList<FieldDefinition>();
    private List<ItemIdentifier> rows = new ArrayList<ItemIdentifier>();
    private List<String[]> values = new ArrayList<String[]>();

    RecordTableModel(MultiItemCollection collection) {
        this.collection = collection;
        Map<GUID, FieldDefinition> shown = new LinkedHashMap<GUID, FieldDefinition>();
        for (Integer catalogID : collection.getCatalogIDs()) {
            Layout layout = collection.getItemCollection(catalogID).getLayout();
            if (layout.hasFieldDefinition(GUID.UID_REC_RECORD_NAME) && !shown.containsKey(GUID.UID_REC_RECORD_NAME)) {
                shown.put(GUID.UID_REC_RECORD_NAME, layout.getFieldDefinition(GUID.UID_REC_RECORD_NAME));
            }
            for (FieldDefinition definition : layout) {
                if (shown.size() < MAX_COLUMNS && isShown(definition) && !shown.containsKey(definition.getFieldUID())) {
                    shown.put(definition.getFieldUID(), definition);
                }
            }
        }
        fields.addAll(shown.keySet());
        definitions.addAll(shown.values());
    }

    private static boolean isShown(FieldDefinition definition) {
        if (GUID.UID_REC_CATEGORIES.equals(definition.getFieldUID())) {
            return false;
        }
        switch (definition.getFieldType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
                return true;
            case 7:
                return definition.getValueInterpretation() == 0 || definition.getValueInterpretation() == 7;
            default:
                return false;
        }
    }

    /** Re-reads the rows and their values; returns true when anything changed. */
    boolean reload() {
        int count = collection.getItemCount();
        List<ItemIdentifier> newRows = new ArrayList<ItemIdentifier>(collection.getItemIDs(0, count));
        List<String[]> newValues = new ArrayList<String[]>(newRows.size());
        for (ItemIdentifier id : newRows) {
            newValues.add(read(collection.getItemByID(id)));
        }
        boolean sameRows = newRows.equals(rows);
        boolean changed = !sameRows || !sameValues(newValues);
        rows = newRows;
        values = newValues;
        if (!sameRows) {
            fireTableDataChanged();
        } else if (changed) {
            fireTableRowsUpdated(0, Math.max(0, rows.size() - 1));
        }
        return changed;
    }

    private boolean sameValues(List<String[]> newValues) {
        if (newValues.size() != values.size()) {
            return false;
        }
        for (int i = 0; i < newValues.size(); i++) {
            if (!Arrays.equals(newValues.get(i), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private String[] read(Item item) {
        String[] row = new String[fields.size()];
        for (int i = 0; i < row.length; i++) {
            try {
                row[i] = item.hasValue(fields.get(i)) ? text(item, definitions.get(i)) : "";
            } catch (RuntimeException e) {
                row[i] = "?";
            }
        }
        return row;
    }

    private static String text(Item item, FieldDefinition definition) {
        GUID uid = definition.getFieldUID();
        int interpretation = definition.getValueInterpretation();
        switch (definition.getFieldType()) {
            case 0:
                return item.getStringValue(uid);
            case 1:
                return item.getBooleanValue(uid) ? "yes" : "no";
            case 2:
                if (interpretation == 4) {
                    return display(item.getDataSizeValue(uid));
                } else if (interpretation == 5) {
                    return display(item.getDateOnlyValue(uid));
                } else if (interpretation == 6) {
                    return display(item.getTimeOnlyValue(uid));
                }
                return String.valueOf(item.getIntValue(uid));
            case 3:
                if (interpretation == 2) {
                    return display(item.getResolutionValue(uid));
                } else if (interpretation == 3) {
                    return display(item.getLengthInInchValue(uid));
                }
                return String.valueOf(item.getDoubleValue(uid));
            case 4:
                Date date = item.getDateValue(uid);
                return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
            case 7:
                return item.getStringEnumValue(uid).getDisplayString(Locale.getDefault());
            case 9:
                if (interpretation == 4) {
                    return display(item.getDataSizeValue(uid));
                }
                return String.valueOf(item.getLongValue(uid));
            default:
                return "";
        }
    }

    private static String display(FieldValue value) {
        return value == null ? "" : value.getDisplayString();
    }

    ItemIdentifier getRow(int row) {
        return rows.get(row);
    }

    int indexOf(ItemIdentifier id) {
        return rows.indexOf(id);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return fields.size();
    }

    @Override
    public String getColumnName(int column) {
        return definitions.get(column).getName();
    }

    public Object getValueAt(int row, int column) {
        return values.get(row)[column];
    }
}
