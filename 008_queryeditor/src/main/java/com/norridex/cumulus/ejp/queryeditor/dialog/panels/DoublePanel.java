/*
 * Builds a Swing panel that edits a QueryConditionDouble in place. The outer radio buttons and
 * combo choose the match mode: has a value, has no value, matches or does not match. A nested
 * panel, enabled only while matching, chooses how numbers are compared: a from/to range, a typed
 * list, or values picked from field statistics. Each widget's listener writes its change straight
 * into the shared condition object, so there is no separate apply step. The nested panels override
 * setEnabled so that enabling the parent cascades down to the controls of the selected option.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.DoubleFieldValue;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DoubleFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionDouble;
import com.norridex.cumulus.prefs.QueryConditionDouble.MatchMode;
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
 * Every control reads its starting state from the condition given to the constructor and writes
 * edits back to that same object.
 */
public class DoublePanel extends BasePanel {
	/**
	 * Loads the "queryeditor" resource bundle through this class's own class loader; all visible
	 * texts come from it.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DoublePanel.class.getClassLoader(), "queryeditor");

	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * Shared by every listener created in initComponents and the create methods; it must be
	 * non-null before construction, because initComponents reads it at once.
	 */
	private QueryConditionDouble queryConditionDouble;

	public DoublePanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionDouble queryConditionDouble) {
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDouble = queryConditionDouble;

		// Builds the whole component tree in one pass, so the condition's current values become
		// the initial selections.
		initComponents();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());

        int row = 0;
        
        // Read once; every initial radio and combo state below is derived from this single value.
        MatchMode matchMode = queryConditionDouble.getMatchMode();
        final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        // Has no text because the combo placed in the next column acts as its label; it stands for
        // both MATCHES and DOESNT_MATCH.
        final JRadioButton radioMatchValue = new JRadioButton("", MatchMode.MATCHES == matchMode || MatchMode.DOESNT_MATCH == matchMode);
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
	    add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    
	    final JComboBox<String> matchModeComboBox = new JComboBox<>(new String[]{
	    		bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
	    		bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")
	    		});
	    // Index 0 means matches and index 1 means does not match. Any mode other than DOESNT_MATCH
	    // shows index 0, so a condition in HAS_VALUE that is switched to matching becomes MATCHES.
	    matchModeComboBox.setSelectedIndex(MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
	    matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	    JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
		matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        
        // Grouping the three radios makes selecting one deselect the others, which the shared item
        // listener relies on.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);
        
	    // Opening the combo's popup selects the match radio, so picking a match mode also switches
	    // the condition to matching.
	    matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				//nothing
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				//nothing
			}
		});
	    
		// The initial states are re-applied before any item listener is attached, so they do not
		// write back into the condition.
		radioHasValue.setSelected(matchMode == MatchMode.HAS_VALUE);
		radioHasNoValue.setSelected(matchMode == MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected(matchMode == MatchMode.MATCHES || matchMode == MatchMode.DOESNT_MATCH);
        
        final JPanel doublePanel = createDoubleMatchPanel();
        // Indented by 25 pixels under the radios and given all spare space through weights of 1.0.
        add(doublePanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));
        
        // One listener is shared by the three radios and the combo. It acts only on SELECTED
        // events, because each toggle also fires a DESELECTED event for the button that lost
        // selection.
        ItemListener listener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Check for the state
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The radios are checked first and the combo index only decides between the
					// two match modes. For example, choosing combo index 1 while the match radio
					// is selected stores DOESNT_MATCH.
					queryConditionDouble.setMatchMode(
						radioHasValue.isSelected()
						? MatchMode.HAS_VALUE
						: radioHasNoValue.isSelected()
						? MatchMode.HAS_NO_VALUE
						: matchModeComboBox.getSelectedIndex() == 0
						? MatchMode.MATCHES
						: MatchMode.DOESNT_MATCH);
					// The nested comparison panel is usable only while the match radio is
					// selected.
					doublePanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};

        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        matchModeComboBox.addItemListener(listener);
        
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// nothing
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// nothing
			}
		});
        
        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.double.subtitle")));
        // Needed because the listener does not run for the initial selection; this call also
        // settles which nested subpanels start enabled.
        doublePanel.setEnabled(radioMatchValue.isSelected());
	}

	/**
	 * Builds the comparison chooser: three exclusive radios, each followed by an indented editor
	 * for that mode.
	 */
	private JPanel createDoubleMatchPanel() {
        final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
        final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
        final JRadioButton radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));
        
        final JPanel rangePanel = createRangePanel();
        final JPanel anyNumberPanel = createAnyNumberPanel();
        // The statistics tree is built from the item collection and this field's UID, and is
        // preselected with the values already stored in the condition.
        final FieldStatisticsTreePanel<DoubleFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<DoubleFieldData>(multiItemCollection, fieldDefinition.getFieldUID(), queryConditionDouble.getComparisonExistingValues());
        
        fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// Copies the tree's whole current selection into the condition on every change.
				queryConditionDouble.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
		});
        
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioRange);
        buttonGroup.add(radioAnyNumber);
        buttonGroup.add(radioSmartie);
        
        // Overrides setEnabled to cascade. The radios follow the given flag, but each subpanel is
        // enabled only if the flag is true and its own radio is selected.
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
        
        // Rows alternate radio, then its subpanel indented 25 pixels; only the statistics tree
        // gets vertical weight, so it takes the spare height.
        int panelRow = 0;
        panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
        panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
        panel.add(radioSmartie, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));
		
		// On selection it enables only the subpanel of the chosen radio and sets the comparison
		// mode. Smartie maps to EXISTING_VALUES, range to RANGE, and the any-number radio falls
		// through to LIST.
		ItemListener listener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Check for the state
				if (e.getStateChange() == ItemEvent.SELECTED) {
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioSmartie.isSelected());
					
					queryConditionDouble.setComparisonMode(
							radioSmartie.isSelected()
		                    ? QueryConditionDouble.ComparisonMode.EXISTING_VALUES
		                    : radioRange.isSelected()
		                    ? QueryConditionDouble.ComparisonMode.RANGE
		                    : QueryConditionDouble.ComparisonMode.LIST);
				}
			}
		};
		
		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioSmartie.addItemListener(listener);
        
        // Runs after the listeners are attached, so the initial selection fires the listener and
        // writes the same mode back. If the stored mode matches none of the three, no radio is
        // selected.
        if (queryConditionDouble.getComparisonMode() == QueryConditionDouble.ComparisonMode.RANGE)
            radioRange.setSelected(true);
        else if (queryConditionDouble.getComparisonMode() == QueryConditionDouble.ComparisonMode.LIST)
            radioAnyNumber.setSelected(true);
        else if (queryConditionDouble.getComparisonMode() == QueryConditionDouble.ComparisonMode.EXISTING_VALUES)
            radioSmartie.setSelected(true);

        
        return panel;
	}

	/**
	 * Builds the from/to editors for the RANGE comparison.
	 */
	private JPanel createRangePanel() {
        JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
        JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));
        final FormattedFieldValueEditor<DoubleFieldValue> editFrom = new FormattedFieldValueEditor<>(new DoubleFieldValue());
        final FormattedFieldValueEditor<DoubleFieldValue> editTo = new FormattedFieldValueEditor<>(new DoubleFieldValue());
        // A bound is shown only if the condition marks it valid; otherwise that editor starts
        // empty.
        if (queryConditionDouble.isComparisonRangeFromValueValid()) {
            editFrom.setValue(new DoubleFieldValue(queryConditionDouble.getComparisonRangeFromValue()));
        }
        if (queryConditionDouble.isComparisonRangeToValueValid()) {
            editTo.setValue(new DoubleFieldValue(queryConditionDouble.getComparisonRangeToValue()));
        }
        
        // When enabled, the panel also moves focus to the From editor so the user can type at
        // once.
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
        
        // Ten columns fixes the preferred width, since the layout gives these editors no fill.
        editFrom.getEditor().setColumns(10);
        editTo.getEditor().setColumns(10);
        panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        
        editFrom.addChangeListener(new ChangeListener() { 
            @Override
			public void stateChanged(ChangeEvent e) {
                // A null value, or one without a number, marks the From bound invalid in the
                // condition instead of storing a number.
                DoubleFieldValue number = editFrom.getValue();
                if (number == null || !number.hasValue()) {
                    queryConditionDouble.invalidateComparisonRangeFromValue();
                } else {
                    queryConditionDouble.setComparisonRangeFromValue(number.getValue());
                }
            }
        });
        editTo.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged(ChangeEvent e) {
                // Same rule as From: an empty editor invalidates the To bound, and any number
                // replaces it.
                DoubleFieldValue number = editTo.getValue();
                if (number == null || !number.hasValue()) {
                    queryConditionDouble.invalidateComparisonRangeToValue();
                } else {
                    queryConditionDouble.setComparisonRangeToValue(number.getValue());
                }
            }
        });
        
        return panel;
	}
	
	/**
	 * Builds the list editor for the LIST comparison, with a hint that values are separated by
	 * semicolons.
	 */
	private JPanel createAnyNumberPanel()  {
        // The editor gets the field's Cumulus session and the double factory, which it uses to
        // parse and format each entry.
        final FormattedFieldValuesEditor<DoubleFieldValue> editValueList = new FormattedFieldValuesEditor<>(
        		fieldDefinition.getCumulusSession(), 
        		FormattedFieldValuesEditor.DoubleFactory.getInstance());
        final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));
        
        JPanel panel = new JPanel(new GridBagLayout()) {
        	@Override
			public void setEnabled(boolean enabled) {
        		editValueList.setEnabled(enabled);
        		syntaxHint.setEnabled(enabled);
        		if (enabled) {
        			// Focus moves to the list editor when the panel is enabled, matching the
        			// behaviour of the range panel.
        			ComponentHelper.requestFocusInWindow(editValueList.getEditor());
        		}
			}
        };
        
        // Wraps each stored Double so the editor starts with the condition's current list, in the
        // same order.
        List<Double> initValues = queryConditionDouble.getComparisonListValues();
        List<DoubleFieldValue> initFormattedSet = new ArrayList<>(initValues.size());
        for (Double d : initValues) {
        	initFormattedSet.add(new DoubleFieldValue(d));
		}
        
        editValueList.setValues(initFormattedSet);
        panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        
        editValueList.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
                // On every edit, the condition's list is replaced by all the editor's values in
                // order. An emptied editor stores an empty list.
                List<DoubleFieldValue> values = editValueList.getValues();
                List<Double> valueSet = new ArrayList<Double>(values.size());
                for (DoubleFieldValue doubleFieldValue : values) {
					valueSet.add(doubleFieldValue.getValue());
				}
                queryConditionDouble.setComparisonListValues(valueSet);
            }
        });
        
        return panel;
	}

	@Override
	public void checkConfiguration() throws InvalidStateException {
		// Validation is left to the condition itself, called with a null argument; any
		// InvalidStateException it throws reaches the caller.
		queryConditionDouble.checkConfiguration(null);
	}
}
