/*
 * Builds the Swing editor for a date-only query condition and writes each user change straight
 * back into the QueryConditionDateOnly given to the constructor. The outer level picks the match
 * mode: has value, has no value, or match / don't match through a combo. A nested panel, active
 * only in match mode, picks how dates are compared: a from/to range, a typed list of values, or
 * values chosen from field statistics. Each nested panel overrides setEnabled so one call enables
 * or disables its own children. Validation is left to the condition through checkConfiguration.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedDateOnlyEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.prefs.QueryConditionDateOnly;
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

public class DateOnlyPanel extends BasePanel
{
	// Members
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DateOnlyPanel.class.getClassLoader(), "queryeditor");
	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * Shared by every listener below and changed in place, so the condition always reflects the
	 * latest state of the controls.
	 */
	private QueryConditionDateOnly queryConditionDateOnly;

	public DateOnlyPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionDateOnly queryConditionDateOnly)
	{
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDateOnly = queryConditionDateOnly;
		// Must run after the fields are assigned, because building the controls reads the
		// condition, field definition and collection.
		initComponents();
	}

	private void initComponents()
	{
		// Set layout
		setLayout(new GridBagLayout());
		int row = 0;

		// Create radio button 'has value'
		QueryConditionDateOnly.MatchMode matchMode = queryConditionDateOnly.getMatchMode();
		// Each radio starts selected from the condition's current match mode, so reopening the
		// panel shows the stored choice.
		final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == QueryConditionDateOnly.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Create radio button 'has no value'
		final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == QueryConditionDateOnly.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Create third radio button
		final JRadioButton radioMatchValue = new JRadioButton("", QueryConditionDateOnly.MatchMode.MATCHES == matchMode || QueryConditionDateOnly.MatchMode.DOESNT_MATCH == matchMode);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Add panel
		JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		// The row advances only here, so the radio in column 0 and the combo panel in column 1
		// share one row.
		add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		// Add combo box
		final JComboBox matchModeComboBox = new JComboBox(new Object[] {bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.matchmode.matches"), bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.matchmode.doesnotmatch")});
		// Index 0 is "matches" and 1 is "does not match"; any non-match mode shows index 0, so
		// later choosing the match radio gives MATCHES.
		matchModeComboBox.setSelectedIndex(QueryConditionDateOnly.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
		matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Add label
		JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.matchmode.matches.label"));
		matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Add buttons to group
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);

		// Add popup menu listener to combo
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

		// Init check state
		radioHasValue.setSelected(matchMode == QueryConditionDateOnly.MatchMode.HAS_VALUE);
		radioHasNoValue.setSelected(matchMode == QueryConditionDateOnly.MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected(matchMode == QueryConditionDateOnly.MatchMode.MATCHES || matchMode == QueryConditionDateOnly.MatchMode.DOESNT_MATCH);

		// Create settings panel
		JPanel dateOnlyPanel = createDateOnlyMatchPanel();
		// Indented 25 pixels under the radios and given all spare space, so the statistics tree
		// can grow with the dialog.
		add(dateOnlyPanel, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

		// Add global listener for update
		ItemListener listener = new ItemListener()
		{
			// Acts only on SELECTED events; a radio switch also fires DESELECTED on the old
			// button, which would otherwise repeat the update.
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Update query condition
					queryConditionDateOnly.setMatchMode(radioHasValue.isSelected() ? QueryConditionDateOnly.MatchMode.HAS_VALUE : radioHasNoValue.isSelected() ?
							QueryConditionDateOnly.MatchMode.HAS_NO_VALUE : matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionDateOnly.MatchMode.MATCHES : QueryConditionDateOnly.MatchMode.DOESNT_MATCH);

					// Check state
					dateOnlyPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);

		// Add popup menu listener to combo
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

		// Add border
		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.subtitle")));

		// Check state
		dateOnlyPanel.setEnabled(radioMatchValue.isSelected());
	}

	/**
	 * Builds the nested comparison panel: three radios, each above an indented sub-panel, with
	 * only the selected one's sub-panel active.
	 */
	private JPanel createDateOnlyMatchPanel()
	{
		final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.radio.range"));
		final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.radio.any"));
		final JRadioButton radioExistingValues = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.radio.smartie"));

		// Create range & any panels
		final JPanel rangePanel = createRangePanel();
		final JPanel anyNumberPanel = createAnyNumberPanel();

		// Create field statistics tree panel
		final FieldStatisticsTreePanel<DateOnlyFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<DateOnlyFieldData>(multiItemCollection, fieldDefinition.getFieldUID(), queryConditionDateOnly.getComparisonExistingValues());
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				queryConditionDateOnly.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			} 
		});

		// Group radios
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioRange);
		buttonGroup.add(radioAnyNumber);
		buttonGroup.add(radioExistingValues);

		// Build panel
		JPanel panel = new JPanel(new GridBagLayout())
		{
			// Radios follow the flag directly, but a sub-panel is enabled only if the panel is
			// enabled and its own radio is selected.
			@Override
			public void setEnabled(boolean enabled)
			{
				// Apply to all
				radioRange.setEnabled(enabled);
				radioAnyNumber.setEnabled(enabled);
				radioExistingValues.setEnabled(enabled);

				// Check selected
				rangePanel.setEnabled(enabled && radioRange.isSelected());
				anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
				fieldStatisticsTreePanel.setEnabled(enabled && radioExistingValues.isSelected());
			}
		};

		// Add to panel
		int panelRow = 0;
		panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioExistingValues, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

		// Listen to radios
		ItemListener listener = new ItemListener()
		{
			// Enables only the chosen sub-panel and stores the comparison mode; any selection
			// other than existing values or range maps to LIST.
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Enable panel by config
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());

					// Update query condition
					queryConditionDateOnly.setComparisonMode(radioExistingValues.isSelected() ? QueryConditionDateOnly.ComparisonMode.EXISTING_VALUES : radioRange.isSelected() ?
							QueryConditionDateOnly.ComparisonMode.RANGE : QueryConditionDateOnly.ComparisonMode.LIST);
				}
			}
		};

		// Add item listener
		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioExistingValues.addItemListener(listener);

		// Set check state
		if (queryConditionDateOnly.getComparisonMode() == QueryConditionDateOnly.ComparisonMode.RANGE) radioRange.setSelected(true);
		else if (queryConditionDateOnly.getComparisonMode() == QueryConditionDateOnly.ComparisonMode.LIST) radioAnyNumber.setSelected(true);
		else if (queryConditionDateOnly.getComparisonMode() == QueryConditionDateOnly.ComparisonMode.EXISTING_VALUES) radioExistingValues.setSelected(true);

		// Ready
		return panel;
	}

	/**
	 * Builds the from/to range row; each editor writes its bound back on its own, so a half-filled
	 * range is stored as one valid and one invalid bound.
	 */
	private JPanel createRangePanel()
	{
		final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.range.from.label"));
		final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.range.to.label"));

		// Create editable
		final FormattedDateOnlyEditor editFrom = new FormattedDateOnlyEditor(new DateOnlyFieldValue());
		// Both editors start empty and get a value only where the condition reports that bound as
		// valid.
		final FormattedDateOnlyEditor editTo = new FormattedDateOnlyEditor(new DateOnlyFieldValue());

		// Set data to editable
		if (queryConditionDateOnly.isComparisonRangeFromValueValid())
		{
			editFrom.setValue(new DateOnlyFieldValue(queryConditionDateOnly.getComparisonRangeFromValue()));
		}
		if (queryConditionDateOnly.isComparisonRangeToValueValid())
		{
			editTo.setValue(new DateOnlyFieldValue(queryConditionDateOnly.getComparisonRangeToValue()));
		}

		// Build panel
		JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				labelFrom.setEnabled(enabled);
				labelTo.setEnabled(enabled);
				editFrom.setEnabled(enabled);
				editTo.setEnabled(enabled);

				// Set focus
				if (enabled)
				{
					ComponentHelper.requestFocusInWindow(editFrom.getEditor());
				}
			}
		};

		// Add to panel
		editFrom.getEditor().setColumns(10);
		editTo.getEditor().setColumns(10);
		panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		// Listen to editors
		editFrom.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// An emptied editor invalidates the bound rather than storing a value; otherwise
				// the editor's core int value is stored as given.
				if (editFrom.getValue().hasValue())
				{
					int v = editFrom.getValue().getCoreValue();
					queryConditionDateOnly.setComparisonRangeFromValue(v);
				}
				else
				{
					queryConditionDateOnly.invalidateComparisonRangeFromValue();
				}
			}
		});
		editTo.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Mirrors the From editor: empty invalidates the upper bound, otherwise its core
				// value is stored.
				if (editTo.getValue().hasValue())
				{
					int v = editTo.getValue().getCoreValue();
					queryConditionDateOnly.setComparisonRangeToValue(v);
				}
				else
				{
					queryConditionDateOnly.invalidateComparisonRangeToValue();
				}
			}
		});

		// Ready
		return panel;
	}

	/**
	 * Builds the free-list editor with a syntax hint beneath it; the editor parses entries with
	 * the date-only factory and the field definition's session.
	 */
	private JPanel createAnyNumberPanel()
	{
		final FormattedFieldValuesEditor<DateOnlyFieldValue> editValueList = new FormattedFieldValuesEditor<DateOnlyFieldValue>(fieldDefinition.getCumulusSession(), FormattedFieldValuesEditor.DateOnlyFactory.getInstance());
		final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

		// Setup panel
		JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				editValueList.setEnabled(enabled);
				syntaxHint.setEnabled(enabled);

				// Set focus
				if (enabled)
				{
					ComponentHelper.requestFocusInWindow(editValueList.getEditor());
				}
			}
		};

		// Set list of values to editor
		editValueList.setValues(queryConditionDateOnly.getComparisonListValues());

		// Add to panel
		panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		// Add change listener
		editValueList.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Every change replaces the whole stored list with the editor's current values,
				// not just the edited entry.
				queryConditionDateOnly.setComparisonListValues(editValueList.getValues());
			}
		});

		// Ready
		return panel;
	}

	@Override
	public void checkConfiguration() throws InvalidStateException
	{
		// Validation is left entirely to the condition, called with a null argument; any
		// InvalidStateException it throws passes to the caller unchanged.
		queryConditionDateOnly.checkConfiguration(null);
	}
}
