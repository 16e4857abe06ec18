package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.db.statistics.FieldData;

import java.util.List;

/**
 * Special icon node to mark all previously selected items. This node does not request the data from the server as it is already
 * available through the provided {@link #itemFieldStatistics} variable.
 */
public class PreviousSelectedIconNode<T extends FieldData> extends FieldStatisticsIconNode<T>
{
	/**
	 * The bundle helper.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PreviousSelectedIconNode.class.getClassLoader(), "queryeditor");

	/**
	 * Creates a new 'previous selected' field statistics icon node.
	 *
	 * @param itemFieldStatistics	The list of item field statistics to use.
	 */
	public PreviousSelectedIconNode(List<T> itemFieldStatistics)
	{
		// selected state
		super(null, null, null, TristateCheckBox.State.Selected);
		// The super call passed a null collection, so nothing was fetched. This list supplies the
		// children directly.
		this.itemFieldStatistics = itemFieldStatistics;
		// With inheritedFromParent true and no parent, no upward validation happens. No children
		// exist yet, so they receive Selected when they are created.
		setState(TristateCheckBox.State.Selected, true);
	}

	@Override
	public String toString()
	{
		return bundleHelper.getStringFromBundle("queryeditor.panel.existingvalues.node.previousselectedvalues");
	}

	@Override
	public List<? extends FieldStatisticsIconNode<T>> getSelectedChildren()
	{
		// The children are made when first shown; those not shown yet are made now, with this
		// node's state, so that the values chosen before are not lost.
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i);
		}
		return super.getSelectedChildren();
	}

	@Override
	protected FieldStatisticsIconNode<T> createChildNode(int index)
	{
		// Children get a null collection, so they never fetch statistics, and they are always
		// leaves whatever their field data reports.
		return new FieldStatisticsIconNode<T>(this, null, itemFieldStatistics.get(index), state)
		{
			@Override
			public boolean isLeaf()
			{
				return true;
			}

			@Override
			protected FieldStatisticsIconNode<T> createChildNode(int index)
			{
				// No sub-elements -> no child node is created.
				return null;
			}
		};
	}
}
