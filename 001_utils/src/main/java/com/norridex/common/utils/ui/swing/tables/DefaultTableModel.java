package com.norridex.common.utils.ui.swing.tables;

import com.norridex.common.utils.obj.Str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per object of type T. Subclasses map a row object and a column to a
 * cell through the ...Internal hooks.
 * <p>
 * Columns can be hidden. The hooks always get the column index of the full column list given to
 * the constructor, while the TableModel methods count only the visible columns. With a prefs key,
 * the visible columns are remembered under that key.
 *
 * @param <T>
 *            the class of the row objects
 */
@SuppressWarnings("serial")
public abstract class DefaultTableModel<T> extends AbstractTableModel {

    /** The row objects, in row order. Subclasses may read it directly. */
    protected List<T> rowData;

    private String[] columnNames;

    /** Indices (into columnNames) of the visible columns, ascending. */
    private List<Integer> visibleColumns = new ArrayList<Integer>();

    private Set<Integer> alwaysVisibleColumns = new TreeSet<Integer>();

    private String prefsKey;

    /**
     * All columns visible, no rows, nothing remembered.
     */
    public DefaultTableModel(String[] columnNames) {
        this(columnNames, null, null, null, null);
    }

    /**
     * @param columnNames
     *            the header texts of all columns
     * @param defaultVisibleColumns
     *            the columns shown when nothing is remembered; null shows all
     * @param alwaysVisibleColumns
     *            columns that can't be hidden; may be null
     * @param rows
     *            the initial rows; the list is used as it is, not copied. null starts empty
     * @param prefsKey
     *            key for the remembered column visibility (and TableSorter's sorting); may be
     *            null
     */
    public DefaultTableModel(String[] columnNames, Integer[] defaultVisibleColumns, Integer[] alwaysVisibleColumns, List<T> rows, String prefsKey) {
        this.columnNames = columnNames;
        this.rowData = (rows != null) ? rows : new ArrayList<T>();
        this.prefsKey = prefsKey;

        if (alwaysVisibleColumns != null) {
            this.alwaysVisibleColumns.addAll(Arrays.asList(alwaysVisibleColumns));
        }

        Set<Integer> visible = loadVisibleColumns();

        if (visible == null) {
            visible = new TreeSet<Integer>();

            if (defaultVisibleColumns != null) {
                visible.addAll(Arrays.asList(defaultVisibleColumns));
            } else {
                for (int i = 0; i < columnNames.length; i++) {
                    visible.add(i);
                }
            }
        }

        setVisibleColumns(visible);
    }

    // ----------------------------------------------------------------------- [ hooks ]

    protected abstract Object getValueAtInternal(T row, int col);

    protected abstract Class getColumnClassInternal(int col);

    /**
     * @param row
     *            the row index, not the row object
     */
    protected boolean isCellEditableInternal(int row, int col) {
        return false;
    }

    protected void setValueAtInternal(T row, Object value, int col) {
        // read-only by default
    }

    /**
     * Renderers, editors and column weights for this model; null leaves the table's defaults.
     */
    protected TableRenderingHints getTableRenderingHints() {
        return null;
    }

    // ----------------------------------------------------------------------- [ TableModel ]

    public int getRowCount() {
        return rowData.size();
    }

    public int getColumnCount() {
        return visibleColumns.size();
    }

    @Override
    public String getColumnName(int column) {
        int col = toInternalColumn(column);

        return (col == -1) ? "" : columnNames[col];
    }

    @Override
    public Class getColumnClass(int column) {
        int col = toInternalColumn(column);
        Class columnClass = (col == -1) ? null : getColumnClassInternal(col);

        return (columnClass == null) ? Object.class : columnClass;
    }

    /**
     * Rows or columns outside the model give null. TableSorter passes -1 for rows it can't map.
     */
    public Object getValueAt(int row, int column) {
        int col = toInternalColumn(column);

        if (!isRow(row) || (col == -1)) {
            return null;
        }

        return getValueAtInternal(rowData.get(row), col);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int col = toInternalColumn(column);

        return isRow(row) && (col != -1) && isCellEditableInternal(row, col);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        int col = toInternalColumn(column);

        if (isRow(row) && (col != -1)) {
            setValueAtInternal(rowData.get(row), value, col);
            fireTableCellUpdated(row, column);
        }
    }

    // ----------------------------------------------------------------------- [ rows ]

    public void addElement(T element) {
        rowData.add(element);

        int row = rowData.size() - 1;
        fireTableRowsInserted(row, row);
    }

    public void addElements(List<T> elements) {
        if (!elements.isEmpty()) {
            int first = rowData.size();

            rowData.addAll(elements);
            fireTableRowsInserted(first, rowData.size() - 1);
        }
    }

    /**
     * Does nothing for an object that is not in the model.
     */
    public void removeElement(T element) {
        removeElement(findPosition(element));
    }

    /**
     * Does nothing for a row outside the model.
     */
    public void removeElement(int row) {
        if (isRow(row)) {
            rowData.remove(row);
            fireTableRowsDeleted(row, row);
        }
    }

    public void clear() {
        int size = rowData.size();

        if (size > 0) {
            rowData.clear();
            fireTableRowsDeleted(0, size - 1);
        }
    }

    /**
     * @return the row object, or null for a row outside the model
     */
    public T getElement(int row) {
        return isRow(row) ? rowData.get(row) : null;
    }

    /**
     * The same instance is looked for first, then an equal one, so equal rows (such as two equal
     * strings) still get their own positions.
     *
     * @return the row of the element, or -1
     */
    public int findPosition(T element) {
        for (int i = 0; i < rowData.size(); i++) {
            if (rowData.get(i) == element) {
                return i;
            }
        }

        return rowData.indexOf(element);
    }

    /**
     * Swaps the row with the one above it.
     *
     * @return false when the row is the first one or outside the model
     */
    public boolean moveUp(int row) {
        if ((row < 1) || !isRow(row)) {
            return false;
        }

        Collections.swap(rowData, row - 1, row);
        fireTableRowsUpdated(row - 1, row);

        return true;
    }

    /**
     * Swaps the row with the one below it.
     *
     * @return false when the row is the last one or outside the model
     */
    public boolean moveDown(int row) {
        if (!isRow(row) || !isRow(row + 1)) {
            return false;
        }

        Collections.swap(rowData, row, row + 1);
        fireTableRowsUpdated(row, row + 1);

        return true;
    }

    /**
     * Takes the row out and inserts it at targetRow, so the rows in between shift by one. Rows
     * a, b, c, d with moveToRow(0, 2) give b, c, a, d.
     *
     * @return false when nothing moved
     */
    public boolean moveToRow(int row, int targetRow) {
        if (!isRow(row) || !isRow(targetRow) || (row == targetRow)) {
            return false;
        }

        rowData.add(targetRow, rowData.remove(row));
        fireTableRowsUpdated(Math.min(row, targetRow), Math.max(row, targetRow));

        return true;
    }

    // ----------------------------------------------------------------------- [ settings ]

    public String getPrefsKey() {
        return prefsKey;
    }

    /**
     * The column a sortable table starts sorted by. TableSorter needs a real column here when a
     * prefs key is set, so the first one is the default.
     */
    public int getDefaultSortingColumn() {
        return 0;
    }

    /**
     * The hints' renderers and editors for the visible columns only, because the table knows no
     * others.
     *
     * @return null when the model has no hints
     */
    public Set<TableRendererEditor> getTableRendererEditors() {
        TableRenderingHints hints = getTableRenderingHints();
        TableRendererEditor[] rendererEditors = (hints == null) ? null : hints.getTableRendererEditors();

        if (rendererEditors == null) {
            return null;
        }

        Set<String> visibleNames = getVisibleColumnNames();
        Set<TableRendererEditor> result = new LinkedHashSet<TableRendererEditor>();

        for (TableRendererEditor rendererEditor : rendererEditors) {
            if ((rendererEditor != null) && visibleNames.contains(rendererEditor.getColumnName())) {
                result.add(rendererEditor);
            }
        }

        return result;
    }

    // ----------------------------------------------------------------------- [ columns ]

    public Set<String> getAvailableColumnNames() {
        return new LinkedHashSet<String>(Arrays.asList(columnNames));
    }

    public Set<String> getVisibleColumnNames() {
        Set<String> result = new LinkedHashSet<String>();

        for (int col : visibleColumns) {
            result.add(columnNames[col]);
        }

        return result;
    }

    public Set<String> getAlwaysVisibleColumnNames() {
        Set<String> result = new LinkedHashSet<String>();

        for (int col : alwaysVisibleColumns) {
            if (isColumn(col)) {
                result.add(columnNames[col]);
            }
        }

        return result;
    }

    /**
     * Shows or hides the named column and rebuilds the table's columns. Unknown names and hiding an
     * always visible column are ignored.
     */
    public void setColumnVisible(String columnName, boolean visible) {
        int col = Arrays.asList(columnNames).indexOf(columnName);

        if ((col == -1) || (!visible && alwaysVisibleColumns.contains(col)) || (visible == visibleColumns.contains(col))) {
            return;
        }

        Set<Integer> newVisible = new TreeSet<Integer>(visibleColumns);

        if (visible) {
            newVisible.add(col);
        } else {
            newVisible.remove(col);
        }

        setVisibleColumns(newVisible);
        saveVisibleColumns();
        fireTableStructureChanged();
    }

    private void setVisibleColumns(Set<Integer> visible) {
        // always visible columns are added in any case, unknown indices dropped
        Set<Integer> sorted = new TreeSet<Integer>(visible);
        sorted.addAll(alwaysVisibleColumns);

        visibleColumns.clear();

        for (int col : sorted) {
            if (isColumn(col)) {
                visibleColumns.add(col);
            }
        }
    }

    /**
     * Preferences keys are limited to 80 characters, so like TableSorter only the end of the
     * prefs key is used, with a suffix of its own.
     */
    private String getColumnsPrefsKey() {
        String suffix = ":COLUMNS";

        return prefsKey.substring(Math.max(0, prefsKey.length() - 80 + suffix.length())) + suffix;
    }

    /**
     * @return the remembered visible columns, or null when there are none
     */
    private Set<Integer> loadVisibleColumns() {
        if (Str.isEmpty(prefsKey)) {
            return null;
        }

        String stored = Preferences.userNodeForPackage(getClass()).get(getColumnsPrefsKey(), null);

        if (Str.isEmpty(stored)) {
            return null;
        }

        // stored as "0,2,3"; unreadable entries are skipped
        Set<Integer> result = new TreeSet<Integer>();

        for (String token : stored.split(",")) {
            try {
                result.add(Integer.valueOf(token.trim()));
            } catch (NumberFormatException e) {
                // just in case...
            }
        }

        return result.isEmpty() ? null : result;
    }

    private void saveVisibleColumns() {
        if (!Str.isEmpty(prefsKey)) {
            StringBuilder builder = new StringBuilder();

            for (int col : visibleColumns) {
                if (builder.length() > 0) {
                    builder.append(',');
                }

                builder.append(col);
            }

            Preferences.userNodeForPackage(getClass()).put(getColumnsPrefsKey(), builder.toString());
        }
    }

    /**
     * @return the index into the full column list, or -1 for a column outside the model
     */
    private int toInternalColumn(int column) {
        return ((column < 0) || (column >= visibleColumns.size())) ? -1 : visibleColumns.get(column);
    }

    private boolean isColumn(int col) {
        return (col >= 0) && (col < columnNames.length);
    }

    private boolean isRow(int row) {
        return (row >= 0) && (row < rowData.size());
    }
}
