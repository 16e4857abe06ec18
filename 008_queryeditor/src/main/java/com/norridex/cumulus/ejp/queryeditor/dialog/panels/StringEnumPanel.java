/*
 * Builds a titled Swing panel that edits a string-enum query condition: the user picks "has
 * value", "has no value", or a contains/doesn't-contain match against a set of checked enum IDs.
 * The constructor stores the field definition, item collection and condition, then initComponents
 * builds the controls from the condition's current state and wires listeners that write each user
 * change straight back into that same condition object. A checkbox swaps the list between a model
 * of all the field's enum IDs and a smaller model of only the IDs found in the collection's
 * statistics. checkConfiguration passes validation on to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.StringEnumFieldData;
import com.norridex.cumulus.prefs.QueryConditionStringEnum;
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

public class StringEnumPanel extends BasePanel
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(StringEnumPanel.class.getClassLoader(),
                                                                              "queryeditor");
    /**
     * The condition is changed in place by the listeners below, so the caller sees edits through
     * its own reference.
     */
    private FieldDefinition fieldDefinition;
    private QueryConditionStringEnum queryConditionStringEnum;
    private MultiItemCollection multiItemCollection;

    public StringEnumPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection,
                           QueryConditionStringEnum queryConditionStringEnum)
    {
        this.fieldDefinition = fieldDefinition;
        this.queryConditionStringEnum = queryConditionStringEnum;
        this.multiItemCollection = multiItemCollection;

        // initComponents reads all three fields, so they must be assigned before this call.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());
        int row = 0;
        // Read once to preset the controls: HAS_VALUE and HAS_NO_VALUE each map to their own
        // radio, while CONTAINS and DOESNT_CONTAIN share radioMatchValue and are told apart by the
        // combo box.
        final QueryConditionStringEnum.MatchMode matchMode = queryConditionStringEnum.getMatchMode();
        final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                                                            matchMode == QueryConditionStringEnum.MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets(0, 0, 0, 0), 0, 0));
        final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                                                              matchMode == QueryConditionStringEnum.MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    new Insets(0, 0, 0, 0), 0, 0));
        // This radio has no text; the combo box and label placed beside it in columns 1 and 2 of
        // the same row serve as its caption, which is why row is not advanced here.
        final JRadioButton radioMatchValue = new JRadioButton("", QueryConditionStringEnum.MatchMode.CONTAINS == matchMode ||
                                                                  QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN == matchMode);
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    new Insets(0, 0, 0, 0), 0, 0));
        final JComboBox matchModeComboBox = new JComboBox(new Object[]{bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.contains"),
                                                                       bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.doesnottcontain")});
        // Index 1 is chosen only for DOESNT_CONTAIN; every other mode, including HAS_VALUE, shows
        // "contains" at index 0.
        matchModeComboBox.setSelectedIndex(QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN == matchMode ? 1 : 0);
        add(matchModeComboBox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                      new Insets(0, 0, 0, 0), 0, 0));
        final JLabel comboLabel = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.matchmode.label"));
        add(comboLabel, new GridBagConstraints(2, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               new Insets(0, 5, 0, 0), 0, 0));
        // preset String Enums
        // all
        final CheckableModel checkableModel = new CheckableModel();
        // The full model gets one item per enum ID of the field, in this order, and an item starts
        // checked when its ID is already in the condition's list.
        final List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();
        final List<Integer> selectedEnums = queryConditionStringEnum.getEnumIDListValues();
        for (Integer enumID : enumIDs)
        {
            CheckableStringEnumItem checkableStringEnumItem = new CheckableStringEnumItem(enumID);
            checkableModel.addCheckableItem(checkableStringEnumItem);
            checkableStringEnumItem.setActive(selectedEnums.contains(enumID));
        }
        // field statistics
        final CheckableModel checkableModelStatistics = new CheckableModel();
        // The statistics query is given a StringEnumFieldData built from this field's UID, and the
        // results are filtered by type below.
        final List<FieldData> itemFieldStatistics = multiItemCollection.getItemFieldStatistics(new StringEnumFieldData(fieldDefinition.getFieldUID()));
        final Set<Integer> existingEnumIDs = new HashSet<Integer>();
        for (FieldData fieldData : itemFieldStatistics)
            if (fieldData instanceof StringEnumFieldData)
            {
                StringEnumFieldData stringEnumFieldData = (StringEnumFieldData)fieldData;
                // Entries flagged expandable are skipped; for the others, getMinValue is taken as
                // an enum ID that occurs in the items.
                if (!stringEnumFieldData.getIsExpandable())
                    existingEnumIDs.add(stringEnumFieldData.getMinValue());
            }
        // Index i of enumIDs is also index i of checkableModel, since items were added in that
        // order, so the restricted model keeps the full model's order. IDs from the statistics
        // that the field does not define are dropped. For example, enumIDs [4, 7, 9] with
        // statistics IDs {9, 4} gives a restricted model of [4, 9].
        for (int i = 0; i < enumIDs.size(); i++)
            if (existingEnumIDs.contains(enumIDs.get(i)))
            {
                // These are the full model's item objects, so both models share one check state.
                checkableModelStatistics.addCheckableItem(checkableModel.getElementAt(i));
            }

        final CheckableList stringEnumList = new CheckableList(checkableModel, true);
        // The list is editable only while the match radio is selected, matching the listener
        // below.
        stringEnumList.setEnabled(radioMatchValue.isSelected());
        final ChangeListener changeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // The full model is always read: it holds every item, including those hidden while
                // the restricted model is shown, and shares its items with that model.
                final int size = checkableModel.getSize();
                // The condition's list is rebuilt in full-model order on every change; with items
                // 4, 7, 9 and only 4 and 9 checked, it becomes [4, 9].
                List<Integer> valueSet = new ArrayList<Integer>(size);
                for (int i = 0; i < size; i++)
                {
                    CheckableStringEnumItem checkableStringEnumItem = (CheckableStringEnumItem) checkableModel.getElementAt(i);
                    if (checkableStringEnumItem.isActive())
                        valueSet.add(checkableStringEnumItem.getID());
                }
                queryConditionStringEnum.setEnumIDListValues(valueSet);
            }

        };
        stringEnumList.addChangeListener(changeListener);
        final JScrollPane scrollPane = new JScrollPane(stringEnumList);
        add(scrollPane, new GridBagConstraints(0, row++, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                               new Insets(5, 25, 0, 5), 0, 0));
        // The group is filled after the radios were created with their preset states, and from
        // then on keeps at most one of them selected.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);
        // Smart Restrain
        final JCheckBox checkBoxSmart = new JCheckBox(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.checkbox.restrict"));
        add(checkBoxSmart, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets(0, 25, 0, 0), 0, 0));
        // listeners
        checkBoxSmart.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {   // replace model
                // Swapping models leaves the check state alone because both models hold the same
                // item objects. The checkbox starts unchecked, so the full model is shown first.
                stringEnumList.setModel(checkBoxSmart.isSelected() ? checkableModelStatistics : checkableModel);
            }
        });
        // One listener serves all three radios and the combo box.
        final ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // The enabled state is updated on every event, deselection included, so leaving
                // the match radio disables the list.
                stringEnumList.setEnabled(radioMatchValue.isSelected());
                // A radio switch fires DESELECTED for the old button and SELECTED for the new one;
                // acting only on SELECTED writes the mode once, from the controls' current state.
                // For example, with the match radio selected, picking the second combo entry gives
                // index 1 and sets DOESNT_CONTAIN.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    queryConditionStringEnum.setMatchMode(radioHasValue.isSelected() ? QueryConditionStringEnum.MatchMode.HAS_VALUE :
                                                          radioHasNoValue.isSelected() ? QueryConditionStringEnum.MatchMode.HAS_NO_VALUE :
                                                          matchModeComboBox.getSelectedIndex() == 1 ? QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN :
                                                          QueryConditionStringEnum.MatchMode.CONTAINS);
                }
            }

        };
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        matchModeComboBox.addItemListener(listener);
        // Clicking the label selects the match radio, as clicking a radio's own text would; the
        // resulting item event then sets the mode and enables the list.
        comboLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e))
                    radioMatchValue.setSelected(true);
            }
        });
        // Opening the popup selects the match radio first, so the entry picked next changes the
        // mode. Without this, a combo change made while another radio is selected would leave that
        // radio's mode in place.
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                radioMatchValue.setSelected(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });
        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.subtitle")));
    }

    /**
     * A non-static inner class, so getLabel can look up the display name through the enclosing
     * panel's fieldDefinition.
     */
    public class CheckableStringEnumItem implements CheckableItem
    {
        boolean isActive = false;
        /**
         * Defaults to -1 and inactive until the constructor and setActive run.
         */
        int enumID = -1;

        public CheckableStringEnumItem(int enumID)
        {
            this.enumID = enumID;
        }

        public int getID()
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
            return fieldDefinition.getStringEnumName(enumID);
        }
    }

    /**
     * No check of its own is done here; any InvalidStateException thrown by the condition's check
     * passes on to the caller.
     */
    @Override
    public void checkConfiguration() throws InvalidStateException
    {
        // Check for correct configuration.
        queryConditionStringEnum.checkConfiguration(null);
    }

}
