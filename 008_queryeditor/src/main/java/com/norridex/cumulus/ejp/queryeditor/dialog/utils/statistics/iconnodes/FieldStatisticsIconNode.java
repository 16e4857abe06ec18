package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.TreeNode;

/**
 * The icon node that represents a specific entry of the catalog's field statistics.
 */
public class FieldStatisticsIconNode<T extends FieldData> extends IconNode
{
	/**
	 * Holds the state of this node. Initially unselected.
	 */
	protected TristateCheckBox.State state = TristateCheckBox.State.Unselected;

	/**
	 * The parent of this node for recursively setting the states.
	 */
	protected FieldStatisticsIconNode parent;

	/**
	 * The multi-item collection associated with this icon node.
	 */
	protected MultiItemCollection multiItemCollection;

	/**
	 * The field data that this node represents.
	 */
	protected T fieldData;

	/**
	 * List with all combinations for the selected field definition.
	 */
	protected List<T> itemFieldStatistics;

	/**
	 * Map of already created sub nodes to avoid recreation of those.
	 */
	protected Map<Integer, FieldStatisticsIconNode<T>> alreadyCreatedSubNodes = new TreeMap<>();

	/**
	 * Creates a new field statistics node for the specified values with a state that consists of either UNSELECTED, TRISTATE or SELECTED.
	 *
	 * @param parent					The parent of this node for recursively setting states.
	 * @param multiItemCollection 		The MultiItemCollection object for retrieving field statistics.
	 * @param fieldData					The field data as a bean.
	 * @param state						The state of this node (normally inherited by parent).
	 */
	public FieldStatisticsIconNode(FieldStatisticsIconNode<T> parent, MultiItemCollection multiItemCollection, T fieldData, TristateCheckBox.State state)
	{
		super();
		this.parent = parent;
		this.multiItemCollection = multiItemCollection;
		this.fieldData = fieldData;
		this.state = state;

		// Each node fetches its children's statistics as soon as it is constructed. A null
		// collection means no children, and getChildCount returns 0.
		if (multiItemCollection != null)
		{
			itemFieldStatistics = multiItemCollection.getItemFieldStatistics(fieldData);
		}
	}


	@Override
	public boolean isLeaf()
	{
		// A node without field data is never a leaf, so container nodes such as the
		// previous-selection node can expand.
		return fieldData != null && !fieldData.getIsExpandable();
	}


	/**
	 * Returns the state of this node. If unselected, returns UNSELECTED, if all sub-nodes are selected, returns SELECTED; otherwise TRISTATE.
	 *
	 * @return The state.
	 */
	public TristateCheckBox.State getState()
	{
		return state;
	}

	/**
	 * Sets the state of this node and traverses down through the tree to set also all sub nodes the same state.
	 *
	 * @param state				The state to set.
	 * @param inheritedFromParent 	True, if this state has been inherited by a parent node; false otherwise.
	 */
	protected void setState(TristateCheckBox.State state, boolean inheritedFromParent)
	{
		// set the state of this object
		this.state = state;

		// go down the tree and set also the state of all children
		int count = getChildCount();
		// Only children already created are updated. Children not created yet pick up this state
		// later through createChildNode.
		for (int i = 0; i < count; i++)
		{
			FieldStatisticsIconNode childNode = alreadyCreatedSubNodes.get(i);
			if (childNode != null)
			{
				childNode.setState(state, true);
			}
		}

		// if not called from a recursion, validate the state through the parents
		if (parent != null)
		{
			// Only the node where the change started walks up to its parents, so the ancestors are
			// validated once rather than once per descendant.
			if (!inheritedFromParent)
			{
				parent.validateState();
			}
		}
	}

	/**
	 * After setting the state of this node in a recursive way, goes up the tree to set the state of the parent
	 * correctly
	 */
	private void validateState()
	{
		// iterate over all children and get their corresponding state in order to validate the state of this node
		TristateCheckBox.State resultingState = null;
		// getChildAt creates any child that does not exist yet, so this loop creates every child.
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			FieldStatisticsIconNode childNode = (FieldStatisticsIconNode) getChildAt(i);
			TristateCheckBox.State childstate = childNode.getState();
			// The first child's state seeds the result, and any differing child makes it Tristate.
			if (resultingState == null)
			{
				resultingState = childstate;
			}
			else if (resultingState != childstate)
			{
				// as soon we get a new state, we know that this node is only TRISTATE
				resultingState = TristateCheckBox.State.Tristate;
				break;
			}
		}

		// adjust this state accordingly
		switch (state)
		{
			case Selected:
				state = resultingState;
				break;
			case Unselected:
			case Tristate:
				state = resultingState == TristateCheckBox.State.Selected ? TristateCheckBox.State.Tristate : resultingState;
				break;
		}

		// go upwards through the tree
		if (parent != null)
		{
			parent.validateState();
		}
	}

	/**
	 * Takes this node and all sub-nodes to the next state. UNSELECTED to SELECTED to UNSELECTED.
	 */
	public void nextState()
	{
		// A Tristate node toggles to Unselected, never to Selected.
		setState(state == TristateCheckBox.State.Unselected ? TristateCheckBox.State.Selected
				: state == TristateCheckBox.State.Selected ? TristateCheckBox.State.Unselected
				: TristateCheckBox.State.Unselected, false);
	}

	/**
	 * Returns a list of node types with specific tree entries that are selected.
	 *
	 * @return List of selected node-types.
	 */
	public List<? extends FieldStatisticsIconNode<T>> getSelectedChildren()
	{
		List<FieldStatisticsIconNode<T>> result = new ArrayList<>();
		// Only children that have been created are visited, in index order because the map is a
		// TreeMap. A Selected child is reported itself, and a Tristate child is searched further.
		for (FieldStatisticsIconNode<T> fieldStatisticsIconNode : alreadyCreatedSubNodes.values())
		{
			if (fieldStatisticsIconNode.getState() == TristateCheckBox.State.Selected)
			{
				result.add(fieldStatisticsIconNode);
			}
			else if (fieldStatisticsIconNode.getState() == TristateCheckBox.State.Tristate)
			{
				result.addAll(fieldStatisticsIconNode.getSelectedChildren());
			}
		}
		return result;
	}

	/**
	 * Returns the bean object associated with this field statistics node.
	 *
	 * @return	The field data for this node.
	 */
	public T getFieldData()
	{
		return fieldData;
	}


	@Override
	public TreeNode getChildAt(int index)
	{
		FieldStatisticsIconNode<T> fieldStatisticsIconNode;
		// Children are cached by index so repeated calls return the same node, keeping its state.
		if (alreadyCreatedSubNodes.containsKey(index))
		{
			fieldStatisticsIconNode = alreadyCreatedSubNodes.get(index);
		}
		else
		{
			fieldStatisticsIconNode = createChildNode(index);
			alreadyCreatedSubNodes.put(index, fieldStatisticsIconNode);
		}
		return fieldStatisticsIconNode;
	}


	@Override
	public int getChildCount()
	{
		return itemFieldStatistics == null ? 0 : itemFieldStatistics.size();
	}

	/**
	 * Creates a child node at the given position.
	 *
	 * @param index				The position of the child.
	 * @return					The generated child node.
	 */
	protected FieldStatisticsIconNode<T> createChildNode(int index)
	{
		// A new child starts with this node's current state.
		return new FieldStatisticsIconNode<>(this, multiItemCollection, itemFieldStatistics.get(index), state);
	}

	@Override
	public String toString()
	{
		if (fieldData != null)
		{
			return fieldData.getDisplayString();
		}
		else
		{
			return "";
		}
	}
}
