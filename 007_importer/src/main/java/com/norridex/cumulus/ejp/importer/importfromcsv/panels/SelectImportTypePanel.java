/*
 * A wizard page where the user picks the import mode and the target table for the ImportSet. Four
 * main radio buttons share one group. Two sub-choices sit in a second group and are enabled only
 * while the string-list option is selected. store writes the choice into the ImportSet held in the
 * shared map under "ImportSet". When the map's "NewSet" flag is true, store writes nothing and
 * initData skips the page on forward navigation.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectImportTypePanel extends WizardPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(SelectImportTypePanel.class.getClassLoader(), "importer");

	private JRadioButton categoryTreeRadio;
	private JRadioButton recordFieldsRadio;
	private JRadioButton categoryFieldsRadio;
	private JRadioButton stringListFieldValuesRadio;

	/**
	 * Sub-choice of the table for string-list imports; its own button group keeps this selection
	 * apart from the main one.
	 */
	private JRadioButton recordFieldsRadio2;
	private JRadioButton categoryFieldsRadio2;

	public SelectImportTypePanel()
	{
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());

		int row = 0;

		add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.selecttype.label.into")), new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// The category tree is the default main choice, and recordFieldsRadio2 below is the
		// default in its own group.
		categoryTreeRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.selecttype.radio.category.tree"), true);
		recordFieldsRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.selecttype.radio.record.fields"));
		categoryFieldsRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.selecttype.radio.category.fields"));
		stringListFieldValuesRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.selecttype.radio.string.list.field.values"));
		
		recordFieldsRadio2 = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.selecttype.radio.for.record.fields"), true);
		categoryFieldsRadio2 = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.selecttype.radio.for.category.fields"));
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(categoryTreeRadio);
		bg.add(recordFieldsRadio);
		bg.add(categoryFieldsRadio);
		bg.add(stringListFieldValuesRadio);
		
		ButtonGroup strinfListBg = new ButtonGroup();
		strinfListBg.add(recordFieldsRadio2);
		strinfListBg.add(categoryFieldsRadio2);
		
		// Keeps both sub-choices enabled exactly while the string-list option is selected,
		// including when another main radio deselects it.
		stringListFieldValuesRadio.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				recordFieldsRadio2.setEnabled(stringListFieldValuesRadio.isSelected());
				categoryFieldsRadio2.setEnabled(stringListFieldValuesRadio.isSelected());
			}
		});

		// They start disabled because the string-list radio starts unselected, and its listener
		// fires only on a later change.
		recordFieldsRadio2.setEnabled(false);
		categoryFieldsRadio2.setEnabled(false);

		add(categoryTreeRadio, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		add(recordFieldsRadio, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		CollectionWindow currentCollectionWindow = Application.getInstance().getCurrentCollectionWindow();
		// The category-fields option is shown when there is no current window, or when the session
		// has CATEGORY_SEARCH. If it is hidden, it stays in the button group, but it is never on
		// screen, so it cannot be picked.
		if (currentCollectionWindow == null || currentCollectionWindow.getMainRecordPane().getMultiItemCollection().getCumulusSession().getHasFeature(Feature.CATEGORY_SEARCH))
			add(categoryFieldsRadio, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		add(stringListFieldValuesRadio, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		add(recordFieldsRadio2, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 40, 0, 0), 0, 0));
		add(categoryFieldsRadio2, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 40, 0, 0), 0, 0));

		// The glue takes all leftover space, so the radios stay packed at the top left.
		add(Box.createGlue(), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("importer.panel.selecttype.title.header");
	}

	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("importer.panel.selecttype.title.description");
	}

	public void initData(final WizardManager wizardManager, Map map)
	{
		final Boolean isLoadedSet = (Boolean)map.get("NewSet");
		// A null flag counts as false here and in store, so only an explicit true skips the page.
		if (isLoadedSet != null && isLoadedSet)
		{
			// Only forward moves skip; arriving with Previous from a later page still shows this
			// page.
			if (wizardManager.getLastChange() == WizardManager.ChangeDirection.CHANGE_NEXT)
			{
				// The skip runs later on the event thread, after initData has returned, not from
				// inside it.
				SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							wizardManager.skip(false);
						}
					}
				);
			}
		}
	}

	public String getNextButtonLabel()
	{
		return bundleHelper.getStringFromBundle("importer.panel.button.next");
	}

	public String getPreviousButtonLabel()
	{
		return bundleHelper.getStringFromBundle("importer.panel.button.previous");
	}

	public String getCancelButtonLabel()
	{
		return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
	}

	public void store(Map map)
	{
		Boolean isLoadedSet = (Boolean)map.get("NewSet");
		// When "NewSet" is true, the set's stored mode and table are kept and this page's radios
		// are ignored.
		if (isLoadedSet == null || !isLoadedSet)
		{
			ImportSet importSet = (ImportSet)map.get("ImportSet");

			if (categoryTreeRadio.isSelected())
			{
				// Category-tree mode sets no table name, so any name already on the set stays.
				importSet.setMode(ImportSet.Mode.CATEGORIES);
			}
			else if (recordFieldsRadio.isSelected())
			{
				importSet.setMode(ImportSet.Mode.INTO_FIELDS);
				importSet.setTableName("AssetRecords");
			}
			else if (categoryFieldsRadio.isSelected())
			{
				importSet.setMode(ImportSet.Mode.INTO_FIELDS);
				importSet.setTableName("Categories");
			}
			else if (stringListFieldValuesRadio.isSelected())
			{
				// For example, the string-list option with the category sub-choice gives
				// STRING_ENUM_VALUES with the table "Categories".
				importSet.setMode(ImportSet.Mode.STRING_ENUM_VALUES);
				if (recordFieldsRadio2.isSelected())
					importSet.setTableName("AssetRecords");
				else
					importSet.setTableName("Categories");
			}

			// Puts the same, now changed, set back under its key for the following pages.
			map.put("ImportSet", importSet);
		}
	}
}
