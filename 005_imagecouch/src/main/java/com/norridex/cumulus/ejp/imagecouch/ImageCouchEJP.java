/*
 * Plugs an image editor into the host application: initialize attaches a handler to an existing
 * menu item found by number, and that handler opens an ImageCouch dialog on a selected record of
 * the collection window's last focused pane. The application singleton is cached during initialize
 * and read later by the handler, so initialize must run before any menu action. Scripting commands
 * are not handled.
 */
package com.norridex.cumulus.ejp.imagecouch;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import org.apache.log4j.Logger;

public class ImageCouchEJP extends AbstractEJP
{
  private static final Logger               log                     = Logging.getLogger(ImageCouchEJP.class);
  private static final BundleHelper         bundleHelper            = BundleHelper.getInstance(ImageCouchEJP.class.getClassLoader());
  /**
   * Returned by getID; ImageCouch reads and writes its preferences under the same string literal,
   * so the two must stay equal.
   */
  public final static String                EJP_ID                  = "com.norridex.cumulus.ejp.imagecouch.ImageCouchEJP".intern();
  private Application                       application             = null;

  @Override
  public String getID()
  {
    return EJP_ID;
  }

  @Override
  public String getName()
  {
    return "Image Editor";
  }

  @Override
  public void initialize(EJPContext context)
  {
    super.initialize(context);
    application = Application.getInstance();
    // When no menu item with this number exists, no handler or permission is registered and the
    // editor cannot be opened from the menu.
    MenuItem menuItem = application.getMenuBar().findMenuItem(2031);
    if (menuItem != null)
    {
      menuItem.setActionHandler(new ActionHandler() {
        @Override
        public void handleAction(ActionEvent event)
        {
          handleImageAction();
        }
      });
      // Registers the item with the permission helper in exact-match selection mode, with the
      // count 1 and the asset reference field GUID.
      PermissionHelper.getInstance().registerMenuItem(menuItem, null, PermissionHelper.SelectionMode.ExactMatch, 1, null, new GUID[] { com.norridex.cumulus.GUID.UID_REC_ASSET_REFERENCE }, false);
    }
  }

  private void handleImageAction()
  {
    System.gc();
    System.runFinalization();

    CollectionWindow collectionWindow = (CollectionWindow) application.getCurrentCollectionWindow();
    MultiItemPane mainPane =
        (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
    MultiItemCollection multiItemCollection = (MultiItemCollection) mainPane.getMultiItemCollection();
    // With nothing selected nothing happens; otherwise only the first entry of the list returned
    // by getSelection(0, 1) is opened.
    if (mainPane.getSelectedItemCount() != 0)
    {
      List<ItemIdentifier> selectedRecordItems =
          mainPane.getSelection(0, 1);
      Item item = multiItemCollection.getItemByID(selectedRecordItems.get(0));
      ImageCouch imageCouch = new ImageCouch(item);
      // The dialog is shown with a minimum size of 600 by 600.
      imageCouch.showDialogAndKeepMinimumSize(new Dimension(600, 600));
    }
  }

  @Override
  public String executeScriptingCommand(String cmd)
  {
    return null;
  }
}
