/*
 * Swing panel that edits a QueryConditionInteger in place: widget listeners write each change
 * straight back into the condition object handed to the constructor. The top level picks the match
 * mode: has value, has no value, or matches / does not match. The matching sub-panel picks how
 * numbers are compared: a from/to range, an explicit list, or values chosen from the field's
 * statistics tree. Each sub-panel overrides setEnabled so that enabling cascades only to the
 * editor of the selected option. Widget state is restored from the condition during construction,
 * and checkConfiguration hands validation to the condition itself.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.IntegerFactory;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.IntegerFieldValue;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionInteger;
import com.norridex.cumulus.prefs.QueryConditionInteger.MatchMode;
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

public class IntegerPanel extends BasePanel {
	/**
	 * Shared by all instances; every label is looked up once, when its widget is built, in the
	 * "queryeditor" bundle through this class's loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(IntegerPanel.class.getClassLoader(), "queryeditor");

	private FieldDefinition fieldDefinition;

	private MultiItemCollection multiItemCollection;

	/**
	 * The condition being edited; no copy is taken, so every listener below mutates the caller's
	 * object directly.
	 */
	private QueryConditionInteger queryConditionInteger;

	public IntegerPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionInteger queryConditionInteger) {
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionInteger = queryConditionInteger;
		// Must run after the three fields are assigned, because building the widgets reads the
		// condition, the field definition and the item collection.
		initComponents();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		int row = 0;
		QueryConditionInteger.MatchMode matchMode = this.queryConditionInteger.getMatchMode();
		final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
				matchMode == QueryConditionInteger.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				0, 0, 0, 0), 0, 0));
		final JRadioButton radioHasNoValue = new JRadioButton(
				bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
				matchMode == QueryConditionInteger.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				0, 0, 0, 0), 0, 0));
		// No text of its own: the combo box placed beside it in the same row names the choice, and
		// it starts selected for either MATCHES or DOESNT_MATCH.
		final JRadioButton radioMatchValue = new JRadioButton("", QueryConditionInteger.MatchMode.MATCHES == matchMode
				|| QueryConditionInteger.MatchMode.DOESNT_MATCH == matchMode);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// Holds the combo box and its trailing label together in column 1 of the radio's row.
		JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));

		final JComboBox matchModeComboBox = new JComboBox(new Object[] {
				bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
				bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch") });
		// Index 0 stands for MATCHES and index 1 for DOESNT_MATCH; the listener below decodes the
		// index with the same order, and any other mode shows index 0.
		matchModeComboBox.setSelectedIndex(QueryConditionInteger.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
		matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
		matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Button group
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);

		// Opening the popup selects the match radio, so choosing a match mode also switches the
		// panel into matching.
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				radioMatchValue.setSelected(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent event) {
			}
		});

		// Restore widget state
		radioHasValue.setSelected(matchMode == MatchMode.HAS_VALUE);
		radioHasNoValue.setSelected(matchMode == MatchMode.HAS_NO_VALUE);
		// These selections happen before the item listener is attached below, so restoring the
		// state writes nothing back into the condition.
		radioMatchValue.setSelected(matchMode == MatchMode.MATCHES || matchMode == MatchMode.DOESNT_MATCH);

		final JPanel integerPanel = createIntegerMatchPanel();
		// Full weight in both directions lets the comparison sub-panel take the spare space; the
		// 25-pixel left inset indents it under the radios.
		add(integerPanel,
				new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25,
						0, 5), 0, 0));
		ItemListener listener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events count: switching radios in the group fires DESELECTED on
				// the old one and SELECTED on the new, so the mode is written once per switch.
				// Radios are checked first, then the combo index, e.g. match radio with index 1
				// gives DOESNT_MATCH.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Positionner le nouveau mode
					IntegerPanel.this.queryConditionInteger.setMatchMode(radioHasValue.isSelected() ? QueryConditionInteger.MatchMode.HAS_VALUE
							: radioHasNoValue.isSelected() ? QueryConditionInteger.MatchMode.HAS_NO_VALUE
									: matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionInteger.MatchMode.MATCHES
											: QueryConditionInteger.MatchMode.DOESNT_MATCH);
					// Calls the overridden setEnabled of the comparison sub-panel, which cascades
					// to its radios and to the selected editor.
					integerPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				radioMatchValue.setSelected(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent event) {
			}
		});

		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.integer.subtitle")));
		// Needed here because the listeners were attached after the state was restored and never
		// ran; without it the sub-panel would stay enabled for the two value modes.
		integerPanel.setEnabled(radioMatchValue.isSelected());
	}

	/**
	 * Builds the three comparison options, each followed by its indented editor; selecting a radio
	 * enables only its editor and stores the matching comparison mode in the condition.
	 */
	private JPanel createIntegerMatchPanel() {
		final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
		final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
		final JRadioButton radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));

		// Créer les panneaux
		final JPanel rangePanel = createRangePanel();
		final JPanel anyNumberPanel = createAnyNumberPanel();
		// Pre-selects the condition's stored existing values; each later change copies the tree's
		// whole selection back into the condition.
		final FieldStatisticsTreePanel<IntFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<IntFieldData>(
				this.multiItemCollection, this.fieldDefinition.getFieldUID(),
				this.queryConditionInteger.getComparisonExistingValues());
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				IntegerPanel.this.queryConditionInteger.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
		});

		// Regrouper les radio buttons
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioRange);
		buttonGroup.add(radioAnyNumber);
		buttonGroup.add(radioSmartie);

		// Radios follow the flag, but each editor is enabled only when the panel is enabled and
		// its own radio is selected; e.g. setEnabled(true) with the list radio selected leaves the
		// range and tree editors disabled.
		JPanel panel = new JPanel(new GridBagLayout()) {
			@Override
			public void setEnabled(boolean enabled) {
				radioRange.setEnabled(enabled);
				radioAnyNumber.setEnabled(enabled);
				radioSmartie.setEnabled(enabled);
				rangePanel.setEnabled(enabled && radioRange.isSelected());
				anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
				fieldStatisticsTreePanel.setEnabled(enabled && radioSmartie.isSelected());
			};
		};
		int panelRow = 0;
		panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioSmartie, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		// The only row with vertical weight, so the statistics tree gets all extra height.
		panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

		ItemListener listener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioSmartie.isSelected());

					// The tree radio maps to EXISTING_VALUES and the range radio to RANGE;
					// anything else, including the list radio, maps to LIST.
					IntegerPanel.this.queryConditionInteger
							.setComparisonMode(radioSmartie.isSelected() ? QueryConditionInteger.ComparisonMode.EXISTING_VALUES
									: radioRange.isSelected() ? QueryConditionInteger.ComparisonMode.RANGE
											: QueryConditionInteger.ComparisonMode.LIST);
				}
			}
		};
		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioSmartie.addItemListener(listener);

		// Restore the selected comparison mode
		if (this.queryConditionInteger.getComparisonMode() == QueryConditionInteger.ComparisonMode.RANGE) {
			// Listeners are already attached at this point, so selecting a radio here enables its
			// editor and writes the same mode back into the condition. If the stored mode is none
			// of the three, no radio gets selected and the later cascade from initComponents
			// leaves all three editors disabled.
			radioRange.setSelected(true);
		} else if (this.queryConditionInteger.getComparisonMode() == QueryConditionInteger.ComparisonMode.LIST) {
			radioAnyNumber.setSelected(true);
		} else if (this.queryConditionInteger.getComparisonMode() == QueryConditionInteger.ComparisonMode.EXISTING_VALUES) {
			radioSmartie.setSelected(true);
		}
		return panel;
	}

	/**
	 * From and to bounds are edited in two independent integer fields; each one either stores its
	 * number in the condition or, when blank, marks that bound invalid.
	 */
	private JPanel createRangePanel() {
		final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
		final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));
		final FormattedFieldValueEditor<IntegerFieldValue> editFrom = new FormattedFieldValueEditor<IntegerFieldValue>(
				new IntegerFieldValue());
		final FormattedFieldValueEditor<IntegerFieldValue> editTo = new FormattedFieldValueEditor<IntegerFieldValue>(
				new IntegerFieldValue());

		// Only bounds the condition reports as valid are shown; otherwise the field keeps its
		// empty value and appears blank.
		if (this.queryConditionInteger.isComparisonRangeFromValueValid()) {
			editFrom.setValue(new IntegerFieldValue(this.queryConditionInteger.getComparisonRangeFromValue()));
		}
		if (this.queryConditionInteger.isComparisonRangeToValueValid()) {
			editTo.setValue(new IntegerFieldValue(this.queryConditionInteger.getComparisonRangeToValue()));
		}
		JPanel panel = new JPanel(new GridBagLayout()) {
			@Override
			public void setEnabled(boolean enabled) {
				labelFrom.setEnabled(enabled);
				labelTo.setEnabled(enabled);
				editFrom.setEnabled(enabled);
				editTo.setEnabled(enabled);
				// Moving focus to the "from" field on enable puts the cursor there as soon as the
				// range option is chosen.
				if (enabled) {
					ComponentHelper.requestFocusInWindow(editFrom.getEditor());
				}
			};
		};
		// Fixes each field's preferred width at ten columns, since the layout does not stretch
		// them.
		editFrom.getEditor().setColumns(10);
		editTo.getEditor().setColumns(10);
		panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
				0, 0, 0), 0, 0));
		panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
				5, 0, 0), 0, 0));
		panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
				5, 0, 0), 0, 0));
		panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5,
				0, 0), 0, 0));

		editFrom.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				IntegerFieldValue number = editFrom.getValue();
				// A null or empty value invalidates just this bound; e.g. clearing the "from"
				// field leaves a stored "to" value of 50 untouched.
				if (number != null && number.hasValue()) {
					IntegerPanel.this.queryConditionInteger.setComparisonRangeFromValue(number.getValue().intValue());
				} else {
					IntegerPanel.this.queryConditionInteger.invalidateComparisonRangeFromValue();
				}
			}
		});

		editTo.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				IntegerFieldValue number = editTo.getValue();
				// Same rule as the "from" field, applied to the upper bound.
				if (number != null && number.hasValue()) {
					IntegerPanel.this.queryConditionInteger.setComparisonRangeToValue(number.getValue().intValue());
				} else {
					IntegerPanel.this.queryConditionInteger.invalidateComparisonRangeToValue();
				}
			}
		});
		return panel;
	}

	/**
	 * Builds a multi-value integer editor with a separator hint below it; every edit replaces the
	 * condition's whole list of values.
	 */
	private JPanel createAnyNumberPanel() {
		final FormattedFieldValuesEditor<IntegerFieldValue> editValueList = new FormattedFieldValuesEditor<IntegerFieldValue>(
				this.fieldDefinition.getCumulusSession(), IntegerFactory.getInstance());
		final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));
		JPanel panel = new JPanel(new GridBagLayout()) {
			@Override
			public void setEnabled(boolean enabled) {
				editValueList.setEnabled(enabled);
				syntaxHint.setEnabled(enabled);
				if (enabled) {
					ComponentHelper.requestFocusInWindow(editValueList.getEditor());
				}
			};
		};
		// The stored list must not be null since its size is read; an empty list leaves the editor
		// blank.
		List<Integer> initValues = this.queryConditionInteger.getComparisonListValues();
		List<IntegerFieldValue> initFormattedList = new ArrayList<IntegerFieldValue>(initValues.size());
		for (Integer i : initValues) {
			initFormattedList.add(new IntegerFieldValue(i));
		}
		editValueList.setValues(initFormattedList);
		panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
				0, 0, 0), 0, 0));
		editValueList.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// A fresh list is built on each change, in the editor's order and with whatever
				// duplicates the editor returns, and it replaces the stored one entirely.
				List<IntegerFieldValue> values = editValueList.getValues();
				List<Integer> valueSet = new ArrayList<Integer>(values.size());
				for (IntegerFieldValue integerFieldValue : values) {
					valueSet.add(integerFieldValue.getValue());
				}
				IntegerPanel.this.queryConditionInteger.setComparisonListValues(valueSet);
			}
		});
		return panel;
	}

	@Override
	public void checkConfiguration() throws InvalidStateException {
		// Passes null as the argument and lets any InvalidStateException from the condition reach
		// the caller unchanged.
		this.queryConditionInteger.checkConfiguration(null);
	}
}
