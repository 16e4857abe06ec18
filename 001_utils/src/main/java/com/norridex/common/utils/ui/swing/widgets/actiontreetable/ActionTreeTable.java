/*
 * Builds a panel that shows a tree table in a scroll pane with a right-aligned row of action
 * buttons below it. Each button's action is enabled or disabled from the current row selection
 * whenever the selection changes or the panel's enabled state changes. Column widths are fitted to
 * the viewport when the panel joins a hierarchy and on every viewport resize, until the user drags
 * a column border. A double click on a row can fire an optional action. Selected rows map to model
 * elements through the table's model adapter, and text and icon lookups fall back to a shared
 * bundle.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontreetable;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.treetable.DefaultTreeTableModel;
import com.norridex.common.utils.ui.swing.treetable.TreeTable;
import com.norridex.common.utils.ui.swing.treetable.TreeTableModelAdapter;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class ActionTreeTable extends JPanel {

    private static final Logger log = Logging.getLogger(ActionTreeTable.class);
    private Action dblClickAction;
    private int selectionMode;
    private BundleHelper bundleHelper;
    /**
     * Shared by all instances; consulted only when the instance's own bundle yields null, or when
     * its icon lookup throws.
     */
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance(ActionTreeTable.class.getClassLoader(), "javautils");

    private DefaultTreeTableModel coreTableModel;
    /**
     * Elements are treated as ActionDescriptor; every loop below casts them through an Iterator of
     * that type.
     */
    private List actions;

    private TreeTable table;
    private TreeTableModelAdapter tableModelAdapter;
    private KeyListener tableKeyListener = null;
    /**
     * Once set by a header drag it is never cleared, so automatic column fitting stops for the
     * life of this panel.
     */
    private boolean userResized = false;
    private JScrollPane scrollPane;


    /**
     * Same as the full constructor with no double-click action, so no mouse listener is installed.
     */
    public ActionTreeTable(DefaultTreeTableModel tableModel, List actions, int selectionMode, BundleHelper bundleHelper) {
        this(tableModel, actions, null, selectionMode, bundleHelper);
    }

    public ActionTreeTable(DefaultTreeTableModel tableModel, List actions, Action dblClickAction, int selectionMode, BundleHelper bundleHelper) {

        this.dblClickAction = dblClickAction;
        this.selectionMode = selectionMode;
        this.bundleHelper = bundleHelper;

        this.coreTableModel = tableModel;
        this.actions = actions;
        initComponents(tableModel, actions);
    }


    /**
     * Order matters: the table and adapter must exist before the scroll pane and listeners use
     * them, and the buttons are built before the selection listener so their first enabled state
     * comes from an empty selection.
     */
    protected void initComponents(DefaultTreeTableModel tableModel, final List actions){

        setLayout(new BorderLayout());
        //table
        table = new TreeTable(tableModel);
        table.setSelectionMode(selectionMode);
        // Standard JTable client property: an open cell editor is stopped when focus leaves the
        // table, so edits are not left pending.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.doLayout();
        // The TreeTable exposes its adapter as the table model; it is kept to map view rows back
        // to tree elements.
        tableModelAdapter = (TreeTableModelAdapter) table.getModel();
        ComponentHelper.evenlySpaceColumns(table, tableModelAdapter);

        scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        // add an ancestor listener to optimize table size for the first time
        this.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent ae) {
                // Fit columns when the panel first enters a component hierarchy, unless the user
                // has already resized a column.
                if (!userResized)
                    optimizeTableSize();
            }
            public void ancestorRemoved(AncestorEvent ae) {}
            public void ancestorMoved(AncestorEvent ae) {}
        });

        // add a listener for resizes
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (!userResized)
                    optimizeTableSize();
            }
        });

        // add a listener for user resizes
        table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Only drags that actually resize a column count; dragging a header to reorder
                // leaves getResizingColumn null.
                if (table.getTableHeader().getResizingColumn() != null) {
                    userResized = true;
                }
            }
        });

        if(dblClickAction!=null){
            table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        // rowAtPoint returns -1 for a click below the last row, which is ignored;
                        // the event carries the action's command key but no row index.
                        int row = table.rowAtPoint(e.getPoint());
                        if (row > -1){
                            dblClickAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,(String)dblClickAction.getValue(Action.ACTION_COMMAND_KEY)));
                        }
                    }
                }
            });
        }


        JPanel fieldListActionPanel = new JPanel();
        fieldListActionPanel.setLayout(new BoxLayout(fieldListActionPanel, BoxLayout.X_AXIS));
        fieldListActionPanel.add(Box.createHorizontalGlue());

        // A 5-pixel strut precedes each button and the leading glue pushes them all to the right.
        // Initial enabled state uses an empty row array because nothing is selected yet.
        for (Iterator<ActionDescriptor> iterator = actions.iterator(); iterator.hasNext();) {
            ActionDescriptor actionDescriptor = iterator.next();

            fieldListActionPanel.add(Box.createHorizontalStrut(5));

            Action action = actionDescriptor.getAction();
            action.setEnabled(actionDescriptor.isActive(new int[]{}));

            JButton actionButton = new JButton(action);
            fieldListActionPanel.add(actionButton);
        }

        ComponentHelper.setButtonMargin(fieldListActionPanel, new Insets(1,5,1,5));
        // Equal button sizing is skipped on macOS.
        if(!OSTools.isMac() )
            ComponentHelper.setMinimumCommonButtonSizes(fieldListActionPanel);

        fieldListActionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        JPanel tableAndActionsContainer = new JPanel(new BorderLayout());
        tableAndActionsContainer.add(scrollPane, BorderLayout.CENTER);
        tableAndActionsContainer.add(fieldListActionPanel, BorderLayout.SOUTH);

        add(tableAndActionsContainer, BorderLayout.CENTER);


        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int [] selectedRows = table.getSelectedRows();
                for (Iterator<ActionDescriptor> iterator = actions.iterator(); iterator.hasNext();) {
                    ActionDescriptor actionDescriptor = iterator.next();
                    Action action = actionDescriptor.getAction();
                    // An action is on only if the whole panel is enabled and its descriptor
                    // accepts the selected rows; setEnabled below applies the same rule.
                    action.setEnabled(ActionTreeTable.this.isEnabled() && actionDescriptor.isActive(selectedRows));
                }
            }
        });

    }

    public void optimizeTableSize() {
        ComponentHelper.optimizeTableSize(table, scrollPane, tableModelAdapter);
    }



    protected String getResource(String key) {
        // The instance bundle is asked first, and the shared fallback bundle is consulted only
        // when that gives null.
        String result = bundleHelper.getStringFromBundle(key, true);
        if(result==null) result=bundleHelperFallback.getStringFromBundle(key);
        return result;
    }

    protected ImageIcon getResourceImageIcon(String key) {
        ImageIcon result = null;
        try {
            // Any exception from the instance bundle is swallowed and treated like a missing icon,
            // so the fallback bundle is tried.
            result = bundleHelper.getImageIconFromBundle(key);
        } catch (Exception e) {
        }
        if(result==null) result=bundleHelperFallback.getImageIconFromBundle(key);
        return result;
    }



    public TreeTable getTable() {
        return table;
    }

    public DefaultTreeTableModel getCoreTableModel() {
        return coreTableModel;
    }


    /**
     * @return  selected rows in native TableModel
     */
    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }

    /**
     * @return  selected entry  in native TableModel
     */
    public Object getSelectedEntry() {
        int pos = table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, which is returned as null.
        if(pos==-1){
            return null;
        }
        return tableModelAdapter.getElement(pos);
    }

    /**
     * @return  array of selected objects -- empty if none selected
     */
    public Object[] getSelectedEntries() {
        // Rows are view indexes; each is turned into a tree element by the adapter. With no
        // selection the result is an empty array, not null.
        int[] pos = table.getSelectedRows();
        Object[] result = new Object[pos.length];
        for (int i = 0; i < pos.length; i++) {
            int row = pos[i];
            result[i] = tableModelAdapter.getElement(row);
        }
        return result;
    }

    /**
     *
     * @param pos row position
     * @return Object at position pos in native TableModel
     */
    public Object getEntry(int pos) {
        return tableModelAdapter.getElement(pos);
    }

    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        int [] selectedRows = table.getSelectedRows();
        for (Iterator<ActionDescriptor> iterator = actions.iterator(); iterator.hasNext();) {
            ActionDescriptor actionDescriptor = iterator.next();
            // Re-evaluates every action against the current selection so the buttons follow the
            // new state.
            boolean onWithSel=actionDescriptor.isActive(selectedRows);
            actionDescriptor.getAction().setEnabled(enabled && onWithSel);
        }
        if(!enabled){
            // The viewport is recoloured as well so the empty area below the last row matches the
            // table.
            Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
            table.setBackground(disabledBGColor);
            scrollPane.getViewport().setBackground(disabledBGColor);
        }else{
            Color enabledBGColor = UIManager.getColor("Table.background");
            table.setBackground(enabledBGColor);
            scrollPane.getViewport().setBackground(enabledBGColor);
        }
    }

    public void setKeyListener(KeyListener keyListener) {
        // Only one listener is kept: the previously set one is removed before the new one is
        // added.
        if(tableKeyListener!=null)
            table.removeKeyListener(tableKeyListener);
        tableKeyListener = keyListener;
        table.addKeyListener(keyListener);
    }


}
