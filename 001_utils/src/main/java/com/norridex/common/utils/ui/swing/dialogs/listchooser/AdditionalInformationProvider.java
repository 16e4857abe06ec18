/*
 * Gives the text shown beneath the chooser list on each selection change.
 */
package com.norridex.common.utils.ui.swing.dialogs.listchooser;

public interface AdditionalInformationProvider {

    String getAdditionalInformation();
}
