package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * The basic combo box ui delegate for the treecombobox
 */
class TreePopupUIBasicCombobox extends BasicComboBoxUI implements TreePopupComboboxUI {

	private TreePopupMenu treePopup;
	private TreePopupCombobox treePopupCombobox;

	/**
	 * Constructor.
	 *
	 * @param treePopupCombobox the tree popup combobox
	 */
	TreePopupUIBasicCombobox(TreePopupCombobox treePopupCombobox) {
		// The combo box is set first, because the popup and the renderer both read it from here.
		this.treePopupCombobox = treePopupCombobox;
		// A single popup is created, and createPopup returns it on every install.
		this.treePopup = new TreePopupMenu(this.treePopupCombobox);
	}

	/**
	 * Creates the popup
	 *
	 * @return The tree popup
	 */
	protected ComboPopup createPopup() {
		return treePopup;
	}

	/**
	 * Create the label renderer
	 * 
	 * @return Our renderer
	 */
	protected ListCellRenderer createRenderer() {
		return new TreePopupComboboxRenderer(this);
	}

	/**
	 * @return The tree popup
	 */
	public TreePopupMenu getTreePopup() {
		return treePopup;
	}

	/**
	 * @return The parent combo box
	 */
	public TreePopupCombobox getTreePopupCombobox() {
		return treePopupCombobox;
	}

	/**
	 * @return The popup list
	 */
	public JList getList() {
		// After installation, BasicComboBoxUI takes this list from the popup, so it is the popup's
		// empty list.
		return listBox;
	}
}
