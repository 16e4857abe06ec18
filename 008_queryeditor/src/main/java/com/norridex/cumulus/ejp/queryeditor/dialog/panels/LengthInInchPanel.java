/*
 * Builds a Swing editor for a length-in-inch query condition and writes each user change straight
 * into the QueryConditionLengthInInch it was given, which serves as the model. In the top part,
 * three grouped radio buttons choose has-value, has-no-value or matching, and a combo next to the
 * matching radio picks matches or does-not-match. The bottom part is enabled only while matching
 * is chosen, and it offers a range, a typed list or existing values taken from field statistics.
 * Each sub-panel overrides setEnabled to pass the state down to its children, and
 * checkConfiguration hands validation to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.LengthInInchFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.prefs.QueryConditionLengthInInch;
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

public class LengthInInchPanel extends BasePanel {

    /**
     * One bundle per class, loaded through this class's loader; every visible label below comes
     * from it by key.
     */
    private final static BundleHelper bundleHelper = BundleHelper.getInstance(LengthInInchPanel.class.getClassLoader(), "queryeditor");

    private FieldDefinition fieldDefinition;
    private MultiItemCollection multiItemCollection;
    /**
     * The condition is shared with the caller and changed in place by every listener below, so the
     * caller sees edits as they happen.
     */
    private QueryConditionLengthInInch queryConditionLengthInInch;

    public LengthInInchPanel(FieldDefinition fieldDefinition,MultiItemCollection multiItemCollection, QueryConditionLengthInInch queryConditionLengthInInch) {
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.queryConditionLengthInInch = queryConditionLengthInInch;
        // The fields must be assigned before this call, because the builders read them and the
        // listeners capture them.
        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());

        /* Top */

        int row = 0;

        // Read once, only to set the starting selection; from here on the mode changes only
        // through the item listener.
        QueryConditionLengthInInch.MatchMode matchMode = queryConditionLengthInInch.getMatchMode();

        JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                                                      matchMode == QueryConditionLengthInInch.MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                                                        matchMode == QueryConditionLengthInInch.MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // This radio has no text of its own, because the combo panel in column 1 of the same row
        // serves as its label; it starts selected for either MATCHES or DOESNT_MATCH.
        JRadioButton radioMatchValue = new JRadioButton("", (QueryConditionLengthInInch.MatchMode.MATCHES == matchMode) ||
                                                            (QueryConditionLengthInInch.MatchMode.DOESNT_MATCH == matchMode));
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
        add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        JComboBox matchModeComboBox = new JComboBox(new Object[] { bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
                                                                   bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch") });
        // Index 0 means matches and index 1 means does-not-match; any other mode, such as
        // HAS_VALUE, shows index 0, so the combo is ready if the user switches to matching.
        matchModeComboBox.setSelectedIndex(QueryConditionLengthInInch.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
        matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
        matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // The group makes the three radios exclusive; at most one was created selected, because
        // the match modes are distinct values.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);

        // Opening the popup selects the matching radio, so choosing in the combo implies a match
        // condition; this selection fires the item listener below once that listener is
        // registered.
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                radioMatchValue.setSelected(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });


        // This runs before any item listener is attached, so setting the selection here does not
        // write anything back to the condition.
        radioHasValue.setSelected(matchMode == QueryConditionLengthInInch.MatchMode.HAS_VALUE);
        radioHasNoValue.setSelected(matchMode == QueryConditionLengthInInch.MatchMode.HAS_NO_VALUE);
        radioMatchValue.setSelected(matchMode == QueryConditionLengthInInch.MatchMode.MATCHES || matchMode == QueryConditionLengthInInch.MatchMode.DOESNT_MATCH);

        /* Bottom: Value-filter, by range, list or existing values */

        JPanel lengthInInchPanel = createLengthInInchMatchPanel();

        // The value panel spans both columns, is indented 25 px under the radios and takes all
        // spare space in both directions.
        add(lengthInInchPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));


        // Only SELECTED events are acted on, because switching radios also fires DESELECTED for
        // the old one and that event would otherwise produce a second write. The radios are
        // checked in order and the combo index is consulted only when neither value radio is
        // selected. For example, with the matching radio selected and the combo at index 1, the
        // mode becomes DOESNT_MATCH.
        ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    queryConditionLengthInInch.setMatchMode( radioHasValue.isSelected() ?
                                                           QueryConditionLengthInInch.MatchMode.HAS_VALUE :
                                                           radioHasNoValue.isSelected() ?
                                                           QueryConditionLengthInInch.MatchMode.HAS_NO_VALUE :
                                                           matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionLengthInInch.MatchMode.MATCHES :
                                                           QueryConditionLengthInInch.MatchMode.DOESNT_MATCH);
                    // The value filters apply only to matching, so the bottom panel follows the
                    // matching radio.
                    lengthInInchPanel.setEnabled(radioMatchValue.isSelected());
                }
            }
        };

        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);

        // The combo fires SELECTED for each new choice, so moving between matches and
        // does-not-match updates the mode even though no radio changes.
        matchModeComboBox.addItemListener(listener);
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                radioMatchValue.setSelected(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.lenghtininch.subtitle")));

        // This sets the starting enabled state, which the listener would only set on a later
        // change. Because it goes through the cascading setEnabled, it also disables every value
        // sub-panel when matching is not chosen, overriding what the initial radio selection
        // enabled.
        lengthInInchPanel.setEnabled(radioMatchValue.isSelected());
    }

    /**
     * Returns a panel whose setEnabled combines the outer state with the radio choice, so callers
     * only switch the whole block on or off.
     */
    private JPanel createLengthInInchMatchPanel() {
        final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
        final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
        final JRadioButton radioExistingValues = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));
        final JPanel rangePanel = createRangePanel();
        final JPanel anyNumberPanel = createAnyNumberPanel();
        // The tree starts with the condition's stored existing values selected, and the listener
        // below writes every later selection back.
        final FieldStatisticsTreePanel<LengthInInchFieldData> fieldStatisticsTreePanel =
                new FieldStatisticsTreePanel<>(multiItemCollection, fieldDefinition.getFieldUID(),
                                                              queryConditionLengthInInch.getComparisonExistingValues());

        fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                queryConditionLengthInInch.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
            }
        });

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioRange);
        buttonGroup.add(radioAnyNumber);
        buttonGroup.add(radioExistingValues);

        // A sub-panel is enabled only if the block is enabled and its own radio is selected. For
        // example, setEnabled(true) with the range radio selected enables rangePanel and disables
        // the list and tree panels, while setEnabled(false) disables all of them, radios included.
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

        panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));

        panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));

        panel.add(radioExistingValues, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

        // Acts on SELECTED only, like the outer listener. It enables the one sub-panel that
        // belongs to the selected radio and stores the comparison mode; the any-number radio maps
        // to LIST through the final branch.
        ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    rangePanel.setEnabled(radioRange.isSelected());
                    anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
                    fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());
                    queryConditionLengthInInch.setComparisonMode(radioExistingValues.isSelected() ? QueryConditionLengthInInch.ComparisonMode.EXISTING_VALUES :
                                                                              radioRange.isSelected() ? QueryConditionLengthInInch.ComparisonMode.RANGE :
                                                                              QueryConditionLengthInInch.ComparisonMode.LIST);
                }
            }
        };

        radioRange.addItemListener(listener);
        radioAnyNumber.addItemListener(listener);
        radioExistingValues.addItemListener(listener);

        // The listener is already attached here, so restoring the radio also re-stores the same
        // comparison mode and enables its sub-panel. If the stored mode is none of the three, no
        // radio is selected, and the later setEnabled call from initComponents leaves every
        // sub-panel disabled.
        if (queryConditionLengthInInch.getComparisonMode() == QueryConditionLengthInInch.ComparisonMode.RANGE) {
            radioRange.setSelected(true);
        } else if (queryConditionLengthInInch.getComparisonMode() == QueryConditionLengthInInch.ComparisonMode.LIST) {
            radioAnyNumber.setSelected(true);
        } else if (queryConditionLengthInInch.getComparisonMode() == QueryConditionLengthInInch.ComparisonMode.EXISTING_VALUES) {
            radioExistingValues.setSelected(true);
        }

        return panel;
    }

    /**
     * Returns a panel with From and To editors that start empty unless the condition reports a
     * valid bound, and writes each edit back as a bound or as an invalidated bound.
     */
    private JPanel createRangePanel() {
        JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
        JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));
        CumulusSession cumulusSession = fieldDefinition.getCumulusSession();
        // Each editor gets its own empty LengthInInchFieldValue bound to the field's session as
        // its starting value.
        final FormattedFieldValueEditor<LengthInInchFieldValue> editFrom= new FormattedFieldValueEditor<>(new LengthInInchFieldValue(cumulusSession));
        final FormattedFieldValueEditor<LengthInInchFieldValue> editTo= new FormattedFieldValueEditor<>(new LengthInInchFieldValue(cumulusSession));

        if(queryConditionLengthInInch.isComparisonRangeFromValueValid()) {
            editFrom.setValue(new LengthInInchFieldValue(cumulusSession,queryConditionLengthInInch.getComparisonRangeFromValue()));
        }

        if(queryConditionLengthInInch.isComparisonRangeToValueValid()) {
            editTo.setValue(new LengthInInchFieldValue(cumulusSession,queryConditionLengthInInch.getComparisonRangeToValue()));
        }

        // Enabling also moves focus to the From editor, so selecting the range radio lets the user
        // type right away.
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                labelFrom.setEnabled(enabled);
                labelTo.setEnabled(enabled);
                editFrom.setEnabled(enabled);
                editTo.setEnabled(enabled);
                if (enabled) {
                    ComponentHelper.requestFocusInWindow(editFrom.getEditor());
                }
            }
        };

        // About ten characters wide, so both editors fit on one row after their labels.
        editFrom.getEditor().setColumns(10);
        editTo.getEditor().setColumns(10);

        panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        // An emptied editor invalidates the From bound instead of storing a value, so clearing the
        // field removes the bound rather than setting it to zero.
        editFrom.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if ( editFrom.getValue().hasValue()) {
                    queryConditionLengthInInch.setComparisonRangeFromValue(editFrom.getValue().getCoreValue());
                }  else {
                    queryConditionLengthInInch.invalidateComparisonRangeFromValue();
                }
            }
        });

        // The same rule applies to the To bound.
        editTo.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (editTo.getValue().hasValue()) {
                    queryConditionLengthInInch.setComparisonRangeToValue(editTo.getValue().getCoreValue());
                }  else {
                    queryConditionLengthInInch.invalidateComparisonRangeToValue();
                }
            }
        });

        return panel;
    }

    /**
     * Returns a panel with one editor for several length values plus a syntax hint, and the list
     * is kept in sync with the condition's list values.
     */
    private JPanel createAnyNumberPanel() {
        CumulusSession cumulusSession = fieldDefinition.getCumulusSession();
        // The factory from FormattedFieldValuesEditor provides the length-in-inch value type used
        // for each entry.
        final FormattedFieldValuesEditor<LengthInInchFieldValue> editValueList = new FormattedFieldValuesEditor<>(cumulusSession, FormattedFieldValuesEditor.LengthInInchFactory.getInstance());
        final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

        // Enabling passes focus to the list editor, in the same way as the range panel.
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                editValueList.setEnabled(enabled);
                syntaxHint.setEnabled(enabled);
                if (enabled) {
                    ComponentHelper.requestFocusInWindow(editValueList.getEditor());
                }
            }
        };

        // The list is loaded before the change listener is attached, so the initial fill does not
        // write back to the condition.
        editValueList.setValues(queryConditionLengthInInch.getComparisonListValues(cumulusSession));
        panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // The whole current list replaces the condition's list values on every change, not just
        // the entry that was edited.
        editValueList.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                queryConditionLengthInInch.setComparisonListValues(editValueList.getValues());
            }
        });

        return panel;
    }

    /**
     * All validation lives in the condition, and this panel only forwards the check, so any
     * InvalidStateException comes from there.
     */
    @Override
    public void checkConfiguration() throws InvalidStateException {
        // The argument is passed as null because this panel has nothing else to supply to the
        // check.
        queryConditionLengthInInch.checkConfiguration(null);
    }
}
