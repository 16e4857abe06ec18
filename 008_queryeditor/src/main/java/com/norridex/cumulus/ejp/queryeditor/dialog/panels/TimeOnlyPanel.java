/*
 * Builds a Swing panel for editing a time-only query condition, reading its starting state from
 * the condition object and writing every user change back into it through listeners. Three
 * top-level radio buttons pick the match mode: has a value, has no value, or a
 * matches/does-not-match choice made in a combo box. Picking the match option enables a nested
 * panel with three ways to compare: a from/to time range, a typed list of times, or existing
 * values picked from a field statistics tree. Each nested panel overrides setEnabled to pass the
 * enabled state down to its own children. Validation is left to the condition's own
 * checkConfiguration.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedTimeOnlyEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.TimeOnlyFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.prefs.QueryConditionTimeOnly;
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

public class TimeOnlyPanel extends BasePanel
{
	/**
	 * Loaded once through this class's class loader from the "queryeditor" bundle, and shared by
	 * every instance; all visible texts come from its keys.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(
			TimeOnlyPanel.class.getClassLoader(), "queryeditor");

	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * Both the source of the initial widget state and the object that the listeners change in
	 * place, so edits take effect as they happen.
	 */
	private QueryConditionTimeOnly queryConditionTimeOnly;

	public TimeOnlyPanel(FieldDefinition fieldDefinition,
	                     MultiItemCollection multiItemCollection,
	                     QueryConditionTimeOnly queryConditionTimeOnly)
	{
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionTimeOnly = queryConditionTimeOnly;

		// Must run after the three fields are assigned, because building the components reads the
		// condition and the field definition.
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());

		int row = 0;
		GridBagConstraints constr;

		// Read once to seed the widgets; after this, the listeners below keep the condition up to
		// date.
		QueryConditionTimeOnly.MatchMode matchMode = queryConditionTimeOnly.getMatchMode();

		JRadioButton radioHasValue = new JRadioButton(
				bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
				matchMode == QueryConditionTimeOnly.MatchMode.HAS_VALUE);
		constr = new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		add(radioHasValue, constr);

		JRadioButton radioHasNoValue = new JRadioButton(
				bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
				matchMode == QueryConditionTimeOnly.MatchMode.HAS_NO_VALUE);
		constr = new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		add(radioHasNoValue, constr);

		// Has no text of its own; the combo box and label placed beside it in column 1 of the same
		// row act as its caption, which is why row is not advanced until the combo panel is added.
		JRadioButton radioMatchValue = new JRadioButton("",
				QueryConditionTimeOnly.MatchMode.MATCHES == matchMode ||
				QueryConditionTimeOnly.MatchMode.DOESNT_MATCH == matchMode);
		constr = new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		add(radioMatchValue, constr);

		JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		constr = new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
		add(matchModeComboPanel, constr);

		JComboBox matchModeComboBox = new JComboBox(new Object[] {
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.matchmode.matches"),
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.matchmode.doesnotmatch") });
		// Only DOESNT_MATCH selects index 1; every other mode, including HAS_VALUE and
		// HAS_NO_VALUE, leaves the combo showing the "matches" entry at index 0.
		matchModeComboBox.setSelectedIndex(
				QueryConditionTimeOnly.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
		constr = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		matchModeComboPanel.add(matchModeComboBox, constr);

		JLabel labelMatchMode = new JLabel(
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.matchmode.matches.label"));
		constr = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0);
		matchModeComboPanel.add(labelMatchMode, constr);

		// Groups the three radios so that exactly one of them stays selected once any is chosen.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);

		// Opening the combo's popup selects the match radio, so picking a comparison from the
		// combo also switches the mode to matching.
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

		// Done before the item listeners are attached, so setting these initial states does not
		// write anything back into the condition.
		radioHasValue.setSelected(matchMode == QueryConditionTimeOnly.MatchMode.HAS_VALUE);
		radioHasNoValue.setSelected(matchMode == QueryConditionTimeOnly.MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected(
				matchMode == QueryConditionTimeOnly.MatchMode.MATCHES ||
						matchMode == QueryConditionTimeOnly.MatchMode.DOESNT_MATCH);

		final JPanel dateOnlyPanel = createTimeOnlyMatchPanel();
		// Weights of 1.0 with BOTH fill let the nested panel take the remaining space, and the
		// left inset of 25 indents it under the radio buttons.
		constr = new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0);
		add(dateOnlyPanel, constr);

		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Switching radios fires DESELECTED on the old button and SELECTED on the new one;
				// reacting only to SELECTED writes the mode once per switch.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// The radios are checked first and the combo only decides between the two
					// match modes. For example, with the match radio selected and the combo at
					// index 1, the result is DOESNT_MATCH.
					queryConditionTimeOnly.setMatchMode( radioHasValue.isSelected() ? QueryConditionTimeOnly.MatchMode.HAS_VALUE : radioHasNoValue.isSelected() ? QueryConditionTimeOnly.MatchMode.HAS_NO_VALUE : matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionTimeOnly.MatchMode.MATCHES : QueryConditionTimeOnly.MatchMode.DOESNT_MATCH);
					// The comparison widgets are usable only while the match radio is selected.
					dateOnlyPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};

		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		// Sharing the listener with the combo means that changing between matches and
		// does-not-match also rewrites the mode.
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

		setBorder(
				BorderFactory.createTitledBorder(
						bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.subtitle")));

        // Sets the nested panel's first enabled state; through its overridden setEnabled this also
        // enables only the comparison sub-panel whose radio is selected.
        dateOnlyPanel.setEnabled(radioMatchValue.isSelected());
	}

	/**
	 * The returned panel's setEnabled enables all three radios but only the sub-panel that belongs
	 * to the selected one, so the outer panel can switch the whole group on or off with a single
	 * call.
	 */
	private JPanel createTimeOnlyMatchPanel()
	{
		JRadioButton radioRange = new JRadioButton(
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.radio.range"));
		JRadioButton radioAnyNumber = new JRadioButton(
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.radio.any"));
		JRadioButton radioExistingValues = new JRadioButton(
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.radio.smartie"));

        final JPanel rangePanel = createRangePanel();
		final JPanel anyNumberPanel = createAnyNumberPanel();
		// Seeded with the field's UID and the condition's stored existing-value selection; the
		// change listener below copies each new selection back.
		final FieldStatisticsTreePanel<TimeOnlyFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<>(
				multiItemCollection,
				fieldDefinition.getFieldUID(),
				queryConditionTimeOnly.getComparisonExistingValues());

		fieldStatisticsTreePanel.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				queryConditionTimeOnly.setComparisonExistingValues(
						fieldStatisticsTreePanel.getSelectedValues());
			}
		});

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioRange);
		buttonGroup.add(radioAnyNumber);
		buttonGroup.add(radioExistingValues);

		GridBagConstraints constr;
		// The override does not call super, so only the listed child components change their
		// enabled state.
		JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean b)
			{
				radioRange.setEnabled(b);
				radioAnyNumber.setEnabled(b);
				radioExistingValues.setEnabled(b);
				// Example: called with true while the list radio is selected, only anyNumberPanel
				// becomes enabled; called with false, all three sub-panels are disabled.
				rangePanel.setEnabled(b && radioRange.isSelected());
				anyNumberPanel.setEnabled(b && radioAnyNumber.isSelected());
				fieldStatisticsTreePanel.setEnabled(b && radioExistingValues.isSelected());
			}
		};

		int panelRow = 0;
		constr = new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		panel.add(radioRange, constr);

		constr = new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0);
		panel.add(rangePanel, constr);

		constr = new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		panel.add(radioAnyNumber, constr);

		constr = new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 25, 0, 5), 0, 0);
		panel.add(anyNumberPanel, constr);

		constr = new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		panel.add(radioExistingValues, constr);

		constr = new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0);
		panel.add(fieldStatisticsTreePanel, constr);

		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());

					// The existing-values radio maps to EXISTING_VALUES and the range radio to
					// RANGE; otherwise the list radio is selected and LIST is stored.
					queryConditionTimeOnly.setComparisonMode(
							radioExistingValues.isSelected() ? QueryConditionTimeOnly.ComparisonMode.EXISTING_VALUES :
									(radioRange.isSelected() ?
											QueryConditionTimeOnly.ComparisonMode.RANGE :
											QueryConditionTimeOnly.ComparisonMode.LIST));
				}
			}
		};

		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioExistingValues.addItemListener(listener);

		// Runs after the listeners are attached, so this selection enables the matching sub-panel
		// and writes the same mode back. If the mode is none of these three, no radio is selected
		// and the later setEnabled call disables all three sub-panels.
		if (queryConditionTimeOnly.getComparisonMode() ==
				QueryConditionTimeOnly.ComparisonMode.RANGE)
		{
			radioRange.setSelected(true);
		}
		else if (queryConditionTimeOnly.getComparisonMode() ==
				QueryConditionTimeOnly.ComparisonMode.LIST)
		{
			radioAnyNumber.setSelected(true);
		}
		else if (queryConditionTimeOnly.getComparisonMode() ==
				QueryConditionTimeOnly.ComparisonMode.EXISTING_VALUES)
		{
			radioExistingValues.setSelected(true);
		}

		return panel;
	}

	/**
	 * Builds the from/to range editors. Each bound is stored in the condition separately, so
	 * either bound can be set or cleared on its own.
	 */
	private JPanel createRangePanel()
	{
		JLabel labelFrom = new JLabel(
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.range.from.label"));
		final JLabel labelTo = new JLabel(
				bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.range.to.label"));

		// Both editors start from an empty value and receive a stored bound only when the
		// condition reports that bound as valid, so an unset bound shows as blank.
		final FormattedTimeOnlyEditor editFrom = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());
		final FormattedTimeOnlyEditor editTo = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());

		// Seeding happens before the change listeners are added, so loading the stored values does
		// not trigger a write-back.
		if (queryConditionTimeOnly.isComparisonRangeFromValueValid())
		{
			editFrom.setValue(
					new TimeOnlyFieldValue(
							queryConditionTimeOnly.getComparisonRangeFromValue()));
		}
		if (queryConditionTimeOnly.isComparisonRangeToValueValid())
		{
			editTo.setValue(
					new TimeOnlyFieldValue(
							queryConditionTimeOnly.getComparisonRangeToValue()));
		}

		JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean b)
			{
				labelFrom.setEnabled(b);
				labelTo.setEnabled(b);
				editFrom.setEnabled(b);
				editTo.setEnabled(b);

				// Moving focus to the From editor on enabling lets the user start typing as soon
				// as the range option is chosen.
				if (b)
				{
					ComponentHelper.requestFocusInWindow(editFrom.getEditor());
				}
			}
		};

		GridBagConstraints constr;
		constr = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		panel.add(labelFrom, constr);

		constr = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		panel.add(editFrom, constr);

		constr = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		panel.add(labelTo, constr);

		constr = new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		panel.add(editTo, constr);

		editFrom.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// A cleared editor invalidates the bound instead of storing a number; otherwise
				// the editor's integer core value is stored as the new bound.
				if (editFrom.getValue().hasValue())
				{
					int v = editFrom.getValue().getCoreValue();
					queryConditionTimeOnly.setComparisonRangeFromValue(v);
				}
				else queryConditionTimeOnly.invalidateComparisonRangeFromValue();
			}
		});

		editTo.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Same handling as the From editor, applied to the upper bound.
				if (editTo.getValue().hasValue())
				{
					int v = editTo.getValue().getCoreValue();
					queryConditionTimeOnly.setComparisonRangeToValue(v);
				}
				else queryConditionTimeOnly.invalidateComparisonRangeToValue();
			}
		});

		return panel;
	}

	private JPanel createAnyNumberPanel()
	{
		// Uses the field's session and the time-only factory to turn typed entries into time
		// values; the label below shows the separator hint.
		final FormattedFieldValuesEditor<TimeOnlyFieldValue> editValueList = new FormattedFieldValuesEditor<>(
				fieldDefinition.getCumulusSession(),
				FormattedFieldValuesEditor.TimeOnlyFactory.getInstance());
		final JLabel syntaxHint = new JLabel(
				bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

		JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean b)
			{
				editValueList.setEnabled(b);
				syntaxHint.setEnabled(b);

				if (b)
				{
					ComponentHelper.requestFocusInWindow(editValueList.getEditor());
				}
			}
		};

		// Loaded before the change listener is attached, so the initial values are not written
		// back into the condition.
		editValueList.setValues(queryConditionTimeOnly.getComparisonListValues());

		GridBagConstraints constr;
		int row = 0;

		constr = new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		panel.add(editValueList, constr);

		constr = new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0);
		panel.add(syntaxHint, constr);

		editValueList.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// The whole list is replaced on each change rather than edited entry by entry.
				queryConditionTimeOnly.setComparisonListValues(
						editValueList.getValues());
			}
		});

		return panel;
	}

	@Override
	public void checkConfiguration() throws InvalidStateException
	{
		queryConditionTimeOnly.checkConfiguration(null);
	}
}
