/*
 * Implements a Swing dialog where the user picks a searchable catalog field and edits a query
 * condition for it. Both constructors resolve the collection window from the
 * ConditionConfiguration and take the main record collection and the category collection from it.
 * initCache then fills a GUID-to-FieldDefinition map, and initComponents builds a combo box from
 * that map. Choosing a field writes its UID into the shared QueryCondition and puts a
 * type-specific panel in the content area; that panel edits the matching sub-condition. processOk
 * asks that panel to validate, and cleanupDialog sets a closed flag that wakes threads blocked in
 * waitForClosed.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.BasePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.BooleanPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.CategoriesPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DataSizeLongPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DataSizePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DateOnlyPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DatePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DoublePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.IntegerPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.LabelPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.LengthInInchPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.LongPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.RatingPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.ResolutionPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.StringEnumPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.StringPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.TimeOnlyPanel;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * The dialog holds no edited state of its own beyond the current panel; every edit lands in the
 * QueryCondition owned by conditionConfiguration, which getPack exposes afterwards.
 */
public class QueryEditorDialog extends AbstractDialog {

	/** The bundle helper. */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(QueryEditorDialog.class.getClassLoader(), "queryeditor");

	/** The main record. */
	private MultiItemCollection multiItemCollection;

	/** The categories record. */
	private MultiCategoryItemCollection multiCategoryItemCollection;

	/** The condition configuration. */
	private ConditionConfiguration conditionConfiguration;

	/** The wait object. */
	public static final Object WAIT_OBJECT = new Object();

	/** True if dialog is closed. */
	private volatile boolean closed = false;

	/** The base condition panel. */
	private BasePanel basePanel = null;

	/**
	 * Instantiates a new query editor dialog.
	 *
	 * @param conditionConfiguration the condition configuration
	 */
	public QueryEditorDialog(Dialog parent, boolean modal, ConditionConfiguration conditionConfiguration) {
		super(parent, modal);
		this.conditionConfiguration = conditionConfiguration;

		// The window comes from the configuration's window-id option, or from the application's
		// current window when that option is absent.
		CollectionWindow collectionWindow = conditionConfiguration.getCollectionWindow();

		multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();

		// Categories come from whichever master category tab is selected when the dialog is built,
		// so CategoriesPanel offers that tab's categories only.
		final CategoriesPane categoriesPane = (CategoriesPane) (Object) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
		final int masterCategoryTabID = categoriesPane.getSelectedMasterCategoryTab();
		multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(masterCategoryTabID);

		// initCache must run before initComponents, because the combo items, their sort order and
		// the renderer all read fieldDefinitionCache.
		initCache();
		initComponents();

		// Closing from the window frame does nothing by itself, so closing goes through the
		// actions that installDefaultClosingActions sets up.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle(bundleHelper.getStringFromBundle("queryeditor.dialog.title"));
		installDefaultClosingActions();
	}

	/**
	 * Same setup as the other constructor, but without an owner and always non-modal.
	 */
	public QueryEditorDialog(ConditionConfiguration conditionConfiguration) {
		super((Frame) null, false);

		this.conditionConfiguration = conditionConfiguration;

		CollectionWindow collectionWindow = conditionConfiguration.getCollectionWindow();

		multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();

		final CategoriesPane categoriesPane = (CategoriesPane) (Object) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
		final int masterCategoryTabID = categoriesPane.getSelectedMasterCategoryTab();
		multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(masterCategoryTabID);

		initCache();
		initComponents();

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle(bundleHelper.getStringFromBundle("queryeditor.dialog.title"));
		installDefaultClosingActions();
	}

	@Override
	protected void cleanupDialog() {
		// The flag is set and waiters are notified under WAIT_OBJECT, so a thread in waitForClosed
		// cannot miss the change between its check and its wait.
		super.cleanupDialog();
		synchronized (WAIT_OBJECT) {
			// WAIT_OBJECT is static and shared by every instance, so notifyAll wakes waiters of
			// all open dialogs; each waiter rechecks its own closed flag and goes back to waiting
			// if it is still false.
			closed = true;
			WAIT_OBJECT.notifyAll();
		}
	}

	/**
	 * Blocks the calling thread until cleanupDialog has run for this dialog. The 100 ms timed wait
	 * makes the loop recheck the flag regularly, and interrupts are swallowed, so an interrupted
	 * caller keeps waiting.
	 */
	public void waitForClosed() {
		synchronized (WAIT_OBJECT) {
			while (!closed) {
				try {
					WAIT_OBJECT.wait(100L);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
	}

	/** The field definition cache. */
	private Map<GUID, FieldDefinition> fieldDefinitionCache = new HashMap<GUID, FieldDefinition>();

	/**
	 * Inits the caches.
	 */
	private void initCache() {
		// Walks every catalog in the main collection and keeps, per field UID, the definition from
		// the first catalog in which that field qualifies.
		final List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
		for (Integer catalogID : catalogIDs) {
			ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
			Layout layout = itemCollection.getLayout();

			// only add fields with UIDs we didn't already process
			final Set<GUID> guids = layout.getFieldUIDs();
			// Only UIDs already cached are removed here, so a field rejected in one catalog is
			// examined again in later catalogs and can still be accepted from one where it
			// qualifies.
			guids.removeAll(fieldDefinitionCache.keySet());

			for (GUID guid : guids) {
				FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);

				// This flag lets a field qualify without sort or word indexing, provided it is
				// content-indexed and both its field type and its value interpretation equal 7.
				final boolean isStringListMultiSelect = fieldDefinition.isContentIndexed()
						&& fieldDefinition.getFieldType() == 7
						&& fieldDefinition.getValueInterpretation() == 7;

				// we show all fields that are indexed and visible in find window
				if (!(fieldDefinition.isSortIndexed() || fieldDefinition.isWordIndexed() || isStringListMultiSelect)
						|| !fieldDefinition.isVisibleInFindWindow()) {
					// A field is skipped when it has none of the three index qualifications, or
					// when it is hidden from the find window; for example, a sort-indexed field
					// that is not visible in the find window is skipped.
					continue;
				}
				fieldDefinitionCache.put(guid, fieldDefinition);
			}
		}
	}

	/**
	 * Grid layout: row 0 holds the label and the field combo, row 1 the growing content panel for
	 * the current field, and the last row the Help, OK and Cancel buttons.
	 */
	private void initComponents() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		int row = 0;
		final Object[] fieldItems = fieldDefinitionCache.keySet().toArray();
		// The items are GUIDs, but they are ordered by their field names through the
		// default-locale Collator, so names sort in the user's language order rather than by raw
		// char codes.
		Arrays.sort(fieldItems, new Comparator<Object>() {
			Collator coll = Collator.getInstance();

			public int compare(Object o1, Object o2) {
				final GUID g1 = (GUID) o1;
				final GUID g2 = (GUID) o2;
				final FieldDefinition fieldDefinition1 = fieldDefinitionCache.get(g1);
				final FieldDefinition fieldDefinition2 = fieldDefinitionCache.get(g2);
				return coll.compare(fieldDefinition1.getName(), fieldDefinition2.getName());
			}
		});

		contentPane.add(new JLabel(bundleHelper.getStringFromBundle("queryeditor.dialog.fieldchooser.label")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		final JComboBox fieldChooser = new JComboBox(fieldItems);
		// Starting with no selection matters: the listener is attached below, and the later
		// preselection must raise a SELECTED event so that the listener builds the first panel.
		fieldChooser.setSelectedIndex(-1);
		fieldChooser.setRenderer(new FieldListCellRenderer());
		contentPane.add(fieldChooser, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
		final JPanel contentPanel = new JPanel(new BorderLayout());
		// Weights of 1.0 and BOTH fill let this panel take all extra space when the dialog grows,
		// while the combo row and the button row keep their preferred heights.
		contentPane.add(contentPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		fieldChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A selection change also raises a DESELECTED event for the previous item; only
				// SELECTED events are handled, so each panel is built once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final Object obj = fieldChooser.getSelectedItem();
					if (obj instanceof GUID) {
						GUID guid = (GUID) obj;
						// The field UID is stored in the query condition as soon as the user
						// selects, before OK is pressed.
						conditionConfiguration.getQueryCondition().setFieldUID(guid);

						// The old panel is removed and basePanel is reset, so a field type with no
						// case below leaves the area empty and processOk skips validation.
						contentPanel.removeAll();
						final FieldDefinition fieldDefinition = fieldDefinitionCache.get(guid);
						basePanel = null;

						// Each case passes the sub-condition that matches the field type, taken
						// from the same QueryCondition, so every panel edits shared state and not
						// a copy held by the dialog.
						switch (fieldDefinition.getFieldType()) {
							case 0:
								// Type 0 usually gets a string panel; only the record-categories
								// field gets the categories panel, which is built on the category
								// collection from the selected tab.
								if (guid.equals(GUID.UID_REC_CATEGORIES)) {
									final CategoriesPanel categoriesPanel = new CategoriesPanel(fieldDefinition, multiCategoryItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionCategories());
									contentPanel.add(categoriesPanel, BorderLayout.CENTER);
									basePanel = categoriesPanel;
								} else {
									final StringPanel stringPanel = new StringPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition().getQueryConditionString());
									contentPanel.add(stringPanel, BorderLayout.CENTER);
									basePanel = stringPanel;
								}
								break;
							case 1:
								final BooleanPanel booleanPanel = new BooleanPanel(fieldDefinition, conditionConfiguration.getQueryCondition().getQueryConditionBoolean());
								contentPanel.add(booleanPanel, BorderLayout.CENTER);
								basePanel = booleanPanel;
								break;
							case 2:
								// Within type 2, the value interpretation picks a time-only,
								// date-only or data-size panel, and any other interpretation falls
								// back to the plain integer panel.
								if (fieldDefinition.getValueInterpretation() == 6) {
									final TimeOnlyPanel timeOnlyPanel = new TimeOnlyPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionTimeOnly());
									basePanel = timeOnlyPanel;
									contentPanel.add(timeOnlyPanel, BorderLayout.CENTER);
								} else if (fieldDefinition.getValueInterpretation() == 5) {
									final DateOnlyPanel dateOnlyPanel = new DateOnlyPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionDateOnly());
									basePanel = dateOnlyPanel;
									contentPanel.add(dateOnlyPanel, BorderLayout.CENTER);
								} else if (fieldDefinition.getValueInterpretation() == 4) {
									final DataSizePanel dataSizePanel = new DataSizePanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionDataSize());
									basePanel = dataSizePanel;
									contentPanel.add(dataSizePanel, BorderLayout.CENTER);
								} else {
									final IntegerPanel integerPanel = new IntegerPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionInteger());
									basePanel = integerPanel;
									contentPanel.add(integerPanel, BorderLayout.CENTER);
								}
								break;
							case 3:
								// Within type 3, interpretation 2 gets the resolution panel and 3
								// gets the length panel; anything else gets the double panel.
								if (fieldDefinition.getValueInterpretation() == 2) {
									final ResolutionPanel resolutionPanel = new ResolutionPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionResolution());
									basePanel = resolutionPanel;
									contentPanel.add(resolutionPanel, BorderLayout.CENTER);
								} else if (fieldDefinition.getValueInterpretation() == 3) {
									final LengthInInchPanel lengthInInchPanel = new LengthInInchPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionLengthInInch());
									basePanel = lengthInInchPanel;
									contentPanel.add(lengthInInchPanel, BorderLayout.CENTER);
								} else {
									final DoublePanel doublePanel = new DoublePanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition()
											.getQueryConditionDouble());
									basePanel = doublePanel;
									contentPanel.add(doublePanel, BorderLayout.CENTER);
								}
								break;
							case 4:
								final DatePanel datePanel = new DatePanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition().getQueryConditionDate());
								contentPanel.add(datePanel, BorderLayout.CENTER);
								basePanel = datePanel;
								break;
							case 7:
								// Within type 7, interpretations 8 and 9 get the label and rating
								// panels; every other interpretation gets the string-enum panel.
								if (fieldDefinition.getValueInterpretation() == 8) {
									final LabelPanel labelPanel = new LabelPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition().getQueryConditionLabel());
									contentPanel.add(labelPanel, BorderLayout.CENTER);
									basePanel = labelPanel;
								} else if (fieldDefinition.getValueInterpretation() == 9) {
									final RatingPanel ratingPanel = new RatingPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition().getQueryConditionRating());
									contentPanel.add(ratingPanel, BorderLayout.CENTER);
									basePanel = ratingPanel;
								} else {
									final StringEnumPanel stringEnumPanel = new StringEnumPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition().getQueryConditionStringEnum());
									contentPanel.add(stringEnumPanel, BorderLayout.CENTER);
									basePanel = stringEnumPanel;
								}
								break;
							case 9:
								// Within type 9, interpretation 4 gets the long data-size panel;
								// otherwise the long panel.
								if (fieldDefinition.getValueInterpretation() == 4) {
									final DataSizeLongPanel dataSizeLongPanel = new DataSizeLongPanel(fieldDefinition, multiItemCollection,
											conditionConfiguration.getQueryCondition().getQueryConditionDataSizeLong());
									basePanel = dataSizeLongPanel;
									contentPanel.add(dataSizeLongPanel, BorderLayout.CENTER);
								} else {
									final LongPanel longPanel = new LongPanel(fieldDefinition, multiItemCollection, conditionConfiguration.getQueryCondition().getQueryConditionLong());
									basePanel = longPanel;
									contentPanel.add(longPanel, BorderLayout.CENTER);
								}
								break;
						}
						// The container's children changed after layout, so revalidate and repaint
						// are needed to show the new panel; checkSize then lets the dialog adjust
						// to the new content's size.
						contentPanel.revalidate();
						contentPanel.repaint();
						checkSize();
					}
				}
			}
		});

		// Preselects the field already stored in the condition when it is in the cache; otherwise
		// the first sorted field. With an empty cache nothing is selected, no panel is built and
		// basePanel stays null.
		final GUID fieldUIDToSwitchTo = conditionConfiguration.getQueryCondition().getFieldUID();
		if (fieldDefinitionCache.containsKey(fieldUIDToSwitchTo)) {
			fieldChooser.setSelectedItem(fieldUIDToSwitchTo);
		} else if (fieldItems.length > 0) {
			fieldChooser.setSelectedIndex(0);
		}

		// Help button
		JButton helpButton = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("queryeditor.generic.help")) {
			public void actionPerformed(ActionEvent e) {
				Application.getInstance().showHelp("d_AddFilterCondition");
			}
		});

		// OK button
		final JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
		getRootPane().setDefaultButton(okButton);

		// Cancel button
		final JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);

		okButton.setText(bundleHelper.getStringFromBundle("queryeditor.generic.ok"));
		cancelButton.setText(bundleHelper.getStringFromBundle("queryeditor.generic.cancel"));
		final JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[]{helpButton, null, okButton, cancelButton}, true);

		contentPane.add(buttonPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Returns true when no panel is shown or its check passes. When checkConfiguration throws, the
	 * exception message is shown in an error box and false is returned.
	 */
	protected boolean processOk() {
		if (basePanel != null) {
			try {
				basePanel.checkConfiguration();
			} catch (InvalidStateException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), bundleHelper.getStringFromBundle("queryeditor.generic.error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the pack of the shared query condition, which holds whatever the panels wrote into
	 * it.
	 */
	public JPack getPack() {
		return conditionConfiguration.getQueryCondition().getPack();
	}

	/**
	 * A single label is reused for every cell and recolored on each call; setOpaque(true) is
	 * needed so the background colors set below actually paint.
	 */
	private class FieldListCellRenderer extends JLabel implements ListCellRenderer {
		private FieldListCellRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		                                              boolean cellHasFocus) {
			// A null value, as for the empty selection at index -1, renders as blank text; GUID
			// values show the cached field name.
			if (value instanceof GUID) {
				GUID guid = (GUID) value;
				setText(fieldDefinitionCache.get(guid).getName());
			} else {
				setText("");
			}

			if (isSelected) {
				setForeground(list.getSelectionForeground());
				setBackground(list.getSelectionBackground());
			} else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());
			}
			return this;
		}
	}

	/**
	 * Wraps a record pack whose keyed options tell the dialog which window, condition, action and
	 * language to use; each getter falls back to a default when its option is absent.
	 */
	public static class ConditionConfiguration extends RecordPackWrapper {

		public enum ConditionAction {
			EDIT(0),
			GET_DISPLAY_STRING(1);

			private int id;

			ConditionAction(int id) {
				this.id = id;
			}

			/**
			 * Linear search over the constants; for example, find(1) returns GET_DISPLAY_STRING,
			 * and find(2) throws EnumConstantNotPresentException.
			 */
			public static ConditionAction find(int id) {
				for (ConditionAction conditionAction : ConditionAction.values()) {
					if (conditionAction.id == id) {
						return conditionAction;
					}
				}
				throw new EnumConstantNotPresentException(ConditionAction.class, "Invalid id " + id);
			}
		}

		/**  The key for the collection window id. Value must be an int. */
		public static final int KEY_COLLECTION_WINDOW_ID = JPack.buildKey("ColW");

		/** The key for the condition. Value must be a record pack. */
		public static final int KEY_CONDITION = JPack.buildKey("Cond");

		/** The key for the condition action. Value must be an int. */
		public static final int KEY_CONDITION_ACTION = JPack.buildKey("Acti");

		/** The key for the language id. Value must be an int. */
		public static final int KEY_LANGUAGE_ID = JPack.buildKey("Lang");

		/**
		 * Either supplied by the first constructor or created lazily by getQueryCondition; after
		 * that, the same instance is returned on every call.
		 */
		private QueryCondition queryCondition = null;
		private ConditionAction action;

		/**
		 * Uses a fresh empty record pack, so every option takes its default: current window, EDIT
		 * action and language id 1.
		 */
		public ConditionConfiguration(QueryCondition queryCondition) {
			super(JPack.newRecordPack());
			this.queryCondition = queryCondition;
		}

		/**
		 * Options are read from the supplied pack; the condition is built from its KEY_CONDITION
		 * entry on first use.
		 */
		public ConditionConfiguration(JPack coreData) {
			super(coreData);
		}

		public CollectionWindow getCollectionWindow() {
			final Application application = Application.getInstance();
			return application.getCollectionWindow(getOption(KEY_COLLECTION_WINDOW_ID, application.getCurrentCollectionWindowID()));
		}

		@Override
		public JPack getPack() {
			return super.getPack();
		}

		public QueryCondition getQueryCondition() {
			if (queryCondition == null) {
				// When the pack has no condition entry, FallbackProvider's record pack is used
				// instead. The result is cached, so the dialog and all panels edit one object.
				queryCondition = new DefaultQueryCondition(getOption(KEY_CONDITION, FallbackProvider.getRecordPack()));
			}
			return queryCondition;
		}

		public ConditionAction getConditionAction() {
			// Defaults to EDIT when the action option is missing; an unknown id makes find throw.
			return ConditionAction.find(getOption(KEY_CONDITION_ACTION, ConditionAction.EDIT.id));
		}

		/**
		 * Get the locale of the actual language
		 *
		 * @return the locale of the actual language
		 */
		public Locale getLocale() {
			// Language id 1 is the default when the option is missing.
			return LanguageManager.getInstance().getLocale(getOption(KEY_LANGUAGE_ID, 1));
		}

		/**
		 * Condition backed by the given pack and a Saver whose save does nothing, so a save
		 * request on it is discarded and edits stay only in the pack.
		 */
		private static class DefaultQueryCondition extends QueryCondition {
			protected DefaultQueryCondition(JPack coreData) {
				super(coreData, new Saver() {
					public void save(String path, JPack pack) {
					}
				}, "/", null, null);
			}
		}
	}
}
