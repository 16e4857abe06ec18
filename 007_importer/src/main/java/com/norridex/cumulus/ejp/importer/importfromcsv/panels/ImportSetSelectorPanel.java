package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.Importer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * First wizard page: start a new import set or pick a saved one, shared or local. It puts the set
 * into the wizard map under "ImportSet", and under "NewSet" TRUE for a saved set (the later pages
 * then keep its settings and skip what it already holds) or FALSE for a new one.
 * <p>
 * A new set starts without a name and is not stored, so that the first "Save as" under any name
 * stores it (Importer.saveSet stores a copy only when the name changes).
 */
public class ImportSetSelectorPanel extends WizardPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportSetSelectorPanel.class.getClassLoader(), "importer");

	private Importer importer;
	private WizardManager wizardManager = null;

	private JRadioButton newSetRadio;
	private JRadioButton savedSetRadio;
	private DefaultListModel setListModel;
	private JList setList;
	private JButton removeButton;
	/**
	 * Set while initData fills the page, so the buttons are left to the page change then.
	 */
	private boolean initializing = false;

	/**
	 * The new set handed on by this page. It is kept, so going back here and on again with "new"
	 * still chosen keeps what the later pages put into it.
	 */
	private ImportSet newSet = null;

	public ImportSetSelectorPanel(Importer importer)
	{
		this.importer = importer;
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());

		int row = 0;

		newSetRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.importset.radio.new"), true);
		savedSetRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.panel.importset.radio.saved"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(newSetRadio);
		bg.add(savedSetRadio);

		ActionListener radioListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Choosing a saved set without a selection selects the first one.
				if (savedSetRadio.isSelected() && setList.isSelectionEmpty() && setListModel.getSize() > 0)
					setList.setSelectedIndex(0);
				updateState();
			}
		};
		newSetRadio.addActionListener(radioListener);
		savedSetRadio.addActionListener(radioListener);

		setListModel = new DefaultListModel();
		setList = new JList(setListModel);
		setList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setList.setCellRenderer(new ImportSetRenderer());
		setList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Picking a set in the list chooses "saved set".
				if (!setList.isSelectionEmpty())
					savedSetRadio.setSelected(true);
				updateState();
			}
		});
		setList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click on a set goes on with it, as Next does.
				if (e.getClickCount() == 2 && !setList.isSelectionEmpty() && wizardManager != null)
					wizardManager.getDefaultNextAction().actionPerformed(new ActionEvent(setList, ActionEvent.ACTION_PERFORMED, null));
			}
		});

		removeButton = new JButton(bundleHelper.getStringFromBundle("importer.button.remove"));
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeSelectedSet();
			}
		});

		add(newSetRadio, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(savedSetRadio, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(new JScrollPane(setList), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 40, 0, 10), 0, 0));
		add(removeButton, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 40, 10, 10), 0, 0));
	}

	/**
	 * Fills the list from the importer's stores (shared sets first, then local) and selects the
	 * given set if it is among them.
	 */
	private void reloadSets(ImportSet toSelect)
	{
		setListModel.clear();
		List<ImportSet> sets = importer.getImportSets();
		int selectIndex = -1;
		for (ImportSet set : sets)
		{
			if (set == toSelect)
				selectIndex = setListModel.getSize();
			setListModel.addElement(set);
		}
		if (selectIndex >= 0)
			setList.setSelectedIndex(selectIndex);
		else
			setList.clearSelection();
	}

	private void removeSelectedSet()
	{
		ImportSet set = (ImportSet)setList.getSelectedValue();
		if (set == null)
			return;
		int answer = JOptionPane.showConfirmDialog(this,
			bundleHelper.getStringFromBundle("importer.panel.importset.remove.confirm", new Object[]{set.getName()}),
			bundleHelper.getStringFromBundle("importer.panel.importset.remove.title"),
			JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION)
			return;
		// Removed from its own store (shared or local), and both stores are written back.
		importer.remove(set);
		importer.savePrefs();
		reloadSets(null);
		if (setListModel.getSize() == 0)
			newSetRadio.setSelected(true);
		updateState();
	}

	private void updateState()
	{
		boolean hasSets = setListModel.getSize() > 0;
		savedSetRadio.setEnabled(hasSets);
		setList.setEnabled(hasSets);
		removeButton.setEnabled(savedSetRadio.isSelected() && !setList.isSelectionEmpty());
		if (wizardManager != null && !initializing)
			wizardManager.revalidate();
	}

	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("importer.panel.importset.title.header");
	}

	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("importer.panel.importset.title.description");
	}

	public void initData(WizardManager wizardManager, Map map)
	{
		this.wizardManager = wizardManager;
		initializing = true;
		try
		{
			// The list is read again on every visit, since a later page may have saved a set.
			ImportSet current = (ImportSet)map.get("ImportSet");
			reloadSets(current);
			if (current != null && current != newSet && !setList.isSelectionEmpty())
				savedSetRadio.setSelected(true);
			else
				newSetRadio.setSelected(true);
			updateState();
		}
		finally
		{
			initializing = false;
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

	/**
	 * This is the first page.
	 */
	public boolean allowPrevious()
	{
		return false;
	}

	public boolean allowNext()
	{
		return newSetRadio.isSelected() || !setList.isSelectionEmpty();
	}

	public void store(Map map)
	{
		ImportSet selected = savedSetRadio.isSelected() ? (ImportSet)setList.getSelectedValue() : null;
		if (selected != null)
		{
			map.put("ImportSet", selected);
			// TRUE: a saved set, whose settings the next pages keep.
			map.put("NewSet", Boolean.TRUE);
		}
		else
		{
			if (newSet == null)
				newSet = new ImportSet("", false);
			map.put("ImportSet", newSet);
			map.put("NewSet", Boolean.FALSE);
		}
	}

	/**
	 * Shows a set by its name, and marks shared sets.
	 */
	private static class ImportSetRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Object text = value;
			if (value instanceof ImportSet)
			{
				ImportSet set = (ImportSet)value;
				String name = set.getName() == null ? "" : set.getName();
				text = set.isShared() ? bundleHelper.getStringFromBundle("importer.panel.importset.label.shared", new Object[]{name}) : name;
			}
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		}
	}
}
