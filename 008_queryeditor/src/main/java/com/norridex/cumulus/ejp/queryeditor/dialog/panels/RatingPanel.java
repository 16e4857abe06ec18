/*
 * Builds a Swing panel that edits a rating-field query condition in place. Three radio buttons
 * choose whether the field has a value, has none, or matches the checked enum values, and a combo
 * box picks between contains and does-not-contain for that last mode. A checkable list of enum
 * values writes the checked IDs back to the condition whenever it reports a change. A checkbox
 * swaps the list between a full model and a model limited to values found in the item statistics;
 * both models hold the same item objects, so checks survive the swap. One shared item listener
 * keeps the condition's match mode in step with the radios and combo, and enables the list only in
 * match mode.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.RatingFieldData;
import com.norridex.cumulus.prefs.QueryConditionRating;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Design panel for queries with conditions on rating fields
 */
public class RatingPanel extends BasePanel
{
    /**
     * Shared by every panel instance; it resolves the labels below from the "queryeditor" bundle.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RatingPanel.class.getClassLoader(),
			                                                           "queryeditor");

    private FieldDefinition fieldDefinition;
    /**
     * Edited in place by the listeners created in initComponents, so the caller's condition object
     * reflects the user's choices directly.
     */
    private QueryConditionRating queryConditionRating;
    private MultiItemCollection multiItemCollection;

    public RatingPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionRating queryConditionRating)
    {
        // All three fields must be set before initComponents runs, because it reads each of them.
        this.fieldDefinition = fieldDefinition;
        this.queryConditionRating = queryConditionRating;
        this.multiItemCollection = multiItemCollection;
        initComponents();
    }

    /**
	 * Create and arrange components
	 */
    private void initComponents ()
    {
        setLayout (new GridBagLayout ());

		// Grid row counter; it advances only after the last component of a row, so the match
		// radio, the combo and its label share one row.
		int row = 0;

		// ---- Mode radio buttons ----

		final BundleHelper bh = bundleHelper;
		// Read once to set the initial state of the radios and the combo; later the listeners
		// write the mode back.
		QueryConditionRating.MatchMode matchMode = queryConditionRating.getMatchMode();

		final JRadioButton radioHasValue;
		final JRadioButton radioHasNoValue;
		final JRadioButton radioMatchValue;

		// Has value
		add (radioHasValue = new JRadioButton(bh.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == QueryConditionRating.MatchMode.HAS_VALUE),
		     new GridBagConstraints (0, row++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Has no value
		add (radioHasNoValue = new JRadioButton(bh.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == QueryConditionRating.MatchMode.HAS_NO_VALUE),
		     new GridBagConstraints (0, row++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Matches value
		add (radioMatchValue = new JRadioButton("", QueryConditionRating.MatchMode.CONTAINS == matchMode || QueryConditionRating.MatchMode.DOESNT_CONTAIN == matchMode),
		     new GridBagConstraints (0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// - Combo box for has/hasn't has value -
		final JComboBox matchModeComboBox = new JComboBox(new Object[] { bh.getStringFromBundle("queryeditor.panel.matchmode.contains"),
																		  bh.getStringFromBundle("queryeditor.panel.matchmode.doesnottcontain") });
		// Index 1 means does-not-contain, and every other mode shows index 0 (contains), so
		// HAS_VALUE, for example, opens with contains preselected.
		matchModeComboBox.setSelectedIndex(QueryConditionRating.MatchMode.DOESNT_CONTAIN == matchMode ? 1 : 0);
		add (matchModeComboBox,
		     new GridBagConstraints (1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// - Label for combo box -
		final JLabel comboLabel = new JLabel(bh.getStringFromBundle("queryeditor.panel.stringenum.matchmode.label"));
		add (comboLabel,
			 new GridBagConstraints (2, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		// ---- List of string enums ----
		// Base model containing all string enumeration values
		final CheckableModel checkableModel = new CheckableModel ();
		List<Integer> enumIDs = fieldDefinition.getStringEnumIDs ();
		List<Integer> selectedEnums = queryConditionRating.getEnumIDListValues ();
		for (Integer enumID : enumIDs)
		{
			CheckableStringEnumItem checkableStringEnumItem = new CheckableStringEnumItem (enumID);
			checkableModel.addCheckableItem (checkableStringEnumItem);
			// Initial check state comes from the IDs already stored in the condition; IDs stored
			// there but absent from the field definition get no item.
			checkableStringEnumItem.setActive (selectedEnums.contains (enumID));
		}

		// Statistics model containing the same enumeration values but keeping only the ones which
		// are used by at least 1 item
		final CheckableModel checkableModelStatistics = new CheckableModel ();
		// Statistics are requested for this field's UID; only entries that are RatingFieldData are
		// considered.
		List<FieldData> itemFieldStatistics = multiItemCollection.getItemFieldStatistics (new RatingFieldData (fieldDefinition.getFieldUID ()));
		Set<Integer> existingEnumIDs = new HashSet<Integer> ();
		for (FieldData fieldData : itemFieldStatistics)
		{
			if (fieldData instanceof RatingFieldData)
			{
				RatingFieldData ratingFieldData = (RatingFieldData) fieldData;
				// Only non-expandable entries are counted, and for each one the min value is
				// collected as an enum ID in use.
				if (!ratingFieldData.getIsExpandable ())
				{
					existingEnumIDs.add (ratingFieldData.getMinValue ());
				}
			}
		}
		// Walking enumIDs rather than the set keeps the statistics model in field definition
		// order.
		for (int i = 0; i < enumIDs.size (); i++)
		{
			Integer enumID = enumIDs.get (i);
			if (existingEnumIDs.contains (enumID))
			{
				// These are the base model's item objects, so check state is shared between the
				// two models.
				CheckableStringEnumItem checkableStringEnumItem = (CheckableStringEnumItem) checkableModel.getElementAt (i);
				checkableModelStatistics.addCheckableItem (checkableStringEnumItem);
			}
		}

		// List based on base model
		final CheckableList stringEnumList = new CheckableList (checkableModel, true);

		// Intercept change to active state of items
		ChangeListener changeListener = new ChangeListener ()
		{
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // The base model is always read, because it holds every item, including those
                // hidden while the smart checkbox shows the statistics model.
                int size = checkableModel.getSize();

                // The list is rebuilt from scratch on every change, so the condition always
                // receives the full set of checked IDs rather than a delta.
                List<Integer> valueSet = new ArrayList<Integer>(size);

                for (int i = 0; i < size; i++)
                {
                    CheckableStringEnumItem checkableStringEnumItem = (CheckableStringEnumItem) checkableModel.getElementAt(i);
                    if (checkableStringEnumItem.isActive())
						valueSet.add(Integer.valueOf(checkableStringEnumItem.getID()));
                }

                // Replaces the condition's whole ID list.
                queryConditionRating.setEnumIDListValues (valueSet);
            }
        };

		stringEnumList.setCellRenderer (new CheckableList.RatingRenderer(stringEnumList));
		// Starts enabled only when the match radio is selected initially; the shared listener
		// updates it afterwards.
		stringEnumList.setEnabled (radioMatchValue.isSelected());
		stringEnumList.addChangeListener(changeListener);

		JScrollPane scrollPane = new JScrollPane (stringEnumList);
		// The only component with weights of 1.0, so the list takes all extra space when the panel
		// is resized.
		add (scrollPane,
		     new GridBagConstraints (0, row++, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

		// ---- Smart mode checkbox ----

		// Group mode radio buttons
		final ButtonGroup buttonGroup = new ButtonGroup ();
		// The group makes the three radios mutually exclusive; at most one can start selected,
		// because each initial flag tests different modes.
		buttonGroup.add (radioHasNoValue);
		buttonGroup.add (radioHasValue);
		buttonGroup.add (radioMatchValue);

		// Smart mode checkbox
		final JCheckBox checkBoxSmart = new JCheckBox (bh.getStringFromBundle("queryeditor.panel.stringenum.checkbox.restrict"));
		add (checkBoxSmart,
			 new GridBagConstraints (0, row++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));

		// Smart mode selected: swap model from base model to statistics model
		checkBoxSmart.addItemListener (new ItemListener ()
		{
			public void itemStateChanged (ItemEvent e)
			{
				// Swapping models leaves each item's active state unchanged, because both models
				// contain the same objects.
				stringEnumList.setModel (checkBoxSmart.isSelected () ? checkableModelStatistics : checkableModel);
			}});

		// ---- GUI cross linking between modes and combo box ----

		ItemListener listener = new ItemListener()
		{
		    @Override
		    public void itemStateChanged (ItemEvent e)
		    {
			    // Runs for both SELECTED and DESELECTED events, so the enabled state follows the
			    // match radio after every switch.
			    stringEnumList.setEnabled (radioMatchValue.isSelected());
			    // A radio switch fires DESELECTED for the old button and SELECTED for the new one;
			    // writing the mode only on SELECTED avoids computing it from an in-between state.
			    // If the combo changes while "has value" is selected, the radios take precedence
			    // and HAS_VALUE is kept.
			    if (e.getStateChange() == ItemEvent.SELECTED)
			    {
				    queryConditionRating.setMatchMode (radioHasValue.isSelected() ? QueryConditionRating.MatchMode.HAS_VALUE :
				                                       radioHasNoValue.isSelected() ? QueryConditionRating.MatchMode.HAS_NO_VALUE :
				                                       matchModeComboBox.getSelectedIndex() == 1 ? QueryConditionRating.MatchMode.DOESNT_CONTAIN :
				                                       QueryConditionRating.MatchMode.CONTAINS);
			    }
		    }};

		radioHasValue.addItemListener (listener);
		radioHasNoValue.addItemListener (listener);
		radioMatchValue.addItemListener (listener);
		matchModeComboBox.addItemListener (listener);

		// Selecting combo box text also selects radio button
		comboLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only left clicks select the match radio; its item event then sets the mode from
				// the combo index.
				if (SwingUtilities.isLeftMouseButton(e))
					radioMatchValue.setSelected(true);
			}

		});

		// Activating combo box (dropdown) also selects radio button
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
		{
			// Opening the dropdown selects the match radio, so choosing contains or
			// does-not-contain always takes effect as the match mode.
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)					{ radioMatchValue.setSelected(true); }
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)					{}
			public void popupMenuCanceled(PopupMenuEvent e)								{}
		});

		setBorder (BorderFactory.createTitledBorder (bh.getStringFromBundle("queryeditor.panel.stringenum.subtitle")));
	}

    /**
	 * Represents an enum which can be checked and unchecked in the list
	 */
    public class CheckableStringEnumItem implements CheckableItem
    {
	    /**
	     * Check state lives on the item itself, which is what lets the two list models share it.
	     */
	    boolean isActive = false;
	    int enumID = -1;

	    public CheckableStringEnumItem(int enumID)
	    {
		    this.enumID = enumID;
	    }

	    public int getID ()
	    {
		    return enumID;
	    }

	    public boolean isActive()
	    {
		    return isActive;
	    }

	    public void setActive(boolean value)
	    {
		    isActive = value;
	    }

	    public String getLabel()
	    {
		    // The label is looked up from the field definition on every call rather than being
		    // stored with the item.
		    return fieldDefinition.getStringEnumName(enumID);
	    }
    }

    @Override
    public void checkConfiguration () throws InvalidStateException
    {
	    // Validation is delegated to the condition; the panel keeps no state of its own that needs
	    // checking.
	    queryConditionRating.checkConfiguration (null);
    }
}
