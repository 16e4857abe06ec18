/*
 * Builds a two-step import wizard for a collection window and shows it in an 800 by 600 dialog
 * centered on screen. The first panel collects the target catalog, file, format and permission
 * template and stores them under string keys; the second panel reads those keys and runs the
 * import in the background.
 */
package com.norridex.cumulus.ejp.importer.importxml;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.ejp.importer.importxml.panels.ChooseFormatPanel;
import com.norridex.cumulus.ejp.importer.importxml.panels.DoImportPanel;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.MetadataExchange;

import java.awt.Frame;
import java.util.EnumSet;

public class ImportXML {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportXML.class.getClassLoader(), "importer");

    // Configure data
    public static final String KEY_TARGET_COLLECTION = "KEY_TARGET_COLLECTION";
    public static final String KEY_IMPORT_PERMISSION_TEMPLATE = "KEY_IMPORT_PERMISSION_TEMPLATE";


    public ImportXML(CollectionWindow collectionWindow, boolean forCategories)
    {
        WizardManager wizardManager = new WizardManager();
        // Panels are added in the order the wizard shows them: the format chooser first, then the
        // import runner. Only XML and the two Cumulus 5 encodings are offered as formats.
        wizardManager.add(new ChooseFormatPanel(wizardManager, EnumSet.of(MetadataExchange.Format.XML, MetadataExchange.Format.CUMULUS_5_UTF8, MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING), collectionWindow, forCategories));
        wizardManager.add(new DoImportPanel(wizardManager));

        WizardDialog wizardDialog = new WizardDialog((Frame)null, false, bundleHelper.getStringFromBundle("importer.xml.window.title"), wizardManager);
        wizardDialog.setSize(800, 600);
        ComponentHelper.centerWindow(wizardDialog);
        wizardDialog.setVisible(true);
    }


}
