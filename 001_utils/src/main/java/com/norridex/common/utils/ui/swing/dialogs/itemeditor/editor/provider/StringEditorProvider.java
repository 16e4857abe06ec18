/*
 * Edits a string field in a multi-line text pane wrapped in a vertically scrolling pane. The
 * height of the scroll pane is fixed to the field layout's number of text lines. Each createEditor
 * call returns a new editor with its own pane, changed flag and field-name offset.
 * getEditorComponent builds the components and computes the offset. updateEditorComponent loads
 * text, editability and background, and saveEditorComponent stores or clears the text after an
 * edit. The listener passed at build time is notified on the first change after a load and again
 * when focus leaves an edited field.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.StringRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;

public class StringEditorProvider
  implements EditorProvider {

  public Editor createEditor() {
    return new BaseEditor() {

      private JTextPane textPane;
      // Distance from the top of the returned scroll pane to the first line of text;
      // getFieldNameTopOffset hands it to the dialog to align the field name.
      private int fieldNameTopOffset = 0;
      // Set by any document change and reset at the end of each load; it both gates saving and
      // limits change notifications.
      private boolean changedValue;

      public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout,
                                           JDialog dialog, final ChangeListener changeListener) {
        textPane = new JTextPane();
        textPane.getDocument().addDocumentListener(new DocumentListener() {

          private ChangeEvent changeEvent = null;

          public void insertUpdate(DocumentEvent e) {
            handleChange();
          }

          public void removeUpdate(DocumentEvent e) {
            handleChange();
          }

          public void changedUpdate(DocumentEvent e) {
            handleChange();
          }

          private void handleChange() {
            // Only the first change after a load notifies; later keystrokes just keep the flag
            // set, and losing focus sends the next notification.
            boolean shouldSendFirstChange = !changedValue;
            changedValue = true;
            if (shouldSendFirstChange && changeListener != null) {
              // The notification is queued on the event dispatch thread and runs after the current
              // document event has finished.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(StringEditorProvider.this)) : changeEvent);
                }
              });
            }
          }
        });
        textPane.addFocusListener(new FocusAdapter() {

          private ChangeEvent changeEvent = null;

          @Override
          public void focusGained(FocusEvent e) {
            // Entering the field selects its whole text, so typing replaces it.
            textPane.selectAll();
          }

          @Override
          public void focusLost(FocusEvent e) {
            // Leaving an edited field notifies again, using this listener's own cached event.
            if (changedValue && changeListener != null) {
              changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(StringEditorProvider.this)) : changeEvent);
            }
          }
        });
        ComponentHelper.setTextComponentFocusTraversalBehaviour(textPane);

        // use a narrow left margin
        Insets margin = textPane.getMargin();
        margin.left = 1;
        textPane.setMargin(margin);

        // ensure textPane is just large enough to show requested number of lines
        FontMetrics fm = textPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));
        int lineHeight = fm.getHeight();
        int lines = fieldLayout.getTextNumberOfLines();
        JScrollPane scrollPane = new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        Insets scrollPaneInsets = scrollPane.getInsets();
        Insets textPaneMargins = textPane.getMargin();
        // Example: margins of 3 top and 3 bottom, a line height of 16, 4 lines and scroll-pane
        // insets of 1 and 1 give 3 + 3 + 64 + 1 + 1 = 72.
        int wantedHeight = textPaneMargins.top + textPaneMargins.bottom + lineHeight * lines + scrollPaneInsets.top +
                           scrollPaneInsets.bottom;

        // The scroll pane sizes below leave the width to the surrounding layout; horizontal scrolling
        // is off, so long lines wrap. The text pane keeps its natural height so it can scroll.
        textPane.setPreferredSize(null);
        textPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

        // The viewport and the scroll pane use wantedHeight as both preferred and maximum height,
        // so exactly the requested lines are visible and longer text scrolls.
        scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
        scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

        scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
        scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

        // Font options are applied after measuring; the line height above was taken from the
        // layout's font directly, not from the pane.
        ComponentHelper.applyFontOptions(fieldLayout, textPane);

        // remember offset to line up the (rendered) field name with the text field in the dialog
        fieldNameTopOffset = textPaneMargins.top + scrollPaneInsets.top;

        // The scroll pane, not the text pane, is what the dialog places.
        return scrollPane;
      }

      @Override
      public int getFieldNameTopOffset() {
        return fieldNameTopOffset;
      }

      public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
        GUID guid = fieldDefinition.getFieldUID();
        String itemStringValue = item.hasValue(guid) ? item.getStringValue(guid) : "";
        // Text longer than 262144 characters (256 × 1024) is cut to that length before display,
        // and a later save writes back only what the pane holds.
        if (itemStringValue.length() > 256 * 1024) {
          itemStringValue = itemStringValue.substring(0, 256 * 1024);
        }
        textPane.setText(itemStringValue);
        // Moves the caret to the start so the view opens at the top of the text.
        textPane.setCaretPosition(0);
        boolean isEditable = !readOnly && fieldDefinition.isEditable();
        textPane.setEditable(isEditable);
        // Read-only fields take the look and feel's inactive text-field background.
        textPane.setBackground(isEditable ? UIManager.getColor("TextField.background") :
                               UIManager.getColor("TextField.inactiveBackground"));
        // Reset after setText, whose document events set the flag, so a freshly loaded item counts
        // as unchanged.
        changedValue = false;
      }

      public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet,
                                                    RecordField fieldLayout) {
        return new StringRenderer(fieldLayout);
      }

      public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
        if (changedValue && fieldDefinition.isEditable()) {
          String newText = textPane.getText();
          // Text that Str.isEmpty reports as empty clears the field instead of being stored.
          if (!Str.isEmpty(newText)) {
            item.setStringValue(fieldDefinition.getFieldUID(), newText);
          }
          else {
            item.clearValue(fieldDefinition.getFieldUID());
          }
        }
      }

      public void requestFocusInWindow() {
        textPane.requestFocusInWindow();
      }
    };
  }
}
