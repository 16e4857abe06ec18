// Stand-in of the host program (the host cannot be had): its main window, the collection window.
package com.norridex.cumulus.host;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * The host's main window showing one collection window: the category tree (left) and the record
 * list (right), each with its selection, which goes to the collection window's panes. A right
 * click on the records opens the records' context menu. The records and the category tree are
 * re-read after each menu command and when the window is activated (and by Records > Refresh), so
 * saved values and imported categories show.
 */
final class HostWindow extends JFrame {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(HostWindow.class);

    /** The master category tab the window shows all categories in. */
    static final int CATEGORIES_TAB = 0;
    /** ID of the records' context menu. */
    static final int CONTEXT_MENU_ID = 1;

    private final transient Application application;
    private final transient CollectionWindow collectionWindow;
    private final transient MenuPeers menuPeers;
    private final transient List<Catalog> catalogs;
    private final RecordTableModel recordModel;
    private final JTable recordTable;
    private final JTree categoryTree;
    private final JLabel status = new JLabel(" ");
    private boolean updatingSelection = false;

    HostWindow(Application application, CollectionWindow collectionWindow, List<Catalog> catalogs) {
        super("Host stand-in");
        this.application = application;
        this.collectionWindow = collectionWindow;
        this.catalogs = catalogs;
        this.menuPeers = new MenuPeers(application, new Runnable() {
            public void run() {
                refresh();
            }
        });
        setJMenuBar(menuPeers.createMenuBar(application.getMenuBar()));

        recordModel = new RecordTableModel(collectionWindow.getMainRecordPane().getMultiItemCollection());
        recordTable = new JTable(recordModel);
        recordTable.setName("records");
        recordTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        recordTable.setFillsViewportHeight(true);
        if (recordTable.getColumnCount() > 0) {
            recordTable.getColumnModel().getColumn(0).setPreferredWidth(240);
        }
        recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting() && !updatingSelection) {
                    recordSelectionChanged();
                }
            }
        });
        recordTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowContextMenu(e);
            }
        });

        categoryTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode("Categories")));
        categoryTree.setName("categories");
        categoryTree.setRootVisible(false);
        categoryTree.setShowsRootHandles(true);
        categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        refreshCategories();
        categoryTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                categorySelectionChanged();
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(categoryTree),
                new JScrollPane(recordTable));
        split.setDividerLocation(220);
        status.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(960, 560));
        pack();
        setLocationRelativeTo(null);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                refresh();
            }
        });
        application.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("helpTopic".equals(evt.getPropertyName())) {
                    final Object topic = evt.getNewValue();
                    MenuPeers.onEventThread(new Runnable() {
                        public void run() {
                            status.setText("Help asked for topic \"" + topic + "\" (the host stand-in has no help)");
                        }
                    });
                }
            }
        });
        recordModel.reload();
        updateStatus();
    }

    CollectionWindow getCollectionWindow() {
        return collectionWindow;
    }

    /** Re-reads the category tree and the records, keeping the selected ones selected. */
    void refresh() {
        refreshCategories();
        MultiItemPane pane = collectionWindow.getMainRecordPane();
        List<ItemIdentifier> selected = pane.getSelection();
        boolean rowsBefore = recordModel.getRowCount() > 0;
        updatingSelection = true;
        try {
            try {
                if (!recordModel.reload() && rowsBefore) {
                    return;
                }
            } catch (RuntimeException e) {
                // the records are being changed by a plug-in's worker; a later refresh shows them
                log.debug("records not re-read", e);
                return;
            }
            ListSelectionModel selection = recordTable.getSelectionModel();
            selection.clearSelection();
            for (ItemIdentifier id : selected) {
                int row = recordModel.indexOf(id);
                if (row >= 0) {
                    selection.addSelectionInterval(row, row);
                }
            }
        } finally {
            updatingSelection = false;
        }
        recordSelectionChanged();
    }

    /** Shows the categories anew where they changed, expanded, with the selected ones still selected. */
    private void refreshCategories() {
        DefaultTreeModel model;
        try {
            model = createCategoryTree(catalogs);
        } catch (RuntimeException e) {
            // the categories are being changed by a plug-in's worker; a later refresh shows them
            log.debug("categories not re-read", e);
            return;
        }
        if (describe(model).equals(describe((DefaultTreeModel) categoryTree.getModel()))) {
            return;
        }
        List<ItemIdentifier> selected = collectionWindow.getCategoriesPane().getSelection(CATEGORIES_TAB);
        categoryTree.setModel(model);
        for (int row = 0; row < categoryTree.getRowCount(); row++) {
            categoryTree.expandRow(row);
            Object node = ((DefaultMutableTreeNode) categoryTree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (node instanceof CategoryNode && selected.contains(((CategoryNode) node).id)) {
                categoryTree.addSelectionRow(row);
            }
        }
    }

    private void recordSelectionChanged() {
        List<ItemIdentifier> selected = new ArrayList<ItemIdentifier>();
        for (int row : recordTable.getSelectedRows()) {
            selected.add(recordModel.getRow(row));
        }
        collectionWindow.getMainRecordPane().setSelection(selected);
        updateStatus();
    }

    private void categorySelectionChanged() {
        List<ItemIdentifier> selected = new ArrayList<ItemIdentifier>();
        int[] rows = categoryTree.getSelectionRows();
        if (rows != null) {
            java.util.Arrays.sort(rows);
            for (int row : rows) {
                TreePath path = categoryTree.getPathForRow(row);
                Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (node instanceof CategoryNode) {
                    selected.add(((CategoryNode) node).id);
                }
            }
        }
        CategoriesPane pane = collectionWindow.getCategoriesPane();
        pane.setSelection(CATEGORIES_TAB, selected);
        updateStatus();
    }

    private void updateStatus() {
        status.setText(recordModel.getRowCount() + " records, "
                + collectionWindow.getMainRecordPane().getSelectedItemCount() + " selected; "
                + collectionWindow.getCategoriesPane().getSelectedCategoryCount(CATEGORIES_TAB)
                + " categories selected");
    }

    /** A right click on the records: selects the clicked record if needed and opens the context menu. */
    private void maybeShowContextMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int row = recordTable.rowAtPoint(e.getPoint());
        if (row >= 0 && !recordTable.isRowSelected(row)) {
            recordTable.setRowSelectionInterval(row, row);
        }
        showContextMenu(e.getX(), e.getY());
    }

    /**
     * Builds the records' context menu (item 2002), tells the context menu listeners so plug-ins
     * can take over its items, shows it, and tells them again when it closes.
     */
    JPopupMenu showContextMenu(int x, int y) {
        final Menu contextMenu = createContextMenu();
        application.fireContextMenuCreated(contextMenu);
        JPopupMenu popup = menuPeers.createPopupMenu(contextMenu);
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // after a picked item's handler ran (it runs in the event that closes the menu)
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        application.fireContextMenuDeleted(contextMenu);
                    }
                });
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        popup.show(recordTable, x, y);
        return popup;
    }

    static Menu createContextMenu() {
        Menu menu = new Menu(CONTEXT_MENU_ID, "Records");
        menu.addMenuItem(new MenuItem(2002, "Apply Metadata Template..."));
        return menu;
    }

    /** The category trees of the catalogs, each under its root category. */
    private static DefaultTreeModel createCategoryTree(List<Catalog> catalogs) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Categories");
        for (Catalog catalog : catalogs) {
            AllCategoriesItemCollection categories = catalog.getAllCategoriesItemCollection();
            CategoryItem catalogRoot = categories.getCategoryTreeCatalogRootCategory();
            if (catalogRoot != null) {
                root.add(createNode(catalog.getID(), catalogRoot));
            }
        }
        return new DefaultTreeModel(root);
    }

    /** Each category of the tree by its level, identifier and name, in tree order. */
    private static List<String> describe(DefaultTreeModel model) {
        List<String> nodes = new ArrayList<String>();
        for (Enumeration<?> e = ((DefaultMutableTreeNode) model.getRoot()).preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Object category = node.getUserObject();
            nodes.add(node.getLevel() + " " + (category instanceof CategoryNode ? ((CategoryNode) category).id : null) + " " + category);
        }
        return nodes;
    }

    private static DefaultMutableTreeNode createNode(int catalogID, CategoryItem category) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new CategoryNode(
                new ItemIdentifier(catalogID, category.getID()), category.getStringValue(GUID.UID_CAT_NAME)));
        for (CategoryItem child = category.getFirstChildCategoryItem(); child != null;
                child = child.getNextSiblingCategoryItem()) {
            node.add(createNode(catalogID, child));
        }
        return node;
    }

    /** A category in the tree: its identifier and name. */
    static final class CategoryNode {
        final ItemIdentifier id;
        final String name;

        CategoryNode(ItemIdentifier id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
