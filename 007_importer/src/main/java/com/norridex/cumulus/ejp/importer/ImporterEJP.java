/*
 * Hooks the importer into the host application when initialize runs. It adds an item that opens
 * the Importer wizard to the menu looked up by id 17, and builds the charset tables at the same
 * point. It then attaches handlers to existing menu items found by id: XML export of selected or
 * all records, XML export of selected or all categories, and XML import of records or categories.
 * Each handler reads the current collection window when clicked, not when it is installed.
 * ItemIdentifierProvider supplies ExportXML with the identifiers selected in a pane, and the
 * static charset helpers map a charset name or alias, in any letter case, to its canonical name.
 */
package com.norridex.cumulus.ejp.importer;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.importer.exportxml.ExportXML;
import com.norridex.cumulus.ejp.importer.importxml.ImportXML;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuBar;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;

import java.awt.event.ActionEvent;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Logger;

public class ImporterEJP extends AbstractEJP
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImporterEJP.class.getClassLoader(), "importer");
    private static final Logger log = Logging.getLogger(ImporterEJP.class);
    
    @Override
    public String getName()
    {
        return bundleHelper.getStringFromBundle("importer.ejp.name");
    }

    @Override
    public String getID()
    {
        // Importer uses this same string as its preference key, so changing one without the other
        // separates the stored import sets from the plug-in.
        return "com.norridex.cumulus.ejp.importer";
    }

    @Override
    public void initialize(EJPContext context)
    {
        // Base initialization runs before any menu work.
        super.initialize(context);
        MenuBar menuBar = Application.getInstance().getMenuBar();
        // When this menu is absent, neither the wizard item nor the charset tables are set up, and
        // the charset helpers below have no table to read.
        Menu fileMenu = menuBar.findMenu(17);
        if(fileMenu != null)
        {
            MenuItem importMenuItem = new MenuItem(bundleHelper.getStringFromBundle("importer.menu.item"));
            // The item starts disabled and is registered below with PermissionHelper using
            // SelectionMode.DoesntMatter.
            importMenuItem.setEnabled(false);
            importMenuItem.setActionHandler(new ActionHandler()
            {
                @Override
                public void handleAction(ActionEvent ev)
                {
                    // A new Importer is created on each click, so every wizard run reloads the
                    // preferences through execute.
                    Importer importer = new Importer();
                    importer.execute();
                }
            });
            fileMenu.addMenuItem(importMenuItem);
            initializeCharsetMap();
            PermissionHelper.getInstance().registerMenuItem(importMenuItem, PermissionHelper.SelectionMode.DoesntMatter);
        }

        // General import/export-related initialization
        
        MenuItem exportSelectedRecordsMenuItem = menuBar.findMenuItem(2032);
        // Each of the following items is wired only if the host menu bar contains it; items that
        // are not found are skipped without any message.
        if (exportSelectedRecordsMenuItem != null)
        {
            exportSelectedRecordsMenuItem.setActionHandler(new ActionHandler()
            {
                @Override
				public void handleAction(ActionEvent ev)
				{
                	CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
                	// Uses the record pane that last had focus, which can differ from the main
                	// record pane that Importer uses.
                	MultiItemPane multiItemPane = (MultiItemPane)
                			collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
                	MultiItemCollection collection = multiItemPane.getMultiItemCollection();
                	// A provider bound to this pane lets the export fetch the selected
                	// identifiers; the export-all handler below passes null here instead.
                	new ExportXML(collection, new ItemIdentifierProvider(multiItemPane));
				}
            });
            // Registered with SomeSelection, while the export-all items use DoesntMatter.
            PermissionHelper.getInstance().registerMenuItem(exportSelectedRecordsMenuItem, PermissionHelper.SelectionMode.SomeSelection);
        }

        MenuItem exportAllRecordsMenuItem = menuBar.findMenuItem(2033);
        if (exportAllRecordsMenuItem != null)
        {
            exportAllRecordsMenuItem.setActionHandler(new ActionHandler()
            {
                @Override
				public void handleAction(ActionEvent ev)
				{
                	CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
                	MultiItemPane multiItemPane = (MultiItemPane)
                			collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
                	MultiItemCollection collection = multiItemPane.getMultiItemCollection();
                	// Differs from the selected-records handler only in passing null instead of a
                	// provider.
                	new ExportXML(collection, null);
				}
            });
            PermissionHelper.getInstance().registerMenuItem(exportAllRecordsMenuItem, PermissionHelper.SelectionMode.DoesntMatter);
        }

        MenuItem exportSelectedCategoriesMenuItem = menuBar.findMenuItem(2034);
        if (exportSelectedCategoriesMenuItem != null)
        {
            exportSelectedCategoriesMenuItem.setActionHandler(new ActionHandler()
            {
                @Override
				public void handleAction(ActionEvent ev)
				{
                	CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
                	CategoriesPane categories = (CategoriesPane)
                			collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
                	// Uses the category collection of the master category tab that is selected at
                	// click time.
                	MultiItemCollection collection = categories.getMultiCategoryItemCollection(
                			categories.getSelectedMasterCategoryTab());
                	new ExportXML(collection, new ItemIdentifierProvider(categories));
				}
            });
            // This item is not registered with PermissionHelper. Its enabled state is recomputed
            // here on every selection change and is true only when the selected master tab of the
            // changed window has at least one selected category.
            Application.getInstance().addSelectionListener(new SelectionListener<Application>()
            {
				@Override
				public void selectionChanged(
						SelectionChangedEventObject<Application> evt)
				{
					Application ejpHost = Application.getInstance();
					// The window comes from the event's ID rather than the current window, so the
					// state follows the window whose selection changed.
					CollectionWindow collectionWindow = (CollectionWindow)
							ejpHost.getCollectionWindow(evt.getCollectionWindowID());
					CategoriesPane categories = (CategoriesPane)
							collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
					int masterCategTab = categories.getSelectedMasterCategoryTab();
					int selectedCount = categories.getSelectedCategoryCount(masterCategTab);
					exportSelectedCategoriesMenuItem.setEnabled(selectedCount > 0);
				}
            });
        }
        
        MenuItem exportAllCategoriesMenuItem = menuBar.findMenuItem(2035);
        if (exportAllCategoriesMenuItem != null)
        {
            exportAllCategoriesMenuItem.setActionHandler(new ActionHandler()
            {
                @Override
				public void handleAction(ActionEvent ev)
				{
                	CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
                	CategoriesPane categories = (CategoriesPane)
                			collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
                	MultiItemCollection collection = categories.getMultiCategoryItemCollection(
                			categories.getSelectedMasterCategoryTab());
                	new ExportXML(collection, null);
				}
            });
            PermissionHelper.getInstance().registerMenuItem(exportAllCategoriesMenuItem, PermissionHelper.SelectionMode.DoesntMatter);
        }
        
        MenuItem importRecordsMenuItem = menuBar.findMenuItem(2036);
        if (importRecordsMenuItem != null)
        {
            importRecordsMenuItem.setActionHandler(new ActionHandler()
            {
                @Override
				public void handleAction(ActionEvent ev)
				{
                    	CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
                    	// The second argument is false here and true in the category import
                    	// handler below; otherwise the two handlers are the same.
                    	new ImportXML(collectionWindow, false);
				}
            });
            // Both import items are registered with the "$CreateItem" permission name rather than
            // a selection mode.
            PermissionHelper.getInstance().registerMenuItem(importRecordsMenuItem, "$CreateItem");
        }
        
        MenuItem importCategoriesMenuItem = menuBar.findMenuItem(2037);
        if (importCategoriesMenuItem != null)
        {
            importCategoriesMenuItem.setActionHandler(new ActionHandler()
            {
                @Override
				public void handleAction(ActionEvent ev)
				{
                    	CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
                    	new ImportXML(collectionWindow, true);
				}
            });
            PermissionHelper.getInstance().registerMenuItem(importCategoriesMenuItem, "$CreateItem");
        }
    }
    
	/** Provides {@link ExportXML} with the {@link ItemIdentifier}s currently selected in a {@link MultiItemPane}
	 * or {@link CategoriesPane}.
	 */
    public static class ItemIdentifierProvider
    {
    	/**
    	 * Each constructor sets only one of the two panes; getItemIdentifiers checks the record
    	 * pane first.
    	 */
    	MultiItemPane multiItemPane;
    
    	CategoriesPane categoriesPane;
    
    	/**
    	 * Defaults to false and only affects the category-pane path.
    	 */
    	boolean includeSubCategories;
    
    	/** Create ItemIdentifierProvider for given multiItemPane
    	 * @param multiItemPane
    	 */
    	public ItemIdentifierProvider(MultiItemPane multiItemPane)
    	{
    		this.multiItemPane = multiItemPane;
    	}
    
    	/** Create ItemIdentifierProvider for given categoriesPane
    	 * @param categoriesPane
    	 */
    	public ItemIdentifierProvider(CategoriesPane categoriesPane)
    	{
    		this.categoriesPane = categoriesPane;
    	}
    
    	/** Set flag controlling whether selected categories also export all their subcategories
    	 * @param includeSubCategories
    	 */
    	public void setIncludeSubCategories(boolean includeSubCategories)
    	{
    		this.includeSubCategories = includeSubCategories;
    	}
    
    	/** Collect the current selection of the pane, read in chunks of 4096
    	 * @return list
    	 */
    	public List<ItemIdentifier> getItemIdentifiers()
    	{
    		// Stays null when neither pane is set.
    		List<ItemIdentifier> list = null;
    		if (multiItemPane != null)
    		{
    			// The list is presized to the selection count read here, and the loop reads the
    			// count again.
    			list = new ArrayList<ItemIdentifier>(multiItemPane.getSelectedItemCount());
    			// Example: with 10000 selected items, getSelection is called at offsets 0, 4096
    			// and 8192, each asking for 4096 entries.
    			for (int i = 0, selectionCount = multiItemPane.getSelectedItemCount(); i < selectionCount; i += 4096)
    			{
    				list.addAll(multiItemPane.getSelection(i, 4096));
    			}
    		}
    		else if (categoriesPane != null)
    		{
    			int masterCategTab = categoriesPane.getSelectedMasterCategoryTab();
    			int selectedCategoryCount = categoriesPane.getSelectedCategoryCount(masterCategTab);
    			list = new ArrayList<ItemIdentifier>();
    			if (includeSubCategories)
    			{
    				MultiCategoryItemCollection multiCategCollection =
    						categoriesPane.getMultiCategoryItemCollection(masterCategTab);
    				CategoryItemCollection categCollection = null;
    				// The category collection is cached per catalog and fetched again whenever an
    				// identifier from a different catalog comes up, so a selection that alternates
    				// between catalogs refetches each time.
    				int currentCatalogID = 0;
    				// This set is shared by all selected categories, so a category that sits under
    				// two selected parents, or is selected and also under a selected parent, is
    				// listed only once.
    				Set<ItemIdentifier> alreadyIncluded = new HashSet<ItemIdentifier>();
    				
    				for (int i = 0; i < selectedCategoryCount; i += 4096)
    				{
    					List<ItemIdentifier> someCategories = categoriesPane.getSelection(masterCategTab, i, 4096);
    					for (ItemIdentifier itemID : someCategories)
    					{
    						// Skips a selected category that was already listed as a descendant of
    						// an earlier one.
    						if (alreadyIncluded.contains(itemID))
    						{
    							continue;
    						}
    
    						if (categCollection == null || itemID.getCatalogID() != currentCatalogID)
    						{
    							currentCatalogID = itemID.getCatalogID();
    							categCollection = multiCategCollection.getCategoryItemCollection(currentCatalogID);
    						}
    
    						// The lookup uses only the item ID part, within the cached collection
    						// for this catalog.
    						CategoryItem categItem = categCollection.getCategoryItemByID(itemID.getItemID());
    						addCategoryAndAllChildren(currentCatalogID, categItem, alreadyIncluded, list);
    					}
    				}
    			}
    			else
    			{
    				// Without subcategories the selection is copied as it is, in the same
    				// 4096-entry chunks.
    				for (int i = 0; i < selectedCategoryCount; i += 4096)
    				{
    					list.addAll(categoriesPane.getSelection(masterCategTab, i, 4096));
    				}
    			}
    		}
    		return list;
    	}
    
    	/** Recursively add given categoryItem and its subcategories to list
    	 * @param currentCatalogID
    	 * @param categItem
    	 * @param alreadyIncluded
    	 * @param list
    	 */
    	private void addCategoryAndAllChildren(int currentCatalogID, CategoryItem categItem,
    			Set<ItemIdentifier> alreadyIncluded, List<ItemIdentifier> list)
    	{
    		// The identifier is rebuilt from the catalog ID and the item's own ID, so that
    		// children, which arrive as CategoryItem objects, can be checked against the same set.
    		ItemIdentifier itemID = new ItemIdentifier(currentCatalogID, categItem.getID());
    		if (alreadyIncluded.contains(itemID))
    		{
    			return;
    		}
    		// The item is marked before the recursion, so each subtree is listed in pre-order:
    		// parent, then each child's subtree from the first child through its next siblings.
    		// Example: for A with children B and C, where B has child D, the list is A, B, D, C.
    		alreadyIncluded.add(itemID);
    		list.add(itemID);
    		for (categItem = categItem.getFirstChildCategoryItem(); categItem != null; categItem = categItem
    				.getNextSiblingCategoryItem())
    		{
    			addCategoryAndAllChildren(currentCatalogID, categItem, alreadyIncluded, list);
    		}
    	}
    }
    
	/**
	 * Both tables are filled only by initializeCharsetMap and are shared by all instances; they
	 * stay null until initialize finds the menu looked up by id 17.
	 */
	private static Map<String, String> charsetEncodingNames2CanonicalNames = null;
	private static List<String> charsetEncodingNames = null;
    
    public static String getCanonicalCharsetName(String encodingSpecifiedName)
    {
    	// Returned unchanged when the table was never built; once the table exists, a name it does
    	// not hold gives null from the map lookup.
    	String ret = ("");
    
    	if (charsetEncodingNames2CanonicalNames != null)
    	{
    		// The lookup ignores case because both the keys and the query are upper-cased. For
    		// example, "utf8" becomes "UTF8", an alias key that maps to "UTF-8".
    		ret = charsetEncodingNames2CanonicalNames.get(encodingSpecifiedName.toUpperCase());
    	}
    	return ret;
    }
    
    public static List<String> getAvailableCharSetNames()
    {
    	// A read-only view of the current list; a later initializeCharsetMap call replaces the
    	// list, so views returned earlier keep the old one.
    	return Collections.unmodifiableList(charsetEncodingNames);
    }
    
    private void initializeCharsetMap()
    {
    	// Fresh tables are created on each call, so a second initialize rebuilds them rather than
    	// adding duplicates.
    	charsetEncodingNames2CanonicalNames = new HashMap<String, String>();
    	charsetEncodingNames = new ArrayList<String>();
    	// Only canonical names go into the list, in the map's key order; aliases go only into the
    	// lookup map.
    	SortedMap<String, Charset> charsetMap = Charset.availableCharsets();
    	for (String canonicalName : charsetMap.keySet())
    	{
    		charsetEncodingNames2CanonicalNames.put(canonicalName.toUpperCase(), canonicalName);
    		charsetEncodingNames.add(canonicalName);
    		Charset charset = Charset.forName(canonicalName);
    		Set<String> aliases = charset.aliases();
    		for (String alias : aliases)
    		{
    			// If an alias upper-cases to a key already present, the later put replaces the
    			// earlier canonical name.
    			charsetEncodingNames2CanonicalNames.put(alias.toUpperCase(), canonicalName);
    		}
    	}
    }
}
