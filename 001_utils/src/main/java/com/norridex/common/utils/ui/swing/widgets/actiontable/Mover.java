package com.norridex.common.utils.ui.swing.widgets.actiontable;

import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;

/**
 * Strategy for reordering an ActionTable's selected rows in its DefaultTableModel. Implementations
 * also update the selection.
 */
public interface Mover<T> {

   /**
    * Called to move the selected rows up
    */
   void moveUp(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel);

   /**
    * Called to move the selected rows down
    */
   void moveDown(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel);

   /**
    * Called to move the selected rows to the beginning of the table
    */
   void moveUpToBeginning(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel);

   /**
    * Called to move the selected rows to the end of the table
    */
   void moveDownToEnd(ActionTable<T> actionTable, DefaultTableModel<T> defaultTableModel);

}
