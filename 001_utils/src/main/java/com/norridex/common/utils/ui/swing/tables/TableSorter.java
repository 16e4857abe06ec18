/*
 * Presents the rows of a DefaultTableModel in sorted and optionally filtered order by keeping
 * viewIdx2dataIdx, a list whose position i holds the model row shown at view row i; every
 * TableModel read or write on this sorter goes through that list. The constructor builds the list,
 * listens to the model, derives a Preferences key and restores the last saved sort before the
 * first resort. Sort changes made through the setters or swappedSort are written back as
 * "column:ascending[:column:ascending]" and re-sort the list without firing an event. Model events
 * either shift indices in place (delete, insert) or rebuild and re-sort the list (all other
 * types).
 */
package com.norridex.common.utils.ui.swing.tables;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.cumulus.constants.SortDirection;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Simple sorting model for TableModels that sorts against <b>two</b> columns. 
 * <br/>
 * 
 * @param <T>
 *            the class of the T model objects
 * 
 */
public class TableSorter<T> extends AbstractTableModel implements TableModelListener, Comparator<Integer> {

    private static final Logger log = Logging.getLogger(TableSorter.class);

    /** Reference to model handling table data. */
    protected DefaultTableModel<T> coreTableModel;

    /**
     * A null primary descriptor means unsorted, and resort then leaves the list in model order;
     * the secondary one is consulted only when the primary column ties.
     */
    protected SortDescriptor primarySortDescriptor = null;
    protected SortDescriptor secondarySortDescriptor = null;

    /** Informs about current sorting about <code>viewRow</code> -> <code>modelRow</code> mapping. */
    protected List<Integer> viewIdx2dataIdx;

    /** <code>true</code> if table is filtered. */
    protected boolean isFiltered = false;

    /**
     * Built once for the default locale at construction and used for String columns, so they
     * follow locale rules rather than char codes.
     */
    protected Collator localeCollator = Collator.getInstance(Locale.getDefault());

    /**
     * Null or empty disables both loading and saving of the sort; otherwise it is the model's key,
     * shortened and suffixed in the constructor.
     */
    private String prefsKey;

    /**
     * Create a new TableSorter to the specified model. It notices
     * model data changes.
     */
    public TableSorter(DefaultTableModel<T> model, int sortCol) {
        this.coreTableModel = model;
        // Must run before resort, which sorts the list this creates: an identity mapping
        // 0..rowCount-1, so a model with 3 rows starts as [0, 1, 2].
        reinitSorter(false);
        coreTableModel.addTableModelListener(this);
        prefsKey = coreTableModel.getPrefsKey();
        if (!Str.isEmpty(prefsKey)) {
            // Keeps at most the last 75 characters so that, with the 5-character suffix, the key
            // fits the 80-character limit of java.util.prefs; a 100-character key keeps characters
            // 25..99 and ends up 80 long.
            StringBuilder builder = new StringBuilder(prefsKey.substring(Math.max(0, prefsKey.length() - 80 + 5)));
            builder.append(":SORT");
            prefsKey = builder.toString();
        }

        if (sortCol > -1) {
            primarySortDescriptor = new SortDescriptor(sortCol, SortDirection.ASCENDING);
        }
        loadSorting(sortCol);

        resort();
    }

    private void loadSorting(int sortCol) {
        if (!Str.isEmpty(prefsKey)) {
            Preferences preferences = Preferences.userNodeForPackage(coreTableModel.getClass());
            // When nothing is stored, the default "sortCol:true" is parsed instead, re-creating
            // the ascending descriptor set above; with sortCol -1 the default is null and nothing
            // is loaded.
            String lastSorting = preferences.get(prefsKey, sortCol > -1 ? sortCol + ":" + true : null);
            if (!Str.isEmpty(lastSorting)) {
                // Each later field sits in its own try, so a bad token keeps what was parsed
                // before it: "3:false:1:true" gives column 3 descending then column 1 ascending,
                // "3:false:x" only the primary, "x:true" nothing. A lone column such as "3" is not
                // applied, since the primary is set only once a direction token exists, and any
                // direction other than "true" means descending.
                String[] tokens = lastSorting.split(":");
                if (tokens.length > 0) {
                    try {
                        int primaryColumn = Integer.valueOf(tokens[0]);
                        if (tokens.length > 1) {
                            try {
                                SortDirection primarySortDirection = Boolean.parseBoolean(tokens[1]) ? SortDirection.ASCENDING
                                        : SortDirection.DESCENDING;
                                primarySortDescriptor = new SortDescriptor(primaryColumn, primarySortDirection);
                                if (tokens.length > 2) {
                                    try {
                                        int secondaryColumn = Integer.valueOf(tokens[2]);
                                        if (tokens.length > 3) {
                                            try {
                                                SortDirection secondarySortDirection = Boolean.parseBoolean(tokens[3]) ? SortDirection.ASCENDING
                                                        : SortDirection.DESCENDING;
                                                secondarySortDescriptor = new SortDescriptor(secondaryColumn,
                                                        secondarySortDirection);
                                            } catch (Exception e) {
                                                // just in case...
                                            }
                                        }
                                    } catch (Exception e) {
                                        // just in case...
                                    }
                                }
                            } catch (Exception e) {
                                // just in case...
                            }
                        }
                    } catch (Exception e) {
                        // just in case...
                    }
                }
            }
        }
    }

    private void saveSorting() {
        // Requires a non-null primary descriptor whenever a key is set; writes the format
        // loadSorting reads, adding the secondary pair only when one exists.
        if (!Str.isEmpty(prefsKey)) {
            Preferences preferences = Preferences.userNodeForPackage(coreTableModel.getClass());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(primarySortDescriptor.getColumn());
            stringBuilder.append(':');
            stringBuilder.append(
                    primarySortDescriptor.getSortDirection() == SortDirection.ASCENDING ? "true" : "false");
            if (secondarySortDescriptor != null) {
                stringBuilder.append(':');
                stringBuilder.append(secondarySortDescriptor.getColumn());
                stringBuilder.append(':');
                stringBuilder.append(
                        secondarySortDescriptor.getSortDirection() == SortDirection.ASCENDING ? "true" : "false");
            }
            preferences.put(prefsKey, stringBuilder.toString());
        }
    }

    public SortDescriptor getPrimarySortDescriptor() {
        return primarySortDescriptor;
    }

    public SortDescriptor getSecondarySortDescriptor() {
        return secondarySortDescriptor;
    }

    public DefaultTableModel<T> getModel() {
        return this.coreTableModel;
    }

    /**
     * Persists, then re-sorts the view list; no table event is fired here.
     */
    public void setPrimarySortDescriptor(final SortDescriptor primarySortDescriptor) {
        this.primarySortDescriptor = primarySortDescriptor;
        saveSorting();
        resort();
    }

    public void setSecondarySortDescriptor(final SortDescriptor secondarySortDescriptor) {
        this.secondarySortDescriptor = secondarySortDescriptor;
        saveSorting();
        resort();
    }

    /**
     * Picking the column already sorted at this level flips its direction; picking another column
     * starts ascending and, at the primary level, drops the secondary sort. With primary column 2
     * ascending, swappedSort(2, true) gives column 2 descending and swappedSort(5, true) gives
     * column 5 ascending with no secondary. With no descriptor yet the old column is -1, so any
     * real column starts ascending.
     */
    public void swappedSort(final int column, final boolean primary) {

        SortDescriptor oldDescriptor = primary ? primarySortDescriptor : secondarySortDescriptor;
        SortDirection oldSortDirection = oldDescriptor != null ? oldDescriptor.getSortDirection() : SortDirection.ASCENDING;
        int oldColumn = oldDescriptor != null ? oldDescriptor.getColumn() : -1;

        if (column == oldColumn) {
            oldSortDirection = oldSortDirection == SortDirection.ASCENDING ? SortDirection.DESCENDING
                    : SortDirection.ASCENDING;
        } else {

            oldSortDirection = SortDirection.ASCENDING;
            if (primary) {
                secondarySortDescriptor = null;
            }
        }

        if (primary) {
            primarySortDescriptor = new SortDescriptor(column, oldSortDirection);
        } else {
            secondarySortDescriptor = new SortDescriptor(column, oldSortDirection);
        }
        saveSorting();
        resort();
    }

    public void resort() {
        // Collections.sort is stable, so rows equal on both sort columns keep their current
        // relative order.
        if (primarySortDescriptor != null) {
            Collections.sort(viewIdx2dataIdx, this);
        }
    }

    /**
     * Rebuilds the list in model order. With keepFilters and an active filter, a model index is
     * kept only if it was in the previous list, so hidden rows stay hidden; the contains check is
     * linear, making this quadratic in the row count. Callers re-sort afterwards.
     */
    public void reinitSorter(boolean keepFilters) {

        List<Integer> filteredValues = null;
        if (keepFilters && isFiltered) {
            filteredValues = new ArrayList<Integer>();
            if (viewIdx2dataIdx != null) {
                filteredValues.addAll(viewIdx2dataIdx);
            }
        }

        final int rowCount = coreTableModel.getRowCount();
        viewIdx2dataIdx = new ArrayList<Integer>(rowCount);
        for (int i = 0; i < rowCount; i++) {

            // copy only unfiltered values in case we want to keep them
            Integer integer = i;
            // filteredValues is non-null whenever this third test runs, because reaching it means
            // keepFilters and isFiltered are both true.
            if (!keepFilters || !isFiltered || filteredValues.contains(integer)) {
                viewIdx2dataIdx.add(integer);
            }
        }
    }

    public void filterDataRow(int row) {
        // dataRowToViewRow returns an int, so this is List.remove(int) removing a view position; a
        // model row not currently shown gives -1, for which remove throws
        // IndexOutOfBoundsException.
        viewIdx2dataIdx.remove(dataRowToViewRow(row));
        isFiltered = true;
        fireTableDataChanged();
    }

    public void resetFilter() {
        reinitSorter(false);
        resort();
        fireTableDataChanged();
    }

    /**
     * Converts view row index to model row index.
     * 
     * @param rowViewIndex
     * @return underlying data source row index
     */
    public int viewRowToDataRow(int rowViewIndex) {
        // Out-of-range view rows give -1, which getValueAt, setValueAt and isCellEditable pass on
        // to the model unchanged.
        if (rowViewIndex < 0 || rowViewIndex >= viewIdx2dataIdx.size()) {
            return -1;
        }
        return viewIdx2dataIdx.get(rowViewIndex);
    }

    /**
     * Converts data source row index to view row index.
     * 
     * @param rowDataIndex
     *            index of underlying data source
     * @return view model row index
     */
    public int dataRowToViewRow(int rowDataIndex) {

        int maxIdx = viewIdx2dataIdx.size();
        for (int i = 0; i < maxIdx; i++) {
            int sourceIdx = viewIdx2dataIdx.get(i);
            if (sourceIdx == rowDataIndex) {
                return i;
            }
        }
        return -1;
    }

    // AbstractTableModel overrides / TableModel interface
    @Override
    public Object getValueAt(int aRow, int aColumn) {
        return coreTableModel.getValueAt(viewRowToDataRow(aRow), aColumn);
    }

    @Override
    public void setValueAt(Object aValue, int aRow, int aColumn) {
        coreTableModel.setValueAt(aValue, viewRowToDataRow(aRow), aColumn);
    }

    @Override
    public int getRowCount() {
        return viewIdx2dataIdx.size();
    }

    @Override
    public int getColumnCount() {
        return (coreTableModel == null) ? 0 : coreTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return coreTableModel.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return coreTableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return coreTableModel.isCellEditable(viewRowToDataRow(row), column);
    }

    // ---------------------------------------------------------- [ TableModelListener interface ]

    @Override
    public void tableChanged(TableModelEvent e) {

        final int firstRow = e.getFirstRow();
        final int lastRow = e.getLastRow();

        // DELETE and INSERT patch the list in place without re-sorting, so the existing view order
        // is kept.
        switch (e.getType()) {
        case TableModelEvent.DELETE:

            // remove deleted data
            for (int i = firstRow; i <= lastRow; i++) {
                // Integer.valueOf selects List.remove(Object), removing the entry whose value is
                // the deleted model row rather than the entry at view position i.
                viewIdx2dataIdx.remove(Integer.valueOf(i));
            }

            // move other row entries up in list
            int diff = 1 + lastRow - firstRow;
            for (int i = 0; i < viewIdx2dataIdx.size(); i++) {
                int oldDataPos = viewIdx2dataIdx.get(i);
                if (oldDataPos > lastRow) {
                    // Model rows after the deleted range moved up by the range size: deleting rows
                    // 2..3 gives diff 2, so an entry 5 becomes 3.
                    viewIdx2dataIdx.set(i, oldDataPos - diff);
                }
            }
            fireTableChanged(new TableModelEvent(this));
            break;

        case TableModelEvent.INSERT:
            // move down all indices pointing below the newly inserted row range
            int size = viewIdx2dataIdx.size();
            for (int i = 0; i < size; i++) {
                int ptrValue = viewIdx2dataIdx.get(i);
                if (ptrValue >= firstRow) {
                    // Shifts by the number of inserted rows; inserting 2..3 into [0, 1, 2, 3]
                    // first gives [0, 1, 4, 5].
                    ptrValue += 1 + Math.abs(lastRow - firstRow);
                    viewIdx2dataIdx.set(i, ptrValue);
                }
            }
            if (!isFiltered) {
                // add all indices for new entries
                for (int i = firstRow; i <= lastRow; i++) {
                    // Each new index goes in at the view position equal to itself, so the example
                    // becomes [0, 1, 2, 3, 4, 5]; new rows are not sorted into place.
                    viewIdx2dataIdx.add(i, i);
                }
                fireTableRowsInserted(firstRow, lastRow);
            } else {
                // With a filter active, view positions differ from data indices, so new rows go
                // at the end and the whole table is refreshed.
                for (int i = firstRow; i <= lastRow; i++) {
                    viewIdx2dataIdx.add(i);
                }
                fireTableDataChanged();
            }
            break;

        case TableModelEvent.UPDATE:
        default:
            // re-init sorter with filter detection - all cached arrays need to be updated
            reinitSorter(true);
            resort();
            // A HEADER_ROW first row marks a structure change and is passed on as such; other
            // events become a generic all-rows change.
            if (firstRow == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else {
                fireTableChanged(new TableModelEvent(this));
            }
        }
    }

    /**
     * Compares two model rows on one column by the class the model declares for it, so cell values
     * are cast to that class. A null cell sorts before any value. String uses the collator, Number
     * compares as double, Date by time, Boolean puts false before true; for any other class every
     * pair is equal, leaving the order to the secondary column or the stable sort.
     */
    private int compareColumn(final int column, final SortDirection sortDirection, int dataRow1, int dataRow2) {

        int result = 0;
        Class columnClass = coreTableModel.getColumnClass(column);

        Object cellData1 = coreTableModel.getValueAt(dataRow1, column);
        Object cellData2 = coreTableModel.getValueAt(dataRow2, column);

        // check for null values
        if (cellData1 == null && cellData2 == null) {
            result = 0;
        } else if (cellData1 == null) {
            result = -1;
        } else if (cellData2 == null) {
            result = 1;
        } else {

            // check for regular strings
            if (columnClass.equals(String.class)) {
                String s1 = (String) cellData1;
                String s2 = (String) cellData2;
                result = localeCollator.compare(s1, s2);
                // check for numeric values
            } else if (Number.class.isAssignableFrom(columnClass)) {
                // Compared as double, with the long values breaking ties double cannot resolve.
                long l1 = ((Number) cellData1).longValue();
                long l2 = ((Number) cellData2).longValue();
                result = Double.compare(((Number) cellData1).doubleValue(), ((Number) cellData2).doubleValue());
                // For example 9007199254740993L and 9007199254740992L convert to the same double,
                // so Double.compare gives 0 and this check returns 1.
                if (result == 0 && l1 != l2) {
                    result = l1 > l2 ? 1 : -1;
                }
                // check for date
            } else if (columnClass.equals(Date.class)) {
                Date d1 = (Date) cellData1;
                Date d2 = (Date) cellData2;
                result = d1.compareTo(d2);
                // boolean
            } else if (columnClass.equals(Boolean.class)) {
                boolean b1 = (Boolean) cellData1;
                boolean b2 = (Boolean) cellData2;

                if (b1 == b2) {
                    result = 0;
                } else {
                    result = b1 ? 1 : -1;
                }
            }
        }
        // Negating the whole result reverses nulls too, so in descending order nulls come last.
        if (sortDirection == SortDirection.DESCENDING) {
            result = -result;
        }
        return result;
    }

    /**
     * Compares two data rows by the primary and, on a tie, the secondary sort column (used by sorter)
     * 
     * @param row1
     * @param row2
     * @return comparison result
     */
    @Override
    public int compare(Integer row1, Integer row2) {
        // Relies on resort having checked that primarySortDescriptor is non-null.
        int result = compareColumn(primarySortDescriptor.getColumn(), primarySortDescriptor.getSortDirection(),
                row1, row2);
        if (result == 0 && secondarySortDescriptor != null) {
            result = compareColumn(secondarySortDescriptor.getColumn(), secondarySortDescriptor.getSortDirection(),
                    row1, row2);
        }
        return result;
    }

    /**
     * Immutable pair of a model column index and a direction; changing a sort means creating a new
     * descriptor.
     */
    public static class SortDescriptor {

        private int column;
        private SortDirection sortDirection;

        public SortDescriptor(final int column, final SortDirection sortDirection) {
            this.column = column;
            this.sortDirection = sortDirection;
        }

        public int getColumn() {
            return column;
        }

        public SortDirection getSortDirection() {
            return this.sortDirection;
        }
    }
}
