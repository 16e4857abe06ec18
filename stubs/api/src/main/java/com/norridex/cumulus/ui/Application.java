// Stand-in of the host's Java API (the host cannot be had): the host application with its windows,
// menu bar, listeners and application modality.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The host application: one per process. It holds the menu bar, the open collection windows
 * (one of them current), the plug-ins' context menu and selection listeners, and the modal
 * state that plug-in dialogs set. The Swing side (stubs/host) shows it and reports the user's
 * doings through the "host side" methods; it listens to the properties "modal", "helpTopic"
 * and "currentCollectionWindow".
 */
public class Application {

    private static final Logger LOG = Logger.getLogger(Application.class.getName());

    private static Application instance;

    private final MenuBar menuBar = new MenuBar();
    private final Map<Integer, CollectionWindow> windows = new LinkedHashMap<Integer, CollectionWindow>();
    private int currentCollectionWindowID = -1;
    private int modalDepth;
    private String helpTopic;
    private final List<ContextMenuListener<Application>> contextMenuListeners =
            new CopyOnWriteArrayList<ContextMenuListener<Application>>();
    private final List<SelectionListener<Application>> selectionListeners =
            new CopyOnWriteArrayList<SelectionListener<Application>>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    protected Application() {
    }

    public static synchronized Application getInstance() {
        if (instance == null) {
            instance = new Application();
        }
        return instance;
    }

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public void addContextMenuListener(ContextMenuListener<Application> contextMenuListener) {
        contextMenuListeners.add(contextMenuListener);
    }

    public void addSelectionListener(SelectionListener<Application> selectionListener) {
        selectionListeners.add(selectionListener);
    }

    /** @return the open collection window with the given ID, or null */
    public synchronized CollectionWindow getCollectionWindow(int collectionWindowID) {
        return windows.get(collectionWindowID);
    }

    /** @return the current collection window, or null when none is open */
    public synchronized CollectionWindow getCurrentCollectionWindow() {
        return windows.get(currentCollectionWindowID);
    }

    /** @return the ID of the current collection window, or -1 when none is open */
    public synchronized int getCurrentCollectionWindowID() {
        return windows.containsKey(currentCollectionWindowID) ? currentCollectionWindowID : -1;
    }

    /**
     * A plug-in dialog that blocks the application opens (true) or closes (false). Calls nest;
     * the application is modal while more have opened than closed.
     */
    public void setModal(boolean modal) {
        boolean oldModal;
        boolean newModal;
        synchronized (this) {
            oldModal = modalDepth > 0;
            modalDepth = modal ? modalDepth + 1 : Math.max(0, modalDepth - 1);
            newModal = modalDepth > 0;
        }
        changes.firePropertyChange("modal", oldModal, newModal);
    }

    /** Shows the host's help on a topic. The stand-in has no help: it logs and reports the topic. */
    public void showHelp(String topic) {
        String old;
        synchronized (this) {
            old = helpTopic;
            helpTopic = topic;
        }
        LOG.info("help requested: " + topic);
        changes.firePropertyChange("helpTopic", old, topic);
    }

    // ---- host side (stand-in wiring, not called by the plug-ins) ----

    /** Opens a collection window; the first one becomes the current one. */
    public void addCollectionWindow(CollectionWindow window) {
        synchronized (this) {
            windows.put(window.getID(), window);
            if (!windows.containsKey(currentCollectionWindowID)) {
                currentCollectionWindowID = window.getID();
            }
        }
    }

    public synchronized boolean isModal() {
        return modalDepth > 0;
    }

    /** Tells the selection listeners that the selection of a collection window changed. */
    public void fireSelectionChanged(int collectionWindowID) {
        SelectionChangedEventObject<Application> event =
                new SelectionChangedEventObject<Application>(this, collectionWindowID);
        for (SelectionListener<Application> listener : selectionListeners) {
            try {
                listener.selectionChanged(event);
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "selection listener failed: " + listener, e);
            }
        }
    }

    /**
     * The host is about to show a context menu: the listeners may take over its items.
     * Call {@link #fireContextMenuDeleted} when it closes.
     */
    public void fireContextMenuCreated(Menu contextMenu) {
        ContextMenuEventObject<Application> event = new ContextMenuEventObject<Application>(this, contextMenu);
        for (ContextMenuListener<Application> listener : contextMenuListeners) {
            try {
                listener.contextMenuCreated(event);
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "context menu listener failed: " + listener, e);
            }
        }
    }

    /** The host closed a context menu. */
    public void fireContextMenuDeleted(Menu contextMenu) {
        ContextMenuEventObject<Application> event = new ContextMenuEventObject<Application>(this, contextMenu);
        for (ContextMenuListener<Application> listener : contextMenuListeners) {
            try {
                listener.contextMenuDeleted(event);
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "context menu listener failed: " + listener, e);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }
}
