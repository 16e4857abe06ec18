/*
 * Opens a three-step export wizard over a multi-catalog item collection: pick a format, pick
 * fields, then run the export. The steps share one map keyed by the public constants below. The
 * field step, for instance, reads the chosen format from it and writes the field list back only
 * for XML.
 */
package com.norridex.cumulus.ejp.importer.exportxml;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importer.ImporterEJP;
import com.norridex.cumulus.ejp.importer.exportxml.panels.ChooseFieldsPanel;
import com.norridex.cumulus.ejp.importer.exportxml.panels.ChooseFormatPanel;
import com.norridex.cumulus.ejp.importer.exportxml.panels.DoExportPanel;
import com.norridex.cumulus.utils.MetadataExchange;

import java.awt.Frame;
import java.util.EnumSet;

public class ExportXML {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(ExportXML.class.getClassLoader(), "importer");

    /**
     * These strings are the actual keys in the shared map, so the format and file entries are
     * stored under KEY_EXPORT_ names despite the IMPORT_EXPORT constant names; change a value only
     * together with every reader.
     */
    public static final String KEY_IMPORT_EXPORT_FORMAT= "KEY_EXPORT_FORMAT";
    public static final String KEY_IMPORT_EXPORT_FILE= "KEY_EXPORT_FILE";
    public static final String KEY_ZIP_EXPORT= "KEY_ZIP_EXPORT";
    public static final String KEY_EXPORT_FIELD_LIST= "KEY_EXPORT_FIELD_LIST";
    public static final String KEY_EXPORT_XSL_TRANSFORMATION_FILE= "KEY_EXPORT_XSL_TRANSFORMATION_FILE";


    public ExportXML(MultiItemCollection multiItemCollection, ImporterEJP.ItemIdentifierProvider itemIdentifierProvider) {
        WizardManager wizardManager = new WizardManager();
        // The order of the add calls is the step order, and the format step offers only these
        // three formats, so later steps see one of them.
        wizardManager.add(new ChooseFormatPanel(wizardManager, EnumSet.of(MetadataExchange.Format.XML, MetadataExchange.Format.CUMULUS_5_UTF8, MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING), multiItemCollection, itemIdentifierProvider));
        wizardManager.add(new ChooseFieldsPanel(wizardManager, multiItemCollection));
        wizardManager.add(new DoExportPanel(wizardManager, multiItemCollection, itemIdentifierProvider));

        // The dialog has no owner frame and takes its title from the importer bundle; sizing and
        // centering happen before setVisible so it appears in place.
        WizardDialog wizardDialog = new WizardDialog((Frame) null, false, bundleHelper.getStringFromBundle("exporter.xml.window.title"), wizardManager);
        wizardDialog.setSize(800, 600);
        ComponentHelper.centerWindow(wizardDialog);
        wizardDialog.setVisible(true);

    }
}
