/*
 * Shows the entries of a ListModel in a scrolling JList above a right-aligned row of buttons, one
 * for each ActionDescriptor in the actions list. Each button's enabled state is worked out from
 * the descriptor's isActive on the current selection and from this panel's own enabled state. The
 * state is recomputed on every selection change and on every setEnabled call. An optional action
 * runs on a double click, and getResource looks keys up first in the given bundle, then in a
 * bundle shared by all instances.
 */
package com.norridex.common.utils.ui.swing.widgets.actionlist;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class ActionList extends JPanel {

   private static final Logger log = Logging.getLogger(ActionList.class);
   
   private Action dblClickAction;
   private int selectionMode;
   private BundleHelper bundleHelper;
   /**
    * Shared by every instance; getResource falls back to it only when the instance bundle returns
    * null for a key.
    */
   static BundleHelper bundleHelperFallback = BundleHelper.getInstance(ActionList.class.getClassLoader(), "javautils");
   private ListModel listModel;
   /**
    * Each element is cast to ActionDescriptor, so any other element type throws ClassCastException
    * while the panel is being built.
    */
   private List actions;
   private JList list;
   /**
    * Kept so that setKeyListener can detach the previously installed listener before adding a new
    * one.
    */
   private KeyListener listKeyListener = null;
   private JScrollPane scrollPane;

   public ActionList(ListModel listModel, List actions, int selectionMode, BundleHelper bundleHelper) {
      this(listModel, actions, null, selectionMode, bundleHelper);
   }
   
   /**
    * Fields are assigned before initComponents runs, because it reads every one of them to build
    * the list, the buttons and the listeners.
    */
   public ActionList(ListModel listModel, List actions, Action dblClickAction, int selectionMode, BundleHelper bundleHelper) {
      this.dblClickAction = dblClickAction;
      this.selectionMode = selectionMode;
      this.bundleHelper = bundleHelper;
      this.listModel = listModel;
      this.actions = actions;
      
      initComponents();
   }

   protected String getResource(String key) {
      String result = null;

      // The instance bundle is queried first; a null result sends the lookup to the shared
      // fallback bundle.
      result = bundleHelper.getStringFromBundle(key, true);

      if (result == null) {
         result = bundleHelperFallback.getStringFromBundle(key);
      }

      return result;
   }

   protected void initComponents() {


      setLayout(new BorderLayout());

      // Create new list
      list = new JList();
      // The mode is passed straight to JList, so it must be one of the ListSelectionModel mode
      // constants.
      list.setSelectionMode(selectionMode);
      list.doLayout();

      list.setModel(listModel);

      // Wrap the list in a scroll pane
      scrollPane = new JScrollPane(list,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      // Set up the double clicking action if necessary
      if (dblClickAction != null) {
         list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               if (e.getClickCount() == 2) {
                  // locationToIndex gives -1 only for an empty list, so this check skips the
                  // action when there are no entries; the action is not told the row and must read
                  // the selection itself.
                  int row = list.locationToIndex(e.getPoint());
                  if (row > -1) {
                     // The event source is the mouse adapter, not the JList, and the command is
                     // whatever the action stores under ACTION_COMMAND_KEY.
                     dblClickAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String) dblClickAction.getValue(Action.ACTION_COMMAND_KEY)));
                  }
               }
            }
         });
      }

      // Action Panel
      JPanel fieldListActionPanel = new JPanel();
      fieldListActionPanel.setLayout(new BoxLayout(fieldListActionPanel, BoxLayout.X_AXIS));
      // Glue before the first button pushes all buttons to the right edge, and the strut added per
      // descriptor puts a 5-pixel gap before each button.
      fieldListActionPanel.add(Box.createHorizontalGlue());
      Iterator iter = actions.iterator();
      while (iter.hasNext()) {
         ActionDescriptor actionDescriptor = (ActionDescriptor) iter.next();
         fieldListActionPanel.add(Box.createHorizontalStrut(5));
         Action action = actionDescriptor.getAction();
         // The initial state is computed with an empty selection. A descriptor that needs a
         // selection starts disabled, while one that does not starts enabled.
         action.setEnabled(actionDescriptor.isActive(new int[0]));
         JButton actionButton = new JButton(action);

         fieldListActionPanel.add(actionButton);
      }

      // Set the same margin for all buttons
      ComponentHelper.setButtonMargin(fieldListActionPanel, new Insets(1, 5, 1, 5));

      // make all buttons of equal size
      // though not in mac environment
      if (!OSTools.isMac()) {
         ComponentHelper.setMinimumCommonButtonSizes(fieldListActionPanel);
      }

      fieldListActionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

      JPanel tableAndActionsContainer = new JPanel (new BorderLayout());
      tableAndActionsContainer.add(scrollPane, BorderLayout.CENTER);
      tableAndActionsContainer.add(fieldListActionPanel, BorderLayout.SOUTH);
      add(tableAndActionsContainer, BorderLayout.CENTER);

      list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // selecting/deselecting row in list happened: check and deactivate actions
            int[] selectedRows = list.getSelectedIndices();
            Iterator iter = actions.iterator();
            while (iter.hasNext()) {
               ActionDescriptor actionDescriptor = (ActionDescriptor) iter.next();
               // A disabled panel keeps every action off. For example, with a descriptor that
               // needs a selection but not multiple selections, two selected rows make isActive
               // false and the button turns off.
               actionDescriptor.getAction().setEnabled(ActionList.this.isEnabled() && actionDescriptor.isActive(selectedRows));
            }
         }
      });
   }

   public JList getList() {
      return list;
   }

   public Object getSelectedEntry() {
      return list.getSelectedValue();
   }

   public Object[] getSelectedEntries() {
      return list.getSelectedValues();
   }
   
   /**
    * Get the Entry at the given row in the model
    */
   public Object getEntry(int pos){
      // Reads the model directly, so pos is a model index and must lie within the model's size.
      return listModel.getElementAt(pos);
   }
   
   /** 
    * Enable/disable this component (includes all buttons and actions)
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      
      list.setEnabled(enabled);
      
      // Reapplies the same rule as the selection listener, so re-enabling the panel restores
      // exactly the actions the current selection allows.
      int[] selectedRows = list.getSelectedIndices();
      Iterator iter = actions.iterator();
      while (iter.hasNext()) {
         ActionDescriptor actionDescriptor = (ActionDescriptor) iter.next();
         // calculate enabling of action
         boolean onWithSel = actionDescriptor.isActive(selectedRows);
         // disable action if component is not enabled
         actionDescriptor.getAction().setEnabled(enabled && onWithSel);
      }
      
      // set background colors
      if (!enabled) {
         // change background colors
         Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
         list.setBackground(disabledBGColor);
         scrollPane.getViewport().setBackground(disabledBGColor);
      }
      else {
         // set background colors
         Color enabledBGColor = UIManager.getColor("List.background");
         list.setBackground(enabledBGColor);
         scrollPane.getViewport().setBackground(enabledBGColor);
      }
   }
   
   public void setKeyListener(KeyListener keyListener) {
      if (listKeyListener != null) {
         // Only one key listener is managed at a time. A listener added to the list by other code
         // is left in place.
         list.removeKeyListener(listKeyListener);
      }
      listKeyListener = keyListener;
      list.addKeyListener(keyListener);
   }
}
