// Stand-in of the host program (the host cannot be had): Swing menus showing the host's menu model.
package com.norridex.cumulus.host;

import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuBar;
import com.norridex.cumulus.ui.MenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Builds Swing menus from the host's menu model (stubs/api's Menu and MenuItem) and keeps them
 * in step: an item shows enabled while it is enabled and taken over by a plug-in's handler and
 * the application is not modal; items added to a menu appear in it; picking an item runs its
 * handler on the event thread.
 */
final class MenuPeers {

    private static final Logger log = Logger.getLogger(MenuPeers.class);

    /** IDs from this one on belong to the host's own commands (find, refresh, quit). */
    static final int FIRST_HOST_COMMAND_ID = 9000;

    private final Application application;
    private final Runnable afterAction;

    /**
     * @param afterAction runs on the event thread after each handler returned (the window
     *        refreshes its records then)
     */
    MenuPeers(Application application, Runnable afterAction) {
        this.application = application;
        this.afterAction = afterAction;
    }

    JMenuBar createMenuBar(MenuBar model) {
        final JMenuBar bar = new JMenuBar();
        for (Menu menu : model.getMenus()) {
            bar.add(createMenu(menu));
        }
        application.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("modal".equals(evt.getPropertyName())) {
                    onEventThread(new Runnable() {
                        public void run() {
                            for (int i = 0; i < bar.getMenuCount(); i++) {
                                bar.getMenu(i).setEnabled(!application.isModal());
                            }
                        }
                    });
                }
            }
        });
        return bar;
    }

    JMenu createMenu(final Menu model) {
        final JMenu menu = new JMenu(model.getText());
        fill(menu.getPopupMenu(), model);
        model.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                onEventThread(new Runnable() {
                    public void run() {
                        menu.getPopupMenu().removeAll();
                        fill(menu.getPopupMenu(), model);
                    }
                });
            }
        });
        return menu;
    }

    JPopupMenu createPopupMenu(Menu model) {
        JPopupMenu popup = new JPopupMenu(model.getText());
        fill(popup, model);
        return popup;
    }

    /** Adds a peer of each item, with a separator between the host's, its commands' and plug-ins' groups. */
    private void fill(JPopupMenu popup, Menu model) {
        int lastGroup = -1;
        for (MenuItem item : model.getMenuItems()) {
            int group = item.getID() == MenuItem.NO_ID ? 2 : item.getID() >= FIRST_HOST_COMMAND_ID ? 1 : 0;
            if (lastGroup != -1 && group != lastGroup) {
                popup.addSeparator();
            }
            lastGroup = group;
            popup.add(createItem(item));
        }
    }

    private JMenuItem createItem(final MenuItem model) {
        final JMenuItem item = new JMenuItem(model.getText());
        item.setEnabled(model.isActionable());
        if (model.getID() != MenuItem.NO_ID) {
            item.setName("menuItem." + model.getID());
        }
        model.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                onEventThread(new Runnable() {
                    public void run() {
                        item.setEnabled(model.isActionable());
                    }
                });
            }
        });
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                perform(model);
            }
        });
        return item;
    }

    /** The user picked an item: its handler runs; a failure is logged and shown. */
    void perform(MenuItem model) {
        try {
            if (!model.performAction()) {
                log.info("not actionable: " + model);
            }
        } catch (RuntimeException e) {
            log.error("menu command failed: " + model, e);
            JOptionPane.showMessageDialog(null, model.getText() + " failed:\n" + e, "Host",
                    JOptionPane.ERROR_MESSAGE);
        } catch (LinkageError e) {
            log.error("menu command failed: " + model, e);
            JOptionPane.showMessageDialog(null, model.getText() + " failed:\n" + e, "Host",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            afterAction.run();
        }
    }

    static void onEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
