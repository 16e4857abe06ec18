/*
 * Adds a bulk-edit action to an existing application menu entry. On initialization it finds the
 * entry by command id, attaches a handler and registers the entry for permission checks. The
 * handler opens a prefiller dialog on the last focused record pane. If the dialog is confirmed, a
 * background thread walks the pane's items, saves those the dialog marks for saving, and reports
 * updated and failed counts back to the dialog.
 */
package com.norridex.cumulus.ejp.bulkedit;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.CatalogingProgressPrefillerDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Validator;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BulkEditEJP extends AbstractEJP {
	/**
	 * Loaded with this class's own class loader so the "bulkedit" bundle is found next to the
	 * plugin; it supplies the window title.
	 */
	static private final BundleHelper bundleHelper = BundleHelper.getInstance(BulkEditEJP.class.getClassLoader(), "bulkedit");

	public BulkEditEJP() {
	}


	public String getName() {
		return "Bulk Edit";
	}


	public void initialize(EJPContext context) {
		super.initialize(context);

		Application application = Application.getInstance();
		// menu command id of the bulk edit entry
		MenuItem menuItem = application.getMenuBar().findMenuItem(2038);
		// If the entry is absent, no handler is attached and no permission is registered.
		if(menuItem != null) {
			menuItem.setActionHandler(new ActionHandler() {
				public void handleAction(ActionEvent e) {
					CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
					// The cast requires the last focused record pane to be a MultiItemPane; any
					// other pane type throws ClassCastException.
					final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
					MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();

					CumulusSession session = multiItemCollection.getCumulusSession();

					final CatalogingProgressPrefillerDialog catalogingProgressPrefillerDialog = new CatalogingProgressPrefillerDialog(session, true, true, multiItemPane.getViewSet()) {
						protected Validator initValidator() {
							return new Validator() {
								public Map<GUID, String> isValid(Item item, Set<GUID> fieldsToCheck) {
								    // When bulkEditDialog is set, only its filled values are
								    // validated instead of the fields passed in.
								    if(bulkEditDialog != null)
									return item.validate(bulkEditDialog.getFilledValues(), null);
								    else
									return item.validate(fieldsToCheck, null);
								}
							};
						}


						protected boolean supportsSkipping() {
							return true;
						}
					};

					final int itemsToProcess = multiItemPane.getSelectedItemCount();
					catalogingProgressPrefillerDialog.setTitle(bundleHelper.getStringFromBundle("com.norridex.bulkedit.window.title"));
					// The total comes from the selection; only the third (updated) and fifth
					// (failed) counts change later. For example, after 3 saves and 1 failure the
					// call is setCount(total, 0, 3, 0, 1).
					catalogingProgressPrefillerDialog.setCount(itemsToProcess, 0, 0, 0, 0);
					if(catalogingProgressPrefillerDialog.showBulkEditorDialog(bundleHelper.getStringFromBundle("com.norridex.bulkedit.window.title"),
																							multiItemCollection.getItemCollection((Integer) multiItemCollection.getCatalogIDs().get(0)))) {
						// The loop runs on a new thread, so handleAction returns while items are
						// still being processed.
						new Thread(new Runnable() {
							public void run() {
								int updated = 0;
								int failed = 0;

								try {
									// run through all items and modify as requested
									for(Iterator iterator = multiItemPane.iterator(); iterator.hasNext() && !catalogingProgressPrefillerDialog.isCanceled(); ) {
										Item item = (Item) iterator.next();

										try {
											// Items whose state is not SAVE are neither saved nor
											// counted.
											if(catalogingProgressPrefillerDialog.processItem(item) == CatalogingProgressPrefillerDialog.State.SAVE) {
												item.save();
												catalogingProgressPrefillerDialog.setCount(itemsToProcess, 0, ++updated, 0, failed);
											}
										} catch(Exception eee) {
											catalogingProgressPrefillerDialog.setCount(itemsToProcess, 0, updated, 0, ++failed);
										}
									}
								} finally {
									// Kept in finally so the dialog closes even if iteration
									// itself throws.
									catalogingProgressPrefillerDialog.hideDialog();
								}

							}
						}).start();
					}

				}
			});

			PermissionHelper.getInstance().registerMenuItem(menuItem, "$ModifyItem", PermissionHelper.SelectionMode.SomeSelection);
		}
	}
}
