/*
 * Provides the editor for string-enum fields in the item editor dialog, shown either as a
 * checkable list or as a combo box. getEditorComponent builds one of the two widgets, and
 * whichever field is non-null then steers every later call. updateEditorComponent loads the item's
 * enum IDs into that widget. saveEditorComponent writes them back only if a listener flagged a
 * change since the last load. getEditorComponent has to run before the others, and both widgets
 * report edits to the passed ChangeListener through a single lazily created event whose source is
 * the provider.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.common.utils.ui.swing.widgets.steppedcombobox.SteppedComboBox;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableCellRenderer;

public class StringEnumEditorProvider implements EditorProvider {
	@Override
	public Editor createEditor() {
		// Each createEditor call returns a fresh editor, so each field gets its own widget,
		// selection set and change flag in the fields below.
		return new BaseEditor() {
			private JComboBox comboBox;
			private CheckableList checkableList;

			// Contains the currently selected enum IDs (for lists)
			private Set<Integer> selectedIDs;
			// Set by the widget listeners and cleared at the end of updateEditorComponent, so
			// saving only writes after a user edit that follows the last load.
			private boolean changedValue;


			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, final JDialog dialog, final ChangeListener changeListener) {
				// View 1 or value interpretation 7 is shown as a checkable list, everything else as a combo box
				if (fieldLayout.getPreferredSingleValueEnumView() == 1 || fieldDefinition.getValueInterpretation() == 7) {
					CheckableModel model = new CheckableModel();
					checkableList = new CheckableList(model, true);
					// One ChangeEvent is created on first use and reused for every later
					// notification; its source is the provider instance, not the editor or the
					// list.
					checkableList.addChangeListener(new ChangeListener() {
						private ChangeEvent changeEvent = null;

						@Override
						public void stateChanged(ChangeEvent e) {
							changedValue = true;
							if (changeListener != null) {
								changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(StringEnumEditorProvider.this) : changeEvent);
							}
						}
					});
					checkableList.setVisibleRowCount(1);

					ComponentHelper.applyFontOptions(fieldLayout, checkableList);
					// Row height comes from the metrics of the layout's font, which may differ
					// from the list's current font.
					FontMetrics fm = checkableList.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));
					int lines = fieldLayout.getTextNumberOfLines();
					int lineHeight = fm.getHeight();
					JScrollPane scrollPane = new JScrollPane(checkableList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					Insets scrollPaneInsets = scrollPane.getInsets();
					Insets checkableListInsets = checkableList.getInsets();
					CheckableList.DefaultIndexableLanguageRenderer defaultIndexableLanguageRenderer = (CheckableList.DefaultIndexableLanguageRenderer) checkableList.getCellRenderer();
					Insets rendererInsets = defaultIndexableLanguageRenderer.getInsets();
					// Example: a font height of 15 plus renderer insets of 1 and 1 gives 17 per
					// row, so 3 lines with list insets 0 and scroll pane insets 1 and 1 give 0 +
					// 51 + 2 = 53 pixels.
					lineHeight += rendererInsets.top + rendererInsets.bottom;
					int wantedHeight = checkableListInsets.top + checkableListInsets.bottom + (lineHeight * lines) + scrollPaneInsets.top + scrollPaneInsets.bottom;
					// A width of Integer.MAX_VALUE lets the dialog stretch the pane sideways,
					// while the maximum height pins it to the computed row count.
					scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
					scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
					scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
					scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
					return scrollPane;
				}
				else {
					// Unselected combo entries are drawn in this colour from the layout font
					// rather than the list foreground.
					Color defaultFontColor = new Color(fieldLayout.getFont().getColor());
					comboBox = new SteppedComboBox();
					comboBox.addItemListener(new ItemListener() {
						private ChangeEvent changeEvent = null;

						@Override
						public void itemStateChanged(ItemEvent e) {
							changedValue = true;
							if (changeListener != null) {
								changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(StringEnumEditorProvider.this) : changeEvent);
							}
						}
					});
					StringEnumComboBoxCellRenderer renderer = new StringEnumComboBoxCellRenderer(defaultFontColor);
					comboBox.setRenderer(renderer);

					ComponentHelper.applyFontOptions(fieldLayout, comboBox);
					// Font options go to the renderer as well, because the renderer, not the combo
					// box, paints the entries.
					ComponentHelper.applyFontOptions(fieldLayout, renderer);

					return comboBox;
				}
			}

			@Override
			public int getFieldNameTopOffset() {
				// Returns the top inset of whichever widget getEditorComponent built, so it must
				// run after that call.
				return comboBox != null ? comboBox.getInsets().top : checkableList.getInsets().top;
			}

			@Override
			public void updateEditorComponent(final FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
				final StringEnumFieldValue stringEnumFieldValue = item.getStringEnumValue(fieldDefinition.getFieldUID());
				final List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();

				if (comboBox != null) {
					// A new model on each update exposes the definition's enum names in ID order;
					// it keeps no listeners, so the combo box learns the contents only by asking.
					comboBox.setModel(new ComboBoxModel() {
						String selectedItem = null;

						@Override
						public void setSelectedItem(Object anItem) {
							// Non-String values are ignored, including the null that
							// setSelectedIndex(-1) passes, so a fresh model with no stored value
							// stays at null.
							if (anItem instanceof String) {
								selectedItem = (String) anItem;
							}
						}

						@Override
						public Object getSelectedItem() {
							return selectedItem;
						}

						@Override
						public int getSize() {
							return enumIDs.size();
						}

						@Override
						public Object getElementAt(int index) {
							return fieldDefinition.getStringEnumName(enumIDs.get(index));
						}

						@Override
						public void addListDataListener(ListDataListener l) {
						}

						@Override
						public void removeListDataListener(ListDataListener l) {
						}
					});

					// -1 means no selection; indexOf also yields -1 when the stored ID is not
					// among the definition's enum IDs.
					int i = -1;
					if (stringEnumFieldValue.hasValue()) {
						i = enumIDs.indexOf(stringEnumFieldValue.getID());
					}

					comboBox.setSelectedIndex(i);

					comboBox.setEnabled(!readOnly && fieldDefinition.isEditable());
				}
				else {

					// A new set on every load; the checkable items below read and write this
					// field, not a captured copy, so they always work on the current set.
					selectedIDs = new HashSet<Integer>();
					if (stringEnumFieldValue.hasValue()) {
						selectedIDs.addAll(stringEnumFieldValue.getIDs());
					}

					// Multiple checked entries are allowed only for value interpretation 7, the
					// same test getEditorComponent uses to choose the list.
					checkableList.setMultipleValues(fieldDefinition.getValueInterpretation() == 7);

					CheckableModel model = new CheckableModel();
					// One item per enum ID; checking or unchecking it changes selectedIDs
					// directly, and that set is what saveEditorComponent writes.
					for (final int enumID : enumIDs) {
						model.addCheckableItem(new CheckableItem() {
							@Override
							public boolean isActive() {
								return selectedIDs.contains(enumID);
							}

							@Override
							public void setActive(boolean value) {
								if (value) {
									selectedIDs.add(enumID);
								}
								else {
									selectedIDs.remove(enumID);
								}
							}

							@Override
							public String getLabel() {
								return fieldDefinition.getStringEnumName(enumID);
							}
						});
					}

					checkableList.setModel(model);

					checkableList.setEnabled(!readOnly && fieldDefinition.isEditable());
				}

				// Reset last, so any change events fired while the new value and model were being
				// loaded don't count as a user edit.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
				return new FieldValueRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				// Nothing is written unless a listener saw a change since the last load and the
				// field is editable.
				if (changedValue && fieldDefinition.isEditable()) {
					GUID fieldUID = fieldDefinition.getFieldUID();

					if (comboBox != null) {
						// The combo box holds display names, so the value is set from the name; a
						// null selection clears the field instead.
						String currentValue = (String) comboBox.getSelectedItem();
						if (currentValue != null) {
							StringEnumFieldValue value = item.getStringEnumValue(fieldUID);
							value.setFromDisplayString(currentValue);
							item.setStringEnumValue(fieldUID, value);
						}
						else {
							item.clearValue(fieldUID);
						}

					}
					else {
						StringEnumFieldValue value = item.getStringEnumValue(fieldUID);
						// The list case writes the complete set of currently checked IDs.
						value.setIDs(selectedIDs);
						item.setStringEnumValue(fieldUID, value);
					}
				}
			}

			@Override
			public void requestFocusInWindow() {
				if (comboBox != null) {
					comboBox.requestFocusInWindow();
				}
				else {
					checkableList.requestFocusInWindow();
				}
			}
		};
	}

	/**
	 * Renderer for the combo box item list.
	 */
	private static class StringEnumComboBoxCellRenderer extends EnhancedLabel implements ListCellRenderer {
		private final Color defaultFontColor;

		public StringEnumComboBoxCellRenderer(Color defaultFontColor) {
			this.defaultFontColor = defaultFontColor;
			// Adds 1 pixel of padding on the top, left and bottom and 2 on the right.
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 2));
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// A null value, as for an empty selection, is drawn as empty text.
			setText(value != null ? value.toString() : "");

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(defaultFontColor);
			}
			// Opaque so the background chosen above is actually painted.
			setOpaque(true);
			setEnabled(list.isEnabled());

			return this;
		}
	}
}
