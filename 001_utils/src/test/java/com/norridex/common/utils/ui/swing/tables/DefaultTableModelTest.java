/*
 * Exercises DefaultTableModel through a three-column subclass whose rows are strings. The first
 * test moves rows and checks that moves out of range are refused. The second adds, finds and
 * removes rows. The third changes column visibility: the table sees only the visible columns,
 * while the subclass hooks still receive the full model column index.
 */
package com.norridex.common.utils.ui.swing.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class DefaultTableModelTest {

    /** Rows are strings; column i shows character i of the row. */
    private static class LettersModel extends DefaultTableModel<String> {
        /**
         * The rows are copied into an ArrayList because the model reorders and removes rows, which
         * the fixed-size list from Arrays.asList would reject.
         */
        LettersModel(Integer[] defaultVisible, Integer[] alwaysVisible, String... rows) {
            super(new String[] { "A", "B", "C" }, defaultVisible, alwaysVisible, new ArrayList<String>(Arrays.asList(rows)), null);
        }

        @Override
        protected Object getValueAtInternal(String row, int col) {
            // col is the full model index 0 to 2, so each row must be at least three characters
            // long.
            return String.valueOf(row.charAt(col));
        }

        @Override
        protected Class getColumnClassInternal(int col) {
            // Column C reports Integer even though its values are strings, so the test can tell
            // which model column a table column maps to.
            return (col == 2) ? Integer.class : String.class;
        }

        @Override
        protected TableRenderingHints getTableRenderingHints() {
            return new TableRenderingHints() {
                public double[] getColumnsResizeWeight() {
                    return null;
                }

                public TableRendererEditor[] getTableRendererEditors() {
                    // Only A and B have renderer editors, so the editor count shows how many of
                    // those two are visible: 1 while A and C are shown, 2 once B is added.
                    return new TableRendererEditor[] { new TableRendererEditor("A", null), new TableRendererEditor("B", null) };
                }
            };
        }

        List<String> rows() {
            // rowData is the superclass's own row list, so it shows the current order directly.
            return rowData;
        }
    }

    @Test
    public void movesRowsAndRefusesMovesOutOfTheModel() {
        // Trace: moveUp(1) swaps rows 0 and 1. moveDown(2) swaps rows 2 and 3. moveToRow(0, 3)
        // takes a00 out of [b,a,d,c] and inserts it at 3, giving [a,d,c,b]. moveToRow(2, 0) puts
        // c22 first.
        LettersModel model = new LettersModel(null, null, "a00", "b11", "c22", "d33");

        assertTrue(model.moveUp(1));
        assertEquals(Arrays.asList("b11", "a00", "c22", "d33"), model.rows());
        assertTrue(model.moveDown(2));
        assertEquals(Arrays.asList("b11", "a00", "d33", "c22"), model.rows());
        assertTrue(model.moveToRow(0, 3));
        assertEquals(Arrays.asList("a00", "d33", "c22", "b11"), model.rows());
        assertTrue(model.moveToRow(2, 0));
        assertEquals(Arrays.asList("c22", "a00", "d33", "b11"), model.rows());

        // Refused moves: up from the top, down from the last row, to the same row, to index 4 of a
        // four-row list, and from a negative row. None of them changes the order.
        assertFalse(model.moveUp(0));
        assertFalse(model.moveDown(3));
        assertFalse(model.moveToRow(1, 1));
        assertFalse(model.moveToRow(1, 4));
        assertFalse(model.moveUp(-1));
        assertEquals(Arrays.asList("c22", "a00", "d33", "b11"), model.rows());
    }

    @Test
    public void addsFindsAndRemovesRows() {
        LettersModel model = new LettersModel(null, null);
        // Two equal strings that are distinct instances.
        String first = new String("x00");
        String second = new String("x00");

        model.addElements(Arrays.asList(first, second));
        model.addElement("y11");

        // The same instance is found before an equal one.
        assertEquals(1, model.findPosition(second));
        // A row that is not present gives -1.
        assertEquals(-1, model.findPosition("zzz"));
        // Out-of-range rows give null rather than an exception, both for an index past the end and
        // for a negative one.
        assertNull(model.getElement(3));
        assertNull(model.getValueAt(-1, 0));

        model.removeElement(second);
        // Index 5 is out of range, so it removes nothing, and two rows remain.
        model.removeElement(5);
        assertEquals(Arrays.asList("x00", "y11"), model.rows());
        model.clear();
        assertEquals(0, model.getRowCount());
    }

    @Test
    public void hiddenColumnsLeaveTheTableButKeepTheirIndexInTheHooks() {
        // Columns A and C start visible; A is always visible.
        LettersModel model = new LettersModel(new Integer[] { 0, 2 }, new Integer[] { 0 }, "abc");
        final List<Integer> firstRows = new ArrayList<Integer>();

        // The listener records each event's first row; HEADER_ROW marks a change in the table's
        // structure.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                firstRows.add(e.getFirstRow());
            }
        });

        // With A and C visible, table column 1 maps to model column 2, which gives the name C, the
        // class Integer and the value "c".
        assertEquals(2, model.getColumnCount());
        assertEquals("C", model.getColumnName(1));
        assertEquals(Integer.class, model.getColumnClass(1));
        assertEquals("c", model.getValueAt(0, 1));
        assertEquals(Arrays.asList("A"), new ArrayList<String>(model.getAlwaysVisibleColumnNames()));
        assertEquals(1, model.getTableRendererEditors().size());

        model.setColumnVisible("B", true);
        assertEquals(Arrays.asList("A", "B", "C"), new ArrayList<String>(model.getVisibleColumnNames()));
        // After B is shown, table column 1 is B again.
        assertEquals("b", model.getValueAt(0, 1));
        assertEquals(2, model.getTableRendererEditors().size());

        model.setColumnVisible("C", false);
        // An always visible column and an unknown name are left as they are.
        model.setColumnVisible("A", false);
        model.setColumnVisible("Z", true);
        assertEquals(Arrays.asList("A", "B"), new ArrayList<String>(model.getVisibleColumnNames()));
        // Table column 2 lies beyond the two visible columns, so it gets Object.class and a null
        // value.
        assertEquals(Object.class, model.getColumnClass(2));
        assertNull(model.getValueAt(0, 2));

        // Each real change rebuilds the columns, nothing else fires.
        assertEquals(Arrays.asList(TableModelEvent.HEADER_ROW, TableModelEvent.HEADER_ROW), firstRows);
    }
}
