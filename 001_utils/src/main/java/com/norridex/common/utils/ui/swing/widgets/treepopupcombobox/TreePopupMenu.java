package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import com.norridex.common.utils.generic.OSTools;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A simple popup menu containing a JScrollpane and a JTree. Mainly used
 * by the TreePopupCombobox.
 *
 */
public class TreePopupMenu extends JPopupMenu implements ComboPopup {

	public static final String PROPERTY_CHANGE_EVENT_KEY_VISIBLE = "visible";

	/**
	 * Both stay null when the reflective lookup fails, and updatePopupSize then skips resizing.
	 */
	private static Field REFLECTION_POPUP_FIELD = null;
	private static Method REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT = null;	
	
	private TreePopupCombobox treePopupCombobox;
	/**
	 * An empty list is handed out through getList, because the combo box UI expects a non-null
	 * list.
	 */
	private JList dummyList = new JList();
	private JTree tree;
	private JScrollPane scrollPane;
	private AWTEventListener keyEventListener;
	
	static {
		try {
			REFLECTION_POPUP_FIELD = JPopupMenu.class.getDeclaredField("popup");
			REFLECTION_POPUP_FIELD.setAccessible(true);			
			REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT = Popup.class.getDeclaredMethod("getComponent");
			REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT.setAccessible(true);
		} catch (Exception ex) {
		}		 
	}
	
	/**
	 * Creates the popup menu
	 * @param treePopupCombobox The parent combo box
	 */
	public TreePopupMenu(TreePopupCombobox treePopupCombobox) {
		this.treePopupCombobox = treePopupCombobox;
		// Keeps the popup tree's model and renderer in step with the combo box.
		this.treePopupCombobox.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				TreePopupCombobox comboBox = (TreePopupCombobox) evt.getSource();
				if (propertyName.equals(TreePopupCombobox.PROPERTY_CHANGE_EVENT_KEY_TREE_MODEL)) {
						tree.setModel(comboBox.getTreeModel());
				}
				if (propertyName.equals(TreePopupCombobox.PROPERTY_CHANGE_EVENT_KEY_CELL_RENDERER)) {
						tree.setCellRenderer(comboBox.getTreeCellRenderer());
				}
			}
		});		
		setOpaque(true);
		setForeground(UIManager.getColor("ComboBox.foreground"));
		setBackground(UIManager.getColor("ComboBox.background"));
		// Follows the combo box's lightweight popup setting.
		setLightWeightPopupEnabled(treePopupCombobox.isLightWeightPopupEnabled());
		initComponents();
	}

	/**
	 * Initialize the component
	 */
	protected void initComponents() {
		setLayout(new GridBagLayout());
		if (OSTools.isMac()) {
			setBorder(new JPopupMenu().getBorder());
		}
		else {
			setBorder(BorderFactory.createLineBorder(Color.black));	
		}
		
		// Create and add the tree. Create a scroll pane to allow for the pop menu to scroll.
		tree = new JTree(treePopupCombobox.getTreeModel());
		tree.setRootVisible(treePopupCombobox.isShowRootNode());
		// Root handles show even when the root itself is hidden.
		tree.setShowsRootHandles(true);
		scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(null);
		// Null sizes let the scroll pane size itself from the tree; hide resets them the same way.
		scrollPane.setMinimumSize(null);
		scrollPane.setPreferredSize(null);
		scrollPane.setMaximumSize(null);
		tree.addTreeExpansionListener(new TreeExpansionListener()  {
			
			// Expanding or collapsing changes the tree's height, and an open popup does not resize
			// itself.
			public void treeExpanded(TreeExpansionEvent event) {
				updatePopupSize();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				treeExpanded(event);
			}
		});
		
		// Add the scroll pane
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Add a mouse listener for selection of the nodes
		tree.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				Point point = e.getPoint();
				// A release outside any row gives null and leaves the popup open.
				TreePath treePath = tree.getPathForLocation(point.x, point.y);
				if (treePath != null) {
					Object newValue = treePath.getLastPathComponent();
					treePopupCombobox.setSelectedItem(newValue);
					hide();
				}
			}
		});

		// Add a key listener for the enter key selection of the node
		keyEventListener = new AWTEventListener() {
			
			public void eventDispatched(AWTEvent event) {
				Object source = event.getSource();
				if (isInPopup((Component)source)) {
					
					if (event instanceof KeyEvent) {
						KeyEvent e = (KeyEvent) event;
						// The key code is checked on both pressed and released events, since typed
						// events carry no key code. Enter with no tree selection does nothing and
						// is not consumed.
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {						
							TreePath treePath = tree.getSelectionPath();
							if (treePath != null) {
								Object newValue = treePath.getLastPathComponent();
								treePopupCombobox.setSelectedItem(newValue);
								hide();
								e.consume();
							}
						}	
					}
				}
			}
							
			// Walks up the parents. At the first JPopupMenu it returns whether that menu is this
			// one, and it returns false once a Window is reached first.
			boolean isInPopup(Component src) {				
				Component component = src;
				while(component != null) {
					if (component instanceof Window) {
						return false;
					}
					if (component instanceof JPopupMenu) {
						return component == TreePopupMenu.this;
					}
					component = component.getParent();
				}
				return false;
			}
			
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(keyEventListener, AWTEvent.KEY_EVENT_MASK);
	}
	
	/**
	 * Update the popup size to the new tree expansion size. The size of the popup is determined by its internal
	 * rendering component, so reflection is used to get that component and assign the desired size to it.
	 */
	private void updatePopupSize() {
		// Make sure the fields are obtained
		if (REFLECTION_POPUP_FIELD != null && REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT != null) {
			// Widen the width to match the parents width if it is the smaller. Add margin of the popup menu
			Dimension preferredSizeTree = tree.getPreferredSize();
			// The popup is never narrower than the combo box. Example: a tree of 120x300, a combo
			// width of 200 and insets of 1 on each side give 202x302, before the window's own
			// insets are added.
			preferredSizeTree.width = Math.max(preferredSizeTree.width, treePopupCombobox.getWidth());
			Insets popupInsets = getInsets();
			Dimension newPopupSize = new Dimension(preferredSizeTree.width + popupInsets.left + popupInsets.right, preferredSizeTree.height + popupInsets.top + popupInsets.bottom);
			
			// Acquire the parent component of the popup and assign the new size.
			try {
				// The Popup exists only while the menu is shown, so this must run after show.
				Popup popupInstance = (Popup)REFLECTION_POPUP_FIELD.get(this);
				if (popupInstance != null) {
					Object popupRenderingComponent = REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT.invoke(popupInstance);
					// A JWindow means a heavyweight popup. Otherwise the component is cast to
					// JComponent, and any other type throws into the catch.
					if (popupRenderingComponent instanceof JWindow) {
						JWindow windowOfPopup = (JWindow)popupRenderingComponent;
						Insets windowInsets = windowOfPopup.getInsets();
						Dimension resultingPopupDimensions = new Dimension(newPopupSize.width + windowInsets.left + windowInsets.right, newPopupSize.height + windowInsets.top + windowInsets.bottom);
						windowOfPopup.setSize(resultingPopupDimensions);
						windowOfPopup.validate();
					}
					else {
						JComponent component = (JComponent)popupRenderingComponent;
						Insets windowInsets = component.getInsets();
						Dimension resultingPopupDimensions = new Dimension(newPopupSize.width + windowInsets.left + windowInsets.right, newPopupSize.height + windowInsets.top + windowInsets.bottom);
						component.setSize(resultingPopupDimensions);
						component.validate();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	/**
	 * Show the set selected element, which is in the tree model of the combo box
	 */
	protected void selectCurrentValueInTree() {
		Object selectedObj = treePopupCombobox.getSelectedItem();
		// Only DefaultMutableTreeNode values can be mapped to a path; other values leave the tree
		// selection unchanged.
		if (selectedObj instanceof DefaultMutableTreeNode) {
			tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)selectedObj).getPath()));
		}
	}

	/**
	 * Toggles the visibility of the tree, updating its dimensions accordingly.
	 */
	protected void toggleVisibility() {
		if (isVisible()) {
			hide();
		}
		else {
			show();
		}
	}

	/**
	 * Returns the tree object.
	 * 
	 * @return The tree object.
	 */
	public JTree getTree() {
		return tree;
	}

	/**
	 * Shows the tree
	 */
	public void show() {
		// Order matters here. The current value is selected before showing, listeners are told
		// before the popup appears, and resizing needs the Popup that show creates.
		selectCurrentValueInTree();
		treePopupCombobox.firePopupMenuWillBecomeVisible();
		show(treePopupCombobox, 0, treePopupCombobox.getHeight());
		updatePopupSize();
		firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_VISIBLE, Boolean.FALSE, Boolean.TRUE);
		// Focus moves to the tree so that arrow keys and Enter act on it.
		tree.requestFocusInWindow();
	}

	/**
	 * Hides the tree
	 */
	public void hide() {
		treePopupCombobox.firePopupMenuWillBecomeInvisible();
		setVisible(false);
		firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_VISIBLE, Boolean.TRUE, Boolean.FALSE);
		// Clears the menu selection state left behind by the popup.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		scrollPane.setMinimumSize(null);
		scrollPane.setPreferredSize(null);
		scrollPane.setMaximumSize(null);
	}
	
	/**
	 * A little trick: return a non-functional but non-null list instance so no NPE occurs.
	 */
	public JList getList() {
		return dummyList;
	}

	/**
	 * Returns a mouse listener that toggles the popup when the left
	 * mouse button is pressed on the enabled combo box.
	 */
	public MouseListener getMouseListener() {
		return new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Only the left button on an enabled box toggles the popup; an editable box first
				// focuses its editor.
				if (SwingUtilities.isLeftMouseButton(e) && treePopupCombobox.isEnabled()) {
					if (treePopupCombobox.isEditable()) {
						Component comp = treePopupCombobox.getEditor().getEditorComponent();
						if ((!(comp instanceof JComponent)) || ((JComponent)comp).isRequestFocusEnabled()) {
							comp.requestFocus();
						}
					}

					toggleVisibility();
					return;
				}
			}
		};
	}

	/**
	 * No mouse motion listener is used for the combo popup tree
	 */
	public MouseMotionListener getMouseMotionListener() {
		// BasicComboBoxUI installs no listener when null is returned.
		return null;
	}

	/**
	 * Return the key listener to attach to the combo box, or null for none
	 */
	public KeyListener getKeyListener() {
		return null;
	}

	/**
	 * Called when the combo box ui is uninstalled; releases the key event listener
	 */
	public void uninstallingUI() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(keyEventListener);
	}
	
}
