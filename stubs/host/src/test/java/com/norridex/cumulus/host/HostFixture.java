package com.norridex.cumulus.host;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ejp.EJPManagerApplet;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Starts the host stand-in as HostMain does, on a copy of the sample data in runDir, with the
 * plug-ins gathered in target/ejp, and plays the user: selects records, picks menu items, finds
 * the plug-ins' windows and presses their buttons. One fixture a JVM (surefire forks per class).
 */
public final class HostFixture {

    /** Fields of the sample catalog (stubs/data/Sample.catalog) that the tests read. */
    public static final GUID NOTES = new GUID("{a03c7989-4c0d-5917-a84d-2d4e63d01513}");
    public static final GUID TITLE = new GUID("{8550dde5-06eb-50ac-9713-6bbf4621b0c5}");
    public static final GUID COPYRIGHT = new GUID("{afb25a47-e862-54fb-8229-fb758717a5f7}");
    public static final GUID KEYWORDS = new GUID("{e814e742-4109-5729-b79b-137b9f0a88f9}");
    public static final GUID STATUS = new GUID("{24ca13bb-f9ee-5bf5-bbb1-06e84a148394}");
    public static final GUID RANK = new GUID("{f87c79b8-06ad-55c9-ba5c-e15287cea7e7}");
    public static final GUID MODIFIED = new GUID("{328cc7ef-383d-595c-b2b7-c92ce4242489}");

    public final Application application = Application.getInstance();
    public Server server;
    public List<Catalog> catalogs;
    public CollectionWindow window;
    private EJPManagerApplet applet;

    public HostFixture(File runDir) throws Exception {
        HostSetup setup = new HostSetup(new File("target"), runDir);
        setup.prepareData(new File("../data"));
        setup.setSystemProperties();
        EJPManager.getInstance();
        Cumulus.CumulusStart();
        server = HostSetup.openServer();
        catalogs = HostSetup.openCatalogs(server);
        window = HostMain.openCollectionWindow(server, catalogs, HostSetup.getRecordViewSet(), 1);
        application.addCollectionWindow(window);
        HostMain.createMenus(application.getMenuBar());
        applet = new EJPManagerApplet();
        applet.init();
        applet.start();
    }

    public void stop() {
        applet.stop();
    }

    /** Selects the records of the first catalog with these IDs, as the user does in the list. */
    public void select(int... recordIDs) throws Exception {
        final List<ItemIdentifier> selection = new ArrayList<ItemIdentifier>();
        for (int id : recordIDs) {
            selection.add(new ItemIdentifier(catalogs.get(0).getID(), id));
        }
        onEDT(new Callable<Object>() {
            public Object call() {
                window.getMainRecordPane().setSelection(selection);
                application.fireSelectionChanged(window.getID());
                return null;
            }
        });
    }

    /** The record of the first catalog as it is stored now. */
    public Item record(int recordID) {
        RecordItemCollection records = catalogs.get(0).newRecordItemCollection(false);
        records.addItemByID(recordID);
        return records.iterator().next();
    }

    /** Picks a menu item later on the event thread, so that a modal dialog it opens does not block. */
    public void pick(final int menuItemID) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!application.getMenuBar().findMenuItem(menuItemID).performAction()) {
                    throw new IllegalStateException("menu item " + menuItemID + " is disabled");
                }
            }
        });
    }

    /**
     * Opens the records' context menu as the host window does (the listeners may take over its
     * items), then later on the event thread picks this item in it and closes it.
     */
    public void pickInContextMenu(final int menuItemID) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Menu menu = HostWindow.createContextMenu();
                application.fireContextMenuCreated(menu);
                try {
                    if (!menu.findMenuItem(menuItemID).performAction()) {
                        throw new IllegalStateException("context menu item " + menuItemID + " has no handler");
                    }
                } finally {
                    application.fireContextMenuDeleted(menu);
                }
            }
        });
    }

    /** Waits up to 10 s for a showing window of this class (or subclass). */
    public <W extends Window> W waitForWindow(final Class<W> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            W found = onEDT(new Callable<W>() {
                public W call() {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && type.isInstance(w)) {
                            return type.cast(w);
                        }
                    }
                    return null;
                }
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /** Presses the button with this text inside the container, on the event thread. */
    public void press(final Container container, final String text) throws Exception {
        onEDT(new Callable<Object>() {
            public Object call() {
                AbstractButton button = find(container, AbstractButton.class, text);
                if (button == null) {
                    throw new AssertionError("no button " + text);
                }
                button.doClick();
                return null;
            }
        });
    }

    /** Presses the button later on the event thread, for a button that opens a modal dialog. */
    public void pressLater(final Container container, final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AbstractButton button = find(container, AbstractButton.class, text);
                if (button == null) {
                    throw new IllegalStateException("no button " + text);
                }
                button.doClick();
            }
        });
    }

    /** Waits up to 10 s for a showing dialog with this title. */
    public JDialog waitForDialog(final String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            JDialog found = onEDT(new Callable<JDialog>() {
                public JDialog call() {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                            return (JDialog) w;
                        }
                    }
                    return null;
                }
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title + " showed");
    }

    /** The first component of this type (with this text, for buttons, if not null) in the tree. */
    public static <C extends Component> C find(Container container, Class<C> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || !(c instanceof AbstractButton)
                    || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                C found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T onEDT(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<T>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
