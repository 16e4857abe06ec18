/*
 * Shows a modal dialog for editing the asset, preview and thumbnail URL-enabled flags of the items
 * in a multi-item pane, and for building, opening or copying the web links of those items. The
 * constructor copies the pane's items into itemList and restores the last URL mode and base web
 * URL name from per-user preferences. initComponents then builds an action table whose combo boxes
 * change urlMode and baseWebURLName. The table model, cell renderer and actions all read those two
 * fields through getURL. Flag edits change the items in memory, and OK or Apply writes every item
 * through processOk.
 */
package com.norridex.cumulus.ejp.weblinks.editor;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.URLMode;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class WebLinksDialog extends AbstractDialog {
    //-----------------------------------------------------------------------------------------------------------------
    // Constants, static elements
    //-----------------------------------------------------------------------------------------------------------------

    private static final BundleHelper bundleHelper = BundleHelper
            .getInstance(WebLinksDialog.class.getClassLoader(), "weblinks");

    /**
     * Both labels are loaded once per class. EnableDisableURLAction and its descriptor switch the
     * action name between them, so the label names what a click would do to the first matching
     * selected item.
     */
    private static final String LABEL_DISABLE = bundleHelper.getStringFromBundle("weblinks.actions.enabledisable.disable");
    private static final String LABEL_ENABLE = bundleHelper.getStringFromBundle("weblinks.actions.enabledisable.enable");

    /**
     * Preference keys under the user node of this class's package. The URL mode is stored as its
     * numeric ID, and the base URL is stored by its name, not by the URL.
     */
    private static final String LRU_URL_MODE = "LRU_URL_MODE";
    private static final String LRU_BASE_WEB_URL = "LRU_BASE_WEB_URL";

    //-----------------------------------------------------------------------------------------------------------------
    // Member elements
    //-----------------------------------------------------------------------------------------------------------------

    private java.util.prefs.Preferences preferencesLRU = Preferences.userNodeForPackage(this.getClass());

    /**
     * Assigned in initComponents. Listeners and the renderer check it for null before using it.
     */
    private ActionTable<Item> actionTable;
    /**
     * Each read of this field sees the latest combo choice, so every rebuilt URL, action state and
     * cell uses the current mode.
     */
    private URLMode urlMode = URLMode.SHOW_RECORD;
    private String baseWebURLName;

    /**
     * Holds the same Item objects the table shows and edits, so processOk saves exactly what the
     * user changed. It is cleared when the dialog is cleaned up.
     */
    ArrayList<Item> itemList = new ArrayList<>();

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------------------------------------------------

    public WebLinksDialog (MultiItemPane multiItemPane) {
        super((Frame) null, true);

        // Asks for the three URL-enabled flags and the record name on the pane's collection before
        // the items are copied. These are the only fields the table cells and getURL read through
        // hasValue and getBooleanValue.
        multiItemPane.getMultiItemCollection().updateWantedFields(new GUID[] {
                GUID.UID_REC_ASSET_URL_ENABLED,
                GUID.UID_REC_THUMBNAIL_URL_ENABLED,
                GUID.UID_REC_PREVIEW_URL_ENABLED,
                GUID.UID_REC_RECORD_NAME});

        for(Item item : multiItemPane) {
            itemList.add(item);
        }

        // A missing preference yields ID 0 and an empty name. The name is checked against the
        // server's list later, in initComponents.
        this.urlMode = URLMode.find(this.preferencesLRU.getInt(LRU_URL_MODE, 0));
        this.baseWebURLName = this.preferencesLRU.get(LRU_BASE_WEB_URL, "");

        // Components are built only after urlMode and baseWebURLName are restored, because the
        // combo boxes take their initial index from these fields.
        initComponents();
        installDefaultClosingActions();

        setTitle(bundleHelper.getStringFromBundle("weblinks.app.title"));
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Components
    //-----------------------------------------------------------------------------------------------------------------

	@SuppressWarnings("serial")
    protected void initComponents() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        int contentRow = 0;

        // Add action table
        JPanel body = new JPanel(new GridBagLayout());
        int row = 0;

        List<ActionDescriptor> actions = new ArrayList<>();
        // The server, and so the list of base web URLs, comes from the first item's catalog. The
        // choice list offered to the user is built from that server alone.
        Server server = itemList.get(0).getItemCollection().getCatalog().getServer();
        Map<String, String> baseWebURLs = server.getBaseWebURLs();
        // A stored name the server no longer offers is replaced by the map's first key, so getURL
        // can find a base URL. When the map is empty the stored name is kept unchanged.
        if(!baseWebURLs.isEmpty() && !baseWebURLs.containsKey(this.baseWebURLName)) {
            this.baseWebURLName = baseWebURLs.keySet().iterator().next();
        }

        actions.add(new BaseWebURLActionDescriptor(baseWebURLs));
        actions.add(new URLModeActionDescriptor());
        // Open URL is offered only for a URL that can be used. isActive first asks the base
        // descriptor, then rebuilds the selected entry's URL and rejects both the empty string and
        // the missing-field error text that getURL returns.
        actions.add(new ActionDescriptor(new OpenURLAction(), true, false) {
            @Override
            public boolean isActive(int[] indices){
                boolean isValid = super.isActive(indices);
                if(isValid) { // single selection!
                    Item selectedEntry = actionTable.getSelectedEntry();
                    String foundURL = getURL(selectedEntry, urlMode);
                    isValid = !Str.isEmpty(foundURL) && !bundleHelper.getStringFromBundle("weblinks.error.fieldismissing")
                            .equals(foundURL);
                }
                return isValid;
            }
        });

        // Copy and Enable/Disable share the same two descriptor flags. Open URL uses a different
        // second flag and works on the single selected entry.
        actions.add(new ActionDescriptor(new CopyURLsAction(), true, true));
        actions.add(new EnableDisableActionDescriptor());

        // Model, shared item list, action descriptors and bundle all go to the ActionTable. The
        // descriptors' combo boxes and buttons drive the dialog's fields.
        this.actionTable = new ActionTable<Item>(new ItemTableModel(this.itemList), 13, actions, 2, bundleHelper);
        // Every row starts selected, so Copy URLs and Enable/Disable act on all items until the
        // user narrows the selection.
        this.actionTable.getTable().selectAll();

        body.add(this.actionTable, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        body.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("weblinks.border.title")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        contentPane.add(body, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Add buttons
        JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
        okButton.setText(bundleHelper.getStringFromBundle("weblinks.generic.ok"));

        JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(bundleHelper.getStringFromBundle("weblinks.generic.cancel"));

        JButton applyButton = new JButton();
        applyButton.setText(bundleHelper.getStringFromBundle("weblinks.generic.apply"));
        // processOther checks for this action command string to tell Apply apart from the other
        // commands routed through dialogDone.
        applyButton.setActionCommand("cmd.apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialogDone(e);
            }
        });

        JButton helpButton = new JButton();
        helpButton.setText(bundleHelper.getStringFromBundle("weblinks.generic.help"));
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the application help at the topic named by this key.
                Application.getInstance().showHelp("d_ConfigureWebLinks");
            }
        });

        // The null sits between Help and the OK, Cancel and Apply buttons in the array handed to
        // the button group helper.
        JButton[] buttonsArr = new JButton[] {helpButton, null, okButton, cancelButton, applyButton};

        JPanel buttonPanel = ComponentHelper.createButtonGroup(buttonsArr);
        contentPane.add(buttonPanel, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Dialog handling overrides
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    protected boolean processOk() {
        // Iterate through item list and persist item in database
        for(Item item : this.itemList) {
            // Each item is saved in list order. Unchanged items are saved as well, since there is
            // no check for edits.
            item.save();
        }

        // OK always reports success, because no save result is examined.
        return true;
    }

    @Override
    protected boolean processOther(String cmd) {
        // Apply runs the same save as OK but returns false, while any other command returns true.
        // The base dialog decides what each result means.
        if ("cmd.apply".equals(cmd)) {
            processOk();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void cleanupDialog() {
        // The base cleanup runs first, and only then is the item list emptied, dropping the
        // references to the edited items.
        super.cleanupDialog();
        // Remove reference to the current edited items
        this.itemList.clear();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Private stuff
    //-----------------------------------------------------------------------------------------------------------------

    private String getURL(Item item, URLMode urlMode) {
        // Builds the link for one item from the server's base URL chosen by baseWebURLName, the
        // catalog name and the item ID. For example, in THUMBNAIL_URL mode with the flag set, base
        // "<base>", catalog name C and ID 42 give "<base>/T/" + encoded C +
        // "/42?encoding=UTF-8&b=128".
        ItemCollection itemCollection = item.getItemCollection();
        Catalog catalog = itemCollection.getCatalog();
        Layout layout = itemCollection.getLayout();
        Map<String, String> baseWebURLs = catalog.getServer().getBaseWebURLs();
        String baseWebURL = baseWebURLs.get(this.baseWebURLName);

        // With no base URL for the current name the method falls through and returns an empty
        // string, so callers treat that item as having no link.
        if (!Str.isEmpty(baseWebURL)) {
            switch(urlMode) {
                case ASSET_URL:
                    // The layout check comes before the value check. A layout without the field
                    // yields the bundle's missing-field text, which the Open URL descriptor
                    // compares against to stay inactive.
                    if(!layout.hasFieldDefinition(GUID.UID_REC_ASSET_URL_ENABLED)) {
                        return bundleHelper.getStringFromBundle("weblinks.error.fieldismissing");
                    }

                    // A missing value counts as disabled, so an item whose flag was never set gets
                    // an empty string instead of a link.
                    if(item.hasValue(GUID.UID_REC_ASSET_URL_ENABLED) &&
                            item.getBooleanValue(GUID.UID_REC_ASSET_URL_ENABLED)) {
                        // <baseWebURL>/A/<catalogName>/<recordID>
                        StringBuilder stringBuilder = new StringBuilder(baseWebURL);
                        stringBuilder.append("/A/");
                        stringBuilder.append(Str.encode(catalog.getName()));
                        stringBuilder.append('/');
                        stringBuilder.append(item.getID());
                        stringBuilder.append("?encoding=UTF-8");
                        return stringBuilder.toString();
                    } else {
                        return "";
                    }
                case PREVIEW_URL:
                    if(!layout.hasFieldDefinition(GUID.UID_REC_PREVIEW_URL_ENABLED)) {
                        return bundleHelper.getStringFromBundle("weblinks.error.fieldismissing");
                    }

                    // Same pattern as the asset link, with the letter P and a b parameter of 256,
                    // where the thumbnail link uses 128.
                    if(item.hasValue(GUID.UID_REC_PREVIEW_URL_ENABLED) &&
                            item.getBooleanValue(GUID.UID_REC_PREVIEW_URL_ENABLED)) {
                        // <baseWebURL>/P/<catalogName>/<recordID>
                        StringBuilder stringBuilder = new StringBuilder(baseWebURL);
                        stringBuilder.append("/P/");
                        stringBuilder.append(Str.encode(catalog.getName()));
                        stringBuilder.append('/');
                        stringBuilder.append(item.getID());
                        stringBuilder.append("?encoding=UTF-8&b=256");
                        return stringBuilder.toString();
                    } else {
                        return "";
                    }
                case THUMBNAIL_URL:
                    if(!layout.hasFieldDefinition(GUID.UID_REC_THUMBNAIL_URL_ENABLED)) {
                        return bundleHelper.getStringFromBundle("weblinks.error.fieldismissing");
                    }

                    // Same pattern again, with the letter T and b=128.
                    if(item.hasValue(GUID.UID_REC_THUMBNAIL_URL_ENABLED) &&
                            item.getBooleanValue(GUID.UID_REC_THUMBNAIL_URL_ENABLED)) {
                        // <baseWebURL>/T/<catalogName>/<recordID>
                        StringBuilder stringBuilder = new StringBuilder(baseWebURL);
                        stringBuilder.append("/T/");
                        stringBuilder.append(Str.encode(catalog.getName()));
                        stringBuilder.append('/');
                        stringBuilder.append(item.getID());
                        stringBuilder.append("?encoding=UTF-8&b=128");
                        return stringBuilder.toString();
                    } else {
                        return "";
                    }
                // The record page link needs no enabled flag and no layout field. It carries the
                // encoded server address and catalog name as query parameters, and the record ID
                // as is.
                case SHOW_RECORD:
                    // <baseWebURL>/ShowRecord.jsp?server=<servername>&catalogName=<catalogName>&recordID=<recordID>
                    StringBuilder stringBuilder = new StringBuilder(baseWebURL);
                    stringBuilder.append("/ShowRecord.jsp?server=");
                    stringBuilder.append(Str.encode(catalog.getServer().getServerAddress()));
                    stringBuilder.append("&catalogName=");
                    stringBuilder.append(Str.encode(catalog.getName()));
                    stringBuilder.append("&recordID=");
                    stringBuilder.append(item.getID());
                    stringBuilder.append("&encoding=UTF-8");
                    return stringBuilder.toString();
            }
        }

        return "";
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Table model
    //-----------------------------------------------------------------------------------------------------------------

    private static final String TABLE_COLUMN_THUMBNAIL_URL = bundleHelper.getStringFromBundle
            ("weblinks.table.header.thumbnailurlenabled");
    private static final String TABLE_COLUMN_PREVIEW_URL = bundleHelper.getStringFromBundle
            ("weblinks.table.header.previewurlenabled");
    private static final String TABLE_COLUMN_ASSET_URL = bundleHelper.getStringFromBundle
            ("weblinks.table.header.asseturlenabled");

    /**
     * Exposes one row per item. Column 0 is the record name, columns 1 to 3 are the thumbnail,
     * preview and asset flags, and column 4 is the link for the current urlMode.
     */
    private class ItemTableModel extends DefaultTableModel<Item> {

        private ItemTableModel(List<Item> data) {
            super(new String[]{
                            bundleHelper.getStringFromBundle("weblinks.table.header.recordname"),
                            TABLE_COLUMN_THUMBNAIL_URL,
                            TABLE_COLUMN_PREVIEW_URL,
                            TABLE_COLUMN_ASSET_URL,
                            bundleHelper.getStringFromBundle("weblinks.table.header.url")
                    },
                    new Integer[]{0, 1, 2, 3, 4},
                    new Integer[]{0},
                    data,
                    ItemTableModel.class.getName()
            );
        }

        @Override
        protected Object getValueAtInternal(Item obj, int col) {
            GUID guid;
            // The GUID is picked for every column but used only by the flag cases. Columns 0 and 4
            // fall into the asset branch and ignore it.
            if(col == 1) {
                guid = GUID.UID_REC_THUMBNAIL_URL_ENABLED;
            } else if(col == 2) {
                guid = GUID.UID_REC_PREVIEW_URL_ENABLED;
            } else {
                guid = GUID.UID_REC_ASSET_URL_ENABLED;
            }

            switch(col) {
                case 0:
                    return obj.toString();
                case 1:
                case 2:
                case 3:
                    // A flag with no value shows as unchecked instead of null, so the Boolean
                    // column always holds a Boolean.
                    return obj.hasValue(guid) ? obj.getBooleanValue(guid) : Boolean.FALSE;
                case 4:
                    // The URL column is rebuilt from urlMode and baseWebURLName on each call, so a
                    // repaint alone is enough to refresh it after a combo change.
                    return getURL(obj, urlMode);
            }

            return "";
        }

        @Override
        protected boolean isCellEditableInternal(int row, int col) {
            // A flag cell can be edited only when that row's own layout defines the field. Rows
            // from different collections can therefore differ, and the record name and URL columns
            // never can be edited.
            Layout layout = this.rowData.get(row).getItemCollection().getLayout();

            switch(col) {
                case 1:
                    return layout.hasFieldDefinition(GUID.UID_REC_THUMBNAIL_URL_ENABLED);
                case 2:
                    return layout.hasFieldDefinition(GUID.UID_REC_PREVIEW_URL_ENABLED);
                case 3:
                    return layout.hasFieldDefinition(GUID.UID_REC_ASSET_URL_ENABLED);
                default:
                    return false;
            }
        }

        @Override
        public void setValueAtInternal(Item obj, Object value, int col) {
            switch(col) {
                case 1:
                    // Anything other than Boolean.TRUE, including null, stores false. Columns 0
                    // and 4 store nothing.
                    obj.setBooleanValue(GUID.UID_REC_THUMBNAIL_URL_ENABLED, Boolean.TRUE.equals(value));
                    break;
                case 2:
                    obj.setBooleanValue(GUID.UID_REC_PREVIEW_URL_ENABLED, Boolean.TRUE.equals(value));
                    break;
                case 3:
                    obj.setBooleanValue(GUID.UID_REC_ASSET_URL_ENABLED, Boolean.TRUE.equals(value));
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Class getColumnClassInternal(int col) {
            switch(col) {
                case 0:
                case 4:
                    return String.class;
                case 1:
                case 2:
                case 3:
                    return Boolean.class;
            }
            return Object.class;
        }

        @Override
        protected TableRenderingHints getTableRenderingHints() {
            return new TableRenderingHints() {
                @Override
                public double[] getColumnsResizeWeight() {
                    // Only the URL column takes extra width when the table is resized.
                    return new double [] {0, 0, 0, 0, 1};
                }

                @Override
                public TableRendererEditor[] getTableRendererEditors() {
                    // One check-box editor is shared by all three flag columns. It is centred to
                    // match CheckBoxCellRenderer.
                    JCheckBox checkBoxContainsEditor = new JCheckBox();
                    checkBoxContainsEditor.setHorizontalAlignment(JLabel.CENTER);
                    DefaultCellEditor defaultCellEditor = new DefaultCellEditor(checkBoxContainsEditor);

                    // Renderers and the editor are matched to columns by header text. For that
                    // reason the same static header constants are used both here and in the model
                    // constructor.
                    return new TableRendererEditor[] {
                            new TableRendererEditor(TABLE_COLUMN_THUMBNAIL_URL, new CheckBoxCellRenderer
                                    (GUID.UID_REC_THUMBNAIL_URL_ENABLED),defaultCellEditor),
                            new TableRendererEditor(TABLE_COLUMN_PREVIEW_URL, new CheckBoxCellRenderer
                                    (GUID.UID_REC_PREVIEW_URL_ENABLED),defaultCellEditor),
                            new TableRendererEditor(TABLE_COLUMN_ASSET_URL, new CheckBoxCellRenderer
                                    (GUID.UID_REC_ASSET_URL_ENABLED),defaultCellEditor)
                    };
                }
            };
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    // Table actions
    //-----------------------------------------------------------------------------------------------------------------

    private class BaseWebURLActionDescriptor extends ActionDescriptor {

        /**
         * A snapshot of the server's base URL names, taken when the descriptor is built. The combo
         * box shows them in the map's key order.
         */
        private List<String> names;

        public BaseWebURLActionDescriptor(Map<String, String> baseWebURLs) {
            super(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Selecting a name updates baseWebURLName at once. The name is stored in
                    // preferences and the table repainted only once the table exists, so the URL
                    // column is rebuilt with the new base.
                    JComboBox comboBox = (JComboBox)e.getSource();
                    if(comboBox != null) {
                        baseWebURLName = (String)comboBox.getSelectedItem();

                        if(actionTable != null) {
                            if(preferencesLRU != null) {
                                preferencesLRU.put(LRU_BASE_WEB_URL, baseWebURLName);
                            }
                            actionTable.repaint();
                        }
                    }
                }
            }, false);
            names = new ArrayList<>(baseWebURLs.keySet());
        }

        @Override
        public boolean isChoiceAction() {
            return true;
        }

        @Override
        public Object[] getChoiceData() {
            // An empty name list is replaced by a single error entry, so the combo box is never
            // empty.
            return this.names.isEmpty() ?
                    new String[] {bundleHelper.getStringFromBundle("weblinks.baseurl.error")} :
                    this.names.toArray();
        }

        @Override
        public String getChoiceLabel() {
            return bundleHelper.getStringFromBundle("weblinks.baseurl.title");
        }

        @Override
        public int getInitialChoiceIndex() {
            // Falls back to the first entry when the current name is not in the list. For example,
            // with names [X, Y] and current name Z the index is 0.
            int index = this.names.indexOf(baseWebURLName);
            return index > -1 ? index : 0;
        }

    }

    private class URLModeActionDescriptor extends ActionDescriptor {

        public URLModeActionDescriptor() {
            super(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The selected combo position is handed to URLMode.find, the same lookup the
                    // constructor applies to the stored ID, and getInitialChoiceIndex returns
                    // getID. The position and the mode ID are therefore used as one number. A null
                    // result falls back to SHOW_RECORD.
                    JComboBox comboBox = (JComboBox)e.getSource();
                    if(comboBox != null) {
                        int index = comboBox.getSelectedIndex();
                        urlMode = URLMode.find(index);
                        if(urlMode == null) {
                            urlMode = URLMode.SHOW_RECORD;
                        }

                        if(preferencesLRU != null) {
                            preferencesLRU.putInt(LRU_URL_MODE, urlMode.getID());
                        }
                        if(actionTable != null) {
                            // Action states are revalidated because both Open URL and
                            // Enable/Disable depend on urlMode. The repaint rebuilds the URL
                            // column.
                            actionTable.revalidateActions();
                            actionTable.revalidate();
                            actionTable.repaint();
                        }
                    }
                }
            }, false);
        }

        @Override
        public boolean isChoiceAction() {
            return true;
        }

        @Override
        public Object[] getChoiceData() {
            // The order of these labels fixes which index each mode gets when the user picks it.
            return new String[] {bundleHelper.getStringFromBundle("weblinks.urlkind.showrecord"),
                    bundleHelper.getStringFromBundle("weblinks.urlkind.thumbnailurl"),
                    bundleHelper.getStringFromBundle("weblinks.urlkind.previewurl"),
                    bundleHelper.getStringFromBundle("weblinks.urlkind.asseturl")};
        }

        @Override
        public String getChoiceLabel() {
            return bundleHelper.getStringFromBundle("weblinks.urlkind.title");
        }

        @Override
        public int getInitialChoiceIndex() {
            return urlMode.getID();
        }

    }

    /**
     * Flips the enabled flag that belongs to the current mode. Any mode other than thumbnail or
     * preview maps to the asset flag, although the descriptor keeps this action inactive in
     * SHOW_RECORD.
     */
    private class EnableDisableURLAction extends AbstractAction {

        public EnableDisableURLAction() {
            // Starts with whichever label has more characters. Later calls swap the name to the
            // exact label.
            super(LABEL_DISABLE.length() > LABEL_ENABLE.length() ? LABEL_DISABLE : LABEL_ENABLE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (actionTable != null) {
                GUID guid = GUID.UID_REC_ASSET_URL_ENABLED;

                if(urlMode == URLMode.THUMBNAIL_URL) {
                    guid = GUID.UID_REC_THUMBNAIL_URL_ENABLED;
                } else if(urlMode == URLMode.PREVIEW_URL) {
                    guid = GUID.UID_REC_PREVIEW_URL_ENABLED;
                }

                // Only the first selected item whose layout defines the field decides the new
                // state, and all matching items then get that state. For example, with A true, B
                // unset and C lacking the field, the result is false, A and B become false, C is
                // left as it is, and the label becomes Enable.
                List<Item> entries = actionTable.getSelectedEntries();
                boolean resultingState = false;
                boolean foundStateToSet = false;

                // Invert the state of the first matching item and apply it to all matching items
                for(Item item : entries) {
                    if(item.getItemCollection().getLayout().hasFieldDefinition(guid)) {
                        if(!foundStateToSet) {
                            resultingState = !item.hasValue(guid) || !item.getBooleanValue(guid);
                            foundStateToSet = true;
                            putValue(Action.NAME, resultingState ? LABEL_DISABLE : LABEL_ENABLE);
                        }
                        item.setBooleanValue(guid, resultingState);
                    }
                }

                // Revalidating lets the descriptor recompute the label and state from the new
                // values. Repainting shows the changed check boxes and links.
                actionTable.revalidateActions();
                actionTable.revalidate();
                actionTable.repaint();
            }
        }

    }

    private class EnableDisableActionDescriptor extends ActionDescriptor {

        public EnableDisableActionDescriptor() {
            super(new EnableDisableURLAction(), true, true);
        }

        @Override
        public boolean isActive(int[] indices) {
            // The action is off in SHOW_RECORD mode, since record links have no enabled flag.
            boolean active = urlMode != URLMode.SHOW_RECORD && super.isActive(indices);

            if(active && actionTable != null) {
                GUID guid = GUID.UID_REC_ASSET_URL_ENABLED;
                if(urlMode == URLMode.THUMBNAIL_URL) {
                    guid = GUID.UID_REC_THUMBNAIL_URL_ENABLED;
                } else if(urlMode == URLMode.PREVIEW_URL) {
                    guid = GUID.UID_REC_PREVIEW_URL_ENABLED;
                }

                // The label follows the first selected item whose layout defines the field. It
                // reads Disable when that flag is true, which is the same item and inversion
                // actionPerformed uses. The action stays inactive when no selected item has the
                // field.
                List<Item> entries = actionTable.getSelectedEntries();
                for(Item item : entries) {
                    if(item.getItemCollection().getLayout().hasFieldDefinition(guid)) {
                        // isActive changes the action's name as a side effect and repaints the
                        // table so the new label appears.
                        action.putValue(Action.NAME, item.hasValue(guid) && item.getBooleanValue(guid) ?
                                LABEL_DISABLE : LABEL_ENABLE);
                        actionTable.repaint();

                        return true;
                    }
                }

                return false;
            }

            return active;
        }

    }

    private class CopyURLsAction extends AbstractAction {

        public CopyURLsAction() {
            super(bundleHelper.getStringFromBundle("weblinks.actions.copyurls"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (actionTable != null) {
                // Writes the current-mode link of every selected item, one per line, including
                // empty strings and the missing-field text, to the system clipboard.
                List<Item> entries = actionTable.getSelectedEntries();

                final StringBuilder stringBuilder = new StringBuilder();
                for(Item entry : entries) {
                    stringBuilder.append(getURL(entry, urlMode));
                    stringBuilder.append('\n');
                }

                final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                // Only the plain string flavor is offered. getTransferData returns the built text
                // for any flavor it is asked for.
                Transferable trans = new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { DataFlavor.stringFlavor };
                    }

                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return flavor.match(DataFlavor.stringFlavor);
                    }

                    public Object getTransferData(DataFlavor flavor)
                            throws UnsupportedFlavorException, IOException {
                        return stringBuilder.toString();
                    }
                };
                // No clipboard owner is passed, so nothing is told when the contents are replaced.
                cb.setContents( trans, null );
            }
        }

    }

    private class OpenURLAction extends AbstractAction {
        public OpenURLAction() {
            super(bundleHelper.getStringFromBundle("weblinks.actions.openurl"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Uses the first selected entry, the same entry the Open URL descriptor checked before
            // enabling the action.
            Item item = actionTable.getSelectedEntries().get(0);

            try {
                // Opens the URL as built, so the encoded catalog and server names stay encoded.
                OSTools.showBrowser(getURL(item, urlMode));
            } catch (Exception ex) {
                // Any failure from the browser call is shown as the exception text in an error
                // dialog titled with the action's label, and the dialog stays open.
                JOptionPane.showMessageDialog(WebLinksDialog.this, ex.toString(),
                        bundleHelper.getStringFromBundle("weblinks.actions.openurl"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Cell renderer
    //-----------------------------------------------------------------------------------------------------------------

    public class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

        /**
         * The flag this renderer shows. One instance is built per flag column in
         * getTableRenderingHints.
         */
        private GUID guid;

        public CheckBoxCellRenderer(GUID guid) {
            this.guid = guid;
            setHorizontalAlignment(JLabel.CENTER);
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus,
                int row, int col) {
            // Reads the item straight from the action table instead of using the cell value. The
            // check box is disabled for rows whose layout lacks the field, and it is checked only
            // when a value exists and is true.
            Item item = actionTable.getEntry(row);
            if(item != null) {
                if(item.getItemCollection().getLayout().hasFieldDefinition(guid)) {
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }

                setSelected(item.hasValue(guid) && item.getBooleanValue(guid));
            }

            // Colors follow the table's selection colors. The same component instance is returned
            // for every cell in its column.
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

            return this;
        }
    }

}
