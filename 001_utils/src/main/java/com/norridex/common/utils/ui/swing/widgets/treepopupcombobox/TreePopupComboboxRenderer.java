package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import com.norridex.common.utils.generic.OSTools;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.tree.TreeNode;

/**
 * The cell renderer used for displaying the tree nodes of the tree combo box.
 */
class TreePopupComboboxRenderer extends DefaultListCellRenderer {

	private static final String SEPARATOR = " - ";
	private TreePopupComboboxUI treePopupComboboxUI;
	private TreePopupCombobox treePopupCombobox;

	/**
	 * Constructor
	 *
	 * @param treePopupComboboxUI
	 */
	public TreePopupComboboxRenderer(TreePopupComboboxUI treePopupComboboxUI) {
		this.treePopupComboboxUI = treePopupComboboxUI;
		this.treePopupCombobox = treePopupComboboxUI.getTreePopupCombobox();
	}

	/**
	 * The overwritten method of the super class.
	 *
	 * @param list      The combobox list
	 * @param value     The value to use
	 * @param index     The index of the cell
	 * @param isSelected True if the cell is selected
	 * @param cellHasFocus True if the cell has focus
	 * @return A component to use for the display
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass applies the list selection colours; only the text, icon and enabled state
		// are replaced below.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// If the value is null dont ask the tree cell renderer
		if (value == null) {
			treePopupCombobox.setToolTipText(null);	
			return label;
		}

		// The tree renderer is asked only for its icon and font. It is called as expanded, at row
		// 0, without focus.
		boolean isLeaf = treePopupComboboxUI.getTreePopup().getTree().getModel().isLeaf(value);
		JLabel treeCellRenderer = (JLabel) treePopupCombobox.getTreeCellRenderer().getTreeCellRendererComponent(treePopupComboboxUI.getTreePopup().getTree(), value, isSelected, true, isLeaf, 0, false);
		// Non-null values must be TreeNode instances, or this cast throws.
		String text = getText((TreeNode) value);
		
		// Asign the text and the icon from the tree cell renderer to the list cell renderer
		label.setText(text);		

		label.setIcon(treeCellRenderer.getIcon());
		label.setEnabled(treePopupCombobox.isEnabled());
		if (!OSTools.isMac()) {

			// Take over the font style of the tree cell renderer. The combo box paints its value
			// with its own font, and each new font repaints it, so it is set only on a change.
			int style = treeCellRenderer.getFont().getStyle();
			if (treePopupCombobox.getFont().getStyle() != style)
				treePopupCombobox.setFont(treePopupCombobox.getFont().deriveFont(style));
		}
		// The full text, including the hierarchy, becomes the combo box's tooltip.
		treePopupCombobox.setToolTipText(text);		
		return label;
	}

	/**
	 * Gets the text that is shown in the combo box. That is the root path, separated by SEPARATOR (if showHierarchy is set)
	 *
	 * @param treeNode The combo boxes selected item
	 * @return The text to display, as a string
	 */
	private String getText(TreeNode treeNode) {
		// Example with showHierarchy set: node "C" under "B" under root "A" gives "A - B - C", and
		// the root alone gives "A". Climbing stops at the model root, or at the node's topmost
		// parent if the root is never met.
		StringBuilder sb = new StringBuilder();
		if (treeNode != null) {
			sb.append(treeNode.toString());
			if (treePopupCombobox.showHierarchy()) {
				Object rootNode = treePopupCombobox.getTreeModel().getRoot();
				if (!rootNode.equals(treeNode)) {
					TreeNode parentNode = treeNode.getParent();
					while (parentNode != null) {
						sb.insert(0, SEPARATOR);
						sb.insert(0, parentNode.toString());
						if (parentNode.equals(rootNode)) {
							break;
						}
						parentNode = parentNode.getParent();
					}
				}
			}
		}
		return sb.toString();
	}
	
}
