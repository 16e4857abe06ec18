package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import apple.laf.AquaComboBoxUI;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

/**
 *  An aqua combo box ui delegate for the treecombobox.
 */
class TreePopupUIAquaComboBox extends AquaComboBoxUI implements TreePopupComboboxUI {

	private TreePopupMenu treePopup;
	private TreePopupCombobox treePopupCombobox;

	/**
	 * Constructor
	 * @param treePopupCombobox
	 */
	TreePopupUIAquaComboBox(TreePopupCombobox treePopupCombobox) {
		// The popup is built here, so createPopup returns this same instance each time the UI is
		// installed.
		this.treePopupCombobox = treePopupCombobox;
		this.treePopup = new TreePopupMenu(this.treePopupCombobox);		
	}

	@Override
	protected ComboPopup createPopup() {
		return treePopup;
	}

	@Override
	protected ListCellRenderer createRenderer() {
		// The renderer reads the combo box from this delegate, so the field must already be set.
		return new TreePopupComboboxRenderer(this);
	}

	/**
	 * @return The tree popup menu
	 */
	public TreePopupMenu getTreePopup() {
		return treePopup;
	}

	/**
	 * @return The tree popup combo box
	 */
	public TreePopupCombobox getTreePopupCombobox() {
		return treePopupCombobox;
	}

	/**
	 * @return The combo box popup list
	 */
	public JList getList() {
		// Returns the list held by the superclass delegate.
		return listBox;
	}
}
