/*
 * Connects one fixed menu item, in the menu bar and in every new context menu, to an action that
 * lets the user pick a metadata template and apply it to the selected records. `initialize` must
 * run first: it sets the `application` field that the handler reads, attaches the handler to the
 * menu bar entry and registers a listener that attaches a new handler to each context menu. When
 * triggered, the handler takes the current collection window's last focused record pane and shows
 * a chooser of templates sorted by display name. The chooser's extra button opens the template
 * preferences and reloads the list. After OK, a progress splash runs a worker that applies the
 * template to each selected item in turn until it finishes or is canceled.
 */
package com.norridex.cumulus.ejp.recordtemplatefiller;

import com.norridex.common.utils.generic.PackConverter;
import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ejp.recordtemplatefiller.utils.TemplateListCellRenderer;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**********************************************************************************************
 * EJP Record Template Filler : adds a menu item which opens a chooser to select an available 
 * metadata template and fill records with it :)
 * 
 **********************************************************************************************/

public class RecordTemplateFillerEJP extends AbstractEJP {

	/**
	 * Loaded with this class's loader, so every label and message key is resolved against this
	 * plug-in's own resources.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(RecordTemplateFillerEJP.class.getClassLoader());

	private static final Logger log = Logging.getLogger(RecordTemplateFillerEJP.class);
	
	/**
	 * Stays null until `initialize` runs; the action handler dereferences it without a check.
	 */
	private Application application = null;
	
	public static final String EJP_ID = "com.norridex.cumulus.ejp.recordtemplatefiller";
	
	/***************************
	 ********** EJP API ********
	 ***************************/

	@Override
	public String getID() {
		return EJP_ID;
	}

	@Override
	public String getName() {
		return "Record Template Filler";
	}

	@Override
	public void initialize(EJPContext context) {
		super.initialize(context);
		
		this.application = Application.getInstance();
		PermissionHelper permissionHelper = PermissionHelper.getInstance();

		// The same item ID is looked up here and in each created context menu, so both entries run
		// the same action.
		MenuItem menuItem = this.application.getMenuBar().findMenuItem(2002);
		if(null != menuItem) {
			menuItem.setActionHandler(new FillerActionHandler());
			// Only the menu bar entry is tied to the "$ModifyItem" right with the SomeSelection
			// mode; the context menu copies get just the handler.
			permissionHelper.registerMenuItem(menuItem, "$ModifyItem", PermissionHelper.SelectionMode.SomeSelection);
		}	
		
		 // Context menus are built anew each time they open, so the handler has to be attached on
		 // every creation; deletion needs no cleanup because nothing is kept per menu.
		 application.addContextMenuListener(new ContextMenuListener<Application>() {
			 
		      @Override
		      public void contextMenuCreated(ContextMenuEventObject<Application> event) {
		  		MenuItem menuItem = event.getMenu().findMenuItem(2002);
				if(null != menuItem) {
					menuItem.setActionHandler(new FillerActionHandler());
				}	
		      }
		 
		      @Override
		      public void contextMenuDeleted(ContextMenuEventObject<Application> event) {
			      // NOP.
		      }
		    });
	}
	

	/***************************
	 ********** ACTION   *******
	 ***************************/
	
	private class FillerActionHandler implements ActionHandler {

		/**
		 * Keeps no state of its own and reads window, pane and selection at action time, so each
		 * menu item can get its own instance.
		 */
		public FillerActionHandler() {			
		}

		@Override
		public void handleAction(ActionEvent e) {	
			
			CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
			
			// Without a current collection window the action does nothing.
			if(null != collectionWindow) {

			      final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
			      
			      // With no selected records the action returns without any message.
			      if(multiItemPane.getSelectedItemCount() > 0) {
			    	  
				      final MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
				      CumulusSession session          = multiItemCollection.getCumulusSession();
	
				      MetadataTemplateManager templateManager = new MetadataTemplateManager(session);				      	
	
				      int slct_lang_ID = LanguageManager.getInstance().getCumulusLanguageID();
				      // A TreeSet drops elements its comparator calls equal, so templates with the
				      // same display name in the current language show up only once.
				      SortedSet<MetadataTemplate> sortedMetadataTemplates = new TreeSet<MetadataTemplate>(new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(slct_lang_ID));
				      sortedMetadataTemplates.addAll(templateManager.getTemplates());
	
				      if(sortedMetadataTemplates.isEmpty()) {
				    	  // When no templates are found, only a message appears and the chooser is
				    	  // never built.
				    	  JOptionPane.showMessageDialog(null,RecordTemplateFillerEJP.bundleHelper.getStringFromBundle("error.notemplatetoloadfound.label"));
				      }
				      else {
				    	      			    	         			
		      			ArrayList<MetadataTemplate> list = new ArrayList<MetadataTemplate>(sortedMetadataTemplates);
	
		      			final ListChooser<MetadataTemplate> chooser = new ListChooser<MetadataTemplate>(
		      						(Frame)null,
		      						bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.title.label"),
		      		                bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.border.label"),
		      		                bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.ok.label"),
		      		                bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.cancel.label"),
		      		                list,
		      		                0,
		      		                new TemplateListCellRenderer(templateManager),
		                            new ListChooser.Callback<MetadataTemplate>() {
									@Override
									public String getName() {
	                                        return bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.customize.label");
	                                }

	                                    @Override
	                                public void actionPerformed(ActionEvent e, ListChooser<MetadataTemplate> chooser) {  
	 
	                                    // The message is a record pack holding a command value and
	                                    // a list-pack path whose first element is a fixed section
	                                    // name.
	                                    final int KEY_COMMAND = JPack.buildKey("Comd");
	                                    final int KEY_PARAM = JPack.buildKey("Parm");
	                                    
	                                    final JPack msgPack = JPack.newRecordPack();
	                                    msgPack.putInt(KEY_COMMAND , 1);
	                                    
	                                    JPack path = JPack.newListPack();
	                                    path.putStringAt("METADATA_TEMPLATES");
	                              
	                                    String templateID = chooser.getSelection();

	                                    // With an empty selection the path holds only the section
	                                    // name; otherwise the selected template ID is its second
	                                    // element.
	                                    if( !Str.isEmpty(templateID) ) {
	                                      path.putStringAt(templateID); 	                                        
	                                    }
	                                    
	                                    msgPack.putInt(KEY_COMMAND, 1);
	                                    msgPack.putPackage(KEY_PARAM, path);
	                                    
	                                    try {
	                                        // The preferences plug-in is called by its ID with the
	                                        // pack converted to a string; any Throwable is only
	                                        // logged, so the chooser stays open on failure.
	                                        EJPManager.getInstance().call( 
	                                                "com.norridex.cumulus.c6.prefs.ui.PreferencesEJP" ,
	                                                PackConverter.toPack(msgPack).toString() 
							);
	                                    } catch (Throwable th) {
	                                            log.error(th.getMessage(), th);
	                                    }
	 
	                                    // The list is rebuilt in the same way after the call, so
	                                    // templates changed through the preferences appear once
	                                    // the call returns.
	                                    SortedSet<MetadataTemplate> sortedMetadataTemplates = new TreeSet<MetadataTemplate>(new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(slct_lang_ID)); 
	                                    sortedMetadataTemplates.addAll(templateManager.getTemplates());  	                                    
	                                    ArrayList<MetadataTemplate> list = new ArrayList<MetadataTemplate>(sortedMetadataTemplates);
	                                    chooser.setDataList(list);                              	                                           
									}
								});
		      			
		      			// The dialog cannot be shrunk below 300 by 200.
		      			chooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
		      			
		      			// Cancel or closing the dialog skips filling entirely.
		      			if (chooser.isDoneWithOk()) {
	
		      				List<MetadataTemplate> selections = chooser.getCoreSelections();
		      				if (! selections.isEmpty()) {
		      					// Only the first chosen template is applied, even if more are
		      					// selected.
		      					MetadataTemplate metadataTemplate = selections.get(0);
	
		      					// The template is fetched again by name, the key of the manager's
		      					// lists. If the manager no longer returns it, nothing is filled.
		      					final MetadataTemplate exportMetadataTemplate = templateManager.getTemplate(metadataTemplate.getName());
		      					
		      					if (null != exportMetadataTemplate){
		      							
		      						// The bar's maximum is the selected count, and the loop
		      						// advances it once per item, so it reaches the maximum unless
		      						// canceled.
		      						int length = multiItemPane.getSelectedItemCount();
		      						final SmartProgressSplash progressSplash = new SmartProgressSplash(
		      								null, // owner
		      								true, // determinate
		      								0, // minimum
		      								length, // maximum
		      								RecordTemplateFillerEJP.bundleHelper.getStringFromBundle("filler.progress.message"), // message
		      								RecordTemplateFillerEJP.bundleHelper.getStringFromBundle("filler.progress.title"), // title
		      								true,
		      								RecordTemplateFillerEJP.bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.cancel.label"));

		      						progressSplash.setDisplayRemainingTime(true, RecordTemplateFillerEJP.bundleHelper.getStringFromBundle("filler.progress.progress"));
		      						// The splash pops up only if the work is still running after
		      						// 20 ms.
		      						progressSplash.setMillisToPopup(20L);
	
		      						progressSplash.setWorker(new Runnable() {
	
		      							@Override
		      							public void run() {
		      							
		      							      // One engine is built per run and reused for every
		      							      // item.
		      							      MetadataTemplateEngine templateEngine = new MetadataTemplateEngine(exportMetadataTemplate);
		      							      // The selection is read again inside the worker,
		      							      // from index 0 up to the current count, so it
		      							      // reflects the pane at run time.
		      							      List<ItemIdentifier> listIdentifiers  = multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount());
		      							       
		      							      // loop over the selected items until done or canceled
		      							      Iterator<ItemIdentifier> it = listIdentifiers.iterator();	      							                                         	          
		      						          // Cancellation is checked only before each item; the
		      						          // item being processed is always finished.
		      						          while(it.hasNext() && ! progressSplash.isCanceled()) {
		      						                ItemIdentifier  identifier = it.next();
		      						                Item            current    = (Item)multiItemCollection.getItemByID(identifier);
	
		      					                      // A CumulusException shows a dialog naming the item,
		      					                      // is logged, and the loop goes on with the next
		      					                      // item; other exceptions are not caught here.
		      					                      try {
		      					                    	  	templateEngine.processItem(current);
		      					                      } 
		      						                catch (CumulusException e) {
		      						                     JOptionPane.showMessageDialog(progressSplash.getProgressSplash(), RecordTemplateFillerEJP.bundleHelper.getStringFromBundle("error.nopermission",new Object[]{current.toString()}));
		      						                	 log.error(e.getMessage(), e);
		      						                }

		      						                // Advances after success and after a handled failure
		      						                // alike.
		      						                progressSplash.next();
		      						          }

		      						          // Marked done after a cancel as well as after a full
		      						          // run.
		      						          progressSplash.setDone(true);
		      							}
		      						  });
		      						progressSplash.start();
		      					}
		      				}
		      			}
				      }
			      }
			} 
		}	
	}
  
}
