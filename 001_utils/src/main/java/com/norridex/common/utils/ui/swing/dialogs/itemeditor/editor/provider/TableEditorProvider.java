/*
 * Provides an editor that shows a table-valued field as a nested table of sub-items.
 * getEditorComponent takes the column order from the details view of the value table in the given
 * view set and keeps only the fields that the value table's layout has. It then wraps a
 * SubTableModel in an ActionTable whose height fits the configured line count.
 * updateEditorComponent fills the model with the item's sub-items or empties it. The model maps
 * each column's field type to a Java class and value, and borrows each column renderer from the
 * editor registered for that field's type.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorRegistry;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordFieldOptions;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class TableEditorProvider implements EditorProvider {
	/**
	 * Message bundle handed to every ActionTable this provider builds.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(TableEditorProvider.class.getClassLoader(), "javautils");

	@Override
	public Editor createEditor() {
		return new BaseEditor() {
			public ActionTable<Item> actionTable;
			public SubTableModel subTableModel;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog dialog, ChangeListener changeListener) {

				// Columns and their order come from the details view of the value table in the
				// given view set. A value table that has no such view gets no columns.
				RecordFieldList fieldList = TableEditorProvider.this.getFieldUIDs(fieldDefinition.getCumulusSession(), viewSet, fieldDefinition.getValueTableName());
				// With an empty list, retainAll keeps nothing, so the SubTableModel constructor
				// never reads the null field list.
				List<GUID> fieldUIDs = fieldList != null ? fieldList.getRecordFieldUIDs() : new ArrayList<GUID>();

				Layout layout = null;
				try {
					layout = fieldDefinition.getLayout().getCatalog().getLayout(fieldDefinition.getValueTableName());

					// The view's order is kept; fields the view names but the layout lacks are
					// dropped.
					fieldUIDs.retainAll(layout.getFieldUIDs());
				}
				catch (CumulusException e1) {
					// Without the sub-table layout no columns can be shown.
					fieldUIDs = new ArrayList<GUID>();
				}

				List<String> fieldNames = new ArrayList<String>(fieldUIDs.size());
				for (GUID fieldUID : fieldUIDs) {
					// layout is null only after the catch, when fieldUIDs is empty, so this loop
					// never dereferences it.
					fieldNames.add(layout.getFieldDefinition(fieldUID).getName());
				}

				subTableModel = new SubTableModel(layout, fieldUIDs, fieldNames, fieldList);
				List actions = new ArrayList();
				// The table is created with an empty action list.
				actionTable = new ActionTable<Item>(subTableModel, 5, actions, 2, TableEditorProvider.bundleHelper);

				int lines = fieldLayout.getTextNumberOfLines();

				JTable table = actionTable.getTable();
				// Relies on ActionTable placing its JTable in a viewport inside a scroll pane.
				JScrollPane scrollPane = (JScrollPane) (table.getParent().getParent());
				TableRendererEditor[] rendererEditors = subTableModel.getTableRenderingHints().getTableRendererEditors();
				int lineHeight = table.getRowHeight();
				// Rows get the larger of the table's row height and each component renderer's
				// preferred height; null renderers fail the instanceof test and are skipped.
				for (TableRendererEditor rendererEditor : rendererEditors) {
					TableCellRenderer renderer = rendererEditor.getRenderer();
					if (renderer instanceof JComponent) {
						lineHeight = Math.max(lineHeight, ((Component) renderer).getPreferredSize().height);
					}
				}
				int headerHeight = table.getTableHeader().getPreferredSize().height;
				int scrollPaneScrollBarHeight = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
				Insets scrollPaneInsets = scrollPane.getInsets();
				Insets tableInsets = actionTable.getInsets();
				// Example: header 22, scroll bar 15, table insets 0, row height 20 over 4 lines
				// and scroll pane insets 1 and 1 give 22 + 15 + 0 + 80 + 2 = 119 pixels.
				int wantedHeight = headerHeight + scrollPaneScrollBarHeight + tableInsets.top + tableInsets.bottom + (lineHeight * lines) + scrollPaneInsets.top + scrollPaneInsets.bottom;
				scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

				return actionTable;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
				GUID fieldUID = fieldDefinition.getFieldUID();

				if (item.hasValue(fieldUID)) {
					// Replaces any earlier rows with the stored sub-items.
					subTableModel.setItemCollection(item.getTableValue(fieldUID));
				}
				else {
					// With no stored value, rows left over from a previously shown item are
					// removed.
					subTableModel.clear();
				}
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
				// A table renderer is not needed for table values.
				return null;
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
			}

			@Override
			public void requestFocusInWindow() {
				// Focus goes to the inner JTable rather than the ActionTable wrapper.
				actionTable.getTable().requestFocusInWindow();

			}
		};
	}

	/**
	 * A table model for the items of a subtable, built from a layout, a field list and a RecordFieldList.
	 */
	private static class SubTableModel extends DefaultTableModel<Item> {
		private Layout layout;
		/**
		 * Column i shows the field at index i of this list.
		 */
		private List<GUID> recordFieldUIDs;
		/**
		 * One renderer per column, built once in the constructor and handed out through the
		 * rendering hints.
		 */
		private TableRendererEditor[] rendererEditors;

		public SubTableModel(Layout layout, List<GUID> recordFieldUIDs, List<String> displayNames, RecordFieldList recordFieldList) {
			super(displayNames.toArray(new String[displayNames.size()]));
			this.layout = layout;
			this.recordFieldUIDs = recordFieldUIDs;

			rendererEditors = new TableRendererEditor[recordFieldUIDs.size()];

			EditorRegistry editorRegistry = EditorRegistry.getInstance();
			for (int i = 0; i < recordFieldUIDs.size(); i++) {
				GUID recordFieldUID = recordFieldUIDs.get(i);
				// The record field is looked up by the GUID's string form.
				RecordField recordField = recordFieldList.getRecordField(recordFieldUID.toString());
				FieldDefinition fieldDefinition = layout.getFieldDefinition(recordFieldUID);

				// Each column borrows the table renderer of the editor registered for its field
				// type and value interpretation, asked with an empty view set name; a nested table
				// column gets null, since TableEditorProvider itself returns no renderer.
				EditorProvider provider = editorRegistry.getEditorProvider(fieldDefinition.getFieldType(), fieldDefinition.getValueInterpretation());
				Editor editor = provider.createEditor();
				TableCellRenderer renderer = editor.getTableCellRenderer(fieldDefinition, "", recordField);

				rendererEditors[i] = new TableRendererEditor(displayNames.get(i), renderer);
			}
		}

		/**
		 * Replaces all rows with the collection's items in iteration order.
		 */
		public void setItemCollection(ItemCollection itemCollection) {
			clear();
			for (Item item : itemCollection) {
				addElement(item);
			}
		}

		@Override
		protected Class getColumnClassInternal(int col) {
			GUID guid = recordFieldUIDs.get(col);
			FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
			int type = fieldDefinition.getFieldType();
			int valueInterpretation = fieldDefinition.getValueInterpretation();

			switch (type) {
				case 0:
					switch (valueInterpretation) {
						case 10:
							return UserUIDFieldValue.class;
						default:
							return String.class;
					}
				case 9:
					return Long.class;
				case 2:
					return Integer.class;
				case 1:
					return Boolean.class;
				case 7:
					return StringEnumFieldValue.class;
				case 4:
					return Date.class;
				default:
					return String.class;
			}
		}

		@Override
		protected Object getValueAtInternal(Item item, int col) {
			GUID guid = recordFieldUIDs.get(col);
			FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
			int type = fieldDefinition.getFieldType();
			int valueInterpretation = fieldDefinition.getValueInterpretation();

			// Missing values give null, except plain text, which gives an empty string, and
			// booleans, which give FALSE; unlisted types always give an empty string.
			switch (type) {
				case 0:
					switch (valueInterpretation) {
						case 10:
							return item.hasValue(guid) ? item.getUserUIDValue(guid) : null;
						default:
							return item.hasValue(guid) ? item.getStringValue(guid) : "";
					}
				case 9:
					return item.hasValue(guid) ? item.getLongValue(guid) : null;
				case 2:
					return item.hasValue(guid) ? item.getIntValue(guid) : null;
				case 1:
					return item.hasValue(guid) ? item.getBooleanValue(guid) : Boolean.FALSE;
				case 7:
					return item.hasValue(guid) ? item.getStringEnumValue(guid) : null;
				case 4:
					return item.hasValue(guid) ? item.getDateValue(guid) : null;
				default:
					return "";
			}
		}

		@Override
		protected TableRenderingHints getTableRenderingHints() {
			// Builds a new hints object on each call, but all of them share the one
			// rendererEditors array and report null resize weights.
			return new TableRenderingHints() {
				@Override
				public double[] getColumnsResizeWeight() {
					return null;
				}

				@Override
				public TableRendererEditor[] getTableRendererEditors() {
					return rendererEditors;
				}
			};
		}
	}

	/**
	 * This method takes the info in the CumulusSession, ViewSet and table name and returns the RecordFieldList
	 * of the details view of that table.
	 * <p/>
	 *
	 * @param cumulusSession the CumulusSession that contains all of the preferences.
	 * @param viewSetName    the name of the ViewSet that the user wants the field order from.
	 * @param tableName      the name of the table that the user would like the field order from.
	 *
	 * @return the RecordFieldList of the table, or null if the table name does not start with "AssetRecords".
	 */
	private RecordFieldList getFieldUIDs(CumulusSession cumulusSession, String viewSetName, String tableName) {
		if (tableName.startsWith("AssetRecords")) {
			RecordViewList recordViewList = null;

			RecordViewSet viewSet = cumulusSession.getPreferences().getRecordViewSet(viewSetName);
			// The exact name AssetRecords uses the view set's main list; any longer name goes
			// through the view set's table list under its full name.
			if (tableName.length() == "AssetRecords".length()) {
				// Main table
				recordViewList = viewSet.getRecordViewList();
			}
			else {
				// Slave table
				recordViewList = viewSet.getRecordViewSetTableList().createRecordViewSetTable(tableName, tableName).getRecordViewList();
			}

			// Columns come from the record field options of the details view, requested by its
			// class name.
			RecordFieldOptions recordFieldOptions = recordViewList.createRecordView("com.norridex.recordviewsets.views.DetailsView", 0).getRecordFieldOptions();

			return recordFieldOptions.getRecordFieldList();
		}
		return null;
	}
}
