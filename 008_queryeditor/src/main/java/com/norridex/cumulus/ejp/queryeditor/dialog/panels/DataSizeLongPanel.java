/*
 * Builds a Swing panel that edits a data-size condition in place: every user change is written
 * straight into the QueryConditionDataSizeLong passed to the constructor, so no separate save step
 * is needed. The outer part picks the match mode (has value, has no value, or matches/doesn't
 * match), and a nested panel, enabled only for the matches choice, picks how values are compared:
 * a from/to range, a typed list, or a selection from field statistics. Each nested panel overrides
 * setEnabled to cascade the state to its own children, and listeners are ordered so that initial
 * selections from the condition keep the enabled states consistent.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.prefs.QueryConditionDataSizeLong;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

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
 * Query editor panel for data size (long) fields.
 *
 */
public class DataSizeLongPanel extends BasePanel {
    /**
     * Shared by all instances; resolves every label and title of this panel from the "queryeditor"
     * bundle.
     */
    private static final BundleHelper bundleHelper =
            BundleHelper.getInstance(DataSizeLongPanel.class.getClassLoader(), "queryeditor");

    /**
     * Supplies the field UID for the statistics tree and the session for the list editor.
     */
    private FieldDefinition fieldDefinition;
    private MultiItemCollection multiItemCollection;
    /**
     * The condition being edited; the listeners below mutate it directly, so the caller sees
     * changes as soon as they happen.
     */
    private QueryConditionDataSizeLong queryConditionDataSizeLong;


    /**
     * Initializes the panel.
     *
     * @param fieldDefinition            Field definition (for field name).
     * @param multiItemCollection        Collection in which the query will be executed.
     * @param queryConditionDataSizeLong Query condition for field.
     */
    public DataSizeLongPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionDataSizeLong queryConditionDataSizeLong) {
        // All three fields must be assigned before initComponents runs, because building the GUI
        // reads the condition and both other fields.
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.queryConditionDataSizeLong = queryConditionDataSizeLong;

        // Builds the components and copies the condition's current values into them.
        initComponents();
    }


    /**
     * Initializes the GUI.
     */
    private void initComponents() {
        // Outer grid has two columns: column 0 holds the radio buttons and column 1 the match mode
        // combo, on rows 0 to 3.
        setLayout(new GridBagLayout());
        // Advanced after each full-width row, so the radios take rows 0 to 2 and the nested match
        // panel takes row 3.
        int row = 0;

/* CONDITION MATCH MODE OPTIONS */

        QueryConditionDataSizeLong.MatchMode matchMode = queryConditionDataSizeLong.getMatchMode();

        // Radio button: Has value.
        JRadioButton radioHasValue = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                matchMode == QueryConditionDataSizeLong.MatchMode.HAS_VALUE);
        // Row 0, spanning both columns so the label is not clipped by the combo column.
        add(radioHasValue, new GridBagConstraints(
                0, row++, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Radio button: Has no value.
        JRadioButton radioHasNoValue = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                matchMode == QueryConditionDataSizeLong.MatchMode.HAS_NO_VALUE);
        // Row 1, same layout as the has-value radio.
        add(radioHasNoValue, new GridBagConstraints(
                0, row++, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Radio button: Matches value.
        JRadioButton radioMatchValue = new JRadioButton("",
                QueryConditionDataSizeLong.MatchMode.MATCHES == matchMode ||
                        QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH == matchMode);
        // The label is empty because the combo box and its trailing label in column 1 of the same
        // row act as this radio's text; row is not advanced here so the combo lands beside it.
        add(radioMatchValue, new GridBagConstraints(
                0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Combo box: (Match modes) Matches/Doesn't match.
        JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
        // Advances the row after the combo panel, so the nested match panel goes on the next row.
        add(matchModeComboPanel, new GridBagConstraints(
                1, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        // Index 0 means MATCHES and index 1 means DOESNT_MATCH; the item listener and the initial
        // selection below both rely on this order.
        JComboBox matchModeComboBox = new JComboBox(new Object[]{
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")
        });
        // Any mode other than DOESNT_MATCH, including the has-value modes, starts the combo on
        // "matches", so switching to the match radio later yields MATCHES by default.
        matchModeComboBox.setSelectedIndex(QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
        matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        // Trailing text shown after the combo, completing the sentence begun by the combo choice.
        JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
        matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(
                1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));

        // Put radio buttons in button group
        ButtonGroup buttonGroup = new ButtonGroup();
        // Grouping makes the three radios mutually exclusive; the explicit setSelected calls that
        // follow restore the intended selection after grouping.
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);

        // Opening the combo popup selects the match radio, so choosing "matches" or "doesn't
        // match" also switches the condition to a value match without a separate click.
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

        (radioHasValue).setSelected(matchMode == QueryConditionDataSizeLong.MatchMode.HAS_VALUE);
        (radioHasNoValue).setSelected(matchMode == QueryConditionDataSizeLong.MatchMode.HAS_NO_VALUE);
        (radioMatchValue).setSelected(
                matchMode == QueryConditionDataSizeLong.MatchMode.MATCHES ||
                        matchMode == QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH
        );


/* NUMERIC MATCH OPTIONS */

        JPanel dataSizeLongPanel = createDataSizeLongMatchPanel();
        // Indented 25 pixels so it reads as belonging to the match radio, and weighted 1.0 in both
        // directions so the statistics tree inside can grow with the dialog.
        add(dataSizeLongPanel, new GridBagConstraints(
                0, row++, 2, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 25, 0, 5), 0, 0));


        // Registered only after the initial selections are made, so building the panel does not
        // write the mode back into the condition.
        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Each radio switch fires a DESELECTED event for the old button and a SELECTED
                // event for the new one; handling only SELECTED recomputes the mode once per
                // change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Save select match mode in query condition.
                    queryConditionDataSizeLong.setMatchMode(
                            // Has no value/Has any value matches.
                            radioHasValue.isSelected() ? QueryConditionDataSizeLong.MatchMode.HAS_VALUE :
                                    radioHasNoValue.isSelected() ? QueryConditionDataSizeLong.MatchMode.HAS_NO_VALUE :

                                            // Value matches.
                                            (
                                                    // Matches/Doesn't match.
                                                    matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionDataSizeLong.MatchMode.MATCHES :
                                                            QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH
                                            )
                    );

                    // Uses the overridden setEnabled of the nested panel, which cascades to its
                    // radios and to the sub panel of whichever comparison radio is selected.
                    dataSizeLongPanel.setEnabled(radioMatchValue.isSelected());
                }
            }
        };
        // The same listener serves all three radios and the combo. A combo change while a
        // has-value radio is selected still resolves to that has-value mode, because the radios
        // are checked first; for example, with the match radio selected and combo index 1, the
        // mode becomes DOESNT_MATCH.
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        matchModeComboBox.addItemListener(listener);

        // Also forces the match radio on when the combo popup opens, which in turn fires the item
        // listener above and stores the mode.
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


/* OVERALL */

        // The title for the panel.
        setBorder(BorderFactory.createTitledBorder(
                bundleHelper.getStringFromBundle("queryeditor.panel.datasize.long.subtitle")));

        // Enable/disable dataSizePanel (and any child components).
        dataSizeLongPanel.setEnabled(radioMatchValue.isSelected());
    }


    /**
     * Generates a panel for selecting any of the matching modes: range, any number, use statistics.
     */
    private JPanel createDataSizeLongMatchPanel() {
        // The three comparison radios map to ComparisonMode RANGE, LIST and EXISTING_VALUES
        // respectively.
        final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
        final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
        final JRadioButton radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));

        // Sub panels are created first because the overridden setEnabled and the item listener
        // below both capture them.
        final JPanel rangePanel = createRangePanel();
        final JPanel anyNumberPanel = createAnyNumberPanel();
        // Starts with the condition's stored existing-value selection so a reopened query shows
        // the same choices.
        final FieldStatisticsTreePanel<DataSizeFieldData> fieldStatisticsTreePanel =
                new FieldStatisticsTreePanel<DataSizeFieldData>(multiItemCollection, fieldDefinition.getFieldUID(),
                        queryConditionDataSizeLong.getComparisonExistingValues());
        // Copies the tree selection back into the condition on every change.
        fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                queryConditionDataSizeLong.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
            }
        });

        // Separate group from the outer match mode radios, so both levels keep their own single
        // selection.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioRange);
        buttonGroup.add(radioAnyNumber);
        buttonGroup.add(radioSmartie);

        // Overridden so that disabling the match area reaches all children: each sub panel is
        // enabled only when the whole area is enabled and its own radio is selected, e.g.
        // enabled=true with range selected leaves only the range editors active.
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                radioRange.setEnabled(enabled);
                radioAnyNumber.setEnabled(enabled);
                radioSmartie.setEnabled(enabled);

                rangePanel.setEnabled(enabled && radioRange.isSelected());
                anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
                fieldStatisticsTreePanel.setEnabled(enabled && radioSmartie.isSelected());
            }
        };

        // Rows alternate radio then its sub panel: range on rows 0 to 1, list on rows 2 to 3,
        // statistics on rows 4 to 5.
        int panelRow = 0;


/* RANGE PANEL */

        panel.add(radioRange, new GridBagConstraints(
                0, panelRow++, 1, 1, 1, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Sub panels are indented 25 pixels under their radio.
        panel.add(rangePanel, new GridBagConstraints(
                0, panelRow++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 25, 0, 5), 0, 0));


/* ANY NUMBER PANEL */

        panel.add(radioAnyNumber, new GridBagConstraints(
                0, panelRow++, 1, 1, 1, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Fills horizontally so the list editor widens with the dialog.
        panel.add(anyNumberPanel, new GridBagConstraints(
                0, panelRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 25, 0, 5), 0, 0));


/* SMARTIE PANEL */

        panel.add(radioSmartie, new GridBagConstraints(
                0, panelRow++, 1, 1, 1, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // The only cell with vertical weight, so the statistics tree takes the extra height.
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(
                0, panelRow++, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 25, 0, 5), 0, 0));


/* OVERALL */

        // ACTION LISTENERS
        ItemListener listener = new ItemListener() {
            // Handles only SELECTED events, so one switch updates the sub panels and the mode
            // once.
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Enable/disable the sub panels.
                    rangePanel.setEnabled(radioRange.isSelected());
                    // Enabling a sub panel also requests focus in its editor, so switching to
                    // range or list puts the cursor in the field to type into.
                    anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
                    fieldStatisticsTreePanel.setEnabled(radioSmartie.isSelected());

                    // Any state that is neither statistics nor range falls through to LIST, which
                    // corresponds to the any-number radio.
                    queryConditionDataSizeLong.setComparisonMode(
                            radioSmartie.isSelected() ? QueryConditionDataSizeLong.ComparisonMode.EXISTING_VALUES :
                                    radioRange.isSelected() ? QueryConditionDataSizeLong.ComparisonMode.RANGE :
                                            QueryConditionDataSizeLong.ComparisonMode.LIST);
                }
            }
        };
        // Registered before the initial selection below, so the first setSelected call fires this
        // listener and sets the sub panels' enabled states; it also writes the same mode back into
        // the condition.
        radioRange.addItemListener(listener);
        radioAnyNumber.addItemListener(listener);
        radioSmartie.addItemListener(listener);

        // If the stored comparison mode is none of the three values, no radio is selected and
        // every sub panel is disabled once the outer setEnabled runs.
        if (queryConditionDataSizeLong.getComparisonMode() == QueryConditionDataSizeLong.ComparisonMode.RANGE) {
            radioRange.setSelected(true);
        } else if (queryConditionDataSizeLong.getComparisonMode() == QueryConditionDataSizeLong.ComparisonMode.LIST) {
            radioAnyNumber.setSelected(true);
        } else if (queryConditionDataSizeLong.getComparisonMode() == QueryConditionDataSizeLong.ComparisonMode.EXISTING_VALUES) {
            radioSmartie.setSelected(true);
        }

        // The returned panel's enabled state is driven by the outer match mode listener.
        return panel;
    }


    /**
     * Generates a panel for selecting a data size range.
     */
    private JPanel createRangePanel() {
        // Labels are final so the overridden setEnabled below can toggle them.
        final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
        final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));

        // Both editors start with an empty value; they are only filled when the condition reports
        // a valid bound, so an unset bound shows as a blank field.
        final FormattedFieldValueEditor<DataSizeFieldValue> editFrom =
                new FormattedFieldValueEditor<DataSizeFieldValue>(new DataSizeFieldValue());
        final FormattedFieldValueEditor<DataSizeFieldValue> editTo =
                new FormattedFieldValueEditor<DataSizeFieldValue>(new DataSizeFieldValue());

        // Set values in range components.
        if (queryConditionDataSizeLong.isComparisonRangeFromValueValid())
            editFrom.setValue(new DataSizeFieldValue(queryConditionDataSizeLong.getComparisonRangeFromValue()));
        // Each bound is checked on its own, so a range with only a lower or only an upper limit
        // loads correctly.
        if (queryConditionDataSizeLong.isComparisonRangeToValueValid())
            editTo.setValue(new DataSizeFieldValue(queryConditionDataSizeLong.getComparisonRangeToValue()));


/* OVERALL */

        JPanel panel = new JPanel(new GridBagLayout()) {
            // Toggles labels and editors together; on enable it moves focus to the from field.
            @Override
            public void setEnabled(boolean enabled) {
                labelFrom.setEnabled(enabled);
                labelTo.setEnabled(enabled);
                editFrom.setEnabled(enabled);
                editTo.setEnabled(enabled);
                // Focus is only requested on enable, so disabling never pulls focus away from
                // another component.
                if (enabled)
                    ComponentHelper.requestFocusInWindow(editFrom.getEditor());
            }
        };

        // Sets the preferred width to about ten characters, as the GridBag cells use fill NONE and
        // would otherwise size to content.
        editFrom.getEditor().setColumns(10);
        editTo.getEditor().setColumns(10);

        // Single row: from label, from editor, to label, to editor, left to right.
        panel.add(labelFrom, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        panel.add(editFrom, new GridBagConstraints(
                1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));

        panel.add(labelTo, new GridBagConstraints(
                2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));
        panel.add(editTo, new GridBagConstraints(
                3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));


        // Add change listeners.
        editFrom.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Clearing the field invalidates the bound in the condition instead of storing a
                // zero, so an empty field means no lower limit.
                if (editFrom.getValue().hasValue()) {
                    long v = editFrom.getValue().getCoreValue();
                    queryConditionDataSizeLong.setComparisonRangeFromValue(v);
                } else {
                    queryConditionDataSizeLong.invalidateComparisonRangeFromValue();
                }
            }
        });
        editTo.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Same rule for the upper bound: a value is stored as its core long, and an empty
                // field invalidates it.
                if (editTo.getValue().hasValue()) {
                    long v = editTo.getValue().getCoreValue();
                    queryConditionDataSizeLong.setComparisonRangeToValue(v);
                } else {
                    queryConditionDataSizeLong.invalidateComparisonRangeToValue();
                }
            }
        });

        return panel;
    }

    /**
     * Generates a panel for entering a list of data size values.
     */
    private JPanel createAnyNumberPanel() {
        // Multi-value editor built with the field's session and a data-size factory, so each entry
        // is parsed as a data size.
        final FormattedFieldValuesEditor<DataSizeFieldValue> editValueList =
                new FormattedFieldValuesEditor<DataSizeFieldValue>(
                        fieldDefinition.getCumulusSession(),
                        FormattedFieldValuesEditor.DataSizeFactory.getInstance());

        // Hint text shown below the editor describing how to separate values.
        final JLabel syntaxHint =
                new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

        // Toggles the editor and hint together; on enable it moves focus into the editor.
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                editValueList.setEnabled(enabled);
                syntaxHint.setEnabled(enabled);
                if (enabled)
                    ComponentHelper.requestFocusInWindow(editValueList.getEditor());
            }
        };

        // Loads the stored list before the change listener is attached, so loading does not write
        // the list back.
        editValueList.setValues(queryConditionDataSizeLong.getComparisonListValues());

        // Editor fills the width on row 0; the hint sits below it on row 1.
        panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0), 0, 0));

        // Every edit replaces the condition's whole list with the editor's current values.
        editValueList.addChangeListener(new ChangeListener() {
                                            @Override
                                            public void stateChanged(ChangeEvent e) {
                                                queryConditionDataSizeLong.setComparisonListValues(editValueList.getValues());
                                            }
                                        }
        );

        // Its enabled state is driven by the any-number radio in the comparison panel.
        return panel;
    }


    /**
     * Delegates validation to the condition itself, passing null as its argument; any
     * InvalidStateException it throws goes straight to the caller.
     */
    @Override
    public void checkConfiguration() throws InvalidStateException {
        queryConditionDataSizeLong.checkConfiguration(null);
    }
}
