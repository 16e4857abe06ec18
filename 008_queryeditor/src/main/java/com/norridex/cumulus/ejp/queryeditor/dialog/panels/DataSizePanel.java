package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.prefs.QueryConditionDataSize;

import javax.swing.BorderFactory;

/**
 * Query editor panel for data size (int) fields. The int condition is the long one with bounds
 * that must fit an int (QueryConditionDataSize extends QueryConditionDataSizeLong): same match and
 * comparison modes, value lists and statistics. So the long panel does all the work, and
 * checkConfiguration reaches the int condition's own check through it.
 */
public class DataSizePanel extends DataSizeLongPanel {
    private static final BundleHelper bundleHelper =
            BundleHelper.getInstance(DataSizePanel.class.getClassLoader(), "queryeditor");

    /**
     * Initializes the panel.
     *
     * @param fieldDefinition        Field definition (for field name).
     * @param multiItemCollection    Collection in which the query will be executed.
     * @param queryConditionDataSize Query condition for field.
     */
    public DataSizePanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionDataSize queryConditionDataSize) {
        super(fieldDefinition, multiItemCollection, queryConditionDataSize);

        // Replaces the long panel's title.
        setBorder(BorderFactory.createTitledBorder(
                bundleHelper.getStringFromBundle("queryeditor.panel.datasize.subtitle")));
    }
}
