/*
 * Builds the Swing editor for one date query condition and writes every user change straight into
 * the QueryConditionDate it was given. Three radios pick the match mode (has a value, has no
 * value, or matches / does not match); under the matching radio, five more radios pick how dates
 * are compared, each with its own sub-panel. Enabling a control usually depends on both the match
 * mode and the comparison mode, and several panels read the comparison mode back from the
 * condition. A label shows the start and end of the range the current settings describe. It is
 * recomputed from the condition, relative to the current time, whenever the condition reports a
 * change.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DateFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.QueryConditionDate;
import com.norridex.cumulus.prefs.QueryConditionDate.ComparisonMode;
import com.norridex.cumulus.prefs.QueryConditionDate.CustomRangeDirection;
import com.norridex.cumulus.prefs.QueryConditionDate.CustomRangeUnit;
import com.norridex.cumulus.prefs.QueryConditionDate.MatchMode;
import com.norridex.cumulus.prefs.QueryConditionDate.StaticRange;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Editor panel for a date field's query condition; checkConfiguration hands validation to the
 * condition itself.
 */
public class DatePanel extends BasePanel
{
	/**
	 * Shared by every instance; all labels and the renderers' computed keys are resolved through
	 * the "queryeditor" bundle it loads.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(StringEnumPanel.class.getClassLoader(), "queryeditor");
	
	/**
	 * Assigned in initComponents only after the sub-panels are built, so code that runs earlier
	 * can see it as null.
	 */
	private JLabel sampleLabel;
	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * Edited in place. Listeners write into it, and the sub-panels' setEnabled overrides read its
	 * comparison mode back.
	 */
	private QueryConditionDate queryConditionDate;
	
	/**
	 * The fields must be assigned before initComponents, because building the controls reads the
	 * condition's stored values.
	 */
	public DatePanel(
		FieldDefinition fieldDefinition,
		MultiItemCollection multiItemCollection,
		QueryConditionDate queryConditionDate)
	{
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDate = queryConditionDate;
		
		initComponents();
	}
	
	private void initComponents()
	{
		setLayout(new GridBagLayout());
		
		int row = 0;
		
		// Initial radio states come from the stored match mode. MATCHES and DOESNT_MATCH share one
		// radio, and the combo beside it tells them apart.
		MatchMode matchMode = queryConditionDate.getMatchMode();
		
		final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), MatchMode.HAS_VALUE == matchMode);
		add(radioHasValue, new GridBagConstraints(0, row++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), MatchMode.HAS_NO_VALUE == matchMode);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// Has no text because the combo and label to its right make up its caption.
		final JRadioButton radioMatchValue = new JRadioButton("", MatchMode.MATCHES == matchMode || MatchMode.DOESNT_MATCH == matchMode);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		final javax.swing.JComboBox matchModeComboBox = new WideComboBox(new Object[] {
			bundleHelper.getStringFromBundle("queryeditor.panel.datetime.matchmode.matches"),
			bundleHelper.getStringFromBundle("queryeditor.panel.datetime.matchmode.doesnotmatch")});
		// Index 1 must stay the "does not match" entry, matching the order of the items array
		// above and the index test in the match-mode listener.
		matchModeComboBox.setSelectedIndex(MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
		add(matchModeComboBox, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		JLabel comboLabel = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.datetime.matchmode.label"));
		add(comboLabel, new GridBagConstraints(2, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		
		// Makes the three match-mode radios mutually exclusive.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);
		
		final JPanel datePanel = new JPanel(new GridBagLayout());
		// Nests the comparison controls, indented 25 pixels, under the matching radio.
		add(datePanel, new GridBagConstraints(0, row++, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 25, 0, 0), 0, 0));
		
		int datePanelRow = 0;
		
		final JPanel customContainerPanel = new JPanel(new GridBagLayout());
		
		QueryConditionDate.ComparisonMode comparisonMode = queryConditionDate.getComparisonMode();
		final JRadioButton radioFromDate = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.datetime.fromdate.radio"), QueryConditionDate.ComparisonMode.DATE == comparisonMode);
		// Each comparison radio and panel starts enabled only if the match radio is selected, the
		// same rule the match-mode listener applies later.
		radioFromDate.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(radioFromDate, new GridBagConstraints(0, datePanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Building this panel also registers the condition listener that refreshes the sample
		// label, before sampleLabel has been assigned.
		final JPanel dateOnlyPanel = createDateOnlyPanel();
		// The panel's setEnabled override also requires DATE to be the stored comparison mode, so
		// its children start enabled only in that mode.
		dateOnlyPanel.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(dateOnlyPanel, new GridBagConstraints(1, datePanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		int yOffset = 2;
		
		final JRadioButton radioFromDateTime = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.datetime.fromdatetime.radio"), QueryConditionDate.ComparisonMode.DATE_TIME == comparisonMode);
		radioFromDateTime.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(radioFromDateTime, new GridBagConstraints(0, datePanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		
		final JPanel dateTimePanel = createDateTimePanel();
		dateTimePanel.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(dateTimePanel, new GridBagConstraints(1, datePanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

		final JRadioButton radioStaticRange = new JRadioButton("", QueryConditionDate.ComparisonMode.STATIC_RANGE == comparisonMode);
		radioStaticRange.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(radioStaticRange, new GridBagConstraints(0, datePanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		
		final javax.swing.JComboBox staticRangeComboBox = new WideComboBox(QueryConditionDate.StaticRange.values());
		staticRangeComboBox.setRenderer(new StaticRangeListCellRenderer());
		// Preselects the stored static range.
		staticRangeComboBox.setSelectedItem(queryConditionDate.getComparisonModeStaticRange());
		
		// The combo needs both the match radio and its own radio to be selected.
		staticRangeComboBox.setEnabled(radioMatchValue.isSelected() && QueryConditionDate.ComparisonMode.STATIC_RANGE == comparisonMode);
		customContainerPanel.add(staticRangeComboBox, new GridBagConstraints(1, datePanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		
		staticRangeComboBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED is handled, since a combo also fires DESELECTED for the item it
				// leaves.
				if (e.getStateChange() == ItemEvent.SELECTED)
					queryConditionDate.setComparisonModeStaticRange((QueryConditionDate.StaticRange) staticRangeComboBox.getSelectedItem());
			}
		});
		
		final JRadioButton radioCustomRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.datetime.inthe.radio"), QueryConditionDate.ComparisonMode.CUSTOM_RANGE == comparisonMode);
		radioCustomRange.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(radioCustomRange, new GridBagConstraints(0, datePanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		
		final JPanel customRangePanel = createCustomRangeValues();
		customRangePanel.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(customRangePanel, new GridBagConstraints(1, datePanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

		// The text is set at the end of initComponents and then on every condition change.
		sampleLabel = new JLabel();
		sampleLabel.setEnabled(radioMatchValue.isSelected());
		customContainerPanel.add(sampleLabel, new GridBagConstraints(0, row++, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 0, 0), 0, 0));
		
		datePanel.add(customContainerPanel, new GridBagConstraints(0, row++, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		final JRadioButton radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"), QueryConditionDate.ComparisonMode.EXISTING_VALUES == comparisonMode);
		radioSmartie.setEnabled(radioMatchValue.isSelected());
		
		// Spans the custom container and the existing-values radio, so exactly one of the five
		// comparison modes can be chosen.
		ButtonGroup datePanelButtonGroup = new ButtonGroup();
		datePanelButtonGroup.add(radioFromDate);
		datePanelButtonGroup.add(radioFromDateTime);
		datePanelButtonGroup.add(radioStaticRange);
		datePanelButtonGroup.add(radioCustomRange);
		datePanelButtonGroup.add(radioSmartie);
		
		datePanel.add(radioSmartie, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
		
		// Starts with the existing values already stored in the condition; the field's UID and the
		// item collection tell it which values to offer.
		final FieldStatisticsTreePanel<DateFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<DateFieldData>(
			multiItemCollection, fieldDefinition.getFieldUID(), queryConditionDate.getComparisonExistingValues());
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Replaces the stored existing values with the tree's full current selection on
				// every change.
				queryConditionDate.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
		});
		
		datePanel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));
		
		// The tree needs both the match radio and the existing-values radio.
		fieldStatisticsTreePanel.setEnabled(radioMatchValue.isSelected() && radioSmartie.isSelected());
		
		ItemListener listener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Radios in a group fire DESELECTED for the old button and SELECTED for the new
				// one; acting only on SELECTED runs this once per switch.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Checked in order: has value, has no value, then the combo index, where 1
					// gives DOESNT_MATCH and anything else MATCHES.
					queryConditionDate.setMatchMode(radioHasValue.isSelected() ? MatchMode.HAS_VALUE : (radioHasNoValue.isSelected() ? MatchMode.HAS_NO_VALUE : (matchModeComboBox.getSelectedIndex() == 1 ? MatchMode.DOESNT_MATCH : MatchMode.MATCHES)));
					
					boolean matchesMode = radioMatchValue.isSelected();
					
					radioFromDate.setEnabled(matchesMode);
					// This reaches the panel's setEnabled override, which also checks the stored
					// comparison mode, so only the panel of the active mode enables its children.
					dateOnlyPanel.setEnabled(matchesMode);
					
					radioFromDateTime.setEnabled(matchesMode);
					dateTimePanel.setEnabled(matchesMode);
					
					radioStaticRange.setEnabled(matchesMode);
					// Like the tree below, the combo needs its own radio in addition to the match
					// mode.
					staticRangeComboBox.setEnabled(matchesMode && radioStaticRange.isSelected());
					
					radioCustomRange.setEnabled(matchesMode);
					customRangePanel.setEnabled(matchesMode);

					sampleLabel.setEnabled(matchesMode);
					
					radioSmartie.setEnabled(matchesMode);
					fieldStatisticsTreePanel.setEnabled(matchesMode && radioSmartie.isSelected());
				}
			}
		};
		
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);
		
		// Opening the combo's popup selects the match radio first, so a match or does-not-match
		// choice always applies together with the matching mode.
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {radioMatchValue.setSelected(true);}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		
		ItemListener comparisonModeListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					boolean fromDateSelected = radioFromDate.isSelected();
					boolean dateTimeSelected = radioFromDateTime.isSelected();
					boolean staticRangeSelected = radioStaticRange.isSelected();
					boolean existingValuesSelected = radioSmartie.isSelected();
					
					// Checked in order: existing values, date, date-time, static range; if none of
					// these is selected, the mode is custom range.
					queryConditionDate.setComparisonMode(existingValuesSelected ? ComparisonMode.EXISTING_VALUES : (fromDateSelected ? ComparisonMode.DATE : (dateTimeSelected ? ComparisonMode.DATE_TIME : (staticRangeSelected ? ComparisonMode.STATIC_RANGE : ComparisonMode.CUSTOM_RANGE))));
					
					// Each sub-panel is enabled only while its own radio is selected.
					ComponentHelper.setEnabledRecursive(dateOnlyPanel, fromDateSelected);
					ComponentHelper.setEnabledRecursive(dateTimePanel, dateTimeSelected);
					staticRangeComboBox.setEnabled(staticRangeSelected);
					ComponentHelper.setEnabledRecursive(customRangePanel, radioCustomRange.isSelected());
					fieldStatisticsTreePanel.setEnabled(existingValuesSelected);
				}
			}
		};
		
		radioFromDate.addItemListener(comparisonModeListener);
		radioFromDateTime.addItemListener(comparisonModeListener);
		radioStaticRange.addItemListener(comparisonModeListener);
		radioCustomRange.addItemListener(comparisonModeListener);
		radioSmartie.addItemListener(comparisonModeListener);
		
		// Computes the first sample text now that sampleLabel exists.
		sampleLabel.setText(getSampleText());
		
		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.datetime.subtitle")));
	}
	
	/**
	 * Formats the sample range's start and end with the default locale's date and time patterns; a
	 * missing bound becomes empty text.
	 */
	private String getSampleText()
	{
		Date startDate = getSampleStartDate();
		Date endDate = getSampleEndDate();
		
		SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
		SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance();
		// Joins the locale's date pattern and time pattern with a space, so both bounds show date
		// and time.
		SimpleDateFormat ourFormat = new SimpleDateFormat(dateFormat.toPattern() + ' ' + timeFormat.toPattern());
		
		String startText = (startDate != null) ? ourFormat.format(startDate) : "";
		String endText = (endDate != null) ? ourFormat.format(endDate) : "";
		
		// The two texts fill the first and second arguments of the bundle message.
		return bundleHelper.getStringFromBundle("queryeditor.panel.date.sample.label", new Object[] {startText, endText});
	}
	
	/**
	 * Returns the first instant of the range the stored settings describe, measured from the
	 * current time, or null when there is no lower bound.
	 */
	private Date getSampleStartDate()
	{
		// The calendar starts at the current time in the default zone and locale, so
		// getFirstDayOfWeek follows the locale.
		Calendar calendar = GregorianCalendar.getInstance();
		
		switch (queryConditionDate.getComparisonMode())
		{
			case DATE:
				if (queryConditionDate.hasComparisonModeDateFromValue())
				{
					calendar.setTime(queryConditionDate.getComparisonModeDateFromValue());
					// A date-only bound starts at midnight of the chosen day, whatever time the
					// stored value holds.
					setTimeToStartOfDay(calendar);
					
					return calendar.getTime();
				}
				else
					return null;
				
			case DATE_TIME:
				if (queryConditionDate.hasComparisonModeDateTimeFromValue())
					return queryConditionDate.getComparisonModeDateTimeFromValue();
				else
					return null;
				
			case STATIC_RANGE:
				switch (queryConditionDate.getComparisonModeStaticRange())
				{
					case IN_THE_LAST_HOUR:
						// Keeps the minutes: at 14:25 the start is 13:25.
						calendar.add(GregorianCalendar.HOUR_OF_DAY, -1);
						return calendar.getTime();
						
					case TODAY:
						setTimeToStartOfDay(calendar);
						return calendar.getTime();

					case THIS_WEEK:
						// Moves to the locale's first weekday in the current week. With Monday
						// first, on Wednesday 10:30 the start is that Monday at 00:00:00.000.
						calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
						
					case THIS_MONTH:
						calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
						
					case THIS_YEAR:
						calendar.set(GregorianCalendar.MONTH, 0);
						calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
						
					case YESTERDAY:
						calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();

					case LAST_WEEK:
						calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
						// Goes to this week's first day, then one week back, giving the first day
						// of the previous week.
						calendar.add(GregorianCalendar.WEEK_OF_YEAR, -1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
						
					case LAST_MONTH:
						// Setting day 1 before shifting the month keeps the result on a first day:
						// on 15 March this gives 1 February 00:00.
						calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
						calendar.add(GregorianCalendar.MONTH, -1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
						
					case LAST_YEAR:
						// In 2024 this yields 1 January 2023, 00:00.
						calendar.add(GregorianCalendar.YEAR, -1);
						calendar.set(GregorianCalendar.MONTH, 0);
						calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();

					case TOMORROW:
						calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
						
					case NEXT_WEEK:
						calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
						calendar.add(GregorianCalendar.WEEK_OF_YEAR, 1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
					
					case NEXT_MONTH:
						calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
						calendar.add(GregorianCalendar.MONTH, 1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
						
					case NEXT_YEAR:
						calendar.add(GregorianCalendar.YEAR, 1);
						calendar.set(GregorianCalendar.MONTH, 0);
						calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
						setTimeToStartOfDay(calendar);
						return calendar.getTime();
				}
				
			case CUSTOM_RANGE:
				// Backwards ranges start `amount` whole units before the current unit. All three
				// variants of a unit share the start; they differ only in the end date.
				if (queryConditionDate.getComparisonModeCustomRangeDirection() == CustomRangeDirection.BACKWARDS)
				{
					int amount = queryConditionDate.getComparisonModeCustomRangeAmount();
					
					switch (queryConditionDate.getComparisonModeCustomRangeUnit())
					{
						case HOURS:
						case HOURS_UP_TO_NOW:
						case HOURS_PLUS_CURRENT:
							// At 14:25 with amount 3 the start is 11:00:00.000.
							setTimeToStartOfHour(calendar);
							calendar.add(GregorianCalendar.HOUR_OF_DAY, -amount);
							return calendar.getTime();
							
						case DAYS:
						case DAYS_UP_TO_NOW:
						case DAYS_PLUS_CURRENT:
							// With amount 2 on 15 March the start is 13 March 00:00.
							calendar.add(GregorianCalendar.DAY_OF_MONTH, -amount);
							setTimeToStartOfDay(calendar);
							return calendar.getTime();
							
						case WEEKS:
						case WEEKS_UP_TO_NOW:
						case WEEKS_PLUS_CURRENT:
							// With Monday first and amount 1, the start is the Monday of the
							// previous week at 00:00.
							calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
							calendar.add(GregorianCalendar.WEEK_OF_YEAR, -amount);
							setTimeToStartOfDay(calendar);
							return calendar.getTime();
							
						case MONTHS:
						case MONTHS_UP_TO_NOW:
						case MONTHS_PLUS_CURRENT:
							// With amount 3 on 15 March this gives 1 December of the previous
							// year, 00:00.
							calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
							calendar.add(GregorianCalendar.MONTH, -amount);
							setTimeToStartOfDay(calendar);
							return calendar.getTime();
							
						case YEARS:
						case YEARS_UP_TO_NOW:
						case YEARS_PLUS_CURRENT:
							calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
							calendar.set(GregorianCalendar.MONTH, 0);
							calendar.add(GregorianCalendar.YEAR, -amount);
							setTimeToStartOfDay(calendar);
							return calendar.getTime();
					}
				}
				else
				{
					// Forward ranges start at the next unit for the plain units, at the start of
					// the current unit for the PLUS_CURRENT units, and at the current instant for
					// the UP_TO_NOW units.
					CustomRangeUnit customRangeUnit = queryConditionDate.getComparisonModeCustomRangeUnit();
					
					switch (customRangeUnit)
					{
						case HOURS:
						case HOURS_PLUS_CURRENT:
							// At 14:25 HOURS gives 15:00 and HOURS_PLUS_CURRENT gives 14:00.
							setTimeToStartOfHour(calendar);
							if (customRangeUnit == CustomRangeUnit.HOURS)
								calendar.add(GregorianCalendar.HOUR_OF_DAY, 1);
							return calendar.getTime();
							
						case DAYS:
						case DAYS_PLUS_CURRENT:
							setTimeToStartOfDay(calendar);
							if (customRangeUnit == CustomRangeUnit.DAYS)
								calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
							return calendar.getTime();
							
						case WEEKS:
						case WEEKS_PLUS_CURRENT:
							setTimeToStartOfDay(calendar);
							// With Monday first, on Wednesday WEEKS gives next Monday 00:00 (this
							// Monday plus 7 days) and WEEKS_PLUS_CURRENT gives this Monday.
							calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
							if (customRangeUnit == CustomRangeUnit.WEEKS)
								calendar.add(GregorianCalendar.DAY_OF_MONTH, 7);
							return calendar.getTime();
							
						case MONTHS:
						case MONTHS_PLUS_CURRENT:
							setTimeToStartOfDay(calendar);
							calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
							if (customRangeUnit == CustomRangeUnit.MONTHS)
								calendar.add(GregorianCalendar.MONTH, 1);
							// On 15 March MONTHS gives 1 April and MONTHS_PLUS_CURRENT gives 1
							// March, both at 00:00.
							return calendar.getTime();
							
						case YEARS:
						case YEARS_PLUS_CURRENT:
							setTimeToStartOfDay(calendar);
							calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
							calendar.set(GregorianCalendar.MONTH, 0);
							if (customRangeUnit == CustomRangeUnit.YEARS)
								calendar.add(GregorianCalendar.YEAR, 1);
							return calendar.getTime();
						
						case HOURS_UP_TO_NOW:
						case DAYS_UP_TO_NOW:
						case WEEKS_UP_TO_NOW:
						case MONTHS_UP_TO_NOW:
						case YEARS_UP_TO_NOW:
							// These ranges begin right now, time of day included.
							return calendar.getTime();
					}
				}
		}
		
		// Reached for EXISTING_VALUES and for any other path that returns nothing above, which
		// leaves the start text empty.
		return null;
	}
	
	/**
	 * Sets the calendar to 00:00:00.000 on its current day.
	 */
	private void setTimeToStartOfDay(Calendar calendar)
	{
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
	}

	/**
	 * Sets minutes, seconds and milliseconds to zero and keeps the hour.
	 */
	private void setTimeToStartOfHour(Calendar calendar)
	{
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
	}
	
	/**
	 * Returns the last instant of the range described by the stored settings, or null when there
	 * is no upper bound. End times use 23:59:59.999 or hh:59:59.999 so that the end is inclusive.
	 */
	private Date getSampleEndDate()
	{
		Calendar calendar = GregorianCalendar.getInstance();
		
		switch (queryConditionDate.getComparisonMode())
		{
			case DATE:
				if (queryConditionDate.hasComparisonModeDateToValue())
				{
					calendar.setTime(queryConditionDate.getComparisonModeDateToValue());
					// A date-only upper bound covers its whole chosen day.
					setTimeToEndOfDay(calendar);
					return calendar.getTime();
				}
				// No stored upper bound leads to the null at the end.
				break;
				
			case DATE_TIME:
				if (queryConditionDate.hasComparisonModeDateTimeToValue())
					return queryConditionDate.getComparisonModeDateTimeToValue();
				break;
				
			case CUSTOM_RANGE:
				if (queryConditionDate.getComparisonModeCustomRangeDirection() == CustomRangeDirection.BACKWARDS)
				{
					CustomRangeUnit customRangeUnit = queryConditionDate.getComparisonModeCustomRangeUnit();

					switch (customRangeUnit)
					{
						case HOURS:
						case HOURS_PLUS_CURRENT:
							// At 14:25 HOURS ends at 13:59:59.999, after the current hour is
							// dropped, and HOURS_PLUS_CURRENT ends at 14:59:59.999.
							setTimeToEndOfHour(calendar);
							if (customRangeUnit == CustomRangeUnit.HOURS)
								calendar.add(GregorianCalendar.HOUR_OF_DAY, -1);
							return calendar.getTime();
							
						case DAYS:
						case DAYS_PLUS_CURRENT:
							setTimeToEndOfDay(calendar);
							if (customRangeUnit == CustomRangeUnit.DAYS)
								calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
							return calendar.getTime();
							
						case WEEKS:
						case WEEKS_PLUS_CURRENT:
							setTimeToEndOfDay(calendar);
							// With Monday first, on Wednesday the day before this Monday is last
							// Sunday, which ends WEEKS; WEEKS_PLUS_CURRENT adds a week and ends on
							// this Sunday.
							calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
							calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
							if (customRangeUnit == CustomRangeUnit.WEEKS_PLUS_CURRENT)
								calendar.add(GregorianCalendar.WEEK_OF_YEAR, 1);
							return calendar.getTime();
							
						case MONTHS:
						case MONTHS_PLUS_CURRENT:
							setTimeToEndOfDay(calendar);
							// On 15 March MONTHS ends on the last day of February;
							// MONTHS_PLUS_CURRENT stays in March.
							if (customRangeUnit == CustomRangeUnit.MONTHS)
								calendar.add(GregorianCalendar.MONTH, -1);
							// The day is set after any month shift, so the maximum is taken for
							// the target month: 28 or 29 for February, 31 for March.
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							return calendar.getTime();
							
						case YEARS:
						case YEARS_PLUS_CURRENT:
							setTimeToEndOfDay(calendar);
							calendar.set(GregorianCalendar.MONTH, 0); // from January: December of last year or this one
							calendar.add(GregorianCalendar.MONTH, (customRangeUnit == CustomRangeUnit.YEARS) ? -1 : 11);
							// December always has 31 days, so this lands on 31 December.
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							return calendar.getTime();
							
						case HOURS_UP_TO_NOW:
						case DAYS_UP_TO_NOW:
						case WEEKS_UP_TO_NOW:
						case MONTHS_UP_TO_NOW:
						case YEARS_UP_TO_NOW:
							// Backwards UP_TO_NOW ranges end at the current instant.
							return calendar.getTime();
					}
				}
				else
				{
					int amount = queryConditionDate.getComparisonModeCustomRangeAmount();
					
					switch (queryConditionDate.getComparisonModeCustomRangeUnit())
					{
						case HOURS:
						case HOURS_UP_TO_NOW:
						case HOURS_PLUS_CURRENT:
							// At 14:25 with amount 3 the end is 17:59:59.999.
							setTimeToEndOfHour(calendar);
							calendar.add(GregorianCalendar.HOUR_OF_DAY, amount);
							return calendar.getTime();
							
						case DAYS:
						case DAYS_UP_TO_NOW:
						case DAYS_PLUS_CURRENT:
							setTimeToEndOfDay(calendar);
							// With amount 2 on 15 March the end is 17 March 23:59:59.999.
							calendar.add(GregorianCalendar.DAY_OF_MONTH, amount);
							return calendar.getTime();
							
						case WEEKS:
						case WEEKS_UP_TO_NOW:
						case WEEKS_PLUS_CURRENT:
							// Going to the first weekday, adding amount+1 weeks and stepping back
							// one day gives the last day of the amount-th following week. With
							// Monday first and amount 1, that is the Sunday of next week.
							calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
							calendar.add(GregorianCalendar.WEEK_OF_YEAR, amount + 1);
							calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case MONTHS:
						case MONTHS_UP_TO_NOW:
						case MONTHS_PLUS_CURRENT:
							// With amount 3 on 15 March the month becomes June and the day its
							// last day, 30 June. A day that does not exist in the target month is
							// clamped by add before the maximum is applied.
							calendar.add(GregorianCalendar.MONTH, amount);
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case YEARS:
						case YEARS_UP_TO_NOW:
						case YEARS_PLUS_CURRENT:
							calendar.set(GregorianCalendar.MONTH, 0); // from January: December of the amount-th next year
							// With amount 2 in 2024 this reaches January 2027; one month back
							// gives December 2026, and the end is 31 December 2026.
							calendar.add(GregorianCalendar.YEAR, amount + 1);
							calendar.add(GregorianCalendar.MONTH, -1);
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
					}
				}
				break;
				
				case STATIC_RANGE:
					switch (queryConditionDate.getComparisonModeStaticRange())
					{
						case IN_THE_LAST_HOUR:
							// The last-hour range ends at the current instant.
							return calendar.getTime();
							
						case TODAY:
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
	
						case THIS_WEEK:
							calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
							// The first weekday plus 6 days is the last day of the current week.
							calendar.add(GregorianCalendar.DAY_OF_MONTH, 6);
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case THIS_MONTH:
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case THIS_YEAR:
							// For the Gregorian calendar the maximum MONTH is December.
							calendar.set(GregorianCalendar.MONTH, calendar.getActualMaximum(GregorianCalendar.MONTH));
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case YESTERDAY:
							calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
	
						case LAST_WEEK:
							calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
							// The day before this week's first day is the last day of the previous
							// week.
							calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case LAST_MONTH:
							// From 31 March, add clamps to the last day of February; setting the
							// day to the actual maximum then makes the result the month's last day
							// in every case.
							calendar.add(GregorianCalendar.MONTH, -1);
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case LAST_YEAR:
							calendar.add(GregorianCalendar.YEAR, -1);
							calendar.set(GregorianCalendar.MONTH, calendar.getActualMaximum(GregorianCalendar.MONTH));
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
	
						case TOMORROW:
							calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case NEXT_WEEK:
							calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
							// The first weekday plus 13 days is the last day of next week.
							calendar.add(GregorianCalendar.DAY_OF_MONTH, 13);
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
	
						case NEXT_MONTH:
							calendar.add(GregorianCalendar.MONTH, 1);
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
							
						case NEXT_YEAR:
							calendar.add(GregorianCalendar.YEAR, 1);
							calendar.set(GregorianCalendar.MONTH, calendar.getActualMaximum(GregorianCalendar.MONTH));
							calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
							setTimeToEndOfDay(calendar);
							return calendar.getTime();
					}
		}
		
		// Reached for EXISTING_VALUES, for missing date or date-time upper bounds, and for any
		// other path that returns nothing above.
		return null;
	}
	
	/**
	 * Sets the calendar to the last millisecond of its current day, 23:59:59.999.
	 */
	private void setTimeToEndOfDay(Calendar calendar)
	{
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
		calendar.set(GregorianCalendar.MINUTE, 59);
		calendar.set(GregorianCalendar.SECOND, 59);
		calendar.set(GregorianCalendar.MILLISECOND, 999);
	}
	
	/**
	 * Sets the calendar to the last millisecond of its current hour, keeping the hour.
	 */
	private void setTimeToEndOfHour(Calendar calendar)
	{
		calendar.set(GregorianCalendar.MINUTE, 59);
		calendar.set(GregorianCalendar.SECOND, 59);
		calendar.set(GregorianCalendar.MILLISECOND, 999);
	}
	
	/**
	 * Builds the direction, amount and unit controls of the custom range row. Each one writes its
	 * value into the condition as it changes.
	 */
	private JPanel createCustomRangeValues()
	{
		JComboBox lastNextComboBox = new WideComboBox(QueryConditionDate.CustomRangeDirection.values());
		lastNextComboBox.setRenderer(new CustomRangeDirectionListCellRenderer());
		lastNextComboBox.setSelectedItem(queryConditionDate.getComparisonModeCustomRangeDirection());
		
		// Wrapping the stored int amount in a Long makes the field edit a number.
		final JFormattedTextField formattedTextField = new JFormattedTextField(Long.valueOf((long) queryConditionDate.getComparisonModeCustomRangeAmount()));
		
		JComboBox rangeComboBox = new WideComboBox(QueryConditionDate.CustomRangeUnit.values());
		// The renderer reads the condition's current direction, so unit labels follow the
		// direction combo.
		rangeComboBox.setRenderer(new CustomRangeListCellRenderer(queryConditionDate));
		rangeComboBox.setSelectedItem(queryConditionDate.getComparisonModeCustomRangeUnit());
		
		// Final copies so the anonymous classes below can capture the combos.
		final JComboBox finalLastNextComboBox = lastNextComboBox;
		final JComboBox finalRangeComboBox = rangeComboBox;
		
		JPanel panel = new JPanel(new GridBagLayout())
		{
			// The child controls are only enabled while the custom range mode is active
			@Override
			public void setEnabled(boolean enabled)
			{
				// super.setEnabled is never called, so only the three child controls change, and
				// only in CUSTOM_RANGE mode.
				enabled = enabled && (queryConditionDate.getComparisonMode() == QueryConditionDate.ComparisonMode.CUSTOM_RANGE);
				finalLastNextComboBox.setEnabled(enabled);
				formattedTextField.setEnabled(enabled);
				finalRangeComboBox.setEnabled(enabled);
			}
		};
		
		final JComboBox finalLastNextComboBox1 = lastNextComboBox;
		lastNextComboBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					queryConditionDate.setComparisonModeCustomRangeDirection((CustomRangeDirection) finalLastNextComboBox1.getSelectedItem());
					// Unit labels are built from the direction's ID, so the unit combo is redrawn
					// to show the new wording.
					finalRangeComboBox.repaint();
				}
			}
		});
		
		final JComboBox finalRangeComboBox1 = rangeComboBox;
		rangeComboBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					queryConditionDate.setComparisonModeCustomRangeUnit((QueryConditionDate.CustomRangeUnit) finalRangeComboBox1.getSelectedItem());
			}
		});
		
		// The "value" property changes only when an edit is committed. The Number is narrowed with
		// intValue, so amounts beyond the int range keep only their low 32 bits.
		formattedTextField.addPropertyChangeListener("value", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				queryConditionDate.setComparisonModeCustomRangeAmount(((Number) formattedTextField.getValue()).intValue());
			}
		});
		
		panel.add(lastNextComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		formattedTextField.setColumns(10);
		panel.add(formattedTextField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		
		panel.add(rangeComboBox, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		return panel;
	}
	
	/**
	 * Builds the date-only row: an optional lower and an optional upper bound, each a checkbox
	 * with a date chooser that has no time part.
	 */
	private JPanel createDateOnlyPanel()
	{
		final JCheckBox checkBoxFromDateFrom = new JCheckBox("");
		checkBoxFromDateFrom.setSelected(queryConditionDate.hasComparisonModeDateFromValue());
		final FormattedDateChooser formattedDateOnlyChooserFrom = new FormattedDateChooser(queryConditionDate.getComparisonModeDateFromValue(), false);
		final JLabel labelFromDateTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.datetime.through.label"));
		final JCheckBox checkBoxFromDateTo = new JCheckBox("");
		checkBoxFromDateTo.setSelected(queryConditionDate.hasComparisonModeDateToValue());
		final FormattedDateChooser formattedDateOnlyChooserTo = new FormattedDateChooser(queryConditionDate.getComparisonModeDateToValue(), false);
		
		final JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				// Children are enabled only in DATE mode; each chooser also needs its checkbox
				// ticked.
				enabled = enabled && (queryConditionDate.getComparisonMode() == QueryConditionDate.ComparisonMode.DATE);

				checkBoxFromDateFrom.setEnabled(enabled);
				formattedDateOnlyChooserFrom.setEnabled(enabled && checkBoxFromDateFrom.isSelected());
				labelFromDateTo.setEnabled(enabled);
				checkBoxFromDateTo.setEnabled(enabled);
				formattedDateOnlyChooserTo.setEnabled(enabled && checkBoxFromDateTo.isSelected());
			}
		};
		
		panel.add(checkBoxFromDateFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(formattedDateOnlyChooserFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		panel.add(labelFromDateTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		
		panel.add(checkBoxFromDateTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(formattedDateOnlyChooserTo, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		ItemListener listener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// One listener serves both checkboxes, so every event re-syncs both bounds with
				// the condition.
				boolean fromSelected = checkBoxFromDateFrom.isSelected();
				boolean toSelected = checkBoxFromDateTo.isSelected();
				
				if (fromSelected)
				{
					// Ticking a box whose chooser is empty does not store anything here. It puts
					// the current date into the chooser instead.
					Date currentValue = (Date) formattedDateOnlyChooserFrom.getValue();
					if (currentValue != null)
						queryConditionDate.setComparisonModeDateFromValue(currentValue);
					else
						formattedDateOnlyChooserFrom.setValue(new Date());
				}
				else
					queryConditionDate.clearComparisonModeDateFromValue();
				
				if (toSelected)
				{
					Date currentValue = (Date) formattedDateOnlyChooserTo.getValue();
					if (currentValue != null)
						queryConditionDate.setComparisonModeDateToValue(currentValue);
					else
						formattedDateOnlyChooserTo.setValue(new Date());
				}
				else
					queryConditionDate.clearComparisonModeDateToValue();
				
				// The chooser follows both its checkbox's enabled state and its ticked state.
				formattedDateOnlyChooserFrom.setEnabled(checkBoxFromDateFrom.isEnabled() && fromSelected);
				formattedDateOnlyChooserTo.setEnabled(checkBoxFromDateTo.isEnabled() && toSelected);
			}
		};
		
		// Registered here, before initComponents creates sampleLabel, which is why the label is
		// checked for null.
		queryConditionDate.addChangeListener(new BaseManager.PackEntryChangeListener()
		{
			public void valueChanged()
			{
				if (sampleLabel != null)
					sampleLabel.setText(getSampleText());
			}
		});
		
		checkBoxFromDateFrom.addItemListener(listener);
		formattedDateOnlyChooserFrom.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Clearing the chooser unticks the box. If that changes the box's state, it fires
				// the item listener, which removes the stored bound.
				Date date = (Date) formattedDateOnlyChooserFrom.getValue();
				if (date != null)
					queryConditionDate.setComparisonModeDateFromValue(date);
				else
					checkBoxFromDateFrom.setSelected(false);
			}
		});
		
		checkBoxFromDateTo.addItemListener(listener);
		formattedDateOnlyChooserTo.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				Date date = (Date) formattedDateOnlyChooserTo.getValue();
				if (date != null)
					queryConditionDate.setComparisonModeDateToValue(date);
				else
					checkBoxFromDateTo.setSelected(false);
			}
		});
		
		return panel;
	}
	
	/**
	 * Builds the date-time row the same way as the date-only row: choosers that include time, tied
	 * to the date-time bounds and to DATE_TIME mode.
	 */
	private JPanel createDateTimePanel()
	{
		final JCheckBox checkBoxFromDateTimeFrom = new JCheckBox("");
		checkBoxFromDateTimeFrom.setSelected(queryConditionDate.hasComparisonModeDateTimeFromValue());
		final FormattedDateChooser formattedDateTimeChooserFrom = new FormattedDateChooser(queryConditionDate.getComparisonModeDateTimeFromValue(), true);
		final JLabel labelFromDateTimeTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.datetime.through.label"));
		final JCheckBox checkBoxFromDateTimeTo = new JCheckBox("");
		checkBoxFromDateTimeTo.setSelected(queryConditionDate.hasComparisonModeDateTimeToValue());
		final FormattedDateChooser formattedDateTimeChooserTo = new FormattedDateChooser(queryConditionDate.getComparisonModeDateTimeToValue(), true);

		final JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				enabled = enabled && queryConditionDate.getComparisonMode() == ComparisonMode.DATE_TIME;
				
				// On being enabled with neither bound ticked, "from" is ticked. This fires the
				// item listener, which stores the chooser's date or fills in the current date, so
				// date-time mode starts with at least one bound.
				if (enabled && !checkBoxFromDateTimeFrom.isSelected() && !checkBoxFromDateTimeTo.isSelected())
					checkBoxFromDateTimeFrom.setSelected(true);

				checkBoxFromDateTimeFrom.setEnabled(enabled);
				formattedDateTimeChooserFrom.setEnabled(enabled && checkBoxFromDateTimeFrom.isSelected());
				labelFromDateTimeTo.setEnabled(enabled);
				checkBoxFromDateTimeTo.setEnabled(enabled);
				formattedDateTimeChooserTo.setEnabled(enabled && checkBoxFromDateTimeTo.isSelected());
			}
		};
		
		panel.add(checkBoxFromDateTimeFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(formattedDateTimeChooserFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		panel.add(labelFromDateTimeTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		
		panel.add(checkBoxFromDateTimeTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(formattedDateTimeChooserTo, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		
		ItemListener listener = new ItemListener()
		{
			// Mirrors the date-only listener: both boxes are re-synced on each event, and an empty
			// chooser that is ticked gets the current date.
			public void itemStateChanged(ItemEvent e)
			{
				boolean fromSelected = checkBoxFromDateTimeFrom.isSelected();
				boolean toSelected = checkBoxFromDateTimeTo.isSelected();
				
				if (fromSelected)
				{
					Date currentValue = (Date) formattedDateTimeChooserFrom.getValue();
					if (currentValue != null)
						queryConditionDate.setComparisonModeDateTimeFromValue(currentValue);
					else
						formattedDateTimeChooserFrom.setValue(new Date());
				}
				else
					queryConditionDate.clearComparisonModeDateTimeFromValue();
				
				if (toSelected)
				{
					Date currentValue = (Date) formattedDateTimeChooserTo.getValue();
					if (currentValue != null)
						queryConditionDate.setComparisonModeDateTimeToValue(currentValue);
					else
						formattedDateTimeChooserTo.setValue(new Date());
				}
				else
					queryConditionDate.clearComparisonModeDateTimeToValue();
				
				formattedDateTimeChooserFrom.setEnabled(checkBoxFromDateTimeFrom.isEnabled() && fromSelected);
				formattedDateTimeChooserTo.setEnabled(checkBoxFromDateTimeTo.isEnabled() && toSelected);
			}
		};
		
		checkBoxFromDateTimeFrom.addItemListener(listener);
		formattedDateTimeChooserFrom.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// A cleared chooser unticks its box, the same way as in the date-only row.
				Date newDate = (Date) formattedDateTimeChooserFrom.getValue();
				if (newDate != null)
					queryConditionDate.setComparisonModeDateTimeFromValue(newDate);
				else
					checkBoxFromDateTimeFrom.setSelected(false);
			}
		});
		
		checkBoxFromDateTimeTo.addItemListener(listener);
		formattedDateTimeChooserTo.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				Date newDate = (Date) formattedDateTimeChooserTo.getValue();
				if (newDate != null)
					queryConditionDate.setComparisonModeDateTimeToValue(newDate);
				else
					checkBoxFromDateTimeTo.setSelected(false);
			}
		});

		return panel;
	}
	
	/**
	 * Shows each static range with the text found under the predefined-value key prefix followed
	 * by the range's ID; any other value shows empty text.
	 */
	private class StaticRangeListCellRenderer extends JLabel implements ListCellRenderer
	{
		private StaticRangeListCellRenderer()
		{
			// Opaque so the background colours set below are actually painted.
			setOpaque(true);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value instanceof StaticRange)
			{
				StaticRange staticRange = (StaticRange) value;
				
				StringBuilder stringBuilder = new StringBuilder("queryeditor.panel.datetime.predefinedvalue.");
				stringBuilder.append(staticRange.getID());
				
				setText(bundleHelper.getStringFromBundle(stringBuilder.toString()));
			}
			else
				setText("");
			
			// Uses the list's selection colours for the highlighted row and its normal colours
			// otherwise.
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			
			return this;
		}
	}
	
	/**
	 * Shows each direction with the text found under the in-the-mode key prefix followed by the
	 * direction's ID.
	 */
	private class CustomRangeDirectionListCellRenderer extends JLabel implements ListCellRenderer
	{
		private CustomRangeDirectionListCellRenderer()
		{
			setOpaque(true);
			setBorder(new EmptyBorder(0, 1, 0, 1));
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value instanceof CustomRangeDirection)
			{
				CustomRangeDirection customRangeDirection = (CustomRangeDirection) value;
				
				StringBuilder stringBuilder = new StringBuilder("queryeditor.panel.datetime.inthemode.");
				stringBuilder.append(customRangeDirection.getID());
				
				setText(bundleHelper.getStringFromBundle(stringBuilder.toString()));
			}
			else
				setText("");
			
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			
			return this;
		}
	}
	
	/**
	 * The key joins the range prefix, the condition's current direction ID, a dot, the unit ID and
	 * ".label". The same unit can therefore read differently for backwards and forwards ranges.
	 */
	private class CustomRangeListCellRenderer extends JLabel implements ListCellRenderer
	{
		private QueryConditionDate queryConditionDate;
		
		private CustomRangeListCellRenderer(QueryConditionDate queryConditionDate)
		{
			this.queryConditionDate = queryConditionDate;
			
			setOpaque(true);
			setBorder(new EmptyBorder(0, 1, 0, 1));
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value instanceof CustomRangeUnit)
			{
				CustomRangeUnit customRangeUnit = (CustomRangeUnit) value;
				
				StringBuilder stringBuilder = new StringBuilder("queryeditor.panel.datetime.intherange.");
				stringBuilder.append(queryConditionDate.getComparisonModeCustomRangeDirection().getID());
				stringBuilder.append('.');
				stringBuilder.append(customRangeUnit.getID());
				stringBuilder.append(".label");
				
				setText(bundleHelper.getStringFromBundle(stringBuilder.toString()));
			}
			else
				setText("");
			
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			
			return this;
		}
	}
	
	/**
	 * Passes null to the condition's own check; any InvalidStateException it throws reaches the
	 * caller unchanged.
	 */
	@Override
	public void checkConfiguration() throws InvalidStateException
	{
		queryConditionDate.checkConfiguration(null);
	}
	
	/**
	 * A combo box whose preferred width is 3 pixels larger than JComboBox would report; the four
	 * constructors only pass their arguments to the matching JComboBox constructors.
	 */
	private static class WideComboBox extends JComboBox
	{
		private WideComboBox(ComboBoxModel aModel)
		{
			super(aModel);
		}
		
		private WideComboBox(Object[] items)
		{
			super(items);
		}
		
		private WideComboBox(Vector<?> items)
		{
			super(items);
		}
		
		private WideComboBox()
		{
		}
		
		@Override
		public Dimension getPreferredSize()
		{
			Dimension preferredSize = super.getPreferredSize();
			preferredSize.width += 3;
			
			return preferredSize;
		}
	}
}
