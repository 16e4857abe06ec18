package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.FieldDefinitionData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes.FieldStatisticsIconNode;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes.PreviousSelectedIconNode;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes.RootIconNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree component to show the field statistics of the database as check tree nodes with icons.
 */
@SuppressWarnings("serial")
public class FieldStatisticsTreePanel<T extends FieldData> extends JPanel
{
	/**
	 * The scroll-pane that contains the tree.
	 */
	private JScrollPane treeScrollPane;

	/**
	 * The tree.
	 */
	private JTree tree;

	/**
	 * The root icon node.
	 */
	private RootIconNode<T> rootIconNode;

	/**
	 * The event that gets fired by this panel.
	 */
	protected transient ChangeEvent changeEvent;

	/**
	 * Creates a new tree panel based on the specified field data.
	 *
	 * @param multiItemCollection	The multi item collection.
	 * @param fieldUID 				The UID of the field definition whose statistics to display.
	 * @param oldValues				The previous selected values.
	 */
	public FieldStatisticsTreePanel(MultiItemCollection multiItemCollection, GUID fieldUID, List<T> oldValues)
	{
		// The single cell holds the tree scroll pane, which fills the whole panel.
		setLayout(new GridBagLayout());

		// create the root node for the tree
		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
		rootIconNode = null;
		// Only the first catalog whose layout has the field builds the root. If no catalog has it,
		// or every layout lookup throws, rootIconNode stays null and the panel stays empty.
		for (Integer catalogID : catalogIDs)
		{
			ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
			try
			{
				final Layout layout;
				layout = itemCollection.getCatalog().getLayout(itemCollection.getTableName());
				if (layout.hasFieldDefinition(fieldUID))
				{
					PreviousSelectedIconNode<T> previousSelectedIconNode = null;
					List<FieldStatisticsIconNode<T>> nodes = new ArrayList<>();
					// The previous-selection node is added only for a non-empty list, so it is
					// always the first child when present.
					if (oldValues != null && !oldValues.isEmpty())
					{
						previousSelectedIconNode = new PreviousSelectedIconNode<>(oldValues);
					}
					if (previousSelectedIconNode != null)
					{
						nodes.add(previousSelectedIconNode);
					}
					rootIconNode = new RootIconNode<>(nodes);

					// Statistics are fetched off the event thread so the constructor returns at
					// once. Until they arrive, the root holds only the previous-selection node, if
					// any.
					Thread runnable = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
							final List<T> itemFieldStatistics = multiItemCollection.getItemFieldStatistics(new FieldDefinitionData(fieldDefinition));
							SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									for (T fieldData : itemFieldStatistics)
									{
										// Top-level value nodes have no parent, so toggling one
										// never triggers upward validation.
										rootIconNode.addFieldStatisticsIconNode(new FieldStatisticsIconNode<>(null, multiItemCollection, fieldData, TristateCheckBox.State.Unselected));
									}

									// The nodes were appended straight to the root's list, which
									// the model is not told about, so the tree must reload to show
									// them.
									if (tree != null)
									{
										((DefaultTreeModel) tree.getModel()).reload();
									}
									SwingUtilities.updateComponentTreeUI(tree); // initializes expanding node
								}
							});
						}
					});
					runnable.start();
					// Other catalogs are not consulted once one has supplied the field.
					break;
				}
			}
			catch (CumulusException e)
			{
				// A catalog whose layout cannot be read is skipped and the loop moves on to the
				// next one.
				e.printStackTrace();
			}
		}

		// if the root is null, something went totally wrong
		if (rootIconNode != null)
		{
			// create the tree
			tree = new JTree(new DefaultTreeModel(rootIconNode));
			tree.setCellRenderer(new FieldStatisticsTreeCellRenderer());
			tree.addMouseListener(new FieldStatisticsMouseListener());
			tree.addKeyListener(new SpaceToggleKeyAdapter(tree));
			// The root is hidden, so its children appear as top-level rows with expand handles.
			tree.setRootVisible(false);
			tree.setShowsRootHandles(true);

			// create the scroll-pane for the tree
			treeScrollPane = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// A tiny minimum and preferred size keep the tree's content from dictating the panel
			// size, so the panel grows or shrinks with the space the GridBag gives it.
			treeScrollPane.setMinimumSize(new Dimension(20, 20));
			treeScrollPane.setPreferredSize(new Dimension(20, 20));

			// add the scroll-pane
			add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	/**
	 * Returns a list of all selected values of this tree.
	 *
	 * @return The list of values.
	 */
	public List<T> getSelectedValues()
	{
		// Returns an empty list when no root was built.
		List<T> result = new ArrayList<>();
		if (rootIconNode != null)
		{
			List<? extends FieldStatisticsIconNode<T>> fieldStatisticsIconNodes = rootIconNode.getSelectedChildren();
			for (FieldStatisticsIconNode<T> fieldStatisticsIconNode : fieldStatisticsIconNodes)
			{
				result.add(fieldStatisticsIconNode.getFieldData());
			}
		}
		return result;
	}

	/**
	 * Adds the specified change listener.
	 *
	 * @param changeListener	The listener to add.
	 */
	public void addChangeListener(ChangeListener changeListener)
	{
		listenerList.add(ChangeListener.class, changeListener);
	}

	/**
	 * Removes the specified change listener.
	 *
	 * @param changeListener	The listener to remove.
	 */
	public void removeChangeListener(ChangeListener changeListener)
	{
		listenerList.remove(ChangeListener.class, changeListener);
	}

	/**
	 * Fires a state changed event to all registered change listeners.
	 */
	protected void fireStateChanged()
	{
		Object[] listeners = listenerList.getListenerList();
		// listenerList stores class/listener pairs, so the loop steps by 2 and runs backwards.
		// This notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				// One event with this panel as its source is created lazily and reused for every
				// notification.
				if (changeEvent == null)
				{
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The tree and the scroll pane exist only if the constructor built a root.
		if (tree == null)
		{
			return;
		}
		tree.setEnabled(enabled);
		treeScrollPane.getHorizontalScrollBar().setEnabled(enabled);
		treeScrollPane.getVerticalScrollBar().setEnabled(enabled);
		treeScrollPane.getViewport().getView().setEnabled(enabled);
		if (!enabled)
		{
			Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
			tree.setBackground(disabledBGColor);
			treeScrollPane.getViewport().setBackground(disabledBGColor);
		}
		else
		{
			Color enabledBGColor = UIManager.getColor("List.background");
			tree.setBackground(enabledBGColor);
			treeScrollPane.getViewport().setBackground(enabledBGColor);
		}
	}

	/**
	 * The mouse adapter that re-renders the checkbox nodes.
	 */
	private class FieldStatisticsMouseListener extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// get the source component
			Component component = e.getComponent();
			if (component != null && component instanceof JTree)
			{
				JTree tree = (JTree) component;

				// get the path of the selection
				TreePath path = tree.getSelectionPath();
				if (path != null)
				{
					// get the row-bounds of the selection and the last path-component
					Rectangle bounds = tree.getRowBounds(tree.getRowForPath(path));
					Object pathComp = path.getLastPathComponent();

					// if this component was selected and is an IconNode, go into next state
					if (bounds.contains(e.getPoint()) && pathComp instanceof FieldStatisticsIconNode)
					{
						FieldStatisticsIconNode iconNode = (FieldStatisticsIconNode) pathComp;

						// go into next state
						iconNode.nextState();
						((DefaultTreeModel) tree.getModel()).nodeChanged(iconNode);

						// revalidate and repaint
						tree.revalidate();
						tree.repaint();

						// fire change event
						fireStateChanged();
					}
				}
			}
		}
	}

	/**
	 * The tree cell renderer that takes the state of the field statistics node and displays this state.
	 */
	private class FieldStatisticsTreeCellRenderer extends TristateCheckBox.TristateTreeCellRenderer
	{
		@Override
		protected void updateTristate(TristateCheckBox tristateCheckBox, Object value)
		{
			if (value instanceof FieldStatisticsIconNode)
			{
				FieldStatisticsIconNode setIconNode = (FieldStatisticsIconNode) value;
				tristateCheckBox.setText(value.toString());
				tristateCheckBox.setState(setIconNode.getState());
			}
			else
			{
				tristateCheckBox.setText("");
				tristateCheckBox.setState(TristateCheckBox.State.Unselected);
			}
		}
	}

	/**
	 * The key adapter that updates the checkbox state if the space key is typed.
	 */
	private class SpaceToggleKeyAdapter extends KeyAdapter
	{
		/**
		 * The tree.
		 */
		private final JTree tree;

		/**
		 * Creates a new key adapter.
		 *
		 * @param tree	The tree to use.
		 */
		public SpaceToggleKeyAdapter(JTree tree)
		{
			this.tree = tree;
		}

		@Override
		public void keyTyped(KeyEvent e)
		{
			// if the space key is typed, toggle the selection
			if (e.getKeyChar() == ' ')
			{
				// get the path of the selection
				TreePath path = tree.getSelectionPath();
				if (path != null)
				{
					// get the last path-component
					Object pathComp = path.getLastPathComponent();

					// if this component was selected and is an IconNode, go into next state
					if (pathComp instanceof FieldStatisticsIconNode)
					{
						FieldStatisticsIconNode iconNode = (FieldStatisticsIconNode) pathComp;

						// go into next state
						iconNode.nextState();
						((DefaultTreeModel) tree.getModel()).nodeChanged(iconNode);

						// revalidate and repaint
						tree.revalidate();
						tree.repaint();

						// fire change event
						fireStateChanged();
					}
				}
			}
		}
	}
}
