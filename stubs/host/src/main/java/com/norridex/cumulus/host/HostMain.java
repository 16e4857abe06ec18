// Stand-in of the host program (the host cannot be had): opens the server's catalogs in one main
// window and starts the plug-in manager as the host does.
package com.norridex.cumulus.host;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ejp.EJPManagerApplet;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuBar;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The host stand-in's main: {@code HostMain <server data folder>}. It copies the data folder to
 * stubs/host/target/run/data on the first start, sets the system properties, opens the server's
 * catalogs, builds the menu bar (File menu 17 with the host's items 2032-2037, the Records menu
 * with 2002, 2031, 2038, 2039 and 2042, disabled until a plug-in takes them over), shows the main
 * window, then starts the plug-in manager (EJPManagerApplet init() and start()) and stops it when
 * the window closes.
 */
public final class HostMain {

    public static final int FILE_MENU_ID = 17;
    public static final int RECORDS_MENU_ID = 18;
    public static final int FIND_ID = MenuPeers.FIRST_HOST_COMMAND_ID + 1;
    public static final int QUIT_ID = MenuPeers.FIRST_HOST_COMMAND_ID + 2;
    public static final int REFRESH_ID = MenuPeers.FIRST_HOST_COMMAND_ID + 3;

    private HostMain() {
    }

    public static void main(String[] args) throws Exception {
        HostSetup setup = HostSetup.fromClassPath();
        setup.prepareData(args.length > 0 ? new File(args[0]) : null);
        setup.setSystemProperties();
        // The manager installs its log configuration filter when its class loads; it must load
        // before anything asks for a logger, so the ${...} placeholders are replaced.
        EJPManager.getInstance();
        final Logger log = Logging.getLogger(HostMain.class);
        log.info("server data " + System.getProperty(HostSetup.SERVER_DATA) + ", EJP folder "
                + System.getProperty(EJPManager.EJP_DIRECTORY_PATH));

        Cumulus.CumulusStart();
        Server server = HostSetup.openServer();
        final List<Catalog> catalogs = HostSetup.openCatalogs(server);
        final Application application = Application.getInstance();
        final CollectionWindow collectionWindow = openCollectionWindow(server, catalogs, HostSetup.getRecordViewSet(), 1);
        application.addCollectionWindow(collectionWindow);
        createMenus(application.getMenuBar());

        final HostWindow[] window = new HostWindow[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = new HostWindow(application, collectionWindow, catalogs);
                window[0].setVisible(true);
            }
        });

        final EJPManagerApplet applet = new EJPManagerApplet();
        applet.init();
        applet.start();
        log.info("plug-in manager started");

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                setHostHandlers(application.getMenuBar(), window[0]);
                window[0].setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                window[0].addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        quit(applet, window[0], log);
                    }
                });
                // the listeners learn the window's selection, as when the host opens a window
                application.fireSelectionChanged(collectionWindow.getID());
            }
        });
    }

    /** A collection window with all records of the catalogs and their category trees. */
    static CollectionWindow openCollectionWindow(Server server, List<Catalog> catalogs, String viewSet, int id) {
        MultiRecordItemCollection records = server.newMultiRecordItemCollection();
        MultiCategoryItemCollection categories = server.newMultiCategoryItemCollection();
        for (Catalog catalog : catalogs) {
            records.addItemCollection(catalog.newRecordItemCollection(true));
            categories.addItemCollection(catalog.getAllCategoriesItemCollection());
        }
        records.findAll();
        CollectionWindow collectionWindow = new CollectionWindow(id, records, viewSet);
        collectionWindow.getCategoriesPane().addMasterCategoryTab(HostWindow.CATEGORIES_TAB, categories);
        return collectionWindow;
    }

    /** The host's menus with the items the plug-ins look up by ID, and the host's own commands. */
    static void createMenus(MenuBar menuBar) {
        Menu file = new Menu(FILE_MENU_ID, "File");
        file.addMenuItem(new MenuItem(FIND_ID, "Find..."));
        file.addMenuItem(new MenuItem(2032, "Export Selected Records as XML..."));
        file.addMenuItem(new MenuItem(2033, "Export All Records as XML..."));
        file.addMenuItem(new MenuItem(2034, "Export Selected Categories as XML..."));
        file.addMenuItem(new MenuItem(2035, "Export All Categories as XML..."));
        file.addMenuItem(new MenuItem(2036, "Import Records from XML..."));
        file.addMenuItem(new MenuItem(2037, "Import Categories from XML..."));
        file.addMenuItem(new MenuItem(QUIT_ID, "Quit"));
        menuBar.addMenu(file);

        Menu records = new Menu(RECORDS_MENU_ID, "Records");
        records.addMenuItem(new MenuItem(2002, "Apply Metadata Template..."));
        records.addMenuItem(new MenuItem(2038, "Bulk Edit..."));
        records.addMenuItem(new MenuItem(2042, "Update Formula Fields"));
        records.addMenuItem(new MenuItem(2039, "Web Links..."));
        records.addMenuItem(new MenuItem(2031, "Edit Image..."));
        records.addMenuItem(new MenuItem(REFRESH_ID, "Refresh"));
        menuBar.addMenu(records);
    }

    private static void setHostHandlers(MenuBar menuBar, final HostWindow window) {
        menuBar.findMenuItem(FIND_ID).setActionHandler(new ActionHandler() {
            public void handleAction(ActionEvent e) {
                FindCommand.run();
            }
        });
        menuBar.findMenuItem(REFRESH_ID).setActionHandler(new ActionHandler() {
            public void handleAction(ActionEvent e) {
                MultiRecordItemCollection records =
                        (MultiRecordItemCollection) window.getCollectionWindow().getMainRecordPane().getMultiItemCollection();
                records.findAll();
                window.refresh();
            }
        });
        menuBar.findMenuItem(QUIT_ID).setActionHandler(new ActionHandler() {
            public void handleAction(ActionEvent e) {
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    private static void quit(EJPManagerApplet applet, HostWindow window, Logger log) {
        try {
            applet.stop();
            log.info("plug-in manager stopped");
        } catch (RuntimeException e) {
            log.error("stopping the plug-in manager failed", e);
        } finally {
            window.dispose();
            System.exit(0);
        }
    }
}
