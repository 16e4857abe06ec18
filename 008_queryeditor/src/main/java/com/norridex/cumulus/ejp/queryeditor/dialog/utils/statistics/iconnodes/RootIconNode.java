package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.db.statistics.FieldData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * The main/root icon node of the tree.
 */
public class RootIconNode<T extends FieldData> extends IconNode
{
	/**
	 * List with all combinations for the selected field definition.
	 */
	private List<FieldStatisticsIconNode<T>> itemFieldStatistics;

	/**
	 * Creates a root icon-node for the given parameters.
	 *
	 * @param itemFieldStatistics	The list of item field statistics to use.
	 */
	public RootIconNode(List<FieldStatisticsIconNode<T>> itemFieldStatistics)
	{
		super();
		// The list is held rather than copied, so additions go into the caller's list.
		this.itemFieldStatistics = itemFieldStatistics;
	}

	/**
	 * Returns a list of node types with specific tree entries that are selected.
	 *
	 * @return List of selected node-types.
	 */
	public List<? extends FieldStatisticsIconNode<T>> getSelectedChildren()
	{
		List<FieldStatisticsIconNode<T>> result = new ArrayList<>();
		for (FieldStatisticsIconNode<T> fieldStatisticsIconNode : itemFieldStatistics)
		{
			TristateCheckBox.State state = fieldStatisticsIconNode.getState();
			// The previous-selection node is never reported itself, only its selected descendants,
			// since it has no field data.
			boolean isPreviouslySelectedRootNode = fieldStatisticsIconNode instanceof PreviousSelectedIconNode;
			// Unselected top-level nodes contribute nothing.
			if (state == TristateCheckBox.State.Selected && !isPreviouslySelectedRootNode)
			{
				result.add(fieldStatisticsIconNode);
			}
			else if (state == TristateCheckBox.State.Tristate || isPreviouslySelectedRootNode)
			{
				result.addAll(fieldStatisticsIconNode.getSelectedChildren());
			}
		}
		return result;
	}

	@Override
	public int getChildCount()
	{
		return itemFieldStatistics.size();
	}

	@Override
	public TreeNode getChildAt(int index)
	{
		// Throws for an index outside the current list.
		return itemFieldStatistics.get(index);
	}

	/**
	 * Adds a new child/ field statistics items.
	 *
	 * @param fieldStatisticsIconNode <p>The node to add.</p>
	 */
	public void addFieldStatisticsIconNode(FieldStatisticsIconNode<T> fieldStatisticsIconNode)
	{
		// The tree model is not notified of this addition, so callers must reload the model.
		this.itemFieldStatistics.add(fieldStatisticsIconNode);
	}
}
