/*
 * Provides a modal bulk-edit dialog in which the user fills one virtual item, created from the
 * item collection, and picks per field how its value is applied to other items. initComponents
 * builds the content once and collects the editable fields, noting the mandatory ones. Each field
 * row gets a clickable mode label whose FillModeDescriptor is stored in editorState. Editor edits
 * and metadata templates write into the virtual item, adjust the modes and revalidate.
 * getFilledValues lists the non-ignored fields, and fill merges the virtual values into a target
 * item by mode; both read the virtual item and editorState, so they must run before cleanup, which
 * clears them.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Validator;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.JPopupMenuLong;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ItemEditor for bulk cataloging progress view.
 *
 */
public class CatalogingProgressBulkPrefillingDialog extends ItemEditor {

    /**
     * Shared by the FillMode constants, so it must be initialised before the enum's icons and
     * labels are loaded from the same bundle.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CatalogingProgressBulkPrefillingDialog.class.getClassLoader(), "javautils");

    /**
     * Source of the layout used for the data view and of the virtual item; nulled by cleanup.
     */
    private ItemCollection itemCollection;

    /**
     * Root panel of the dialog content; while non-null, initComponents reuses it and only
     * re-attaches it to the content pane.
     */
    private JPanel contentPanelCache = null;

    /**
     * How a field of the virtual item is applied to a target item in fill; each constant loads its
     * icon and label from the bundle once, at class initialisation.
     */
    private enum FillMode {
        IGNORE(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.ignore.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.ignore.label")),
        REPLACE(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.replace.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.replace.label")),
        REPLACE_IF_EMPTY(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.replaceifempty.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.replaceifempty.label")),
        APPEND(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.append.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.append.label")),
        PREPEND(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.prepend.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.prepend.label")),
        ADD(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.add.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.add.label")),
        REMOVE(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.remove.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.remove.label")),
        CLEAR(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.clear.image"), bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.clear.label")),
        ;

        private Icon icon;
        private String label;

        FillMode(Icon icon, String label){
            this.icon = icon;
            this.label = label;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Maps a metadata template fill mode code to a FillMode, for example 1 to APPEND and 6 to
         * REPLACE_IF_EMPTY; any code outside 0 to 6 falls back to REPLACE.
         */
        public static FillMode getFillModeForMetadataTemplateFillMode(int metadataTemplateFillMode) {
            switch(metadataTemplateFillMode){
                case 0:
                    return FillMode.REPLACE;
                case 1:
                    return FillMode.APPEND;
                case 2:
                    return FillMode.PREPEND;
                case 3:
                    return FillMode.ADD;
                case 4:
                    return FillMode.REMOVE;
                case 5:
                    return FillMode.CLEAR;
                case 6:
                    return FillMode.REPLACE_IF_EMPTY;
                default:
                    return FillMode.REPLACE;
            }
        }
    };

    /**
     * The "Save" button in the ButtonPanel.
     */
    private JButton saveButton = null;

    /**
     * Enabled by the first validateCommandButtons call that runs while the data view is not
     * updating.
     */
    private JButton metadataTemplateButton;

    private JPanel contentPanel;

    private Validator validator;

    /**
     * Mandatory fields among those shown in the data view, filled by getAllowedFields; the
     * validator only checks fields found here.
     */
    private Map<GUID, FieldDefinition> mandatoryFields = new HashMap<>();

    /**
     * Current fill mode and its indicator label per field UID; getMiddleColumn adds the entries,
     * every one starting in IGNORE.
     */
    private Map<GUID, FillModeDescriptor> editorState = new HashMap<>();

    /**
     * Constructor of the bulk prefilling dialog.
     *
     * @param parentDialog       Parent dialog of this dialog.
     * @param cumulusSession     Related CumulusSession object.
     * @param viewSet            Name of related ViewSet in which this dialog is used.
     * @param itemCollection     Related ItemCollection.
     */
    public CatalogingProgressBulkPrefillingDialog(
            JDialog parentDialog,
            CumulusSession cumulusSession,
            String viewSet,
            ItemCollection itemCollection
    ) {
        // The dialog title is loaded from the bundle, and the default closing actions are
        // installed on the dialog.
        super(parentDialog, true, cumulusSession, viewSet, false);

        this.itemCollection = itemCollection;
        // The virtual item holds the values entered in the editors; fill later copies from it, so
        // it must stay alive until every target item is filled.
        this.item = this.itemCollection.createItem();

        // Created here because validateCommandButtons calls it on every edit, and that is only
        // reached once the components exist.
        validator = initValidator();

        setTitle(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.title"));
        installDefaultClosingActions();
    }

    /**
     * Only mandatory fields are checked, and only by mode: REPLACE with no value in the virtual
     * item, or CLEAR, is reported. For example, with a mandatory field in CLEAR the map gets one
     * entry, keyed by its UID, whose message names the field. IGNORE and REPLACE_IF_EMPTY are
     * never reported.
     */
    protected Validator initValidator(){
        return new Validator() {
            @Override
            public Map<GUID, String> isValid(Item item, Set<GUID> fieldsToCheck) {
                // An empty result means valid; validateCommandButtons enables Save only in that
                // case.
                Map<GUID, String> result = new HashMap<>();
                for(GUID fieldUID : fieldsToCheck){
                    FieldDefinition fieldDefinition = mandatoryFields.get(fieldUID);
                    if(fieldDefinition != null){
                        FillMode fillMode = editorState.get(fieldUID).getFillMode();
                        if((fillMode == FillMode.REPLACE && !item.hasValue(fieldUID)) || (fillMode == FillMode.CLEAR)) {
                            result.put(fieldUID, bundleHelper.getStringFromBundle("com.norridex.metadataeditor.validation.mandatoryfield", new Object[] {fieldDefinition.getName()}));
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * Drops the cached panel, the per-field state, the inherited editor, label and group maps, the
     * session and the virtual item. getFilledValues and fill depend on this state, so they must be
     * called before this method.
     */
    public void cleanup(){
        contentPanelCache = null;
        mandatoryFields.clear();
        editorState.clear();
        contentPanel = null;

        item = null;

        editorInstances.clear();
        labelInstances.clear();
        groupInstances.clear();
        fieldUIDToGroupMap.clear();
        cumulusSession = null;
        recordFieldOptions = null;

        itemCollection = null;
        item = null;
    }

    /**
     * This methods shows dialog.
     */
    @Override
    public void showDialog(){
        // Components must exist before the inherited showDialog displays the dialog.
        initComponents();
        super.showDialog();
    }

    /**
     * This method shows dialog and keeps the given minimum size.
     * <p>The main content pane will be filled up with a GridBagLayout.<br>
     * The following components are added to this dialog:</p>
     *
     * <p>1) Scrollable data view panel.
     * <br>2) Warnings panel.
     * <br>3) ButtonPanel with metadata template, save and cancel button.</p>
     */
    @Override
    public void showDialogAndKeepMinimumSize(Dimension minsize){
        // Same order as showDialog: build or reuse the content first, then show it.
        initComponents();
        super.showDialogAndKeepMinimumSize(minsize);
    }

    /**
     * This method initializes the UI components.
     */
    protected void initComponents(){
        // The whole layout is built only on the first call; later calls skip straight to
        // re-attaching the cached panel.
        if(contentPanelCache == null) {
            contentPanelCache = new JPanel();
            contentPanelCache.removeAll();
            int row = 0;

            contentPanelCache.setLayout(new GridBagLayout());

            contentPanel = new JPanel(new BorderLayout());

            // The horizontal scrollbar is disabled, so the data view wraps to the dialog width,
            // and vertical scrolling appears only when the fields overflow.
            JScrollPane contentScrollPane = new JScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // The tiny minimum and preferred sizes keep a long field list from inflating the
            // dialog; the row's weighty of 1.0 lets the pane take the space the dialog actually
            // has.
            contentScrollPane.setMinimumSize(new Dimension(20, 20));
            contentScrollPane.setPreferredSize(new Dimension(20, 20));
            contentScrollPane.setBorder(null);
            contentScrollPane.setOpaque(false);

            JScrollBar jScrollBar = contentScrollPane.getVerticalScrollBar();
            // Scrolls 16 pixels per wheel or arrow step instead of the default, which is very slow
            // for tall forms.
            jScrollBar.setUnitIncrement(16);

            // Row 0 takes all extra height, row 1 holds the warnings and row 2 the buttons; both
            // lower rows only stretch horizontally.
            contentPanelCache.add(contentScrollPane, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            contentPanelCache.add(createWarningsPanel(), new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));

            // Save and Cancel end the dialog with the command strings cmd.ok and cmd.cancel.
            this.saveButton = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.save")) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    dialogDone("cmd.ok");
                }
            });
            // Save starts disabled; validateCommandButtons decides its state once the data view is
            // filled.
            this.saveButton.setEnabled(false);

            JButton cancelButton = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.ui.generic.cancel")) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    dialogDone("cmd.cancel");
                }
            });

            metadataTemplateButton = new JButton(new MetadataTemplateAction());
            metadataTemplateButton.setEnabled(false);
            metadataTemplateButton.setFocusable(false);
            metadataTemplateButton.setMargin(new Insets(0, 0, 0, 0));

            JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[] {this.saveButton, cancelButton});
            // Both inserts go to index 0, so the order becomes template button, glue, Save,
            // Cancel: the template button sits at the left and the glue pushes the other two to
            // the right.
            buttonPanel.add(Box.createHorizontalGlue(), 0);
            buttonPanel.add(metadataTemplateButton, 0);

            contentPanelCache.add(buttonPanel, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            // Prepare data view.
            contentPanel.add(createDataView(item.getItemCollection().getLayout(), getAllowedFields(itemCollection)), BorderLayout.NORTH);
            // Loads the virtual item's values into the editors that were just created.
            updateDataView(item);

            // Runs the validator once so that Save and the warnings match the initial state, in
            // which every field is still ignored.
            validateCommandButtons();

            contentPanelCache.validate();
        }
            // Runs on every show, so the content pane holds only the cached panel even if the
            // dialog is shown again.
            getContentPane().removeAll();
            getContentPane().setLayout(new GridBagLayout());
            getContentPane().add(contentPanelCache, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            getContentPane().validate();
            getContentPane().repaint();
    }

    /**
     * Every field gets a middle column, which holds its fill mode selector.
     */
    @Override
    protected boolean supportsMiddleColumn(FieldDefinition fieldDefinition) {
        return true;
    }

    /**
     * A field stays read-only while it is ignored or set to clear, because no value of the virtual
     * item is used then.
     */
    @Override
    protected boolean isReadOnlyField(GUID guid) {
        FillMode fillMode = editorState.get(guid).getFillMode();
        return fillMode == FillMode.IGNORE || fillMode == FillMode.CLEAR;
    }

    /**
     * Builds the fill mode label for one field and registers its descriptor in editorState.
     * Clicking the label opens a menu of the modes this field type allows, and clicking the editor
     * itself leaves IGNORE.
     */
    @Override
    protected JComponent getMiddleColumn(final FieldDefinition fieldDefinition, final Editor editor, JComponent editorComponent) {
        final GUID fieldUID = fieldDefinition.getFieldUID();
        // Every field starts ignored, which matches the descriptor stored at the end of this
        // method.
        final JLabel currentMode = new JLabel(FillMode.IGNORE.getIcon());
        currentMode.setToolTipText(FillMode.IGNORE.getLabel());

        currentMode.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JPopupMenu popupMenu = new JPopupMenu();
                // When the field type has no list of modes, the menu is shown empty.
                FillMode[] availableFillModes = getAvailableFillModes(fieldDefinition);

                if(availableFillModes != null) {
                    for (final FillMode availableFillMode : availableFillModes) {
                        popupMenu.add(new JMenuItem(new AbstractAction(availableFillMode.getLabel(), availableFillMode.getIcon()) {
                            public void actionPerformed(ActionEvent e) {
                                currentMode.setIcon(availableFillMode.getIcon());
                                currentMode.setToolTipText(availableFillMode.getLabel());

                                // The descriptor is shared with fill and the validator, so
                                // changing it here changes how this field is applied and checked.
                                FillModeDescriptor fillModeDescriptor = editorState.get(fieldUID);
                                fillModeDescriptor.setFillMode(availableFillMode);

                                // Refreshes every editor from the virtual item and then
                                // revalidates, so Save reflects the new mode, for example a
                                // mandatory field just set to CLEAR.
                                updateDataView(item);
                                validateCommandButtons();
                            }
                        }));
                    }
                }
                popupMenu.show(currentMode, e.getX(), e.getY());
            }
        });

        // Listen on the view inside a scroll pane rather than on the scroll pane itself.
        if (editorComponent instanceof JScrollPane) {
            // Mouse events reach the component inside the viewport, not the scroll pane, so the
            // click listener goes on the view.
            JScrollPane scrollPane = (JScrollPane) editorComponent;
            Component view = scrollPane.getViewport().getView();
            if(view instanceof JComponent){
                editorComponent = (JComponent) view;
            }
        }

        // A click on the editor, even one that is read-only because the field is ignored, moves
        // the field out of IGNORE.
        editorComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                goFromIgnoredToFirstValidState(fieldDefinition, editor);
            }
        });

        // Replaces any descriptor left from an earlier build of the same field.
        editorState.put(fieldUID, new FillModeDescriptor(FillMode.IGNORE, currentMode));

        return currentMode;
    }

    /**
     * Moves a field from IGNORE to the second entry of its mode list; every list returned by
     * getAvailableFillModes starts with IGNORE and then REPLACE, so this is always REPLACE. Fields
     * in any other mode are left alone.
     */
    private void goFromIgnoredToFirstValidState(FieldDefinition fieldDefinition, Editor editor) {
        GUID fieldUID = fieldDefinition.getFieldUID();
        FillModeDescriptor fillModeDescriptor = editorState.get(fieldUID);
        if (fillModeDescriptor != null && fillModeDescriptor.getFillMode() == FillMode.IGNORE) {
            FillMode[] availableFillModes = getAvailableFillModes(fieldDefinition);
            // Only null is excluded in practice, since every non-null list holds at least four
            // modes.
            if (availableFillModes != null && availableFillModes.length > 1) {
                // Switch to the first fill mode after IGNORE once the user starts editing the field
                fillModeDescriptor.setFillMode(availableFillModes[1]);
                JLabel jLabel = fillModeDescriptor.getLabel();
                jLabel.setIcon(availableFillModes[1].getIcon());
                jLabel.setToolTipText(availableFillModes[1].getLabel());
                // Only this field's editor is refreshed, so it can leave its read-only state; when
                // no editor is passed, as from the change listener, the registered instance is
                // used.
                updateDataViewForSingleField(item, this.isReadOnlyDialog(), fieldDefinition.getLayout(), fieldUID, editor != null ? editor : editorInstances.get(fieldUID));
                validateCommandButtons();

                // Focus is only moved for clicks; the change listener passes null because the user
                // is already typing in that editor.
                if(editor != null) {
                    editor.requestFocusInWindow();
                }
            }
        }
    }

    /**
     * Lists the fill modes a field type allows, with IGNORE first and REPLACE second in every
     * list. Types other than 0, 1, 2, 3, 4, 7 and 9 yield null, and callers treat that as no
     * modes.
     */
    private FillMode[] getAvailableFillModes(FieldDefinition fieldDefinition) {
        FillMode[] result = null;
        switch(fieldDefinition.getFieldType()){
            case 0:
                // The categories field works on sets of IDs, so it gets ADD and REMOVE; other type
                // 0 fields are joined as text, so they get APPEND and PREPEND instead.
                if(fieldDefinition.getFieldUID().equals(GUID.UID_REC_CATEGORIES)) {
                    result = new FillMode[] {FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY, FillMode.ADD, FillMode.REMOVE, FillMode.CLEAR};
                } else {
                    result = new FillMode[] {FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY, FillMode.APPEND, FillMode.PREPEND, FillMode.CLEAR};
                }
                break;
            // For type 7, value interpretation 7 holds a set of IDs, so ADD and REMOVE are
            // offered; any other interpretation holds a single ID and gets only the replace and
            // clear modes.
            case 7:
                switch(fieldDefinition.getValueInterpretation()) {
                    case 7:
                        result = new FillMode[]{FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY, FillMode.ADD, FillMode.REMOVE, FillMode.CLEAR};
                        break;
                    default:
                        result = new FillMode[]{FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY, FillMode.CLEAR};
                        break;
                }
                break;
            // These types are copied as whole values by fill, so only replacing and clearing make
            // sense.
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            {
                result = new FillMode[] {FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY, FillMode.CLEAR};
                break;
            }
        }
        return result;
    }

    /**
     * Removes from the layout's field UID set, in place, every field that isValidField rejects,
     * and records the mandatory ones that remain.
     */
    private Set<GUID> getAllowedFields(ItemCollection itemCollection) {
        Layout layout = itemCollection.getLayout();
        Set<GUID> fieldUIDs = layout.getFieldUIDs();
        Iterator<GUID> it = fieldUIDs.iterator();
        while(it.hasNext()){
            GUID fieldUID = it.next();
            FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
            // Fields that are not editable, or that have type 6, are dropped from the data view.
            // Mandatory fields among those shown are remembered for the validator.
            if(!isValidField(fieldDefinition)){
                it.remove();
            } else if(fieldDefinition.isMandatory()){
                // Only kept fields are recorded, so the validator never reports a field that has
                // no editor.
                mandatoryFields.put(fieldUID, fieldDefinition);
            }
        }
        return fieldUIDs;
    }

    /**
     * Type 6 fields are never offered, even when they are editable.
     */
    private boolean isValidField(FieldDefinition fieldDefinition) {
        return fieldDefinition.isEditable() && fieldDefinition.getFieldType() != 6;
    }

    /**
     * Activate or deactivate command buttons depending on whether the contents
     * are valid.
     */
    private void validateCommandButtons() {
        // Skipped while the inherited updatingDataView flag is set, so editor change events fired
        // during a refresh do not validate half-loaded values.
        if(!updatingDataView){
            // Only fields with an editor are checked, and their values come from the virtual item,
            // so editor contents must be copied into it first.
            Map<GUID, String> invalidFields = validator.isValid(item, editorInstances.keySet());
            saveButton.setEnabled(invalidFields.isEmpty());
            // The template button is enabled on the first validation and stays enabled, whatever
            // the result.
            metadataTemplateButton.setEnabled(true);
            setFieldWarnings(invalidFields);
        }
    }

    /**
     * Listens to changes in the field editors.
     * Uses updateVirtualItemWithEditorContent() to retrieve the current
     * edit state and uses it as input for the validator.
     */
    @Override
    protected ChangeListener createChangeListener(final FieldDefinition fieldDefinition) {
        // The order matters: the editors are copied into the virtual item before validation reads
        // it, and the field then leaves IGNORE, which revalidates again with the new mode.
        return new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                if(!updatingDataView) {
                    updateVirtualItemWithEditorContent();
                    validateCommandButtons();
                    goFromIgnoredToFirstValidState(fieldDefinition, null);
                }
            }
        };
    }

    /**
     * Retrieve the current edit state in the virtual item.
     */
    private void updateVirtualItemWithEditorContent(){
        // Writes every editor's content into the virtual item, field by field; an exception is
        // printed and skipped, so one failing editor does not stop the others.
        Layout layout = item.getItemCollection().getLayout();
        for(Iterator<Map.Entry<GUID, Editor>> iterator = editorInstances.entrySet().iterator(); iterator.hasNext();){
            try {
                Map.Entry<GUID, Editor> entry   = iterator.next();
                GUID                guid    = entry.getKey();
                Editor              editor  = entry.getValue();

                FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);

                editor.saveEditorComponent(fieldDefinition, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Works on a copy of editorState, so removing the ignored entries does not change the modes
     * kept in the dialog; the returned set belongs to that copy.
     */
    public Set<GUID> getFilledValues(){
        Map<GUID, FillModeDescriptor> editorStateWithoutFieldsToIgnore = new HashMap<>(editorState);

        Iterator<Map.Entry<GUID, FillModeDescriptor>> it = editorStateWithoutFieldsToIgnore.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<GUID, FillModeDescriptor> entry = it.next();
            if(entry.getValue().getFillMode() == FillMode.IGNORE){
                it.remove();
            }
        }

        return editorStateWithoutFieldsToIgnore.keySet();
    }

    /**
     * Fill the argument item with values from the virtual editor items,
     * relative to the FillModes that the user has chosen.
     * @param itemToFill the item that receives the values
     */
    public void fill(Item itemToFill){
        // Copies each non-ignored field from the virtual item into the target, based on the
        // target's layout. Fields missing from that layout are skipped, and a field whose type has
        // no case below is left unchanged. Removing the ignored fields from a copy keeps
        // editorState intact, so this can be called again for each target item.
        Map<GUID, FillModeDescriptor> editorStateWithoutFieldsToIgnore = new HashMap<>(editorState);

        Iterator<Map.Entry<GUID, FillModeDescriptor>> it = editorStateWithoutFieldsToIgnore.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<GUID, FillModeDescriptor> entry = it.next();
            if(entry.getValue().getFillMode() == FillMode.IGNORE){
                it.remove();
            }
        }

        for(Map.Entry<GUID, FillModeDescriptor> entry : editorStateWithoutFieldsToIgnore.entrySet()){
            FillModeDescriptor fillModeDescriptor   = entry.getValue();
            FillMode fillMode                       = fillModeDescriptor.getFillMode();
            GUID fieldUID                           = entry.getKey();

            // The layout is taken from the target item, so targets from a collection with
            // different fields only receive the fields they share.
            Layout layout = itemToFill.getItemCollection().getLayout();
            if(layout.hasFieldDefinition(fieldUID)) {
                FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
                String resultingString;
                switch(fieldDefinition.getFieldType()){
                    case 0:
                        if(fieldDefinition.getFieldUID().equals(GUID.UID_REC_CATEGORIES)) {
                            // Both items are cast to RecordItem here, so filling categories
                            // requires record items on both sides.
                            RecordItem srcRecordItem = (RecordItem) item;
                            RecordItem destinationRecordItem = (RecordItem) itemToFill;

                            CategoriesFieldValue srcCategoriesValue = srcRecordItem.getCategoriesValue();
                            CategoriesFieldValue destinationCategoriesValue = destinationRecordItem.getCategoriesValue();

                            // REPLACE_IF_EMPTY leaves a target that already has categories
                            // untouched.
                            if (fillMode == FillMode.REPLACE_IF_EMPTY && destinationCategoriesValue.hasValue()) {
                                break;
                            }

                            // The ID set starts empty when the target has no categories, so ADD on
                            // an empty target yields just the source IDs.
                            Set<Integer> destinationIDs = new HashSet<Integer>();
                            if (destinationCategoriesValue.hasValue()) {
                                destinationIDs = destinationCategoriesValue.getIDs();
                            }

                            // For example, with target IDs {3, 5} and source IDs {5, 8}: ADD gives
                            // {3, 5, 8}, REMOVE gives {3}, REPLACE gives {5, 8}, and CLEAR gives
                            // the empty set.
                            switch (fillMode) {
                                case ADD:
                                    if (srcCategoriesValue.hasValue()) {
                                        destinationIDs.addAll(srcCategoriesValue.getIDs());
                                    }
                                    break;
                                case REMOVE:
                                    if (srcCategoriesValue.hasValue()) {
                                        destinationIDs.removeAll(srcCategoriesValue.getIDs());
                                    }
                                    break;
                                case REPLACE:
                                case REPLACE_IF_EMPTY:
                                    if (srcCategoriesValue.hasValue()) {
                                        destinationIDs = srcCategoriesValue.getIDs();
                                    } else {
                                        destinationIDs.clear();
                                    }
                                    break;
                                case CLEAR:
                                    destinationIDs.clear();
                                    break;
                            }

                            // An empty set clears the value instead of storing an empty list of
                            // IDs.
                            if (!destinationIDs.isEmpty()) {
                                destinationCategoriesValue.setIDs(destinationIDs);
                            } else {
                                destinationCategoriesValue.clearValue();
                            }

                            destinationRecordItem.setCategoriesValue(destinationCategoriesValue);
                        } else {
                            // Stays null for any mode without a case here, such as CLEAR, and a
                            // null result clears the field below.
                            resultingString = null;
                            switch (fillMode) {
                                case REPLACE:
                                    resultingString = item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null;
                                    break;
                                case REPLACE_IF_EMPTY:
                                    // A target that already has a value gets that same value
                                    // written back, so it keeps it.
                                    if(!itemToFill.hasValue(fieldUID)){
                                        resultingString = item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null;
                                    } else {
                                        resultingString = itemToFill.getStringValue(fieldUID);
                                    }
                                    break;
                                // The virtual text goes after the target's text: for example
                                // "Hello" with " world" gives "Hello world". A missing side is
                                // passed as null and buildString keeps only the other one.
                                case APPEND:
                                    resultingString = buildString(
                                            itemToFill.hasValue(fieldUID) ? itemToFill.getStringValue(fieldUID) : null,
                                            item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null
                                    );
                                    break;
                                // The virtual text goes before the target's text: for example
                                // "Draft: " with "Report" gives "Draft: Report".
                                case PREPEND:
                                    resultingString = buildString(
                                            item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null,
                                            itemToFill.hasValue(fieldUID) ? itemToFill.getStringValue(fieldUID) : null
                                    );
                                    break;
                            }
                            // An empty or null result clears the field rather than storing an
                            // empty string.
                            if (Str.isEmpty(resultingString)) {
                                itemToFill.clearValue(fieldUID);
                            } else {
                                itemToFill.setStringValue(fieldUID, resultingString);
                            }
                        }
                        break;
                    case 1:
                        // These whole-value types follow one rule: every mode except
                        // REPLACE_IF_EMPTY on a filled target copies the virtual value, or clears
                        // the target when the virtual item has none.
                        if(fillMode != FillMode.REPLACE_IF_EMPTY || !itemToFill.hasValue(fieldUID)) {
                            if (item.hasValue(fieldUID)) {
                                itemToFill.setBooleanValue(fieldUID, item.getBooleanValue(fieldUID));
                            } else {
                                itemToFill.clearValue(fieldUID);
                            }
                        }
                        break;
                    case 2:
                        if(fillMode != FillMode.REPLACE_IF_EMPTY || !itemToFill.hasValue(fieldUID)) {
                            if (item.hasValue(fieldUID)) {
                                itemToFill.setIntValue(fieldUID, item.getIntValue(fieldUID));
                            } else {
                                itemToFill.clearValue(fieldUID);
                            }
                        }
                        break;
                    case 3:
                        if(fillMode != FillMode.REPLACE_IF_EMPTY || !itemToFill.hasValue(fieldUID)) {
                            if (item.hasValue(fieldUID)) {
                                itemToFill.setDoubleValue(fieldUID, item.getDoubleValue(fieldUID));
                            } else {
                                itemToFill.clearValue(fieldUID);
                            }
                        }
                        break;
                    case 4:
                        if(fillMode != FillMode.REPLACE_IF_EMPTY || !itemToFill.hasValue(fieldUID)) {
                            if (item.hasValue(fieldUID)) {
                                itemToFill.setDateValue(fieldUID, item.getDateValue(fieldUID));
                            } else {
                                itemToFill.clearValue(fieldUID);
                            }
                        }
                        break;
                    case 7:
                        // Both enum values are read before the mode checks, and the destination
                        // object is changed and then written back at the end.
                        StringEnumFieldValue srcValue = item.getStringEnumValue(fieldUID);
                        StringEnumFieldValue destinationValue = itemToFill.getStringEnumValue(fieldUID);

                        // As with categories, REPLACE_IF_EMPTY skips a target that already has a
                        // value.
                        if (fillMode == FillMode.REPLACE_IF_EMPTY && destinationValue.hasValue()) {
                            break;
                        }

                        // Interpretation 7 merges sets of IDs just like categories; for example,
                        // ADD of {2} to {1} gives {1, 2}, and an empty result clears the value.
                        switch (fieldDefinition.getValueInterpretation()) {
                            case 7:
                                Set<Integer> destinationIDs = new HashSet<Integer>();
                                if (destinationValue.hasValue()) {
                                    destinationIDs = destinationValue.getIDs();
                                }

                                switch (fillMode) {
                                    case ADD:
                                        if (srcValue.hasValue()) {
                                            destinationIDs.addAll(srcValue.getIDs());
                                        }
                                        break;
                                    case REMOVE:
                                        if (srcValue.hasValue()) {
                                            destinationIDs.removeAll(srcValue.getIDs());
                                        }
                                        break;
                                    case REPLACE:
                                    case REPLACE_IF_EMPTY:
                                        if (srcValue.hasValue()) {
                                            destinationIDs = srcValue.getIDs();
                                        } else {
                                            destinationIDs.clear();
                                        }
                                        break;
                                    case CLEAR:
                                        destinationIDs.clear();
                                        break;
                                }

                                if (!destinationIDs.isEmpty()) {
                                    destinationValue.setIDs(destinationIDs);
                                } else {
                                    destinationValue.clearValue();
                                }
                                break;
                            // Single-ID values are copied whatever the mode, or cleared when the
                            // virtual item has no value.
                            default:
                                if (srcValue.hasValue()) {
                                    destinationValue.setID(srcValue.getID());
                                } else {
                                    destinationValue.clearValue();
                                }
                                break;
                        }
                        // The changed enum value only takes effect on the item once it is set back
                        // here.
                        itemToFill.setStringEnumValue(fieldUID, destinationValue);
                        break;
                    case 9:
                        if(fillMode != FillMode.REPLACE_IF_EMPTY || !itemToFill.hasValue(fieldUID)) {
                            if (item.hasValue(fieldUID)) {
                                itemToFill.setLongValue(fieldUID, item.getLongValue(fieldUID));
                            } else {
                                itemToFill.clearValue(fieldUID);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Joins two texts with no separator, treating null and empty the same: ("abc", "def") gives
     * "abcdef", ("", "def") gives "def", and two empty parts return the second one unchanged.
     */
    private String buildString(String partone, String parttwo){
        if(Str.isEmpty(partone)){
            return parttwo;
        } else if(Str.isEmpty(parttwo)){
            return partone;
        } else {
            return partone + parttwo;
        }
    }

    /**
     * Pairs a field's current fill mode with the label that shows it; the popup, editor clicks and
     * template callbacks all update both together.
     */
    private static class FillModeDescriptor {
        FillMode fillMode;
        JLabel label;

        private FillModeDescriptor(FillMode fillMode, JLabel label) {
            this.fillMode = fillMode;
            this.label = label;
        }

        public void setFillMode(FillMode fillMode) {
            this.fillMode = fillMode;
        }

        public FillMode getFillMode() {
            return fillMode;
        }

        public JLabel getLabel() {
            return label;
        }
    }

    /**
     * Opens a popup of the session's metadata templates, sorted by their display names in the
     * current language; choosing one applies it to the virtual item and adopts the template's fill
     * modes where the field allows them.
     */
    private class MetadataTemplateAction extends AbstractAction {
        public MetadataTemplateAction(){
            // The button has no text, only a 16 by 16 icon scaled smoothly.
            super("", bundleHelper.getImageIconFromBundle("com.norridex.metadataeditor.actions.usemetadatatemplate.image", 16, 16, Image.SCALE_SMOOTH));
        }

        public void actionPerformed(ActionEvent e) {
            // The popup is rebuilt on every click, so templates added since the last click are
            // listed.
            JPopupMenu popupMenu = new JPopupMenuLong();
            CumulusSession cumulusSession = item.getCumulusSession();
            final MetadataTemplateManager metadataTemplateManager = new MetadataTemplateManager(cumulusSession);
            int languageID = LanguageManager.getInstance().getCumulusLanguageID();
            SortedSet<MetadataTemplate> metadataTemplates = new TreeSet<MetadataTemplate>(new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(languageID));
            metadataTemplates.addAll(metadataTemplateManager.getTemplates());

            for(final MetadataTemplate metadataTemplate : metadataTemplates) {
                popupMenu.add(new AbstractAction(metadataTemplate.getDisplayName(languageID, true)){
                    public void actionPerformed(ActionEvent e) {
                        // Editor contents go into the virtual item first, so the template engine
                        // works on what the user typed rather than on stale values.
                        updateVirtualItemWithEditorContent();
                        try {
                            // The template is fetched again by name and applied only to fields
                            // that have an editor; the callback runs for each field the engine
                            // changes.
                            new MetadataTemplateEngine(metadataTemplateManager.getTemplate(metadataTemplate.getName())).processItem(item, editorInstances.keySet(), false, new MetadataTemplateEngine.ChangeCallback() {
                                @Override
                                public void fieldChanged(FieldDefinition fieldDefinition, int fillModeMT) {
                                    // The template's mode is adopted only when the field allows
                                    // it. For example, code 1 maps to APPEND, which a field
                                    // offering only IGNORE, REPLACE, REPLACE_IF_EMPTY and CLEAR
                                    // lacks, so that field keeps its current mode.
                                    FillMode fillMode = FillMode.getFillModeForMetadataTemplateFillMode(fillModeMT);

                                    FillMode[] availableFillModes = getAvailableFillModes(fieldDefinition);
                                    if(availableFillModes != null) {
                                        for (final FillMode availableFillMode : availableFillModes) {
                                            if(availableFillMode.equals(fillMode)) {
                                                FillModeDescriptor fillModeDescriptor = editorState.get(fieldDefinition.getFieldUID());
                                                fillModeDescriptor.getLabel().setIcon(availableFillMode.getIcon());
                                                fillModeDescriptor.getLabel().setToolTipText(availableFillMode.getLabel());
                                                fillModeDescriptor.setFillMode(availableFillMode);
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (CumulusException exception) {
                            // A failing template is printed and reported in an error message box;
                            // the refresh below still runs, so any fields already changed are
                            // shown.
                            exception.printStackTrace();
                            JOptionPane.showMessageDialog(CatalogingProgressBulkPrefillingDialog.this, exception.getMessage(), null, JOptionPane.ERROR_MESSAGE);
                        }
                        // The editors are refreshed once after the whole template has been
                        // applied, not inside the per-field callback.
                        updateDataView(item);
                        validateCommandButtons();
                    }
                });
            }

            // Drops the menu just below the template button.
            popupMenu.show(metadataTemplateButton, 0, metadataTemplateButton.getHeight());
        }
    }
}
