package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

/**
 * Interface that contains method definitions which have to be implemented by all flavors of the UI and that can be used in the widget.
 */
public interface TreePopupComboboxUI {

	/**
	 * @return A tree popup menu, which is used for showing the tree like pop up
	 */
	public TreePopupMenu getTreePopup();
	
	/**
	 * @return The tree popup combo box
	 */
	public TreePopupCombobox getTreePopupCombobox();	
	
}
