/*
 * Builds a Swing panel that edits a QueryConditionString for one string field, and writes every
 * user change straight back into that condition object, so the condition is the shared state and
 * no separate apply step exists. The top group of three exclusive radio buttons picks "has value",
 * "has no value" or "match", and a combo box picks whether a match means "matches" or "does not
 * match". Under them, a nested panel chooses between a custom text comparison (operand field plus
 * comparison-mode radios) and existing values picked in a field statistics tree. Overridden
 * setEnabled methods on the nested panels pass enabling down from the match radio to whichever
 * child is active.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionString;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class StringPanel extends BasePanel
{
    /**
     * Shared by all instances; every visible label and border title is looked up by key in the
     * "queryeditor" bundle through this helper.
     */
    private static final BundleHelper bundleHelper = BundleHelper
            .getInstance(StringEnumPanel.class.getClassLoader(), "queryeditor");

    /**
     * The condition being edited. It is read once to set the initial widget states, and it is then
     * changed in place by the listeners below.
     */
    private QueryConditionString queryConditionString;
    private FieldDefinition fieldDefinition;
    private MultiItemCollection multiItemCollection;
    /**
     * Index 0 means MATCHES and index 1 means DOESNT_MATCH. The string match panel's setEnabled
     * also reads it to decide whether STARTS_WITH may be offered.
     */
    private JComboBox matchModeComboBox;
    /**
     * Grouped with radioSmartie in one ButtonGroup; which of the two is selected decides the
     * condition's MasterComparisonMode.
     */
    private JRadioButton radioCustom;
    private JRadioButton radioSmartie;

    /**
     * The fields must be assigned before initComponents runs, because building the widgets reads
     * all three of them.
     */
    public StringPanel(FieldDefinition fieldDefinition,
                       MultiItemCollection multiItemCollection,
                       QueryConditionString queryConditionString)
    {
        super();
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.queryConditionString = queryConditionString;
        initComponents();
    }

    /**
     * Lays out four rows in a GridBagLayout: has value (row 0), has no value (row 1), the match
     * radio with the combo panel beside it (row 2), and the custom-or-existing panel in column 1
     * of row 3, so it sits indented under the combo.
     */
    private void initComponents()
    {
        setLayout(new GridBagLayout());

        int row = 0;

        QueryConditionString.MatchMode matchMode = queryConditionString
                .getMatchMode();

        JRadioButton radioHasValue = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                matchMode == QueryConditionString.MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        JRadioButton radioHasNoValue = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                matchMode == QueryConditionString.MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Has no text of its own, because the combo box and label to its right say what it means.
        // It starts selected for either MATCHES or DOESNT_MATCH.
        JRadioButton radioMatchValue = new JRadioButton("",
                QueryConditionString.MatchMode.MATCHES == matchMode
                        || QueryConditionString.MatchMode.DOESNT_MATCH == matchMode);
        // row is not advanced here, because the combo panel added next shares this row in column
        // 1.
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        {
            final JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
            add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            matchModeComboBox = new JComboBox(new Object[]{
                bundleHelper.getStringFromBundle("queryeditor.panel.string.matchmode.matches"),
                bundleHelper.getStringFromBundle("queryeditor.panel.string.matchmode.doesnotmatch")});
            // Only DOESNT_MATCH selects index 1; any other mode, including HAS_VALUE, shows
            // "matches" as the default.
            matchModeComboBox.setSelectedIndex(QueryConditionString.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
            matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            JLabel labelMatchMode = new JLabel(
                    bundleHelper.getStringFromBundle("queryeditor.panel.string.matchmode.matches.label"));
            matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        }

        // Makes the three top radios mutually exclusive. At most one of them was built as
        // selected, because each tests a different match mode.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);
        // Opening the combo's popup selects the match radio, so picking a match kind also switches
        // the condition into match mode.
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

        // Sets the selections again from matchMode now that the buttons are grouped. Because no
        // item listeners are attached yet, this writes nothing to the condition.
        radioHasValue.setSelected(matchMode == QueryConditionString.MatchMode.HAS_VALUE);
        radioHasNoValue.setSelected(matchMode == QueryConditionString.MatchMode.HAS_NO_VALUE);
        radioMatchValue.setSelected(matchMode == QueryConditionString.MatchMode.MATCHES
                || matchMode == QueryConditionString.MatchMode.DOESNT_MATCH);

        final JPanel customOrExistingPanel = createCustomOrExistingPanel();
        // The weights of 1 and fill BOTH let this nested panel take all the extra space of the
        // outer panel.
        add(customOrExistingPanel, new GridBagConstraints(1, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Reacts only to SELECTED events, so the deselect event fired by the button group when the
        // choice changes is ignored. The mode is derived from the radios and then from the combo.
        // For example, the match radio selected with combo index 1 gives DOESNT_MATCH. The nested
        // panel is then enabled only in match mode.
        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    queryConditionString.setMatchMode(radioHasValue.isSelected() ? QueryConditionString.MatchMode.HAS_VALUE : radioHasNoValue.isSelected() ? QueryConditionString.MatchMode.HAS_NO_VALUE : matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionString.MatchMode.MATCHES : QueryConditionString.MatchMode.DOESNT_MATCH);
                    customOrExistingPanel.setEnabled(radioMatchValue.isSelected());
                }
            }
        };

        // Listeners are attached only after the initial selections, so building the panel does not
        // write match modes back. The combo shares this listener, so changing its item recomputes
        // the mode and re-runs the nested panel's setEnabled.
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        matchModeComboBox.addItemListener(listener);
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

        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.string.subtitle")));

        // Sets the initial enable state of the nested panel from the match radio. This cascade can
        // also focus the operand field and turn a selected STARTS_WITH into IS_IDENTICAL when the
        // combo is at index 1.
        customOrExistingPanel.setEnabled(radioMatchValue.isSelected());
    }

    /**
     * Builds the choice between a custom text comparison and existing values picked in a
     * statistics tree. The two radios, the text match panel and the tree are wired so that only
     * the chosen child is enabled.
     */
    private JPanel createCustomOrExistingPanel()
    {
        int panelRow = 0;
        final JPanel stringMatchPanel = createStringMatchPanel();

        // Stored existing values are kept only if they belong to this field. Only the first
        // entry's field UID is compared with the field definition's UID. On a mismatch, both the
        // local list and the condition's list are emptied, so the tree starts with no
        // preselection.
        List<StringFieldData> comparisonExistingValues = queryConditionString.getComparisonExistingValues();
        if (!comparisonExistingValues.isEmpty())
        {
            GUID existingValuesUID = comparisonExistingValues.get(0).getFieldUID();
            if (!existingValuesUID.equals(fieldDefinition.getFieldUID()))
            {
                comparisonExistingValues.clear();
                queryConditionString.setComparisonExistingValues(Collections.<StringFieldData>emptyList());
            }
        }

        // The tree is given the collection, this field's UID and the values to preselect. Each
        // change in it replaces the condition's existing-values list with the tree's current
        // selection.
        final FieldStatisticsTreePanel<StringFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<>(multiItemCollection, fieldDefinition.getFieldUID(), comparisonExistingValues);
        fieldStatisticsTreePanel.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                queryConditionString.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
            }
        });

        // Each radio starts selected only if the stored master mode names it; if the mode is
        // neither value, both start unselected.
        QueryConditionString.MasterComparisonMode masterComparisonMode = queryConditionString.getMasterComparisonMode();
        radioCustom = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.string.radio.customvalue"), masterComparisonMode == QueryConditionString.MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE);
        radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"), masterComparisonMode == QueryConditionString.MasterComparisonMode.EXISTING_VALUES);

        // Passes enabling down the nested controls. The custom radio and the existing-values radio
        // follow the flag. The text match panel is enabled only if the custom radio is also
        // selected, and the tree only if the existing-values radio is also selected.
        final JPanel panel = new JPanel(new GridBagLayout())
        {
            public void setEnabled(boolean enabled)
            {
                radioCustom.setEnabled(enabled);
                stringMatchPanel.setEnabled(enabled && radioCustom.isSelected());
                boolean matches = true;
                radioSmartie.setEnabled(enabled && matches);
                fieldStatisticsTreePanel.setEnabled(enabled && matches && radioSmartie.isSelected());
            }
        };

        ButtonGroup buttonGroupCustomOrExisting = new ButtonGroup();
        buttonGroupCustomOrExisting.add(radioCustom);
        buttonGroupCustomOrExisting.add(radioSmartie);

        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // Re-runs the cascade with the panel's own enabled flag, so the child
                    // belonging to the newly selected radio becomes active. After that, the chosen
                    // master comparison mode is written to the condition.
                    panel.setEnabled(panel.isEnabled());
                    queryConditionString.setMasterComparisonMode(radioCustom.isSelected() ? QueryConditionString.MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE : QueryConditionString.MasterComparisonMode.EXISTING_VALUES);
                }
            }
        };

        radioCustom.addItemListener(listener);
        radioSmartie.addItemListener(listener);

        // Rows in order are the custom radio, its text panel indented by 25, the existing-values
        // radio, and the tree indented by 25. Only the tree has a vertical weight, so it takes the
        // leftover height.
        panel.add(radioCustom, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(stringMatchPanel, new GridBagConstraints(0, panelRow++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 0), 0, 0));
        panel.add(radioSmartie, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

        return panel;
    }

    /**
     * Builds the operand text field and the comparison-mode radios. The three contains radios are
     * created only for an admin user or a content-indexed field. For example, a non-admin user on
     * a field that is not indexed gets only "starts with" and "is identical".
     */
    private JPanel createStringMatchPanel()
    {
        boolean isAdmin = fieldDefinition.getCumulusSession().getUserContext().isAdmin();
        final boolean contentIndexed = fieldDefinition.isContentIndexed();

        QueryConditionString.ComparisonMode comparisonMode = queryConditionString.getComparisonMode();

        final JTextField operandField = new JTextField(queryConditionString.getOperandString());

        final JRadioButton radioStartsWith = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.string.op.startswith"),
                comparisonMode == QueryConditionString.ComparisonMode.STARTS_WITH);
        final JRadioButton radioIsIdentical = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.string.op.isidentical"),
                comparisonMode == QueryConditionString.ComparisonMode.IS_IDENTICAL);
        // These stay null when the contains options are not created, so every later use checks for
        // null, except the item listener, which is explained there.
        final JRadioButton radioContainsPhrase;
        final JRadioButton radioContainsAnyWord;
        final JRadioButton radioContainsAllWords;

        if (isAdmin || contentIndexed)
        {
            // The ".admin" label keys are used only when the radios exist because the user is an
            // admin while the field is not indexed; in that case setEnabled keeps them disabled.
            radioContainsPhrase = new JRadioButton(
                    bundleHelper.getStringFromBundle(!contentIndexed ? "queryeditor.panel.string.op.containsphrase.admin" : "queryeditor.panel.string.op.containsphrase"),
                    comparisonMode == QueryConditionString.ComparisonMode.CONTAINS_PHRASE);
            radioContainsAnyWord = new JRadioButton(
                    bundleHelper.getStringFromBundle(!contentIndexed ? "queryeditor.panel.string.op.containsanyword.admin" : "queryeditor.panel.string.op.containsanyword"),
                    comparisonMode == QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD);
            radioContainsAllWords = new JRadioButton(
                    bundleHelper.getStringFromBundle(!contentIndexed ? "queryeditor.panel.string.op.containsallwords.admin" : "queryeditor.panel.string.op.containsallwords"),
                    comparisonMode == QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);
        }
        else
        {
            radioContainsPhrase = null;
            radioContainsAnyWord = null;
            radioContainsAllWords = null;
        }

        // STARTS_WITH is offered only while the combo is at index 0. If the combo is at index 1
        // while STARTS_WITH is selected, IS_IDENTICAL is selected instead, and its item listener
        // then writes IS_IDENTICAL to the condition.
        final JPanel panel = new JPanel(new GridBagLayout())
        {
            public void setEnabled(boolean enabled)
            {
                if (enabled)
                {
                    // When the panel becomes enabled, focus is requested for the operand field
                    // through the helper.
                    ComponentHelper.requestFocusInWindow(operandField);
                }
                operandField.setEnabled(enabled);
                radioStartsWith.setEnabled(enabled && matchModeComboBox.getSelectedIndex() == 0);
                radioIsIdentical.setEnabled(enabled);
                if (radioContainsPhrase != null)
                {
                    radioContainsPhrase.setEnabled(enabled && contentIndexed);
                }
                if (radioContainsAnyWord != null)
                {
                    radioContainsAnyWord.setEnabled(enabled && contentIndexed);
                }
                if (radioContainsAllWords != null)
                {
                    radioContainsAllWords.setEnabled(enabled && contentIndexed);
                }
                if (matchModeComboBox.getSelectedIndex() == 1 && radioStartsWith.isSelected())
                {
                    radioIsIdentical.setSelected(true);
                }
            }
        };

        int panelRow = 0;

        panel.add(operandField, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Takes the first selected radio in display order. It only runs for a SELECTED event: if
        // that event came from "starts with" or "is identical", the chain stops there; it reaches
        // the contains radios only when one of them fired, so they are not null at that point.
        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    queryConditionString.setComparisonMode(
                            radioStartsWith.isSelected() ?
                                    QueryConditionString.ComparisonMode.STARTS_WITH :
                                    radioIsIdentical.isSelected() ?
                                            QueryConditionString.ComparisonMode.IS_IDENTICAL :
                                            radioContainsPhrase.isSelected() ?
                                                    QueryConditionString.ComparisonMode.CONTAINS_PHRASE :
                                                    radioContainsAnyWord.isSelected() ?
                                                            QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD :
                                                            QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);
                }
            }
        };

        // Each insert, removal or attribute change copies the whole current text into the
        // condition.
        operandField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                queryConditionString.setOperandString(operandField.getText());
            }

            public void removeUpdate(DocumentEvent e)
            {
                queryConditionString.setOperandString(operandField.getText());
            }

            public void changedUpdate(DocumentEvent e)
            {
                queryConditionString.setOperandString(operandField.getText());
            }
        });

        // Radios are appended in display order, and panelRow counts only the radios actually
        // added, so leaving out the contains radios leaves no empty rows.
        ButtonGroup buttonGroup = new ButtonGroup();
        panel.add(radioStartsWith, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        buttonGroup.add(radioStartsWith);
        radioStartsWith.addItemListener(listener);
        panel.add(radioIsIdentical, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        buttonGroup.add(radioIsIdentical);
        radioIsIdentical.addItemListener(listener);
        if (radioContainsPhrase != null)
        {
            panel.add(radioContainsPhrase, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            buttonGroup.add(radioContainsPhrase);
            radioContainsPhrase.addItemListener(listener);
        }
        if (radioContainsAnyWord != null)
        {
            panel.add(radioContainsAnyWord, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            buttonGroup.add(radioContainsAnyWord);
            radioContainsAnyWord.addItemListener(listener);
        }
        if (radioContainsAllWords != null)
        {
            panel.add(radioContainsAllWords, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            buttonGroup.add(radioContainsAllWords);
            radioContainsAllWords.addItemListener(listener);
        }

        // Brings the condition's comparison mode in line with the radios before any user action.
        // If none of the shown radios is selected, as with no stored mode or a stored contains
        // mode whose radios were not created, this falls back to CONTAINS_ALL_WORDS.
        queryConditionString.setComparisonMode(
                radioStartsWith.isSelected() ?
                        QueryConditionString.ComparisonMode.STARTS_WITH :
                        radioIsIdentical.isSelected() ?
                                QueryConditionString.ComparisonMode.IS_IDENTICAL :
                                radioContainsPhrase != null && radioContainsPhrase.isSelected() ?
                                        QueryConditionString.ComparisonMode.CONTAINS_PHRASE :
                                        radioContainsAnyWord != null && radioContainsAnyWord.isSelected() ?
                                                QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD :
                                                QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);

        // Writes the initial text back too, so the condition holds the field's exact contents even
        // if the user never edits it.
        queryConditionString.setOperandString(operandField.getText());

        // Field not indexed? Update GUI, keep in sync with our own model.
        if (!contentIndexed &&
                ((radioContainsAllWords != null && radioContainsAllWords.isSelected()) ||
                        (radioContainsAnyWord != null && radioContainsAnyWord.isSelected()) ||
                        (radioContainsPhrase != null && radioContainsPhrase.isSelected())))
        {
            // Only an admin on a field that is not indexed can reach this, and those contains
            // radios are disabled. Selecting "starts with" fires the listener already attached
            // above, which writes STARTS_WITH to the condition.
            radioStartsWith.setSelected(true);
        }

        return panel;
    }

    /**
     * Validation is left entirely to the condition itself, which is called with a null argument.
     * Any InvalidStateException it raises passes straight to the caller.
     */
    public void checkConfiguration() throws InvalidStateException
    {
        queryConditionString.checkConfiguration(null);
    }
}
