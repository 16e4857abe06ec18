package com.norridex.common.utils.ui.swing.dialogs.itemeditor;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorRegistry;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordFieldOptions;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.utils.JPack;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

/**
 * Displays the metadata of a single asset or category.
 */
public abstract class ItemEditor extends AbstractDialog {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ItemEditor.class.getClassLoader(), "javautils");

	/**
	 * The singleton that stores all registered editors.
	 */
	protected static final EditorRegistry editorRegistry = EditorRegistry.getInstance();

	/**
	 * Shrinks the look-and-feel warning icon to 12x12 so it fits beside a field label.
	 */
	protected static final ImageIcon FIELD_WARNING_ICON = new ImageIcon(ComponentHelper.toImage(UIManager.getIcon("OptionPane.warningIcon")).getScaledInstance(12, 12, Image.SCALE_SMOOTH));

	/**
	 * Provides access to the current Cumulus session.
	 */
	protected CumulusSession cumulusSession;

	/**
	 * The name of the view set to use when applying options.
	 */
	protected String viewSet;

	protected RecordFieldOptions recordFieldOptions;

	protected JPack displayPreferencesPack;

	protected Item item = null;

	/**
	 * Insertion order matches the row order of the data view, and the loops over these maps depend
	 * on it.
	 */
	protected Map<GUID, Editor> editorInstances = new LinkedHashMap<GUID, Editor>();
	/**
	 * Filled only when field names are shown.
	 */
	protected Map<GUID, JLabel> labelInstances = new LinkedHashMap<GUID, JLabel>();
	/** Field groups by name and each grouped field's group, for subclasses that group fields. */
	protected Map<String, JComponent> groupInstances = new LinkedHashMap<String, JComponent>();
	protected Map<GUID, String> fieldUIDToGroupMap = new LinkedHashMap<GUID, String>();
	/** False when one virtual item's values are applied to many items (bulk prefilling). */
	protected boolean singleItemEditor = true;

	protected JPanel mandatoryFieldWarningsPanel;
	protected JList listOfWarnings;

	protected boolean updatingDataView = false;

	/**
	 * Creates a dialog to edit the metadata of an asset or category.
	 *
	 * @param parent
	 *            the parent window of this dialog.
	 * @param modal
	 *            specifies whether this dialog is modal
	 * @param cumulusSession  provides access to the current Cumulus session
	 * @param viewSet name of view set
	 */
	public ItemEditor(Frame parent, boolean modal, CumulusSession cumulusSession, String viewSet) {
		super(parent, modal);

		this.cumulusSession = cumulusSession;
		this.viewSet = viewSet;
	}

	public ItemEditor(Frame parent, boolean modal, CumulusSession cumulusSession, String viewSet, boolean singleItemEditor) {
		this(parent, modal, cumulusSession, viewSet);
		this.singleItemEditor = singleItemEditor;
	}

	public ItemEditor(Dialog parent, boolean modal, CumulusSession cumulusSession, String viewSet, boolean singleItemEditor) {
		super(parent, modal);
		this.cumulusSession = cumulusSession;
		this.viewSet = viewSet;
		this.singleItemEditor = singleItemEditor;
	}

	/**
	 * Creates a panel and fills it with the fields of the given layout object.
	 *
	 * @param layout the {@link com.norridex.cumulus.Layout} object
	 * @param allowedFields {@link GUID} objects identifying fields in this table that are allowed. Can be null, then all fields are allowed.
	 * @return a {@link JPanel} containing the created editor components
	 */
	protected JPanel createDataView(Layout layout, Set<GUID> allowedFields) {
		Set<GUID> availableFields = layout.getFieldUIDs();

		if (allowedFields != null)
			availableFields.retainAll(allowedFields);

		String tableName = layout.getTableName();

		// Besides returning the ordered field list, for asset tables this call sets
		// recordFieldOptions, which getFieldLayout reads, so it has to run before any
		// getFieldLayout call in the loop below.
		List<GUID> fieldUIDs = getFieldUIDs(tableName);

		// Keeps the view set's order but drops fields the layout does not offer or allowedFields
		// excludes. An unknown table prefix or a missing view set gives an empty list here, so no
		// editor is built.
		fieldUIDs.retainAll(availableFields);

		JPanel content = new JPanel(new GridBagLayout());

		int row = 0;

		boolean isCreateItemDialog = showFieldName();

		for (GUID guid : fieldUIDs) {
			FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);

			//For each field that we are about to display, we need to lookup the editor factory object
			//that is able to produce an editor for that field's type and style.
			EditorProvider editorProvider = editorRegistry.getEditorProvider(fieldDefinition.getFieldType(), fieldDefinition.getValueInterpretation());

			// Fields whose type and interpretation have no registered provider get no row, no
			// label and no entry in editorInstances. The row counter does not advance for them.
			if (editorProvider == null)
				continue;

			//Each editor gets a label with the field name if field names are shown.
			JLabel fieldNameLabel = null;
			GridBagConstraints fieldNameConstraints = null;

			RecordField fieldLayout = getFieldLayout(guid);

			//Get the editor for this field as provided by the editor factory:
			Editor editor = editorProvider.createEditor();

			// The editor component on the right hand side of the label
			JComponent editorComponent = editor.getEditorComponent(fieldDefinition, viewSet, fieldLayout, this, createChangeListener(fieldDefinition));

			//Each field's editor requires a separate GridBagConstraints object
			//that determines how the editor is going to be positioned and how much space it gets.
			GridBagConstraints editorConstraints = new GridBagConstraints(
					2, row, 1, 1, 1., 0, GridBagConstraints.WEST,
					editor.getEditorFillMode(), new Insets(2, isCreateItemDialog ? 10 : 0, 0, 0), 0, 0);

			if (isCreateItemDialog) {
				fieldNameLabel = new EnhancedLabel(fieldDefinition.getName() + ':');

				ComponentHelper.applyFontOptions(fieldLayout, fieldNameLabel);
				fieldNameConstraints = new GridBagConstraints(
						0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0);

				// Keep track of the label to highlight it if there is a warning
				labelInstances.put(guid, fieldNameLabel);
			}

			if (editorComponent == null) {
				// A null component is replaced by an empty label so the grid cell and the editor
				// registration below still line up with the row.
				editorComponent = new JLabel("");
			}

			if (isCreateItemDialog) {
				//Some editors employ components like JTextAreas which must be
				//aligned to the top rather than the middle:
				fieldNameConstraints.insets.top += editor.getFieldNameTopOffset();
				content.add(fieldNameLabel, fieldNameConstraints);
			}

			Insets additionalInsets = editor.getAdditionalEditorInsets();
			if (additionalInsets != null) {
				editorConstraints.insets.top += additionalInsets.top;
				editorConstraints.insets.left += additionalInsets.left;
				editorConstraints.insets.bottom += additionalInsets.bottom;
				editorConstraints.insets.right += additionalInsets.right;
			}

			if (supportsMiddleColumn(fieldDefinition)) {
				// Use an intermediate column between the label and the editor component
				JComponent middleColumn = getMiddleColumn(fieldDefinition, editor, editorComponent);
				// Starts from a copy so the middle column keeps the editor's row and insets, but
				// it takes no extra width and is not stretched.
				GridBagConstraints middleConstraints = (GridBagConstraints) editorConstraints.clone();
				middleConstraints.gridx = 1;
				middleConstraints.weightx = 0d;
				middleConstraints.fill = GridBagConstraints.NONE;

				content.add(middleColumn, middleConstraints);
			}

			content.add(editorComponent, editorConstraints);

			editorInstances.put(guid, editor);

			row++;
		}

		// The count stays zero only when no field got an editor. That happens when the list is
		// empty or no field has a registered provider, and then a single message is shown instead.
		if (content.getComponentCount() == 0) {
			content.add(
				new JLabel(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.warning.noviewsetorfieldsinviewset")),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0)
				);
		}
		else {
			// The glue takes all vertical weight (weighty 1), so the field rows stay packed at the
			// top when the dialog is taller than its content.
			content.add(Box.createVerticalGlue(), new GridBagConstraints(0, row++, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		return content;
	}

	/**
	 * Returns true if there is a middle column between the label and the editor component.
	 * @param fieldDefinition field definition
	 * @return whether this editor supports a middle column
	 */
	protected boolean supportsMiddleColumn(FieldDefinition fieldDefinition) {
		return false;
	}

	/**
	 * Returns the middle column if {@link #supportsMiddleColumn(FieldDefinition)} returns <code>true</code>.
	 * @param fieldDefinition field definition
	 * @param editor editor
	 * @param editorComponent UI component
	 * @return middle column
	 */
	protected JComponent getMiddleColumn(FieldDefinition fieldDefinition, Editor editor, JComponent editorComponent) {
		// by default this routine returns null
		return null;
	}

	protected JPanel createWarningsPanel() {
		mandatoryFieldWarningsPanel = new JPanel(new GridBagLayout());

		JLabel label = new JLabel(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.validation.mandatoryfields.title"), FIELD_WARNING_ICON, SwingConstants.LEFT);
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		mandatoryFieldWarningsPanel.add(
			ComponentHelper.createSeparator(label),
			new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
			);

		listOfWarnings = new JList(new DefaultListModel());
		listOfWarnings.setVisibleRowCount(5);
		listOfWarnings.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click scrolls to the field's label and focuses its editor. Nothing happens for
				// fields shown without a label.
				Object value = listOfWarnings.getSelectedValue();
				if (value instanceof WarningEntry) {
					WarningEntry warningEntry = (WarningEntry) value;
					JLabel labelToShow = labelInstances.get(warningEntry.getGuid());
					if (labelToShow != null) {
						Container container = labelToShow.getParent();
						if (container instanceof JComponent) {
							JComponent jComponent = (JComponent) container;
							// Label bounds are relative to its parent, so the scroll request goes
							// to the parent.
							jComponent.scrollRectToVisible(labelToShow.getBounds());
						}

						Editor editor = editorInstances.get(warningEntry.getGuid());
						if (editor != null) {
							editor.requestFocusInWindow();
						}
					}
				}
			}
		});
		listOfWarnings.setOpaque(false);
		// Matches the panel background so the list blends into it while transparent.
		listOfWarnings.setBackground(mandatoryFieldWarningsPanel.getBackground());

		JScrollPane scrollPane = new JScrollPane(listOfWarnings, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);

		mandatoryFieldWarningsPanel.add(scrollPane,
				new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0)
				);
		return mandatoryFieldWarningsPanel;
	}

	/**
	 * Returns a ChangeListener that the implementer of the ItemEditor class wants to use.
	 * @return a ChangeListener that the implementer of the ItemEditor class wants to use
	 */
	protected abstract ChangeListener createChangeListener(FieldDefinition fieldDefinition);

	/**
	 * Updates the editor components with the values stored in the given item.
	 * @param item the item whose values are displayed
	 */
	protected void updateDataView(Item item) {
		// True only while the stored values are pushed into the editors by the loop below.
		updatingDataView = true;

		this.item = item;

		boolean readOnlyDialog = isReadOnlyDialog();

		// The item must belong to a collection with a layout. Only fields that received an editor
		// in createDataView are updated, in display order.
		Layout layout = item.getItemCollection().getLayout();

		for (Map.Entry<GUID, Editor> editorEntry : editorInstances.entrySet()) {
			GUID guid = editorEntry.getKey();
			Editor editor = editorEntry.getValue();

			updateDataViewForSingleField(item, readOnlyDialog, layout, guid, editor);
		}

		updatingDataView = false;
	}

	protected void updateDataViewForSingleField(Item item, boolean readOnlyDialog, Layout layout, GUID guid,
			Editor editor) {
		RecordField fieldLayout = getFieldLayout(guid);

		FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);

		// A field is read-only when the whole dialog is read-only or this single field is.
		editor.updateEditorComponent(fieldDefinition, fieldLayout, item, readOnlyDialog || isReadOnlyField(guid));
	}

	@SuppressWarnings("unused")
	protected boolean isReadOnlyField(GUID fieldUID) {
		// Override this routine for custom behaviour. By default, all fields are editable
		// in a read-write dialog and all fields are read-only if the dialog is read-only
		return false;
	}

	/**
	 * Displays warning icons for fields that have an invalid value.
	 * @param invalidFields {@link GUID}s of fields with invalid values
	 */
	protected void setFieldWarnings(Map<GUID, String> invalidFields) {
		for (Map.Entry<GUID, JLabel> labelEntry : labelInstances.entrySet()) {
			GUID guid = labelEntry.getKey();
			JLabel label = labelEntry.getValue();
			// A null map clears every label's icon and tooltip and hides the warnings panel.
			if (invalidFields != null && invalidFields.containsKey(guid)) {
				label.setIcon(FIELD_WARNING_ICON);
				label.setHorizontalTextPosition(SwingConstants.LEFT);
				label.setToolTipText(invalidFields.get(guid));
			}
			else {
				label.setIcon(null);
				label.setToolTipText(null);
			}
		}

		if (mandatoryFieldWarningsPanel != null) {
			boolean showWarningsPanel = invalidFields != null && !invalidFields.isEmpty();
			mandatoryFieldWarningsPanel.setVisible(showWarningsPanel);
			if (showWarningsPanel) {
				DefaultListModel listModel = (DefaultListModel) listOfWarnings.getModel();
				listModel.removeAllElements();
				// Starts from the label map so the list follows the on-screen field order. Invalid
				// fields that have no label, such as when field names are hidden or the field was
				// never displayed, are left out of the list.
				Set<GUID> fieldsWithWarnings = new LinkedHashSet<GUID>(labelInstances.keySet());
				fieldsWithWarnings.retainAll(invalidFields.keySet());
				for (GUID guid : fieldsWithWarnings) {
					listModel.addElement(new WarningEntry(guid, invalidFields.get(guid)));
				}
			}
			// The panel must already sit in a container when warnings are set, since the parent is
			// used here without a null check.
			mandatoryFieldWarningsPanel.getParent().invalidate();
			mandatoryFieldWarningsPanel.getParent().repaint();
		}
	}

	/**
	 * Returns whether this dialog is in read-only mode.
	 * Defaults to <code>false</code>.
	 * @return whether this dialog is in read-only mode
	 */
	protected boolean isReadOnlyDialog() {
		return false;
	}

	protected RecordField getFieldLayout (GUID guid) {
		// Only asset tables set recordFieldOptions. Other tables (categories) get a default layout,
		// because the editors read its font and line count.
		if (recordFieldOptions == null)
			return new RecordField(guid.toString(), 0, 0);

		RecordFieldList fieldList = recordFieldOptions.getRecordFieldList();

		// Record fields are looked up by the string form of the GUID.
		return fieldList.getRecordField(guid.toString());
	}

	protected boolean showFieldName()
	{
		return true;
	}

	protected List<GUID> getFieldUIDs (String tableName) {
		// An empty list is returned when the table name matches neither prefix or the named view
		// set does not exist. retainAll on it removes nothing and does not throw.
		List<GUID> fieldUIDs = Collections.<GUID>emptyList();

		if (tableName.startsWith("AssetRecords")) {
			RecordViewList recordViewList = null;
			RecordViewSet recordViewSet = cumulusSession.getPreferences().getRecordViewSet(viewSet);
			if (recordViewSet != null) {
				// A table named exactly "AssetRecords" uses the view set's own list. Any longer
				// name with that prefix gets its own per-table list, created under the table name.
				if (tableName.length() == "AssetRecords".length())
					recordViewList = recordViewSet.getRecordViewList();
				else
					recordViewList = recordViewSet.getRecordViewSetTableList().createRecordViewSetTable(tableName, tableName).getRecordViewList();

				// The field list and options come from the view with this name at index 0 of the
				// view list.
				recordFieldOptions = recordViewList.createRecordView("com.norridex.recordviewsets.views.InfoWindow", 0).getRecordFieldOptions();
				fieldUIDs = recordFieldOptions.getRecordFieldList().getRecordFieldUIDs();
			}
		}
		else if (tableName.startsWith("Categories"))
		{
			CategoryFieldList catList = null;
			CategoryViewSet categoryViewSet = cumulusSession.getPreferences().getCategoryViewSet(viewSet);
			if (categoryViewSet != null) {
				if (tableName.length() == "Categories".length())
					catList = categoryViewSet.getCategoryFieldList();
				else
					catList = categoryViewSet.getCategoryViewSetTableList().createCategoryViewSetTable(tableName, "").getCategoryFieldList();

				fieldUIDs = catList.getCategoryFieldUIDs();
			}
		}

		return fieldUIDs;
	}

	/**
	 * A JList shows toString, so the list shows the message while the GUID links the entry back to
	 * its field.
	 */
	private static class WarningEntry {
		GUID guid;
		String message;

		private WarningEntry(GUID guid, String message) {
			this.guid = guid;
			this.message = message;
		}

		public GUID getGuid() {
			return guid;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return message;
		}
	}
}
