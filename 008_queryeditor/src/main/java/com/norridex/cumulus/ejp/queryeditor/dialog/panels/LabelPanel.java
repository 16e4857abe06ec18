/*
 * Builds a Swing panel that edits a label query condition and writes each user change straight
 * back into that condition. Three mutually exclusive radio buttons pick the match mode: has a
 * value, has no value, or contains / does not contain the entries checked in a list. The
 * constructor stores the field definition, item collection and condition, then builds the widgets.
 * The list can use one of two models that share the same item objects. One holds every enum ID of
 * the field, the other only the IDs found in the collection's field statistics, and a checkbox
 * switches between them.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList.ColorIndexableRenderer;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.LabelFieldData;
import com.norridex.cumulus.prefs.QueryConditionLabel;
import com.norridex.cumulus.prefs.QueryConditionLabel.MatchMode;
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

public class LabelPanel extends BasePanel {

	/**
	 * Loads the "queryeditor" bundle through this class's class loader. It is shared by all
	 * instances and turns the keys below into UI text.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(LabelPanel.class.getClassLoader(), "queryeditor");

	private FieldDefinition fieldDefinition;
	private QueryConditionLabel queryConditionLabel;
	private MultiItemCollection multiItemCollection;

	public LabelPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionLabel queryConditionLabel) {
		this.fieldDefinition = fieldDefinition;
		this.queryConditionLabel = queryConditionLabel;
		this.multiItemCollection = multiItemCollection;
		// This must run after the three fields are assigned, because building the widgets reads
		// the condition, field definition and collection.
		this.initComponents();
	}

	private void initComponents() {

		//--- set layout ---//
		setLayout(new GridBagLayout());

		//--- row index holder ---//
		int row = 0;

		//--- get matchmode from condition ---//
		MatchMode matchMode = queryConditionLabel.getMatchMode();

	   	//--- Contains label ---//
	   	JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == MatchMode.HAS_VALUE);
	   	// Each full-width row spans three grid columns, and row++ moves the next component onto a
	   	// new row.
	   	add(radioHasValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

	   	//--- Does not contain label ---//
	   	JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == MatchMode.HAS_NO_VALUE);
	   	add(radioHasNoValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

		//--- contains | does not contain ---//
	   	JRadioButton radioMatchValue = new JRadioButton("", (MatchMode.CONTAINS == matchMode) || (MatchMode.DOESNT_CONTAIN == matchMode));
	   	// This button has no text of its own; the combo box and label in the same row act as its
	   	// caption. It starts selected for both CONTAINS and DOESNT_CONTAIN.
	   	add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

		//--- combo for contains | does not contain ---//
		JComboBox matchModeComboBox = new JComboBox(new Object[] {
			bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.contains"),
			bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.doesnottcontain"),
		});
		// Index 1 means "does not contain". Any other mode, including HAS_VALUE and HAS_NO_VALUE,
		// shows index 0 ("contains").
		matchModeComboBox.setSelectedIndex((MatchMode.DOESNT_CONTAIN == matchMode) ? 1 : 0);
	   	add(matchModeComboBox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

		//--- combo label ---//
	   	JLabel comboLabel = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.matchmode.label"));
	   	add(comboLabel, new GridBagConstraints(2, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

	   	//--- create checkable model containing all strings of this enum ---//
	    CheckableModel checkableModel			   = new CheckableModel();
	    // Items are added in the field's enum ID order, so model index i holds enumIDs.get(i). The
	    // loop over index i further down depends on this.
	    List<Integer> enumIDs					   = this.fieldDefinition.getStringEnumIDs();
	    List<Integer> selectedEnums      	 	   = this.queryConditionLabel.getEnumIDListValues();
	    for( Integer enumID : enumIDs){
	    	CheckableLabelItem checkableLabelItem = new CheckableLabelItem(enumID);
	    	checkableModel.addCheckableItem(checkableLabelItem);
	    	// An item starts checked only if the condition already lists its ID. Saved IDs that
	    	// are not among the field's enum IDs get no item.
	    	checkableLabelItem.setActive(selectedEnums.contains(enumID));
	    }
	    
	   	//--- create checkable model containing all strings of this enum existing in the catalog ---//
		CheckableModel checkableModelStatistics = new CheckableModel();
		// Asks the collection for statistics on this field. Only non-expandable LabelFieldData
		// entries count, and each one contributes its min value as an enum ID that exists in the
		// catalog.
		List<FieldData> itemFieldStatistics     = multiItemCollection.getItemFieldStatistics(new LabelFieldData(this.fieldDefinition.getFieldUID()));
		Set<Integer> existingEnumIDs			= new HashSet<Integer>();
		for(FieldData fieldData : itemFieldStatistics ){
			if (fieldData instanceof LabelFieldData) {
		        LabelFieldData labelFieldData = (LabelFieldData)fieldData;
		        if (!labelFieldData.getIsExpandable()) {
		            Integer value = labelFieldData.getMinValue();
		            existingEnumIDs.add(value);
		        }
			}
		}
	    for( int i = 0; i < enumIDs.size(); i++){
	    	// Because the HashSet holds IDs, several statistics entries with the same ID still add
	    	// at most one item, and the items keep the full list's order.
	    	if(existingEnumIDs.contains(enumIDs.get(i))){
		    	// Both models share the same item objects, so checking an entry in one list
		    	// also checks it in the other list.
		    	CheckableLabelItem checkableLabelItem = (CheckableLabelItem)checkableModel.getElementAt(i);
		    	checkableModelStatistics.addCheckableItem(checkableLabelItem);
	    	}
	    }

	    //--- create checkablelist ---//
	    final CheckableList stringEnumList = new CheckableList(checkableModel,true);
		// This rebuilds the condition's ID list from the full model, whose items are shared with
		// the restricted model. All active items end up in the condition, in list order.
		ChangeListener changeListener = new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				int size = checkableModel.getSize();
				// The ID list is rebuilt in full on every change, so unchecking every item stores
				// an empty list rather than leaving old IDs behind.
				List<Integer> valueSet = new ArrayList<Integer>(size);
				for (int i = 0; i < size; i++) {
					CheckableLabelItem checkableLabelItem = (CheckableLabelItem)checkableModel.getElementAt(i);
					if(checkableLabelItem.isActive()) {
						valueSet.add(checkableLabelItem.getID());
					}
				}
				queryConditionLabel.setEnumIDListValues(valueSet);
			}
	    };
	    stringEnumList.setCellRenderer(new ColorIndexableRenderer(stringEnumList));
	    // The list can only be edited while the match-value radio button is selected; the item
	    // listener below keeps this in step.
	    stringEnumList.setEnabled(radioMatchValue.isSelected());
	    stringEnumList.addChangeListener(changeListener);
	    JScrollPane scrollPane = new JScrollPane(stringEnumList);
	   	// Weights of 1 let the list take up the panel's spare space, and the left inset of 25
	   	// indents it under the radio buttons.
	   	add(scrollPane, new GridBagConstraints(0, row++, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

	   	//--- button group ---//
	    ButtonGroup buttonGroup = new ButtonGroup();
	    // Grouping the three buttons makes selecting one deselect the others, which fires item
	    // events on both buttons.
	    buttonGroup.add(radioHasNoValue);
	    buttonGroup.add(radioHasValue);
	    buttonGroup.add(radioMatchValue);

	   	//--- Checkbox to restrict the list to the values existing in the collection ---//
	    final JCheckBox checkBoxSmart = new JCheckBox(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.checkbox.restrict"));
	    add(checkBoxSmart, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
		// Both models are kept and share their items, so checks stay the same when toggling
		// the checkbox.
		checkBoxSmart.addItemListener(new ItemListener() {
			// The checkbox starts unselected, so the full model is shown first.
			public void itemStateChanged(ItemEvent e) {stringEnumList.setModel((checkBoxSmart.isSelected()) ? checkableModelStatistics : checkableModel);
			}
	    });

		//--- add item-listeners ---//
		ItemListener listener = new ItemListener() {
			// One listener serves all three radio buttons and the combo box, so it reads the
			// current state of every widget rather than the event source.
			public void itemStateChanged(ItemEvent e) {

				//--- set en-disabled string-enum-panel ---//
				stringEnumList.setEnabled(radioMatchValue.isSelected());

				//--- set matchmode ---//
				if(e.getStateChange() == ItemEvent.SELECTED) {
					queryConditionLabel.setMatchMode(radioHasValue.isSelected() ?
							MatchMode.HAS_VALUE :
								radioHasNoValue.isSelected() ?
										MatchMode.HAS_NO_VALUE :
										(matchModeComboBox.getSelectedIndex() == 1) ? MatchMode.DOESNT_CONTAIN : MatchMode.CONTAINS);
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);
		comboLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A left click on the label selects the match radio button, which fires the item
				// listener and sets the mode from the combo box.
				if(SwingUtilities.isLeftMouseButton(e))
					radioMatchValue.setSelected(true);
			}
		});

		//--- add listener to MatchModeCombo ---//
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			// Opening the combo box selects the match radio button, so choosing an entry always
			// applies to the contains / does-not-contain mode.
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {radioMatchValue.setSelected(true);}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});

	   	setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.subtitle")));
	}

	/**
	 * Inner (non-static) class because getLabel reads the outer panel's field definition. One
	 * instance is shared by both list models, so its active flag is the single source the change
	 * listener reads.
	 */
	public class CheckableLabelItem implements CheckableItem {

		boolean isActive;
		int		enumID;

		public CheckableLabelItem(int enumID){
			this.isActive = false;
			this.enumID = -1;
			this.enumID = enumID;
		}
		public int getID(){return enumID;}
		public boolean isActive(){return this.isActive;}
		public void setActive(boolean value){this.isActive = value;}
		/**
		 * The display name is looked up from the field definition on each call, not stored in the
		 * item.
		 */
		public String getLabel(){return fieldDefinition.getStringEnumName(enumID);}
	}

	public void checkConfiguration() throws InvalidStateException {
		// Validation is handed to the condition itself; any InvalidStateException it throws is
		// passed on to the caller.
		this.queryConditionLabel.checkConfiguration(null);
	}
}
