/*
 * Moves the selected rows of an ActionTable through the DefaultTableModel and then moves the
 * selection to follow them. Each method reads the table's selected rows, asks the model to move
 * each row, and records whether the model reported the move. It then changes the selection only
 * for rows that were reported as moved. The order of the loops keeps a row that was just
 * reselected from being deselected again.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontable;

import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class DefaultMover<T> implements Mover<T> {


   public void moveUp(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel) {

      JTable table = actionTable.getTable();
      ListSelectionModel selectionModel = table.getSelectionModel();
      int[] selectedRows = table.getSelectedRows();

      boolean[] moved = new boolean[selectedRows.length];
   
      // Rows are handled top to bottom. If rows 3 and 4 move up, row 3 becomes row 2 first and
      // then row 4 becomes row 3, so the final selection is {2, 3}; handled bottom-up, the removal
      // of row 3 would cancel the reselection of row 3.
      for (int i = 0; i < selectedRows.length; i++) {
         int selectedRow = selectedRows[i];
         moved[i] = defaultTableModel.moveUp(selectedRow);
      }
   
      for (int i = 0; i < moved.length; i++) {
         if (moved[i]) {
            int selectedRow = selectedRows[i];
            selectionModel.removeSelectionInterval(selectedRow, selectedRow);
            selectionModel.addSelectionInterval(selectedRow - 1, selectedRow - 1);
         }
      }
   }


   public void moveDown(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel) {

      JTable table = actionTable.getTable();
      ListSelectionModel selectionModel = table.getSelectionModel();
      int[] selectedRows = table.getSelectedRows();

      boolean[] moved = new boolean[selectedRows.length];
   
      // Rows are handled bottom to top for the same reason: rows 3 and 4 become 5 and then 4,
      // leaving {4, 5} selected.
      for (int i = selectedRows.length - 1; i > -1; i--) {
         int selectedRow = selectedRows[i];
         moved[i] = defaultTableModel.moveDown(selectedRow);
      }
   
      for (int i = moved.length - 1; i > -1; i--) {
         if (moved[i]) {
            int selectedRow = selectedRows[i];
            selectionModel.removeSelectionInterval(selectedRow, selectedRow);
            selectionModel.addSelectionInterval(selectedRow + 1, selectedRow + 1);
         }
      }
   }


   public void moveUpToBeginning(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel) {

      JTable table = actionTable.getTable();
      ListSelectionModel selectionModel = table.getSelectionModel();
      int[] selectedRows = table.getSelectedRows();

      boolean[] moved = new boolean[selectedRows.length];
   
      for (int i = 0; i < selectedRows.length; i++) {
         int selectedRow = selectedRows[i];
         // The i-th selected row is sent to row i. For example, rows 2 and 5 are moved to rows 0
         // and 1.
         moved[i] = defaultTableModel.moveToRow(selectedRow, i);
      }
   
      for (int i = 0; i < moved.length; i++) {
         if (moved[i]) {
            int selectedRow = selectedRows[i];
            selectionModel.removeSelectionInterval(selectedRow, selectedRow);
            selectionModel.addSelectionInterval(i, i);
         }
      }
   }


   public void moveDownToEnd(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel) {

      JTable table = actionTable.getTable();
      // target row is the last row in the table
      int targetRow = table.getRowCount() - 1;

      ListSelectionModel selectionModel = table.getSelectionModel();
      int[] selectedRows = table.getSelectedRows();

      boolean[] moved = new boolean[selectedRows.length];
   
      for (int i = 0; i < selectedRows.length; i++) {
         // Subtracting i accounts for the i selected rows already sent to the end, which are
         // expected to have shifted this row up. For example, rows 2 and 5 of a 10-row table
         // become moveToRow(2, 9) and then moveToRow(4, 9).
         int selectedRow = selectedRows[i] - i;
         moved[i] = defaultTableModel.moveToRow(selectedRow, targetRow);
      }
   
      // All removals finish before any additions. For rows 8 and 9 of a 10-row table, a single
      // pass would add 9 and then remove it when it reached the original row 9.
      for (int i = 0; i < moved.length; i++) {
         if (moved[i]) {
            int selectedRow = selectedRows[i];
            selectionModel.removeSelectionInterval(selectedRow, selectedRow);
         }
      }
      for (int i = 0; i < moved.length; i++) {
         if (moved[i]) {
            // The rows moved to the end are selected counting upward from the last row, so two
            // moved rows leave rows 9 and 8 selected in a 10-row table.
            selectionModel.addSelectionInterval(targetRow - i, targetRow - i);
         }
      }
   }
}
