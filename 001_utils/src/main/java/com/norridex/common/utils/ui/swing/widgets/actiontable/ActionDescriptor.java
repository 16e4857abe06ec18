package com.norridex.common.utils.ui.swing.widgets.actiontable;

import javax.swing.Action;

/**
 * Pairs an Action with the selection rule that decides when it is enabled.
 */
public class ActionDescriptor {

   protected Action action;
   protected boolean supportsMultipleSelections;
   protected boolean selectionNeeded;

   /**
    * constructor
    * @param action the {@link Action} to perform with this descriptor
    * @param selectionNeeded if this action needs a selected row as precondition to be active
    */
   public ActionDescriptor(Action action, boolean selectionNeeded) {
      this(action, selectionNeeded, false);
   }

   public ActionDescriptor(Action action, boolean selectionNeeded, boolean supportsMultipleSelections) {
      this.action = action;
      this.selectionNeeded = selectionNeeded;
      this.supportsMultipleSelections = supportsMultipleSelections;
   }

   /**
    * @return if this action should be included in a right mouse click context menu
    */
   public boolean supportsContextMenu() {
      // Only actions that require a selection are offered in the context menu.
      return selectionNeeded;
   }

   public Action getAction() {
      return action;
   }
   /**
    * @param selectedRows the rows currently selected by the user
    * @return if this action condition is fulfilled
    */
   public boolean isActive(int[] selectedRows) {
      // Selected rows {2, 5}: active for a multi-selection action, inactive for a single-selection
      // one. Actions that need no selection are always active, even with no rows selected.
      if (selectionNeeded) {
         if (supportsMultipleSelections) {
            return selectedRows.length > 0;
         }
         return selectedRows.length == 1;
      }
      return true;
   }

   /**
    * @return if this action is offered as a choice: ActionTable shows a labelled combo box of
    *         getChoiceData instead of a button, and runs the action with the combo box as the
    *         event source whenever an entry is chosen
    */
   public boolean isChoiceAction() {
      return false;
   }

   /**
    * @return the entries of the combo box of a choice action
    */
   public Object[] getChoiceData() {
      return null;
   }

   /**
    * @return the label shown before the combo box of a choice action
    */
   public String getChoiceLabel() {
      return null;
   }

   /**
    * @return the entry chosen when the combo box of a choice action is created
    */
   public int getInitialChoiceIndex() {
      return 0;
   }
}
