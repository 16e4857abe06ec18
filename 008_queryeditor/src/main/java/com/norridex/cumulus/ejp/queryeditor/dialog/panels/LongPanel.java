/*
 * Builds a Swing panel that edits a QueryConditionLong in place. Radio buttons and a combo box
 * choose the match mode, and a nested panel chooses how values are compared: a from/to range, a
 * typed list of numbers, or values picked from the field's statistics. Each listener writes the
 * user's choice straight back to the condition, so the condition tracks the UI as it changes
 * rather than being read out at the end. The builder methods read the condition to preselect
 * controls, and overridden setEnabled methods pass enabling down the nested panels.
 * checkConfiguration hands validation to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.LongFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionLong;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The panel for displaying a user interface for a numeric search key of type long.
 */
public class LongPanel extends BasePanel {

    /**
     * Shared by all instances; resolves every label of this panel from the "queryeditor" bundle
     * through this class's class loader.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(LongPanel.class.getClassLoader(), "queryeditor");

    /**
     * The field definition for which the search key is edited.
     */
    private FieldDefinition fieldDefinition;

    /**
     * The multi item collection for which the field definition is bound. It's needed to read
     * the statistics when the user wants to compare with existing values.
     */
    private MultiItemCollection multiItemCollection;

    /**
     * The query condition for which we edit the values for.
     */
    private QueryConditionLong queryConditionLong;

    /**
     * The panel's constructor that stores all details.
     *
     * @param fieldDefinition   the field definition for which the search key is edited
     * @param multiItemCollection   the multi item collection for which the field definition is bound
     * @param queryConditionLong    the query condition for which we edit the values
     */
    public LongPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionLong queryConditionLong) {
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.queryConditionLong = queryConditionLong;

        // Must run after the three fields are assigned, because the builder methods read
        // fieldDefinition, multiItemCollection and queryConditionLong while creating components.
        initComponents();
    }

    /**
     * A method that initializes all the panel's UI components.
     */
    private void initComponents() {
        setLayout(new GridBagLayout());

        // Grid row counter: each post-increment puts the next control on a new row, except the
        // match radio, which uses the row without incrementing so the combo panel shares its row
        // in column 1.
        int row = 0;

        // Read once and used only to preselect controls; later changes come from the listeners.
        QueryConditionLong.MatchMode matchMode = queryConditionLong.getMatchMode();

        JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == QueryConditionLong.MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints (0, row++, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == QueryConditionLong.MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints (0, row++, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Has no text of its own, because the combo box beside it names the mode; this single
        // radio stands for both MATCHES and DOESNT_MATCH.
        JRadioButton radioMatchValue = new JRadioButton("", QueryConditionLong.MatchMode.MATCHES == matchMode || QueryConditionLong.MatchMode.DOESNT_MATCH == matchMode);
        JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
        add(radioMatchValue, new GridBagConstraints (0, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(matchModeComboPanel, new GridBagConstraints (1, row++, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        JComboBox matchModeComboBox = new JComboBox(new Object[] {
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")
        });
        // Index 0 means "matches" and index 1 "does not match"; every mode other than DOESNT_MATCH
        // preselects index 0.
        matchModeComboBox.setSelectedIndex(QueryConditionLong.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
        matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
        matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // Groups the three radios so that selecting one deselects the others.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);

        // Opening the combo's popup selects the match radio, so picking an entry from it also
        // switches the panel into a match mode.
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                radioMatchValue.setSelected(true);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // If the stored match mode is none of the four checked here, no radio ends up selected and
        // the comparison panel starts disabled.
        radioHasValue.setSelected(matchMode == QueryConditionLong.MatchMode.HAS_VALUE);
        radioHasNoValue.setSelected(matchMode == QueryConditionLong.MatchMode.HAS_NO_VALUE);
        radioMatchValue.setSelected(matchMode == QueryConditionLong.MatchMode.MATCHES || matchMode == QueryConditionLong.MatchMode.DOESNT_MATCH);

        // The comparison panel spans both columns, takes all extra space (weights 1 and 1, fill
        // BOTH) and is indented 25 pixels under the radios.
        JPanel longPanel = createLongMatchPanel();
        add(longPanel, new GridBagConstraints (0, row++, 2, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

        // Shared by the three radios and the combo box. It acts only on SELECTED events, because a
        // radio losing its selection and a combo item being replaced fire DESELECTED events, which
        // would write the mode a second time. Example: with "has value" selected, the user opens
        // the combo and picks "does not match". Opening the popup selects the match radio, giving
        // MATCHES while the index is still 0, and the combo's SELECTED event then gives
        // DOESNT_MATCH.
        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The radios are checked in order, and the combo index decides only when
                    // neither value-presence radio is selected.
                    queryConditionLong.setMatchMode(radioHasValue.isSelected() ? QueryConditionLong.MatchMode.HAS_VALUE
                            : (radioHasNoValue.isSelected() ? QueryConditionLong.MatchMode.HAS_NO_VALUE
                            : (matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionLong.MatchMode.MATCHES : QueryConditionLong.MatchMode.DOESNT_MATCH)));

                    // The comparison controls can be edited only while the match radio is
                    // selected.
                    longPanel.setEnabled(radioMatchValue.isSelected());
                }
            }
        };

        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        // A combo change made without opening the popup (for example from the keyboard) leaves the
        // radios unchanged, so with "has value" selected the mode stays HAS_VALUE.
        matchModeComboBox.addItemListener(listener);

        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                radioMatchValue.setSelected(true);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.long.subtitle")));

        // The radios were preselected before the listener was attached, so no event fired for the
        // initial state, and the comparison panel's enabled state has to be set here by hand.
        longPanel.setEnabled(radioMatchValue.isSelected());
    }

    /**
     * A convenient method for creating the long match panel.
     */
    private JPanel createLongMatchPanel() {
        final JRadioButton radioRange = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));

        final JRadioButton radioAnyNumber = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));

        final JRadioButton radioExistingValues = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));

        final JPanel rangePanel = createRangePanel();
        final JPanel anyNumberPanel = createAnyNumberPanel();

        // Reads the field's statistics from the collection by field UID and starts with the
        // existing values the condition already holds as its selection.
        final FieldStatisticsTreePanel<LongFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<LongFieldData>(
                multiItemCollection, fieldDefinition.getFieldUID(), queryConditionLong.getComparisonExistingValues());

        // Copies the tree's full selection into the condition on every change.
        fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                queryConditionLong.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
            }
        });

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioRange);
        buttonGroup.add(radioAnyNumber);
        buttonGroup.add(radioExistingValues);

        // Overrides setEnabled so the outer panel's enabling reaches the children. The three
        // radios follow the flag, but each sub-panel is enabled only when the flag is true and its
        // own radio is selected, so disabling the outer panel greys out everything while enabling
        // it restores only the chosen option.
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                radioRange.setEnabled(enabled);
                radioAnyNumber.setEnabled(enabled);
                radioExistingValues.setEnabled(enabled);

                rangePanel.setEnabled(enabled && radioRange.isSelected());
                anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
                fieldStatisticsTreePanel.setEnabled(enabled && radioExistingValues.isSelected());
            }
        };
        int panelRow = 0;

        panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));

        panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));

        panel.add(radioExistingValues, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // The statistics tree is the only row with vertical weight, so it takes all spare height.
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

        // Enables only the sub-panel whose radio is selected and stores the matching comparison
        // mode. Existing values maps to EXISTING_VALUES, range to RANGE, and any other choice (the
        // any-number radio) to LIST.
        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Ignores the DESELECTED event of the radio that loses the selection, so each
                // switch updates state once.
                if ( e.getStateChange() == ItemEvent.SELECTED) {
                    rangePanel.setEnabled(radioRange.isSelected());
                    anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
                    fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());

                    queryConditionLong.setComparisonMode(
                            radioExistingValues.isSelected()?QueryConditionLong.ComparisonMode.EXISTING_VALUES :
                                    (radioRange.isSelected()?QueryConditionLong.ComparisonMode.RANGE :
                                            QueryConditionLong.ComparisonMode.LIST));
                }
            }
        };
        radioRange.addItemListener(listener);
        radioAnyNumber.addItemListener(listener);
        radioExistingValues.addItemListener(listener);
        // The listeners are attached before this preselection, so setSelected fires them. This
        // enables the matching sub-panel and writes the same comparison mode back. If the stored
        // mode is none of the three, no radio is selected and the sub-panels keep their default
        // enabled state until the outer setEnabled call.
        if ( queryConditionLong.getComparisonMode() == QueryConditionLong.ComparisonMode.RANGE) {
            radioRange.setSelected(true);
        } else if ( queryConditionLong.getComparisonMode() == QueryConditionLong.ComparisonMode.LIST) {
            radioAnyNumber.setSelected(true);
        } else if ( queryConditionLong.getComparisonMode() == QueryConditionLong.ComparisonMode.EXISTING_VALUES) {
            radioExistingValues.setSelected(true);
        }
        return panel;
    }

    /**
     * A convenient method for creating the range panel for entering a range which the user wants to match.
     */
    private JPanel createRangePanel() {
        // Builds one row: from-label, from-editor, to-label, to-editor, placed in grid columns 0
        // to 3.
        final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
        final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));

        final FormattedFieldValueEditor<FormattedFieldValuesEditor.LongFieldValue> editFrom = new FormattedFieldValueEditor<FormattedFieldValuesEditor.LongFieldValue>(
                new FormattedFieldValuesEditor.LongFieldValue());

        final FormattedFieldValueEditor<FormattedFieldValuesEditor.LongFieldValue> editTo = new FormattedFieldValueEditor<FormattedFieldValuesEditor.LongFieldValue>(
                new FormattedFieldValuesEditor.LongFieldValue());

        // Only bounds the condition marks as valid are shown; an invalid bound leaves its editor
        // empty.
        if ( queryConditionLong.isComparisonRangeFromValueValid()) {
            editFrom.setValue(new FormattedFieldValuesEditor.LongFieldValue(Long.valueOf(queryConditionLong.getComparisonRangeFromValue())));
        }
        if ( queryConditionLong.isComparisonRangeToValueValid()) {
            editTo.setValue(new FormattedFieldValuesEditor.LongFieldValue(Long.valueOf(queryConditionLong.getComparisonRangeToValue())));
        }
        // Besides enabling the labels and editors, enabling moves keyboard focus to the
        // from-editor so the user can type a bound straight away.
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                labelFrom.setEnabled(enabled);
                labelTo.setEnabled(enabled);

                editFrom.setEnabled(enabled);
                editTo.setEnabled(enabled);

                if ( enabled) {
                    ComponentHelper.requestFocusInWindow(editFrom.getEditor());
                }
            }
        };
        // Sets the preferred width of both editors to 10 columns, because with fill NONE they
        // would otherwise size to their content.
        editFrom.getEditor().setColumns(10);
        editTo.getEditor().setColumns(10);

        panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        // A present value is stored as the lower bound. A null or empty value invalidates the
        // bound, so clearing the field removes the bound instead of keeping the old number.
        editFrom.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                FormattedFieldValuesEditor.LongFieldValue number = editFrom.getValue();
                if ( number != null && number.hasValue()) {
                    queryConditionLong.setComparisonRangeFromValue(number.getValue());
                } else {
                    queryConditionLong.invalidateComparisonRangeFromValue();
                }
            }
        });
        // Same rule for the upper bound: stored when present, invalidated when cleared.
        editTo.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                FormattedFieldValuesEditor.LongFieldValue number = editTo.getValue();
                if ( number != null && number.hasValue()) {
                    queryConditionLong.setComparisonRangeToValue(number.getValue());
                } else {
                    queryConditionLong.invalidateComparisonRangeToValue();
                }
            }
        });
        return panel;
    }

    /**
     * A convenient method for creating the panel for entering values numbers which are to be checked for
     * the field being the same.
     */
    private JPanel createAnyNumberPanel() {
        // Multi-value editor for longs, built from the field definition's session and the shared
        // LongFactory instance.
        final FormattedFieldValuesEditor<FormattedFieldValuesEditor.LongFieldValue> editValueList = new FormattedFieldValuesEditor<FormattedFieldValuesEditor.LongFieldValue>(
                fieldDefinition.getCumulusSession(), FormattedFieldValuesEditor.LongFactory.getInstance());
        // Hint shown below the editor about how to separate several values.
        JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                editValueList.setEnabled(enabled);
                syntaxHint.setEnabled(enabled);

                // As in the range panel, enabling focuses the editor so typing can start at once.
                if ( enabled) {
                    ComponentHelper.requestFocusInWindow(editValueList.getEditor());
                }
            }
        };

        // Wraps each stored Long in the editor's value type, keeping the stored order, to prefill
        // the editor.
        List<Long> initValues = queryConditionLong.getComparisonListValues();
        List<FormattedFieldValuesEditor.LongFieldValue> initFormattedList = new ArrayList<FormattedFieldValuesEditor.LongFieldValue>(initValues.size());
        for ( Long l : initValues) {
            initFormattedList.add(new FormattedFieldValuesEditor.LongFieldValue(l));
        }
        editValueList.setValues(initFormattedList);

        panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // On every edit the whole list is rebuilt and replaces the condition's list. For example,
        // after the user enters the values 3 and 7, the condition holds [3, 7].
        editValueList.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                List<FormattedFieldValuesEditor.LongFieldValue> values = editValueList.getValues();
                List<Long> valueSet = new ArrayList<Long>(values.size());
                for ( FormattedFieldValuesEditor.LongFieldValue longFieldValue : values ) {
                    // Unlike the range editors, entries are not checked with hasValue; each
                    // entry's getValue result is added as it is.
                    valueSet.add(longFieldValue.getValue());
                }
                queryConditionLong.setComparisonListValues(valueSet);
            }
        });

        return panel;
    }

    /**
     * Checks the configuration of the panel whether the contents of their components are valid.
     *
     * @throws InvalidStateException    if the configuration holds erroneous states
     */
    @Override
    public void checkConfiguration() throws InvalidStateException {
        // Passes null as the argument, and any InvalidStateException the condition raises
        // propagates unchanged to the caller.
        queryConditionLong.checkConfiguration(null);
    }
}
