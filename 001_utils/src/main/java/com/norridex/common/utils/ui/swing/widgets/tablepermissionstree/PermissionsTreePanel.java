/*
 * Builds a scrollable JTree from per-table permission sets, under a hidden root whose children are
 * table nodes. When the wrapper allows editing, clicks near a table row's arrow and a set of
 * keyboard shortcuts are routed to the table nodes. A click sends a popup request, and a shortcut
 * sends an action command string. Change notification goes through firePermissionChanged, which is
 * package-private, to PermissionChangeListeners kept in JComponent's inherited listenerList.
 * Enabling or disabling the panel also recolours the tree and viewport backgrounds from
 * look-and-feel keys.
 */
package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.constants.Feature;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class PermissionsTreePanel extends JPanel {

    private JScrollPane treeScrollPane;
    private JTree tree;
    private CumulusSession cumulusSession;
    /**
     * Consulted at construction through allowPermissionEditing and exposed by
     * getBasePermissionWrapper.
     */
    private TableTreePermissionWrapper basePermissionWrapper;

    /**
     * Kept so that expandFirstLevel and the check and uncheck methods can reach the table nodes
     * directly.
     */
    private RootPermissionsIconNode rootIconNode;

    public PermissionsTreePanel(CumulusSession cumulusSession,
                                Map<String, Set<String>> permissionPerTable,
                                Map<String, String> tableDescriptors,
                                TableTreePermissionWrapper basePermissionWrapper) {
        this.cumulusSession = cumulusSession;
        this.basePermissionWrapper = basePermissionWrapper;

        setLayout(new GridBagLayout());

        // The root receives this panel and both maps, and creates the table nodes from them.
        rootIconNode = new RootPermissionsIconNode(this, permissionPerTable, tableDescriptors);

        tree = new JTree(new DefaultTreeModel(rootIconNode));
        // The arrow icon is shown under the same flag that decides just below whether the click
        // and key handlers are installed.
        tree.setCellRenderer(new PermissionsTreeCellRenderer(basePermissionWrapper.allowPermissionEditing()));
        if (basePermissionWrapper.allowPermissionEditing()) {
            tree.addMouseListener(new FieldStatisticsMouseListener());

            KeyboardPermissionHandler keyboardPermissionHandler = new KeyboardPermissionHandler();
            // The Ctrl+V "$ViewItem" binding is registered only when the session has the
            // RECORD_CATEGORY_PERMISSIONS feature; without it Ctrl+V triggers nothing here.
            if (cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
                tree.registerKeyboardAction(keyboardPermissionHandler, "$ViewItem", KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            }
            // Every binding sends its own command string to the one shared handler and fires only
            // while the tree has focus; Ctrl+D, Alt+D and Ctrl+Alt+D are distinct keystrokes.
            tree.registerKeyboardAction(keyboardPermissionHandler, "$CreateItem", KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$ModifyItem", KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$ModifyItemAssetReference", KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$DeleteItem", KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$ModifyItemPermissions", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$ModifyItemTriggers", KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$DeleteAssets", KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$CheckoutAssets", KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$TransferAssets", KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$CollectAssets", KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$EmailAssets", KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$DownloadAssets", KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            tree.registerKeyboardAction(keyboardPermissionHandler, "$ShowOriginal", KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
        }
        // The root is hidden, but root handles are shown so the top-level table nodes still get
        // expand toggles.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        treeScrollPane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Tiny minimum and preferred sizes let the GridBag weights of 1.0 with BOTH fill stretch
        // the scroll pane, instead of sizing it to the tree's contents.
        treeScrollPane.setMinimumSize(new Dimension(20, 20));
        treeScrollPane.setPreferredSize(new Dimension(20, 20));

        add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public CumulusSession getCumulusSession() {
        return cumulusSession;
    }

    /**
     * Expands each direct child of the root so that the table nodes show their children; deeper
     * levels are left as they are.
     */
    public void expandFirstLevel() {
        Enumeration enumeration = rootIconNode.children();
        while(enumeration.hasMoreElements()) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) enumeration.nextElement();
            tree.expandPath(new TreePath(treeNode.getPath()));
        }
    }

    /**
     * getRowCount is re-read on each pass, so rows revealed by expanding earlier rows are also
     * visited. For example, two collapsed rows with three children each grow to 5 rows once row 0
     * expands, and the loop continues through them.
     */
    public void expandAll() {
        for(int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tree.setEnabled(enabled);

        treeScrollPane.getHorizontalScrollBar().setEnabled(enabled);
        treeScrollPane.getVerticalScrollBar().setEnabled(enabled);
        treeScrollPane.getViewport().getView().setEnabled(enabled);

        // The viewport gets the same colour as the tree, so the empty area below the last row
        // matches the rows.
        if (!enabled) {
            Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
            tree.setBackground(disabledBGColor);
            treeScrollPane.getViewport().setBackground(disabledBGColor);
        } else {
            Color enabledBGColor = UIManager.getColor("List.background");
            tree.setBackground(enabledBGColor);
            treeScrollPane.getViewport().setBackground(enabledBGColor);
        }
    }

    public void checkAllPermissions() {
        rootIconNode.checkAllPermissions();
    }

    public void uncheckAllPermissions() {
        rootIconNode.uncheckAllPermissions();
    }

    public JTree getTree() {
        return tree;
    }

    public TableTreePermissionWrapper getBasePermissionWrapper() {
        return basePermissionWrapper;
    }

    /**
     * The class key keeps these entries apart from other listener types stored in the same
     * inherited list.
     */
    public void addPermissionChangeListener(PermissionChangeListener permissionChangeListener) {
        listenerList.add(PermissionChangeListener.class, permissionChangeListener);
    }

    public void removePermissionChangeListener(PermissionChangeListener permissionChangeListener) {
        listenerList.remove(PermissionChangeListener.class, permissionChangeListener);
    }

    void firePermissionChanged(JTree tree, String tableName, String permission, boolean enabled) {
        // The array holds (class, listener) pairs, hence the step of 2 starting at length - 2.
        // With two listeners the length is 4, and the loop visits index 2 and then index 0.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i>=0; i-=2) {
            if (listeners[i] == PermissionChangeListener.class) {
                ((PermissionChangeListener) listeners[i+1]).permissionChanged(tree, tableName, permission, enabled);
            }
        }
    }

    public interface PermissionChangeListener extends EventListener {
        void permissionChanged(JTree tree, String tableName, String permission, boolean enabled);
    }

    /**
     * Opens a table node's popup on a left click over the area to the right of the table name
     * inside the selected row, or on any right click.
     */
    private class FieldStatisticsMouseListener extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            Component component = e.getComponent();
            if (component != null && component instanceof JTree) {
                JTree tree = (JTree)component;

                boolean rightMouseButton = ComponentHelper.isRightMouseButton(e);
                // A right click first selects the nearest row, so the popup targets that row even
                // if it was not selected; a left click uses the existing selection.
                if (rightMouseButton) {
                    tree.setSelectionRow(tree.getClosestRowForLocation(e.getX(), e.getY()));
                }

                TreePath path = tree.getSelectionPath();
                if(path != null) {

                    // These bounds belong to the selected row; the contains checks below make sure
                    // the click actually fell on it.
                    Rectangle bounds = tree.getRowBounds(tree.getRowForPath(path));
                    Object pathComp = path.getLastPathComponent();

                    if (pathComp instanceof TablePermissionsIconNode) {
                        TablePermissionsIconNode tablePermissionsIconNode = (TablePermissionsIconNode)pathComp;
                        TreeCellRenderer renderer = tree.getCellRenderer();
                        if (renderer instanceof PermissionsTreeCellRenderer) {
                            PermissionsTreeCellRenderer permissionsTreeCellRenderer = (PermissionsTreeCellRenderer)renderer;
                            // Renders the node again into the shared label to measure its text in
                            // the bold table font; this overwrites the label's state until the
                            // next paint.
                            JLabel rendererLabel = (JLabel) permissionsTreeCellRenderer.getTreeCellRendererComponent(tree, pathComp, true, true, false, 0, false);
                            int stringWidth = SwingUtilities.computeStringWidth(rendererLabel.getFontMetrics(rendererLabel.getFont()), rendererLabel.getText());
                            if (bounds.contains(e.getPoint()) || rightMouseButton) {
                                Insets borderInsets = rendererLabel.getBorder().getBorderInsets(rendererLabel);
                                // Moves the left edge past the left border, the text and the gap,
                                // and trims the right border. For example, a row at x=20 that is
                                // 104 wide with 80-pixel text becomes x=111 and width 8, which is
                                // just the icon.
                                bounds.x += (stringWidth + borderInsets.left + rendererLabel.getIconTextGap());
                                bounds.width -= (borderInsets.right + borderInsets.left + stringWidth + rendererLabel.getIconTextGap());

                                // The narrowed rectangle limits left clicks to the icon area,
                                // while a right click anywhere on the row still opens the popup.
                                if (bounds.contains(e.getPoint()) || rightMouseButton) {
                                    tablePermissionsIconNode.showPopup(tree, e.getPoint());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the key binding's action command to every selected table node; selected permission
     * nodes are ignored.
     */
    private class KeyboardPermissionHandler extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            TreePath[] paths = tree.getSelectionPaths();
            if (paths != null) {
                for (TreePath treePath : paths) {
                    Object pathComp = treePath.getLastPathComponent();
                    if (pathComp instanceof TablePermissionsIconNode) {
                        TablePermissionsIconNode tablePermissionsIconNode = (TablePermissionsIconNode)pathComp;

                        tablePermissionsIconNode.changePermission(e.getActionCommand(), tree);
                    }
                }
            }
        }

    }

}
