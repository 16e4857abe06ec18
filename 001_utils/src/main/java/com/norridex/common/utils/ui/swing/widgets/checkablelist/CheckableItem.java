package com.norridex.common.utils.ui.swing.widgets.checkablelist;

/**
 * An entry of a {@link CheckableList}: a label with a check mark that the list turns on and off.
 */
public interface CheckableItem {

    boolean isActive();

    void setActive(boolean active);

    /**
     * The text the list shows for the entry, or for the colour and rating renderers the value
     * they paint.
     */
    String getLabel();
}
