package com.norridex.cumulus.host;

import static com.norridex.cumulus.host.HostFixture.onEDT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The host window on the sample data: records and categories with their selection, the records'
 * context menu with item 2002, and menu items that show their plug-in's state.
 */
public class HostWindowTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final Application application = Application.getInstance();
    private static CollectionWindow collectionWindow;
    private static HostWindow window;
    private static final List<Integer> selectionEvents = new ArrayList<Integer>();

    @BeforeClass
    public static void openWindow() throws Exception {
        File data = new HostSetup(tmp.newFolder("target"), tmp.newFolder("run")).prepareData(new File("../data"));
        System.setProperty(HostSetup.SERVER_DATA, data.getAbsolutePath());
        Cumulus.CumulusStart();
        Server server = HostSetup.openServer();
        final List<Catalog> catalogs = HostSetup.openCatalogs(server);
        collectionWindow = HostMain.openCollectionWindow(server, catalogs, "Standard", 31);
        application.addCollectionWindow(collectionWindow);
        application.setCurrentCollectionWindow(collectionWindow.getID());
        HostMain.createMenus(application.getMenuBar());
        application.addSelectionListener(new SelectionListener<Application>() {
            public void selectionChanged(SelectionChangedEventObject<Application> event) {
                selectionEvents.add(event.getCollectionWindowID());
            }
        });
        window = onEDT(new Callable<HostWindow>() {
            public HostWindow call() {
                HostWindow w = new HostWindow(application, collectionWindow, catalogs);
                w.setVisible(true);
                return w;
            }
        });
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        onEDT(new Callable<Object>() {
            public Object call() {
                window.dispose();
                return null;
            }
        });
        application.removeCollectionWindow(collectionWindow);
    }

    private static void selectRows(final int first, final int last) throws Exception {
        onEDT(new Callable<Object>() {
            public Object call() {
                window.getRecordTable().setRowSelectionInterval(first, last);
                return null;
            }
        });
    }

    private static JMenuItem peer(Component[] components, int id) {
        for (Component c : components) {
            if (c instanceof JMenu) {
                JMenuItem found = peer(((JMenu) c).getMenuComponents(), id);
                if (found != null) {
                    return found;
                }
            } else if (c instanceof JMenuItem && ("menuItem." + id).equals(c.getName())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    @Test
    public void recordsAndCategoriesShowWithTheirSelection() throws Exception {
        int records = collectionWindow.getMainRecordPane().getMultiItemCollection().getItemCount();
        assertTrue(records >= 2);
        assertEquals(records, window.getRecordTable().getRowCount());
        MultiItemCollection collection = collectionWindow.getMainRecordPane().getMultiItemCollection();
        assertEquals("the name column comes first", collection.getItemCollection(collection.getCatalogIDs().get(0))
                .getLayout().getFieldDefinition(GUID.UID_REC_RECORD_NAME).getName(),
                window.getRecordTable().getColumnName(0));

        selectionEvents.clear();
        selectRows(0, 1);
        assertEquals(2, collectionWindow.getMainRecordPane().getSelectedItemCount());
        List<String> names = new ArrayList<String>();
        for (Item item : collectionWindow.getMainRecordPane()) {
            names.add(item.getStringValue(GUID.UID_REC_RECORD_NAME));
        }
        assertEquals(window.getRecordTable().getValueAt(0, 0), names.get(0));
        assertEquals(window.getRecordTable().getValueAt(1, 0), names.get(1));
        assertTrue(selectionEvents.contains(collectionWindow.getID()));

        assertTrue(window.getCategoryTree().getRowCount() > 0);
        onEDT(new Callable<Object>() {
            public Object call() {
                window.getCategoryTree().setSelectionRow(0);
                return null;
            }
        });
        int tab = collectionWindow.getCategoriesPane().getSelectedMasterCategoryTab();
        assertEquals(1, collectionWindow.getCategoriesPane().getSelectedCategoryCount(tab));
        ItemIdentifier category = collectionWindow.getCategoriesPane().getSelection(tab, 0, 1).get(0);
        assertNotNull(collectionWindow.getCategoriesPane().getMultiCategoryItemCollection(tab).getCategoryItemByID(category));
    }

    @Test
    public void theContextMenuHoldsItem2002ForThePluginsHandler() throws Exception {
        final List<String> events = new ArrayList<String>();
        application.addContextMenuListener(new ContextMenuListener<Application>() {
            public void contextMenuCreated(ContextMenuEventObject<Application> event) {
                events.add("created");
                event.getMenu().findMenuItem(2002).setActionHandler(new ActionHandler() {
                    public void handleAction(ActionEvent e) {
                        events.add("picked");
                    }
                });
            }

            public void contextMenuDeleted(ContextMenuEventObject<Application> event) {
                events.add("deleted");
            }
        });
        selectRows(0, 0);
        final JPopupMenu popup = onEDT(new Callable<JPopupMenu>() {
            public JPopupMenu call() {
                return window.showContextMenu(10, 10);
            }
        });
        onEDT(new Callable<Object>() {
            public Object call() {
                JMenuItem item = peer(popup.getComponents(), 2002);
                assertTrue(item.isEnabled());
                item.doClick();
                popup.setVisible(false);
                return null;
            }
        });
        onEDT(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
        assertEquals("[created, picked, deleted]", events.toString());
    }

    @Test
    public void menuItemsShowTheirPluginsStateAndSavedValuesShow() throws Exception {
        MenuItem bulkEdit = application.getMenuBar().findMenuItem(2038);
        final JMenuItem peer = peer(window.getJMenuBar().getComponents(), 2038);
        assertFalse("no plug-in took it over", peer.isEnabled());

        final List<String> picked = new ArrayList<String>();
        bulkEdit.setActionHandler(new ActionHandler() {
            public void handleAction(ActionEvent e) {
                for (Item item : collectionWindow.getMainRecordPane()) {
                    item.setStringValue(GUID.UID_REC_RECORD_NAME, "Renamed by a plug-in");
                    item.save();
                    picked.add("saved");
                }
            }
        });
        selectRows(0, 0);
        PermissionHelper.getInstance().registerMenuItem(bulkEdit, "$ModifyItem", PermissionHelper.SelectionMode.SomeSelection);
        onEDT(new Callable<Object>() {
            public Object call() {
                assertTrue(peer.isEnabled());
                window.getRecordTable().clearSelection();
                assertFalse(peer.isEnabled());
                window.getRecordTable().setRowSelectionInterval(0, 0);
                peer.doClick();
                return null;
            }
        });
        assertEquals("[saved]", picked.toString());
        assertEquals("Renamed by a plug-in", window.getRecordTable().getValueAt(0, 0));
        PermissionHelper.getInstance().unregisterMenuItem(bulkEdit);

        // an item a plug-in adds to the File menu appears at its end
        application.getMenuBar().findMenu(HostMain.FILE_MENU_ID).addMenuItem(new MenuItem("Added by a plug-in"));
        String last = onEDT(new Callable<String>() {
            public String call() {
                JMenu file = window.getJMenuBar().getMenu(0);
                return file.getMenuComponent(file.getMenuComponentCount() - 1) instanceof JMenuItem
                        ? ((JMenuItem) file.getMenuComponent(file.getMenuComponentCount() - 1)).getText() : null;
            }
        });
        assertEquals("Added by a plug-in", last);
    }
}
