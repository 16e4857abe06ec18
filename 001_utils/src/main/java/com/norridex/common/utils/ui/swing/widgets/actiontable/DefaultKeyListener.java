package com.norridex.common.utils.ui.swing.widgets.actiontable;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Type-ahead search for an ActionTable. Letters, digits and whitespace build a string that is
 * matched case-insensitively as a prefix against the selected column. The typed text is shown in a
 * small popup near the table.
 */
public class DefaultKeyListener extends KeyAdapter {

   protected static final Logger log = Logging.getLogger(DefaultKeyListener.class);

   protected Color bgColor = new Color(181, 190, 214);
   
   protected static final String EMPTY_STRING = "";

   /**
    * String that contains the entire typed string by the user
    */
   protected String typed = EMPTY_STRING;

   protected JLabel typedLabel;
   protected JWindow jWindow;
   
   /**
    * Exactly one of dialog and frame is non-null, depending on which constructor was used.
    */
   protected AbstractDialog dialog = null;
   protected ActionTable actionTable;
   protected JTable table;
   protected String prefix;
   protected String suffix;
   protected TableModel model;
   /**
    * True while the search itself changes the table selection, so the selection listener does not
    * reset the search.
    */
   protected boolean doingSelection = false;
   protected WindowAdapter parentWindowListener;
   protected Frame frame = null;

   /**
    * constructor
    * @param dialog the parent dialog of this popup
    * @param actionTable the {@link ActionTable} that should be searched after keys typed by the user
    * @param prefix the prefix to display in the popup, e.g. "Type to search ! "
    * @param suffix the suffix to display in the popup, e.g. " not found !"
    */
   public DefaultKeyListener(AbstractDialog dialog, ActionTable actionTable, String prefix, String suffix) {
      this.dialog = dialog;
      jWindow = new JWindow(dialog);
      Container cont = jWindow.getContentPane();
      cont.setLayout(new BorderLayout());
      
      initComponents(actionTable, prefix, suffix, cont);
   }

   public DefaultKeyListener(Frame frame, ActionTable actionTable, String prefix, String suffix) {
      this.frame = frame;
      jWindow = new JWindow(frame);
      Container cont = jWindow.getContentPane();
      cont.setLayout(new BorderLayout());
      
      initComponents(actionTable, prefix, suffix, cont);
   }

   private void initComponents(ActionTable actionTable, String prefix, String suffix, Container cont) {
      this.actionTable = actionTable;
      this.table = actionTable.getTable();
      this.model = table.getModel();
      this.prefix = prefix;
      this.suffix = suffix;
      

      typedLabel = new JLabel();
      typedLabel.setOpaque(true);
      typedLabel.setBackground(bgColor);
      typedLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
      cont.add(typedLabel, BorderLayout.CENTER);
      
      // Packed once here so the popup has a valid size before it is first shown.
      jWindow.pack();
      
      // Hide tooltip again if the table loses the focus
      table.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            reset();
         }
      });


      // clear keysearch, if selection in table happens (not forced by key search)
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // A selection the user makes directly clears the search.
            if (!doingSelection) {
               reset();
            }
         }
      });

      // This listener is attached to the parent window only while the popup is visible.
      parentWindowListener = new MyWindowAdapter();
   }

   protected void reset() {
      typed = EMPTY_STRING;
      repaint();
   }


   public void keyPressed(KeyEvent e) {
      int keyCode = e.getKeyCode();
      processSpecialKeyCode(keyCode);
   }


   public void keyReleased(KeyEvent e) {
      super.keyReleased(e);
   }

   protected void processSpecialKeyCode(int keyCode) {
      if (keyCode == KeyEvent.VK_BACK_SPACE) {

         // remove the last character from the typed string
         processBackspace();

         // check row for new matching string
         checkTableContentsForMatchingRow();
         repaint();
      }
      // reset the search string if ESCAPE is pressed
      else if (keyCode == KeyEvent.VK_ESCAPE) {
         typed = EMPTY_STRING;
         repaint();
      }
   }

   /**
    * A string of length 1 or 0 becomes empty, so this is harmless on an empty string.
    */
   protected void processBackspace() {
      if (typed.length() > 1) {
         typed = typed.substring(0, typed.length() - 1);
      }
      else {
         typed = EMPTY_STRING;
      }
   }


   public void keyTyped(KeyEvent e) {

      // Only if no modifier other than SHIFT is pressed (e.g. CTRL+C=copy, CTRL+V=paste operations)
      if ((e.getModifiers() & ~KeyEvent.SHIFT_MASK) == 0){
         char typedChar = e.getKeyChar();
         if (Character.isLetterOrDigit(typedChar) || Character.isWhitespace(typedChar)) {
            typed = typed + typedChar;
            
            // check current column for new matching
            checkTableContentsForMatchingRow();
            
            repaint();
         }
      }
   }
   
   protected void checkTableContentsForMatchingRow() {
      int selectedTableColumn = table.getSelectedColumn();
      // The view column is converted to a model column because columns may have been reordered.
      // With no column selected it stays -1, and the search is skipped.
      int selectedColumn = table.convertColumnIndexToModel(selectedTableColumn);
      int rc = model.getRowCount();
      boolean foundNewRow = false;

      if (selectedColumn != -1) {
         // search - loop through all rows (STARTING WITH THE FIRST ROW)
         
         // Disable the keySearchListener, because selection is done programmatically
         doingSelection = true;

            // The first matching row from the top wins, whatever row is currently selected.
            for(int i = 0; i < rc && !foundNewRow; i++) {
               Object core = model.getValueAt(i, selectedColumn);
               boolean selectCondition = false;
                  if (core != null && core.toString().toLowerCase().startsWith(typed.toLowerCase())) {
                     selectCondition = true;
                  }
               
               if (selectCondition) {
                  // found row: select it
                  table.clearSelection();
                  table.addRowSelectionInterval(i, i);
                  // clearSelection dropped the column selection as well, so it is restored here.
                  table.addColumnSelectionInterval(selectedTableColumn, selectedTableColumn);
                  // Column 0's cell is used for scrolling, so only the vertical position is
                  // adjusted.
                  table.scrollRectToVisible(table.getCellRect(i, 0, true));
                  foundNewRow = true;
               }
            }
         
         doingSelection = false;
      }
      // With no match, or no selected column, the last typed character is dropped again. For
      // example, "abx" with no row starting with "abx" reverts to "ab".
      if (!foundNewRow) {
         processBackspace();
      }
   }

   protected void repaint() {

      if (!Str.isEmpty(typed)) {
         // Only on first showing: the dialog's own key handling is turned off, and the window
         // listener is attached so closing the parent also closes the search.
         if (!jWindow.isVisible()) {
            if (dialog != null) {
               dialog.setKeyListenerEnabled(false);
               dialog.addWindowListener(parentWindowListener);
            }
            if (frame != null) {
               frame.addWindowListener(parentWindowListener);
            }

            // Placed 10 px right of and below the top-left corner of the table's parent, in screen
            // coordinates.
            Point loc = table.getParent().getLocationOnScreen();
            loc.x += 10;
            loc.y += 10;
            jWindow.setLocation(loc);
            jWindow.setVisible(true);
         }
         typedLabel.setText(prefix + typed + suffix);
         // Repacked so the popup grows or shrinks with the text.
         jWindow.pack();
      }
      else {
         
         Runnable closer = new Runnable() {
            public void run() {
               // Visibility and the search text are checked when the task runs, so several queued
               // resets close the popup and detach the listener only once, and not during a new search.
               if (jWindow.isVisible() && Str.isEmpty(typed)) {
                  jWindow.setVisible(false);
                  if (dialog != null) {
                     dialog.removeWindowListener(parentWindowListener);
                     dialog.setKeyListenerEnabled(true);
                  }
                  
                  if (frame != null) {
                     frame.removeWindowListener(parentWindowListener);
                  }
               }
            }
         };
         
         if (OSTools.isWin()) {
            ComponentHelper.invokeLaterOnEventDispatchThread(closer);
         }
         else {
            // close the popup with a short delay on other platforms
            Timer t = new Timer(300, new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  ComponentHelper.invokeLaterOnEventDispatchThread(closer);
               }
            });
            t.setRepeats(false);
            t.start();
         }
      }
   }

   /**
    * When the parent window starts closing while a search is shown, this clears the search and
    * then passes windowClosing on to all of that window's listeners.
    */
   protected class MyWindowAdapter extends WindowAdapter {
      public void windowClosing(final WindowEvent e) {

         // call unregister methods
         typed = EMPTY_STRING;
         repaint();

         final Window window = e.getWindow();

         // call the listeners of the parent dialog
         ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
            public void run() {
               try {
                  // The listeners are looked up via reflection when the task runs. Any failure is
                  // swallowed, and then no listener is called.
                  Method m = window.getClass().getMethod("getWindowListeners");
                  WindowListener[] windowListeners = (WindowListener[]) m.invoke(window);
                  for (WindowListener windowListener : windowListeners) {
                     if (windowListener != MyWindowAdapter.this) {
                        windowListener.windowClosing(e);
                     }
                  }
               }
               catch (Throwable e1) {
                  // don't call any listener
               }
            }
         });
      }
   }
}
