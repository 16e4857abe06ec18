/*
 * Builds a Swing form that edits a QueryConditionResolution in place: the controls are seeded from
 * the condition's current state, and the listeners write each user change straight back into that
 * same object, so the condition is the state shared by every part of the form. initComponents lays
 * out the top-level match mode choice (has value, has no value, matches or doesn't match) and
 * embeds a nested panel from createResolutionMatchPanel, which offers a range editor, a value list
 * editor and a field statistics tree, each picked by its own radio button. Enabling cascades
 * through overridden setEnabled methods: the outer listener enables the nested panel only while
 * the match radio is selected, and the nested panel enables only the sub-panel whose radio is
 * selected. checkConfiguration hands validation to the condition itself.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.ResolutionFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.prefs.QueryConditionResolution;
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
 * This class provides the user interface for a resolution condition.
 * <p/>
 * It offers multiple ways of defining the condition, e.g. by listing values or
 * using intervals.
 *
 */
public class ResolutionPanel extends BasePanel
{
    /**
     * Bundle helper class.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(ResolutionPanel.class.getClassLoader(), "queryeditor");

    /**
     * Definition of the field that should be searched upon.
     */
    private FieldDefinition fieldDefinition;

    /**
     * Collection we need for statistics.
     */
    private MultiItemCollection multiItemCollection;

    /**
     * Configuration of a resolution query condition.
     */
    private QueryConditionResolution queryConditionResolution;

    /**
     * Constructor.
     *
     * @param fieldDefinition          As defined in {@link #fieldDefinition}.
     * @param multiItemCollection      As defined in {@link #multiItemCollection}.
     * @param queryConditionResolution As defined in {@link #queryConditionResolution}.
     */
    public ResolutionPanel(FieldDefinition fieldDefinition,
                           MultiItemCollection multiItemCollection,
                           QueryConditionResolution queryConditionResolution)
    {
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.queryConditionResolution = queryConditionResolution;

        // Must run after the three fields are assigned, because the builder methods read them
        // while creating controls; a null fieldDefinition or queryConditionResolution throws
        // NullPointerException here during construction.
        initComponents();
    }

    /**
     * Initializes the UI so that the user can configure a resolution condition.
     */
    private void initComponents()
    {
        setLayout(new GridBagLayout());

        /*
         * Row 0-1: "Has value" and "Doesn't have value".
         */
        int row = 0;

        // Read once; this single value seeds the three radio buttons and the combo index, so the
        // form shows exactly one initial mode.
        QueryConditionResolution.MatchMode matchMode = queryConditionResolution.getMatchMode();

        JRadioButton radioHasValue = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                matchMode == QueryConditionResolution.MatchMode.HAS_VALUE);

        // Spans two columns because the third row puts a radio and the combo in separate columns,
        // and the first two rows must align with both.
        add(radioHasValue, new GridBagConstraints(
                0, row++,
                2, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        JRadioButton radioHasNoValue = new JRadioButton(
                bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                matchMode == QueryConditionResolution.MatchMode.HAS_NO_VALUE);

        add(radioHasNoValue, new GridBagConstraints(
                0, row++,
                2, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        // Has no text because the combo placed to its right acts as its label; it starts selected
        // for both MATCHES and DOESNT_MATCH, which the combo then tells apart.
        JRadioButton radioMatchValue = new JRadioButton("",
                QueryConditionResolution.MatchMode.MATCHES == matchMode ||
                        QueryConditionResolution.MatchMode.DOESNT_MATCH == matchMode);

        add(radioMatchValue, new GridBagConstraints(
                0, row,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        // A sub-panel keeps the combo and its trailing label together in one cell of the outer
        // grid.
        JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
        add(matchModeComboPanel, new GridBagConstraints(
                1, row++,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5),
                0, 0));

        JComboBox matchModeComboBox = new JComboBox(new Object[]{
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")});
        // Index 1 stands for DOESNT_MATCH and 0 for every other mode, so with HAS_VALUE or
        // HAS_NO_VALUE the combo still shows "matches". This order must agree with the listener
        // below, which maps index 0 to MATCHES and anything else to DOESNT_MATCH.
        matchModeComboBox.setSelectedIndex(QueryConditionResolution.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
        matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(
                0, 0,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
        matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(
                1, 0,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5),
                0, 0));

        // The group keeps exactly one of the three top-level radios selected; selecting one fires
        // DESELECTED on the previous one and SELECTED on the new one.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);

        // Opening the combo's popup selects the match radio, so choosing "matches" or "doesn't
        // match" from the list also switches the condition into match mode through the item
        // listener.
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
        {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                radioMatchValue.setSelected(true);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });

        /*
         * Values.
         */
        radioHasValue.setSelected(matchMode == QueryConditionResolution.MatchMode.HAS_VALUE);
        // These calls run before the item listeners are attached below, so they set the visible
        // state without writing anything back into the condition.
        radioHasNoValue.setSelected(matchMode == QueryConditionResolution.MatchMode.HAS_NO_VALUE);
        radioMatchValue.setSelected(matchMode == QueryConditionResolution.MatchMode.MATCHES ||
                matchMode == QueryConditionResolution.MatchMode.DOESNT_MATCH);

        /*
         * Row 3: Resolution matching.
         */
        JPanel resolutionPanel = createResolutionMatchPanel();
        // The row index here is 3, after the two radio rows and the match row. A weight of 1,1
        // with BOTH lets the nested panel take all spare space, and the left inset of 25 indents
        // it under the match radio.
        add(resolutionPanel, new GridBagConstraints(
                0, row++,
                2, 1,
                1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 25, 0, 5),
                0, 0));

        /*
         * Add listeners.
         */
        ItemListener listener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Only SELECTED is handled, because a radio change or combo change also produces a
                // DESELECTED event for the old item; acting on both would write the mode twice,
                // once from a half-changed state.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // Radios take precedence over the combo. For example, match radio selected
                    // with combo index 1 gives DOESNT_MATCH, while if the combo's selection
                    // changes while "has value" is still selected, the mode stays HAS_VALUE.
                    queryConditionResolution.setMatchMode(radioHasValue.isSelected() ? QueryConditionResolution.MatchMode.HAS_VALUE :
                            radioHasNoValue.isSelected() ? QueryConditionResolution.MatchMode.HAS_NO_VALUE :
                                    (matchModeComboBox.getSelectedIndex() == 0) ? QueryConditionResolution.MatchMode.MATCHES :
                                            QueryConditionResolution.MatchMode.DOESNT_MATCH);
                    // The nested comparison controls are usable only in MATCHES or DOESNT_MATCH
                    // mode; the nested panel's own setEnabled then picks which sub-panel to
                    // enable.
                    resolutionPanel.setEnabled(radioMatchValue.isSelected());
                }
            }
        };

        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        // The combo shares the listener, so toggling between matches and doesn't match updates the
        // mode without a radio click.
        matchModeComboBox.addItemListener(listener);

        matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
        {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                radioMatchValue.setSelected(true);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });

        // The titled border frames the whole panel and uses the subtitle text from the resource
        // bundle.
        setBorder(BorderFactory.createTitledBorder(
                bundleHelper.getStringFromBundle("queryeditor.panel.resolution.subtitle")));

        // Item listeners fire only on later changes, so the initial enabled state must be pushed
        // once here; without it the nested controls would start enabled even when the mode is
        // HAS_VALUE or HAS_NO_VALUE.
        resolutionPanel.setEnabled(radioMatchValue.isSelected());
    }

    /**
     * Creates the part of the UI in which the user can define the number match mode of the query, if
     * "Matches" is selected.
     *
     * @return A panel providing the UI for defining the number matching.
     */
    private JPanel createResolutionMatchPanel()
    {
        /*
         * The three mutually exclusive options.
         */
        JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
        JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
        // Each of the three radio buttons selects one comparison mode: range gives RANGE, the
        // "any" button gives LIST, and the third gives EXISTING_VALUES.
        JRadioButton radioExistingValues = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));

        /*
         * The panel on the right of each option.
         */
        final JPanel rangePanel = createResolutionPanel();
        // The range panel and the list panel each override setEnabled to switch their own
        // children, so this panel can switch them as single units.
        final JPanel anyNumberPanel = createAnyNumberPanel();
        final FieldStatisticsTreePanel<ResolutionFieldData> fieldStatisticsTreePanel;
        // The tree starts from the values already stored in the condition and, through its change
        // listener, writes its full current selection back whenever that selection changes.
        fieldStatisticsTreePanel = new FieldStatisticsTreePanel<ResolutionFieldData>(multiItemCollection,
                fieldDefinition.getFieldUID(), queryConditionResolution.getComparisonExistingValues());
        fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                queryConditionResolution.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
            }
        });

        /*
         * Panel that forces disabling the three panels when the panel
         * is disabled.
         */
        ButtonGroup buttonGroup = new ButtonGroup();
        // Grouping makes the three comparison options mutually exclusive.
        buttonGroup.add(radioRange);
        buttonGroup.add(radioAnyNumber);
        buttonGroup.add(radioExistingValues);

        // setEnabled is overridden so one call from the outer listener cascades: the radios follow
        // the flag, and each sub-panel is enabled only if the flag is true and its own radio is
        // selected. Example: enabled true with the range radio selected enables only the range
        // panel; enabled false disables all of them.
        JPanel panel = new JPanel(new GridBagLayout())
        {
            @Override
            public void setEnabled(boolean enabled)
            {
                radioRange.setEnabled(enabled);
                radioAnyNumber.setEnabled(enabled);
                radioExistingValues.setEnabled(enabled);
                rangePanel.setEnabled(enabled && radioRange.isSelected());
                anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
                fieldStatisticsTreePanel.setEnabled(enabled && radioExistingValues.isSelected());
            }
        };

        int panelRow = 0;

        // The layout is one column: each radio sits above its sub-panel, and each sub-panel is
        // indented by a left inset of 25.
        panel.add(radioRange, new GridBagConstraints(
                0, panelRow++,
                1, 1,
                1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        panel.add(rangePanel, new GridBagConstraints(
                0, panelRow++,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 25, 0, 5),
                0, 0));

        panel.add(radioAnyNumber, new GridBagConstraints(
                0, panelRow++,
                1, 1,
                1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        panel.add(anyNumberPanel, new GridBagConstraints(
                0, panelRow++,
                1, 1,
                1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 25, 0, 5),
                0, 0));

        panel.add(radioExistingValues, new GridBagConstraints(
                0, panelRow++,
                1, 1,
                1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        // Only the tree gets vertical weight and BOTH fill, so it absorbs the remaining height of
        // the panel.
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(
                0, panelRow++,
                1, 1,
                1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 25, 0, 5),
                0, 0));

        /*
         * Add listeners.
         */
        ItemListener listener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // As in the outer listener, only the SELECTED half of a group change is handled.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // Each sub-panel is enabled by its own radio alone; the outer enabled state
                    // needs no check here, because the radios are disabled whenever the whole
                    // panel is.
                    rangePanel.setEnabled(radioRange.isSelected());
                    anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
                    fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());
                    // EXISTING_VALUES wins first, then RANGE, and anything else, which is the
                    // "any" radio, maps to LIST.
                    queryConditionResolution.setComparisonMode(radioExistingValues.isSelected()?
                            QueryConditionResolution.ComparisonMode.EXISTING_VALUES:
                            radioRange.isSelected()?
                                    QueryConditionResolution.ComparisonMode.RANGE :
                                    QueryConditionResolution.ComparisonMode.LIST);
                }
            }
        };

        radioRange.addItemListener(listener);
        radioAnyNumber.addItemListener(listener);
        radioExistingValues.addItemListener(listener);

        /*
         * Initially select radio buttons.
         */
        if (queryConditionResolution.getComparisonMode() == QueryConditionResolution.ComparisonMode.RANGE)
        {
            // Unlike the outer panel, the listener is already attached here, so this selection
            // enables the matching sub-panel and writes the same mode back into the condition. If
            // no mode matches, no radio is selected, and the later cascading setEnabled disables
            // all three sub-panels.
            radioRange.setSelected(true);
        }
        else
        if (queryConditionResolution.getComparisonMode() == QueryConditionResolution.ComparisonMode.LIST)
        {
            radioAnyNumber.setSelected(true);
        }
        else
        if (queryConditionResolution.getComparisonMode() == QueryConditionResolution.ComparisonMode.EXISTING_VALUES)
        {
            radioExistingValues.setSelected(true);
        }


        // The caller must add this panel and call its setEnabled; until then the chosen sub-panel
        // stays enabled even if match mode is inactive.
        return panel;
    }

    /**
     * Creates the part of the UI in which the user can enter the two values for the range, e.g.:
     * "Number is between ((v1)) and ((v2))".
     *
     * @return The UI control for the "between" option.
     */
    private JPanel createResolutionPanel()
    {
        /*
         * The four elements of the UI control.
         */
        final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
        final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));
        // Both editors start with an empty value, so a bound that is not valid shows as an empty
        // field instead of a stale number.
        final FormattedFieldValueEditor<ResolutionFieldValue> editFrom = new FormattedFieldValueEditor<ResolutionFieldValue>(new ResolutionFieldValue());
        final FormattedFieldValueEditor<ResolutionFieldValue> editTo = new FormattedFieldValueEditor<ResolutionFieldValue>(new ResolutionFieldValue());

        /*
         * Initial values.
         */
        if (queryConditionResolution.isComparisonRangeFromValueValid())
        {

            // Only bounds the condition reports as valid are loaded; the other field stays empty.
            editFrom.setValue(new ResolutionFieldValue(
                    queryConditionResolution.getComparisonRangeFromValue()));
        }

        if (queryConditionResolution.isComparisonRangeToValueValid())
        {
            editTo.setValue(new ResolutionFieldValue(
                    queryConditionResolution.getComparisonRangeToValue()));
        }

        /*
         * Aggregator panel to forward disabling call and transfer focus when panel gets enabled.
         */
        JPanel panel = new JPanel(new GridBagLayout())
        {
            // Besides switching the two labels and both editors, enabling requests focus on the
            // "from" editor. This also happens during construction when the outer cascade enables
            // this panel with the range radio selected.
            @Override
            public void setEnabled(boolean enabled)
            {
                labelFrom.setEnabled(enabled);
                labelTo.setEnabled(enabled);
                editFrom.setEnabled(enabled);
                editTo.setEnabled(enabled);

                if (enabled)
                {
                    ComponentHelper.requestFocusInWindow(editFrom.getEditor());
                }
            }
        };

        /*
         * Layout.
         */
        editFrom.getEditor().setColumns(10);
        // A width of 10 columns gives both editors a fixed, equal width, since the grid cells use
        // no fill.
        editTo.getEditor().setColumns(10);

        // Label, editor, label, editor sit in columns 0 to 3 of a single row, read left to right
        // as "from ... to ...".
        panel.add(labelFrom, new GridBagConstraints(
                0, 0,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));

        panel.add(editFrom, new GridBagConstraints(
                1, 0,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0),
                0, 0));

        panel.add(labelTo, new GridBagConstraints(
                2, 0,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0),
                0, 0));

        panel.add(editTo, new GridBagConstraints(
                3, 0,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0),
                0, 0));

        /*
         * Add listener.
         */
        editFrom.addChangeListener(new ChangeListener()
        {
            // Each edit of the lower bound updates the condition immediately; there is no separate
            // apply step.
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // An empty editor invalidates the stored bound instead of storing an empty value,
                // matching the validity check used when loading, so clearing the field removes the
                // lower bound.
                if (editFrom.getValue().hasValue())
                {
                    queryConditionResolution.setComparisonRangeFromValue(
                            editFrom.getValue().getCoreValue());
                }
                else
                {
                    queryConditionResolution.invalidateComparisonRangeFromValue();
                }
            }
        });

        editTo.addChangeListener(new ChangeListener()
        {
            // The upper bound follows the same rule as the lower one: a value is stored, an empty
            // field invalidates it.
            @Override
            public void stateChanged(ChangeEvent e)
            {
                if (editTo.getValue().hasValue())
                {
                    queryConditionResolution.setComparisonRangeToValue(
                            editTo.getValue().getCoreValue());
                }
                else
                {
                    queryConditionResolution.invalidateComparisonRangeToValue();
                }
            }
        });

        return panel;
    }

    /**
     * Creates the UI part for entering the "listed values". Below it the syntax hint is displayed.
     *
     * @return The panel for entering values.
     */
    private JPanel createAnyNumberPanel()
    {
        /*
         * The components.
         */
        final FormattedFieldValuesEditor<ResolutionFieldValue> editValueList = new FormattedFieldValuesEditor<ResolutionFieldValue>(
                fieldDefinition.getCumulusSession(),
                FormattedFieldValuesEditor.ResolutionFactory.getInstance());
        // The editor parses values through the field definition's session and the resolution
        // factory; the hint label below it shows the syntax text from the bundle.
        final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

        /*
         * Aggregator panel to forward disabling call and transfer focus when panel gets enabled.
         */
        JPanel panel = new JPanel(new GridBagLayout())
        {
            // The same pattern as the range panel: enabling switches the editor and the hint, and
            // moves focus into the list editor.
            @Override
            public void setEnabled(boolean enabled)
            {
                editValueList.setEnabled(enabled);
                syntaxHint.setEnabled(enabled);

                if (enabled)
                {
                    ComponentHelper.requestFocusInWindow(editValueList.getEditor());
                }
            }
        };

        /*
         * Initial values.
         */
        editValueList.setValues(queryConditionResolution.getComparisonListValues());

        /*
         * Layout.
         */
        panel.add(editValueList, new GridBagConstraints(
                0, 0,
                1, 1,
                1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                0, 0));

        // A top inset of 5 separates the hint from the editor, and no fill keeps it at its natural
        // width.
        panel.add(syntaxHint, new GridBagConstraints(
                0, 1,
                1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0),
                0, 0));

        /*
         * Add listener.
         */
        editValueList.addChangeListener(new ChangeListener()
        {
            // The whole list is written back on every change, replacing the previous list values
            // in the condition.
            @Override
            public void stateChanged(ChangeEvent e)
            {
                queryConditionResolution.setComparisonListValues(editValueList.getValues());
            }
        });

        return panel;
    }

    /**
     * Checks whether the user interface contains valid data (if it contains any).
     *
     * @throws InvalidStateException If there are formatting errors.
     */
    @Override
    public void checkConfiguration()
            throws InvalidStateException
    {
        // Validation is left to the condition object, with a null argument; any
        // InvalidStateException it throws reaches the caller unchanged.
        queryConditionResolution.checkConfiguration(null);
    }

}
