/*
 * Runs the import for an ImportSet in the background and shows its progress as lines in a
 * scrolling list, as the last page of a wizard. initData takes the set from the wizard's shared
 * map under "ImportSet" and starts a SwingWorker. The worker builds an ImportEngine and picks the
 * target collection from the set's mode and table name. Every message goes through appendMessage.
 * The save button reads the same importSet field, so it relies on initData having run before it is
 * clicked.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importengine.ImportEngine;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.Importer;
import com.norridex.cumulus.ejp.importer.importfromcsv.SaveSetDialog;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ImportWorkPanel extends WizardPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportWorkPanel.class.getClassLoader(), "importer");

	private MyListModel dataModel;
	private JList list;

	private Importer parent;
	/**
	 * Set by initData from the wizard map and read both by the worker and by the save button's
	 * listener.
	 */
	private ImportSet importSet;
	private WizardManager wizardManager;

	public ImportWorkPanel(Importer parent, WizardManager wizardManager)
	{
		this.parent = parent;
		this.wizardManager = wizardManager;
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());

		int row = 0;

		dataModel = new MyListModel();
		list = new JList(dataModel);
		// Only the list gets weights of 1.0, so it takes all extra space and the button stays at
		// its preferred size in the row below.
		add(new JScrollPane(list), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

		JButton saveButtton = new JButton(bundleHelper.getStringFromBundle("importer.button.saveas"));
		saveButtton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The dialog starts with the current set's name and shared flag, and
					// parent.saveSet is called only when the dialog ends with OK, using the name
					// and flag entered there.
					SaveSetDialog dlg = new SaveSetDialog(null, true);

					dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.saveas"));
					dlg.setText(importSet.getName());
					dlg.setShared(importSet.isShared());
					dlg.showDialogAndKeepMinimumSize();
					if (dlg.isDoneWithOk())
						parent.saveSet(importSet, dlg.getText(), dlg.isShared());
				}
			}
		);
		add(saveButtton, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	}

	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("importer.panel.work.title.header");
	}

	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("importer.panel.work.title.description");
	}

	public void initData(WizardManager wizardManager, Map data)
	{
		this.importSet = (ImportSet)data.get("ImportSet");
		// The mode is read on the calling thread before the worker starts and is kept final so the
		// anonymous worker can use it.
		final ImportSet.Mode importType = importSet.getMode();

		SwingWorker worker = new SwingWorker()
			{
				public Object construct()
				{
					appendMessage(bundleHelper.getStringFromBundle("importer.panel.work.message.importing"));
					final ImportEngine importEngine = new ImportEngine(importSet, Locale.getDefault());
					final CollectionWindow currentCollectionWindow = Application.getInstance().getCurrentCollectionWindow();
					final MultiItemCollection multiItemCollection = currentCollectionWindow.getMainRecordPane().getMultiItemCollection();
					// The catalog always comes from the first catalog ID of the current window's
					// collection, so with several catalogs open, only that first one is imported
					// into.
					final Catalog catalog = multiItemCollection.getItemCollection((Integer)multiItemCollection.getCatalogIDs().get(0)).getCatalog();

					try
					{
						switch (importType)
						{
							case CATEGORIES:
								// Category-tree mode ignores the table name and always writes into
								// a new category collection.
								importEngine.importToCategoryTree(catalog.newCategoryItemCollection());
								break;

							case INTO_FIELDS:
								// A table name of "AssetRecords" selects a record collection, and
								// any other name, such as "Categories", selects a category
								// collection.
								importEngine.importIntoFields(importSet.getTableName().equals("AssetRecords") ? (ItemCollection)catalog.newRecordItemCollection(true) : (ItemCollection)catalog.newCategoryItemCollection());
								break;

							case STRING_ENUM_VALUES:
								importEngine.importToStringEnumFields(importSet.getTableName().equals("AssetRecords") ? (ItemCollection)catalog.newRecordItemCollection(true) : (ItemCollection)catalog.newCategoryItemCollection());
								break;
						}
					}
					catch (CumulusException e)
					{
						// Each checked failure, and a number column value that is no number, becomes
						// one message in the list and construct still returns normally, so the
						// finished message follows it. Other runtime exceptions are not caught here.
						appendMessage(bundleHelper.getStringFromBundle("importer.panel.work.error.general", new Object[]{e.getMessage()}));
					}
					catch (IOException e)
					{
						appendMessage(bundleHelper.getStringFromBundle("importer.panel.work.error.general", new Object[]{e.getMessage()}));
					}
					catch (ParseException e)
					{
						appendMessage(bundleHelper.getStringFromBundle("importer.panel.work.error.general", new Object[]{e.getMessage()}));
					}
					catch (InvalidArgumentException e)
					{
						appendMessage(bundleHelper.getStringFromBundle("importer.panel.work.error.general", new Object[]{e.getMessage()}));
					}
					catch (NumberFormatException e)
					{
						appendMessage(bundleHelper.getStringFromBundle("importer.panel.work.error.general", new Object[]{e.getMessage()}));
					}
					// After a caught error, construct also ends here, so finished appends its
					// message in both the success and the error case.
					return null;
				}

				public void finished()
				{
					// Goes through appendMessage like every other message, so the list is only
					// changed on the event thread.
					appendMessage(bundleHelper.getStringFromBundle("importer.panel.work.message.finished"));
				}

			};

		worker.start();
	}

	public String getNextButtonLabel()
	{
		return bundleHelper.getStringFromBundle("importer.panel.button.finish");
	}

	public String getPreviousButtonLabel()
	{
		return bundleHelper.getStringFromBundle("importer.panel.button.previous");
	}

	public String getCancelButtonLabel()
	{
		return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
	}

	public Action getNextAction()
	{
		return new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The wizard is hidden and then disposed, and nothing here waits for the worker to
				// end.
				wizardManager.getWizardDialog().setVisible(false);
				wizardManager.getWizardDialog().dispose();
			}
		};
	}

	/**
	 * This page passes nothing on, so it leaves the map unchanged.
	 */
	public void store(Map data)
	{
	}

	private void appendMessage(final String message)
	{
		// The worker calls this from its own thread, so the list changes on the event thread.
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
			{
				public void run()
				{
					dataModel.add(message);
					// Scrolls to the row just added; after a third message the size is 3, so the
					// bounds of index 2 are used.
					list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
				}
			}
		);
	}

	/**
	 * Only adds a String-typed add method that forwards to addElement.
	 */
	private static class MyListModel extends DefaultListModel
	{
		public MyListModel()
		{
		}

		public void add(String message)
		{
			super.addElement(message);
		}
	}
}
