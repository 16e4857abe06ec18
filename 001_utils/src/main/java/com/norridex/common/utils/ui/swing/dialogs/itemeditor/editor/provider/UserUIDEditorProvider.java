/*
 * Shows a user-UID field as read-only text in a scroll pane sized to the layout's line count.
 * getEditorComponent builds the disabled, non-editable text pane and records the offset for the
 * field name. updateEditorComponent puts the value's display string into the pane.
 * getEditorComponent has to run first, as the other methods use the pane it creates.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class UserUIDEditorProvider implements EditorProvider {
	@Override
	public Editor createEditor() {
		return new BaseEditor() {
			private JTextPane textPane;

			// Top margin of the text plus the scroll pane's top inset, set in getEditorComponent
			// so the field name can line up with the first text line; 0 before that call.
			public int fieldNameTopOffset = 0;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, final JDialog dialog, final ChangeListener changeListener) {
				textPane = new JTextPane();

				FontMetrics fm = textPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));

				int lineHeight = fm.getHeight();
				int lines = fieldLayout.getTextNumberOfLines();
				JScrollPane scrollPane = new JScrollPane(textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				Insets scrollPaneInsets = scrollPane.getInsets();
				Insets textPaneMargins = textPane.getMargin();
				// Example: a font height of 16 over 2 lines, text margins 3 and 3 and scroll pane
				// insets 1 and 1 give 6 + 32 + 2 = 40 pixels.
				int wantedHeight = textPaneMargins.top + textPaneMargins.bottom + (lineHeight * lines) + scrollPaneInsets.top + scrollPaneInsets.bottom;
				// The pane's own height is fixed to the computed value, while the scroll pane
				// sizes below carry the unbounded width.
				textPane.setPreferredSize(new Dimension(10, wantedHeight));
				textPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

				ComponentHelper.applyFontOptions(fieldLayout, textPane);

				fieldNameTopOffset = textPaneMargins.top + scrollPaneInsets.top;

				// The inactive text field background marks the value as not editable.
				textPane.setBackground(UIManager.getColor("TextField.inactiveBackground"));

				textPane.setEnabled(false);
				textPane.setEditable(false);

				return scrollPane;
			}

			@Override
			public int getFieldNameTopOffset() {
				return fieldNameTopOffset;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
				GUID guid = fieldDefinition.getFieldUID();
				// A missing value shows as empty text.
				String itemStringValue = item.hasValue(guid) ? item.getUserUIDValue(guid).getDisplayString() : "";
				// Limit the displayed text length
				if (itemStringValue.length() > 262144) {
					itemStringValue = itemStringValue.substring(0, 262144);
				}
				textPane.setText(itemStringValue);
				// Moving the caret to the start keeps the view at the beginning of the text after
				// setText.
				textPane.setCaretPosition(0);
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
				return new FieldValueRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
			}

			@Override
			public void requestFocusInWindow() {
				textPane.requestFocusInWindow();
			}
		};
	}
}
