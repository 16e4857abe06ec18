/*
 * Validates search text, returns matching items, and labels the find button.
 */
package com.norridex.common.utils.ui.swing.dialogs.listchooser;

import java.util.List;

public interface DataProvider<T> {

    List<T> getData(String query);

    String getFindLabel();

    boolean isValidQuery(String currentText);
}
