/*
 * Combo box delegate built on CUIAquaComboBox, which TreePopupCombobox.updateUI loads by
 * reflection when that Aqua class is present. It replaces the list popup with a TreePopupMenu and
 * draws the selected value with TreePopupComboboxRenderer.
 */
package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import apple.laf.CUIAquaComboBox;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

/**
 *  An aqua combo box ui delegate for the treecombobox.
 */
class TreePopupUICUIAquaComboBox extends CUIAquaComboBox implements TreePopupComboboxUI {

	private TreePopupMenu treePopup;
	private TreePopupCombobox treePopupCombobox;

	/**
	 * updateUI finds this constructor by reflection with a single TreePopupCombobox parameter, so
	 * that signature must stay.
	 */
	TreePopupUICUIAquaComboBox(TreePopupCombobox treePopupCombobox) {
		this.treePopupCombobox = treePopupCombobox;
		this.treePopup = new TreePopupMenu(this.treePopupCombobox);		
	}

	@Override
	protected ComboPopup createPopup() {
		// The popup exists already because the constructor runs before setUI installs this
		// delegate and calls here.
		return treePopup;
	}

	@Override
	protected ListCellRenderer createRenderer() {
		return new TreePopupComboboxRenderer(this);
	}

	public TreePopupMenu getTreePopup() {
		return treePopup;
	}

	public TreePopupCombobox getTreePopupCombobox() {
		return treePopupCombobox;
	}

	public JList getList() {
		return listBox;
	}
}
