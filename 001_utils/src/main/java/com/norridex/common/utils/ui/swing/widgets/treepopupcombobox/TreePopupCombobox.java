package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import com.norridex.common.utils.ui.swing.widgets.steppedcombobox.SteppedComboBox;
import com.norridex.common.utils.generic.OSTools;

import java.lang.reflect.Constructor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A combobox that displays its entries in a tree structure pop up menu.
 */
public class TreePopupCombobox extends SteppedComboBox {
	
	public static final String PROPERTY_CHANGE_EVENT_KEY_TREE_MODEL = "treeModel";
	public static final String PROPERTY_CHANGE_EVENT_KEY_CELL_RENDERER = "cellRenderer";
	public static final String PROPERTY_CHANGE_EVENT_KEY_SHOW_HIERARCHY = "showHierarchy";
	public static final String PROPERTY_CHANGE_EVENT_KEY_ITEM_CHANGE = "itemChange";
	
	private TreeCellRenderer treeCellRenderer;
	private TreeModel treeModel;
	private boolean showHierarchy;
	private boolean showRootNode;

	/**
	 * Constructor.
	 *
	 * @param treeModel Model used for displaying the popup values as a tree
	 * @param showHierarchy If true, the displayed text of the selected value is prefixed with the names of its parent nodes
	 * @param showRootNode If true, the root of the tree model will be visible
	 */
	public TreePopupCombobox(TreeModel treeModel, boolean showHierarchy, boolean showRootNode) {
		// Both flags are set before the model so the popup tree, created from these getters, sees
		// them.
		this.showHierarchy = showHierarchy;
		this.showRootNode = showRootNode;
		
		// Fires the tree model change, so a listening popup tree picks up the model, and selects
		// the root.
		setTreeModel(treeModel);
		installCellRenderer();
		// The list model stays empty, so the sizes come from an empty standard combo box rather
		// than from node text.
		setPreferredSize(new JComboBox().getPreferredSize());
		setMinimumSize(new JComboBox().getMinimumSize());
	}

	/**
	 * Set the tree model to use
	 *
	 * @param treeModel the tree model
	 */
	public void setTreeModel(TreeModel treeModel) {
		TreeModel oldModel = this.treeModel;
		this.treeModel = treeModel;
		firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_TREE_MODEL, oldModel, this.treeModel);
		// A fresh, empty list model drops the previous selection. Tree nodes are never added as
		// list entries; they are only selected.
		setModel(new DefaultComboBoxModel());
		if (treeModel != null) {
			// With a null model, nothing is selected.
			setSelectedItem(treeModel.getRoot());
		}
	}
	
	/**
	 * Install our desired cell renderer for the tree
	 */
	private void installCellRenderer() {
		DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer();
		defaultTreeCellRenderer.setIcon(null);
		defaultTreeCellRenderer.setOpenIcon(null);
		defaultTreeCellRenderer.setClosedIcon(null);
		defaultTreeCellRenderer.setLeafIcon(null);		
		setTreeCellRenderer(defaultTreeCellRenderer);
	}	

	/**
	 * Set the cell renderer for the tree
	 *
	 * @param cellRenderer a tree cell renderer
	 */
	public void setTreeCellRenderer(TreeCellRenderer cellRenderer) {
		TreeCellRenderer oldRenderer = treeCellRenderer;
		this.treeCellRenderer = cellRenderer;
		firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_CELL_RENDERER, oldRenderer, this.treeCellRenderer);
	}

	/**
	 * Get the cell renderer
	 *
	 * @return the cell renderer
	 */
	public TreeCellRenderer getTreeCellRenderer() {
		return treeCellRenderer;
	}	
	
	/**
	 * Update the ui. On Mac OS X an Aqua based ui delegate is loaded via reflection
	 */
	public void updateUI() {
		if (OSTools.isMac()) {
			// On Mac OS X 10.5 the CUIAquaComboBox based delegate is tried first, otherwise the AquaComboBoxUI based one.
			try {
				String[] macOs10_5ClassNames = {"apple.laf.CUIAquaComboBox", "com.norridex.common.utils.ui.swing.widgets.treepopupcombobox.TreePopupUICUIAquaComboBox"};
				String[] macOs10_6ClassNames = {"apple.laf.AquaComboBoxUI", "com.norridex.common.utils.ui.swing.widgets.treepopupcombobox.TreePopupUIAquaComboBox"};
				// Index 1 is the minor version. On 10.5 the CUIAquaComboBox pair is tried first;
				// on any other version the AquaComboBoxUI pair is tried first.
				String [][] classOrderForPlatform = (OSTools.getMacOSXVersion()[1] == 5 ? new String[][]{macOs10_5ClassNames, macOs10_6ClassNames} : new String[][]{macOs10_6ClassNames, macOs10_5ClassNames});
				for (String[] classNames : classOrderForPlatform) {
					// Each pair names a platform class that must load, followed by the delegate
					// built on it.
					if (Class.forName(classNames[0]) != null) {
						Class uiClass = Class.forName(classNames[1]);
						// The delegate constructors are package-private, so they are looked up as
						// declared constructors taking this combo box.
						Constructor constructor = uiClass.getDeclaredConstructor(new Class[]{TreePopupCombobox.class});
						setUI((ComboBoxUI)constructor.newInstance(this));
						return;
					}
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Reached on non-Mac systems, and when loading a Mac delegate throws.
		setUI(new TreePopupUIBasicCombobox(this));
	}

	/**
	 * @return True if the root node is visible
	 */
	public boolean isShowRootNode() {
		return showRootNode;
	}

	/**
	 * @return The tree model set
	 */
	public TreeModel getTreeModel() {
		return treeModel;
	}

	/**
	 * Set the show hierarchy property
	 *
	 * @param showHierarchy The showHierarchy property
	 */
	public void setShowHierarchy(boolean showHierarchy) {
		boolean oldShowHierarchy = this.showHierarchy;
		this.showHierarchy = showHierarchy;
		firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_SHOW_HIERARCHY, Boolean.valueOf(oldShowHierarchy), Boolean.valueOf(this.showHierarchy));
	}
	
	/**
	 * @return If true, the displayed text of the selected value is prefixed with the names of its parent nodes
	 */
	public boolean showHierarchy() {
		return showHierarchy;
	}	

	/**
	 * Sets the selected item on the model.
	 */
	public void setSelectedItem(Object item) {
		// Goes straight to the model, because JComboBox.setSelectedItem on a non-editable box only
		// selects objects found in the list model, and that model is always empty here.
		this.getModel().setSelectedItem(item);
	}

    /**
     * A new item was selected.  This is invoked when an item is selected
     * or the selected item is set to an item which is equivalent to
     * the current item under .equals()
     */
	protected void selectedItemChanged() {
		// Fire selected item change
		Object oldSelectionReminder = selectedItemReminder;
		// The superclass updates selectedItemReminder. Reading it before and after gives the old
		// and new values for the itemChange event, which is not fired when the two are equal.
		super.selectedItemChanged();
		Object newSelectionReminder = selectedItemReminder;
		firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_ITEM_CHANGE, oldSelectionReminder, newSelectionReminder);
	}
	
}
