/*
 * Extension that, on initialization, finds a menu-bar item by numeric ID and attaches a handler
 * opening a web links editor for the current collection window's last focused record item pane. It
 * then registers that item with the permission helper under "$ModifyItem" in some-selection mode.
 */
package com.norridex.cumulus.ejp.weblinks;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.weblinks.editor.WebLinksDialog;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class WebLinksEJP extends AbstractEJP {

    public String getName() {
        return "Web Links";
    }

    @Override
    public void initialize(EJPContext ctx) {
        super.initialize(ctx);

        // Hook the Web Links menu entry and open the editor for the focused item pane
        MenuItem item = Application.getInstance().getMenuBar().findMenuItem(2039);
        // When the lookup returns null, no handler or permission registration happens and
        // initialization still completes.
        if (item != null) {
            item.setActionHandler(new ActionHandler() {
                public void handleAction(ActionEvent e) {
                    CollectionWindow w = Application.getInstance().getCurrentCollectionWindow();
                    // Whatever pane the last focused ID resolves to is cast, so it must be a
                    // MultiItemPane when the entry is chosen.
                    MultiItemPane p = (MultiItemPane) w.getPane(w.getLastFocusedRecordItemPaneID());
                    WebLinksDialog dlg = new WebLinksDialog(p);
                    // The dialog opens at no smaller than 300 by 200.
                    dlg.showDialogAndKeepMinimumSize(new Dimension(300, 200));
                }
            });
            
            PermissionHelper.getInstance().registerMenuItem(item, "$ModifyItem",
            		PermissionHelper.SelectionMode.SomeSelection, true);
        }
    }
}
