/*
 * Drives the import wizard and keeps the import sets it works with. execute first calls loadPrefs,
 * which binds the current collection window, its session and the general registry, then reads two
 * preference stores, one shared and one local. It then builds five wizard panels and shows them in
 * a dialog. The panels receive this object and call back into it to list, add, remove, deregister
 * and save import sets. Each set is routed to the shared or local store by its isShared flag, and
 * savePrefs writes both stores back.
 */
package com.norridex.cumulus.ejp.importer;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importengine.datastore.ImportEJPPrefs;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSetList;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.ChooseImportFilePanel;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.GeneralConfigurationPanel;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.ImportSetSelectorPanel;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.ImportWorkPanel;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.SelectImportTypePanel;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.Frame;
import java.util.List;

import org.apache.log4j.Logger;

public class Importer
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(Importer.class.getClassLoader(), "importer");
    private static final Logger log = Logging.getLogger(Importer.class);

    public static final String RELATION_INTO = bundleHelper.getStringFromBundle("importer.relation.into");
    public static final String RELATION_EQUALS = bundleHelper.getStringFromBundle("importer.relation.equals");
    public static final String IMPORT_SET = "ImportSet";
    public static final String LOADED_SET = "NewSet";
    
    //===============================================================================
    // Fields
    // 
    private ImportEJPPrefs sharedPrefs = null;
    /**
     * Both stores stay null until loadPrefs runs, and every import-set method below dereferences
     * them, so loadPrefs (or execute) has to be called first.
     */
    private ImportEJPPrefs localPrefs = null;
    /**
     * Registry, session and window are also set only by loadPrefs; getSelectedCategory copes with
     * a null window, while the other methods expect loadPrefs to have run.
     */
    private GeneralEJPRegistry generalEJPRegistry;
    private CumulusSession cumulusSession;
    private CollectionWindow collectionWindow;
    
    public void execute()
    {
        // Must run first, because the fourth panel below reads collectionWindow, which loadPrefs
        // sets.
        loadPrefs();
        WizardManager wizardManager = new WizardManager();
        //first panel
        ImportSetSelectorPanel importSetSelectorPanel = new ImportSetSelectorPanel(this);
        wizardManager.add(importSetSelectorPanel);
        // second Panel
        SelectImportTypePanel selectImportTypePanel = new SelectImportTypePanel();
        wizardManager.add(selectImportTypePanel);
        // third Panel
        ChooseImportFilePanel filePanel = new ChooseImportFilePanel(wizardManager);
        wizardManager.add(filePanel);
        // fourth panel
        MultiItemCollection multiItemCollection = this.collectionWindow.getMainRecordPane().getMultiItemCollection();
        GeneralConfigurationPanel generalPanel = new GeneralConfigurationPanel(this, 
            multiItemCollection.getItemCollection(multiItemCollection.getCatalogIDs().get(0)));
        wizardManager.add(generalPanel);
        
        // fifth panel
        ImportWorkPanel importPanel = new ImportWorkPanel(this, wizardManager);
        wizardManager.add(importPanel);
        
        WizardDialog wizardDialog = new WizardDialog((Frame)null, false, bundleHelper.getStringFromBundle("importer.ejp.title"), wizardManager);
        wizardDialog.setSize(800, 600);
        ComponentHelper.centerWindow(wizardDialog);
        wizardDialog.setVisible(true);
    }

    public void loadPrefs()
    {
        // Everything is read from the window that is current at call time. Calling again rebinds
        // to whichever window is current then and replaces both in-memory stores with fresh copies
        // from the registry.
        this.collectionWindow = Application.getInstance().getCurrentCollectionWindow();
        this.cumulusSession = this.collectionWindow.getMainRecordPane().getMultiItemCollection().getCumulusSession();
        this.generalEJPRegistry = RegistryManager.getInstance().getGeneralEJPRegistry();
        // Shared and local preferences are stored under the same key, which equals the ID returned
        // by ImporterEJP.getID.
        this.sharedPrefs = new ImportEJPPrefs(generalEJPRegistry.getSharedPreferences(cumulusSession,
            "com.norridex.cumulus.ejp.importer"));
        this.localPrefs = new ImportEJPPrefs(generalEJPRegistry.getPreferencesAsJPack(cumulusSession,
            "com.norridex.cumulus.ejp.importer"));
    }

    public void savePrefs()
    {
        // Both stores are written on every call, whichever one changed.
        generalEJPRegistry.setSharedPreferences(cumulusSession, "com.norridex.cumulus.ejp.importer", this.sharedPrefs.getPack());
        generalEJPRegistry.setPreferences(cumulusSession, "com.norridex.cumulus.ejp.importer", this.localPrefs.getPack());
    }

    public void addImportSet(ImportSet set)
    {
        ImportSetList list = null;
        // Shared sets go to the shared store and others to the local store. remove and deregister
        // use the same routing, so a set must still report the isShared value it had when it was
        // added.
        if(set.isShared())
            list = this.sharedPrefs.getImportSetList();
        else
            list = this.localPrefs.getImportSetList();
        list.append(set);
    }

    public List<ImportSet> getImportSets()
    {
        ImportSetList sharedList = this.sharedPrefs.getImportSetList();
        ImportSetList localList = this.localPrefs.getImportSetList();
        // Shared sets come first in the result, followed by local ones.
        List<ImportSet> aList = sharedList.<ImportSet> getImportSets(true);
        aList.addAll(localList.<ImportSet> getImportSets(false));
        return aList;
    }

    public void remove(ImportSet set)
    {
        ImportSetList list = null;
        if(set.isShared())
            list = this.sharedPrefs.getImportSetList();
        else
            list = this.localPrefs.getImportSetList();
        list.remove(set);
    }

    public void deregister(ImportSet set)
    {
        ImportSetList list = null;
        if(set.isShared())
            list = this.sharedPrefs.getImportSetList();
        else
            list = this.localPrefs.getImportSetList();
        list.deregister(set);
    }

    public void saveSet(ImportSet set, String newName, boolean shared)
    {
        // Example: for a set named "Daily", newName "daily" saves in place, while "Weekly" creates
        // a copy named "Weekly".
        if(!Str.isEmpty(newName) && !set.getName().equalsIgnoreCase(newName))
        {
            // we want to save as new set and not replace the current set
            // create
            ImportSet newSet = new ImportSet(new JPack(set.getPack().getData()), newName, shared);
            // add
            this.addImportSet(newSet);
            // remove old
            this.deregister(set);
        }
        // This runs in both branches. With an empty name, or one equal to the current name
        // ignoring case, the shared argument has no effect and only the stores are persisted.
        savePrefs();
    }

    public CategoryItem getSelectedCategory()
    {
        // Returns null when loadPrefs has not run or when nothing is selected in the current
        // master category tab.
        if(collectionWindow != null)
        {
            CategoriesPane categoriesPane = (CategoriesPane) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
            int masterCategory = categoriesPane.getSelectedMasterCategoryTab();
            int count = categoriesPane.getSelectedCategoryCount(masterCategory);
            if(count > 0)
            {
                MultiCategoryItemCollection multiCatCollection = categoriesPane.getMultiCategoryItemCollection(masterCategory);
                // Only one entry is fetched (offset 0, count 1), so with several categories
                // selected only the first one is returned.
                return multiCatCollection.getCategoryItemByID((ItemIdentifier)categoriesPane.getSelection(masterCategory, 0, 1).get(0));
            }
        }
        return null;
    }
}
