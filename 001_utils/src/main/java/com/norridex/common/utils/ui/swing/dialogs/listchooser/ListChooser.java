/*
 * A modal Swing dialog that lets the user pick one or more items from a list and confirm with OK
 * or Cancel. The constructors store their arguments and then call initComponents. It builds an
 * optional search row driven by a DataProvider, the list with its renderer, an optional
 * information label, and the button row with an optional Callback button. Searching replaces the
 * contents of the private LocalListModel, and setDataList swaps in a new model; the selection
 * accessors read from whichever model is current. The OK button is enabled only while the list has
 * a selected value, which a selection listener keeps in step.
 */
package com.norridex.common.utils.ui.swing.dialogs.listchooser;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListChooser<T> extends AbstractDialog {

    private JButton okButton;
    private JButton cancelButton;
    private String borderLabel;
    private String okButtonLabel;
    private String cancelButtonLabel;
    /**
     * List given at construction or by setDataList; searches change only the model, not this
     * field. It must be non-null, because LocalListModel copies it with addAll and initComponents
     * calls isEmpty on it.
     */
    private List<T> dataList;
    /**
     * A ListSelectionModel mode constant, SINGLE_SELECTION unless a constructor passes another.
     */
    private int selectionMode;
    private ListCellRenderer listCellRenderer;
    /**
     * When set, adds a button left of OK whose label comes from getName.
     */
    private Callback<T> callback;
    private DataProvider<T> dataProvider;
    private JList list;
    /**
     * Stays null unless callback is set; initComponents only places it in the button panel when
     * non-null.
     */
    private JButton additionalButton = null;
    private AdditionalInformationProvider additionalInformationProvider;

    /**
     * The model currently on the JList; the find action and getCoreSelections read this field at
     * call time, so they follow a model installed by setDataList.
     */
    private LocalListModel<T> listModel;

    public ListChooser(Frame parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, ListSelectionModel.SINGLE_SELECTION);
    }

    public ListChooser(Frame parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList, int selectionMode) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, selectionMode, null);
    }

    public ListChooser(Dialog parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, ListSelectionModel.SINGLE_SELECTION);
    }

    public ListChooser(Dialog parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList, int selectionMode) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, selectionMode, null);
    }

    public ListChooser(Dialog parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList, int selectionMode, ListCellRenderer listCellRenderer) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, selectionMode, listCellRenderer, null);
    }

    public ListChooser(Dialog parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList, int selectionMode, ListCellRenderer listCellRenderer, Callback<T> callback) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, selectionMode, listCellRenderer, callback, null, null);
    }

    public ListChooser(Dialog parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel,
                       List<T> dataList, int selectionMode, ListCellRenderer listCellRenderer, Callback<T> callback, DataProvider<T> dataProvider) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, selectionMode, listCellRenderer, callback, dataProvider, null);
    }

    /**
     * Every Dialog-parented constructor ends here, with null for each omitted optional argument.
     * initComponents reads the fields assigned above, so they must be set before it runs.
     */
    public ListChooser(Dialog parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList,
                       int selectionMode, ListCellRenderer listCellRenderer, Callback<T> callback, DataProvider<T> dataProvider,
                       AdditionalInformationProvider additionalInformationProvider) {
        super(parent, true);
        this.borderLabel = borderLabel;
        this.okButtonLabel = okButtonLabel;
        this.cancelButtonLabel = cancelButtonLabel;
        this.dataList = dataList;
        this.selectionMode = selectionMode;
        this.listCellRenderer = listCellRenderer;
        this.callback = callback;
        this.dataProvider = dataProvider;
        this.additionalInformationProvider = additionalInformationProvider;
        setTitle(title);
        initComponents();
        installDefaultClosingActions();
    }

    public ListChooser(Frame parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList, int selectionMode, ListCellRenderer listCellRenderer) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, selectionMode, listCellRenderer, null);
    }

    public ListChooser(Frame parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList, int selectionMode, ListCellRenderer listCellRenderer, Callback<T> callback) {
        this(parent, title, borderLabel, okButtonLabel, cancelButtonLabel, dataList, selectionMode, listCellRenderer, callback, null);
    }

    /**
     * Every Frame-parented constructor ends here; it takes no AdditionalInformationProvider, so
     * that field stays null and the information label is not built for Frame parents.
     */
    public ListChooser(Frame parent, String title, String borderLabel, String okButtonLabel, String cancelButtonLabel, List<T> dataList, int selectionMode, ListCellRenderer listCellRenderer, Callback<T> callback, DataProvider<T> dataProvider) {
        super(parent, true);
        this.borderLabel = borderLabel;
        this.okButtonLabel = okButtonLabel;
        this.cancelButtonLabel = cancelButtonLabel;
        this.dataList = dataList;
        this.selectionMode = selectionMode;
        this.listCellRenderer = listCellRenderer;
        this.callback = callback;
        this.dataProvider = dataProvider;
        setTitle(title);
        initComponents();
        installDefaultClosingActions();
    }

    /**
     * layout the dialog controls
     */
    protected void initComponents() {

        //layout the parts
        Container root = getContentPane();
        root.setLayout(new GridBagLayout());
        // Next free GridBag row; rows are counted because the search and information rows are
        // optional. With both providers the rows are 0 search, 1 list, 2 information, 3 buttons;
        // with neither, 0 list and 1 buttons.
        int rowCounter = 0;
        if (dataProvider != null) {
            JPanel queryPanel = new JPanel(new GridBagLayout());
            final JTextField queryField = new JTextField();
            queryPanel.add(queryField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            JButton queryButton = new JButton(dataProvider.getFindLabel());
            queryPanel.add(queryButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // Runs the query, then clears the selection before swapping in the results so that old
            // selected indices are not applied to the new items; clearing also disables OK through
            // the selection listener added further down.
            final Action findAction = new AbstractAction(dataProvider.getFindLabel()) {
                public void actionPerformed(ActionEvent e) {
                    List<T> data = dataProvider.getData(queryField.getText());
                    list.clearSelection();
                    listModel.replaceData(data);
                }
            };

            // Re-evaluates the query on each insert or removal so the find button and Enter follow
            // isValidQuery; changedUpdate reports attribute changes, which leave the text alone.
            queryField.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                }

                public void insertUpdate(DocumentEvent e) {
                    findAction.setEnabled(dataProvider.isValidQuery(queryField.getText()));
                }

                public void removeUpdate(DocumentEvent e) {
                    findAction.setEnabled(dataProvider.isValidQuery(queryField.getText()));
                }
            });
            queryButton.setAction(findAction);

            // Enter in the query field runs the search only when the current text is a valid
            // query, otherwise it does nothing.
            queryField.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (findAction.isEnabled()) {
                        findAction.actionPerformed(e);
                    }
                }
            });

            // Sets the initial state, as the document listener only reacts to later edits.
            findAction.setEnabled(dataProvider.isValidQuery(queryField.getText()));

            root.add(queryPanel, new GridBagConstraints(0, rowCounter++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        }

        JPanel listPanel = new JPanel(new BorderLayout());
        listModel = new LocalListModel<T>(dataList);
        list = new JList(listModel);
        list.setSelectionMode(selectionMode);
        // Falls back to MyCellRenderer, which shows the toString of each item.
        list.setCellRenderer(listCellRenderer != null ? listCellRenderer : new MyCellRenderer());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click presses OK through doClick, so it takes the same path as clicking
                // the button itself.
                if (e.getClickCount() == 2) {
                    okButton.doClick();
                }
            }
        });

        listPanel.add(new JScrollPane(list));
        listPanel.setBorder(BorderFactory.createTitledBorder(borderLabel));
        // The list row and the information label both have weighty 1.0, so they share extra
        // height; the search and button rows keep their preferred height.
        root.add(listPanel, new GridBagConstraints(0, rowCounter++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        // Must run before the initial selection at the end of this method, since the selection
        // listener it triggers uses okButton.
        createDialogButtons();
        if (callback != null) {
            additionalButton = new JButton(callback.getName());
            additionalButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hands the dialog itself to the callback so it can, for example, call
                    // setDataList or submitOkButton.
                    callback.actionPerformed(e, ListChooser.this);
                }
            });
        }
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        if (additionalButton != null) {
            buttonPanel.add(additionalButton);
        }
        // Strut then glue push OK and Cancel to the right edge whether or not the callback button
        // is present.
        buttonPanel.add(Box.createHorizontalStrut(5));

        buttonPanel.add(Box.createHorizontalGlue());

        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);
        ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);
        if (additionalInformationProvider != null) {
            final MultiLineLabel multiLineLabel = new MultiLineLabel();
            root.add(multiLineLabel, new GridBagConstraints(0, rowCounter++, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
            // The provider receives no arguments, so it is asked again on every selection change
            // and must find out the selection itself. This listener is added before the initial
            // selection, so the label is already filled when the dialog opens.
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    multiLineLabel.setText(additionalInformationProvider.getAdditionalInformation());
                }
            });
        }
        root.add(buttonPanel, new GridBagConstraints(0, rowCounter++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        //-- other callbacks
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                okButton.setEnabled(list.getSelectedValue() != null);
            }
        });
        // Preselecting the first item fires the selection listeners, enabling OK from the start;
        // an empty list leaves OK disabled.
        if (!dataList.isEmpty()) {
            list.setSelectedIndex(0);
        }
    }

    /**
     * replace the data list
     *
     * @param list the new data
     */
    public void setDataList(List<T> list) {
        // Installs a new LocalListModel on the JList. JList.setModel clears the selection, so OK
        // becomes disabled until something is selected again.
        this.dataList = list;
        listModel = new LocalListModel<T>(list);
        this.list.setModel(listModel);
    }

    /**
     * @return the list instance
     */
    public JList getList() {
        return list;
    }

    /**
     * Enables OK first so the click goes through even when nothing is selected, for callers such
     * as a Callback.
     */
    public void submitOkButton() {
        okButton.setEnabled(true);
        okButton.doClick();
    }

    public void submitCancelButton() {
        cancelButton.doClick();
    }

    /**
     * create the dialog buttons
     */
    private void createDialogButtons() {
        createOkButton();
        createCancelButton();
    }

    /**
     * create the ok button
     */
    protected void createOkButton() {
        // Built from the inherited EXECUTE_ENTER_ACTION and then relabeled; it starts disabled
        // and, as the root pane default button, is pressed by Enter.
        okButton = new JButton(EXECUTE_ENTER_ACTION);
        okButton.setText(okButtonLabel);
        okButton.setEnabled(false);
        this.getRootPane().setDefaultButton(okButton);
    }

    /**
     * create the cancel button
     */
    protected void createCancelButton() {
        // Built from the inherited EXECUTE_ESCAPE_ACTION, then relabeled.
        cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(cancelButtonLabel);
    }

    public String getSelection() {
        // JList.getSelectedValue gives the lowest-index selected item, so in multiple-selection
        // modes only that one is converted; null when nothing is selected.
        Object selectedValue = list.getSelectedValue();
        if (selectedValue != null)
            return selectedValue.toString();
        return null;
    }

    public String[] getSelections() {
        // Converts every selected value with toString, in ascending index order; an empty
        // selection yields an empty array.
        Object[] selectedValues = list.getSelectedValues();
        String[] result = new String[selectedValues.length];
        for (int i = 0; i < selectedValues.length; i++) {
            Object selectedValue = selectedValues[i];
            result[i] = selectedValue.toString();
        }
        return result;
    }

    public List<T> getCoreSelections() {
        // Returns the items themselves from the current model, not their strings. With indices 2
        // and 0 selected it returns the item at 0 then the item at 2, because getSelectedIndices
        // is ascending.
        int[] selectedValues = list.getSelectedIndices();
        List<T> result = new ArrayList<T>(selectedValues.length);
        for (int selectedValue : selectedValues) {
            result.add(listModel.getElementAt(selectedValue));
        }
        return result;
    }

    /**
     * the cell renderer
     */
    static class MyCellRenderer extends JLabel implements ListCellRenderer {
        /**
         * Constructor
         */
        public MyCellRenderer() {
            setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
        }

        /**
         * implements the interface
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null item is shown as an empty string.
            setText((value == null) ? "" : value.toString());
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            // JLabel is not opaque by default, so without this the background colours set above
            // would not be painted.
            setOpaque(true);
            return this;
        }
    }

    /**
     * Holds its own copy of the items, so later changes to the caller's list do not show in the
     * JList unless replaceData or setDataList is used.
     */
    private static class LocalListModel<T> extends AbstractListModel {
        List<T> data = new ArrayList<T>();

        public LocalListModel(List<T> data) {
            // A null list makes addAll throw NullPointerException.
            this.data.addAll(data);
        }

        //IMPLEMENT ABSTRACT LIST MODEL
        public int getSize() {
            return data.size();
        }

        public T getElementAt(int index) {
            return data.get(index);
        }

        /**
         * Clears and refills the same backing list in place, then notifies listeners that the
         * contents changed so the JList repaints.
         */
        public void replaceData(List<T> newdata) {
            data.clear();
            data.addAll(newdata);
            fireContentsChanged(this, 0, data.size());
        }
    }

    /**
     * Defines the optional extra button: getName gives its label and actionPerformed receives the
     * click event and the dialog.
     */
    public interface Callback<T> {

        String getName();

        void actionPerformed(ActionEvent e, ListChooser<T> listChooser);
    }
}
