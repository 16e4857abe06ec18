package com.norridex.common.utils.ui.swing.dialogs.itemeditor;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Validator;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.JPopupMenuLong;
import com.norridex.common.utils.ui.swing.widgets.ProportionsDiagram;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog to show the progress of the cataloging task the user might have
 * triggered. This dialog is for the prefilling of specific metadata only. Any
 * errors will be displayed inline.
 */
public class CatalogingProgressPrefillerDialog extends ItemEditor {
	private final static BundleHelper bundleHelper = BundleHelper.getInstance(CatalogingProgressPrefillerDialog.class.getClassLoader(), "javautils");
	
	public enum EditorMode {
		EDITOR_NEW_RECORDS, EDITOR_UPDATED_RECORDS
	}
	
	public enum State {
		UNDECIDED, CANCELED, SAVE, SKIP
	}
	
	private JButton saveItemButton = null;
	private JButton skipAssetButton = null;
	private JButton metadataTemplateButton;
	private State state = State.UNDECIDED;
	private boolean currentItemHasEditor = false;
	private ProportionsDiagram diagram;
	private JPanel contentPanel;
	private EnumSet<EditorMode> dialogMode = EnumSet.noneOf(EditorMode.class);
	private final Object waitObjectForUserDecision = new Object();
	private JButton bulkEditorButton;
	private Validator validator;
	private volatile ChangeListener defaultChangeListener = null;
	protected CatalogingProgressBulkPrefillingDialog bulkEditDialog = null;
	protected CatalogingProgressBulkPrefillingDialog bulkEditDialogInstance = null;
	
	/**
	 * Constructor
	 * 
	 * @param cumulusSession The Cumulus Session (must not be <code>null</code>)
	 * @param editorForNewRecords <code>true</code> if an editor should be shown for newly added records
	 * @param editorForUpdatedRecords <code>true</code> if an editor should be shown for updated records
	 * @param viewSet The view set to use (must not be <code>null</code>)
	 */
	public CatalogingProgressPrefillerDialog(
		CumulusSession cumulusSession,
		boolean editorForNewRecords,
		boolean editorForUpdatedRecords,
		String viewSet) {
		super((Frame)null, false, cumulusSession, viewSet, true);
		if (editorForNewRecords)
			dialogMode.add(EditorMode.EDITOR_NEW_RECORDS);
		if (editorForUpdatedRecords)
			dialogMode.add(EditorMode.EDITOR_UPDATED_RECORDS);
		
		// init the validator
		validator = initValidator();
		
		// build the UI
		initComponents();

		setTitle(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.title"));
		// The close box must go through the cancel path so a waiting processItem is released.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Taking the monitor on a worker thread keeps the event thread from blocking while
				// processItem holds it. Closing the window is handled like the cancel button.
				SwingWorker sw = new SwingWorker() {
					@Override
					public Object construct() {
						synchronized (waitObjectForUserDecision) {
							state = State.CANCELED;
							waitObjectForUserDecision.notifyAll();
						}
						return null;
					}
					
					@Override
					public void finished() {
						hideDialog();
					}
				};
				sw.start();
			}
		});
	}

	/**
	 * Creates an item field validator. This method is intended to be overridden
	 * by subclasses to change the validation strategy.
	 * 
	 * @return An returns a {@link Validator} instance (never <code>null</code>)
	 */
	protected Validator initValidator() {
		return new Validator() {
			public Map<GUID, String> isValid(Item item, Set<GUID> fieldsToCheck) {
				return item.validate(fieldsToCheck, null);
			}
		};
	}

	protected void initComponents() {
		Container contentPane = getContentPane();
		int row = 0;
		contentPane.setLayout(new GridBagLayout());

		// setup the cataloging site
		diagram = new ProportionsDiagram(Color.LIGHT_GRAY, 
			bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.remaining"),
			new Color[] {
				new Color(0x66, 0xcc, 0x66),
				new Color(0x66, 0x99, 0xcc),
				new Color(0xcc, 0x99, 0x66),
				new Color(0xb8, 0x3d, 0x3d)
			},
			new String[] {
				bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.added"),
				bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.updated"),
				bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.ignored"),
				bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.failed")
			});
		// Fixed height of 18 pixels; the diagram only stretches horizontally.
		diagram.setPreferredSize(new Dimension(10, 18));
		diagram.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
		diagram.setMinimumSize(new Dimension(0, 18));
		contentPane.add(diagram, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// add the content panel
		contentPanel = new JPanel(new GridBagLayout());
		// Placeholder until processItem builds the data view for the first item.
		contentPanel.add(new JLabel(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.warning.waitingforfirstrecord")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane contentScrollPane = new JScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The small preferred size keeps the dialog from growing to the data view; the weight of
		// 1.0 gives the scroll pane the remaining space.
		contentScrollPane.setMinimumSize(new Dimension(20, 20));
		contentScrollPane.setPreferredSize(new Dimension(20, 20));
		contentScrollPane.setBorder(null);
		contentScrollPane.setOpaque(false);
		JScrollBar jScrollBar = contentScrollPane.getVerticalScrollBar();
		jScrollBar.setUnitIncrement(16);
		
		contentPane.add(contentScrollPane, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

		// setup warnings footer
		contentPane.add(createWarningsPanel(), new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
		
		// add buttons at the bottom
		saveItemButton = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.save")) {
			public void actionPerformed(ActionEvent e) {
				// when saving an item, we need to commit all pending changes on the editors
				if (supportsEditing()) { 
					saveItemButton.setEnabled(false);
					skipAssetButton.setEnabled(false);
					metadataTemplateButton.setEnabled(false);
					bulkEditorButton.setEnabled(false);
					saveEditorContentToItem();
					// Bulk prefilling suspended because this item failed validation resumes with the
					// next item; after the user canceled the bulk dialog it stays off.
					if (bulkEditDialogInstance != null && bulkEditDialogInstance.isDoneWithOk())
						bulkEditDialog = bulkEditDialogInstance;
				}
			
				synchronized (waitObjectForUserDecision) {
					state = State.SAVE;
					waitObjectForUserDecision.notifyAll();
				}
			}
		});
		saveItemButton.setEnabled(false);

		skipAssetButton = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.skip")) {
			public void actionPerformed(ActionEvent e) {
				// Disables the buttons so no second decision is made for the same item.
				if (supportsEditing()) { 
					saveItemButton.setEnabled(false);
					skipAssetButton.setEnabled(false);
					bulkEditorButton.setEnabled(false);
					metadataTemplateButton.setEnabled(false);
				}
				
				synchronized(waitObjectForUserDecision) {
					state = State.SKIP;
					waitObjectForUserDecision.notifyAll();
				}
			}
		});
		skipAssetButton.setEnabled(false);
		
		JButton cancelProcessButton = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.cancelprocess")) {
			public void actionPerformed(ActionEvent e) {
				// lets execute this code on a separate worker thread
				// so we can let the current event thread exit immediately
				SwingWorker sw = new SwingWorker() {
					@Override
					public Object construct() {
						synchronized (waitObjectForUserDecision) {
							state = State.CANCELED;
							waitObjectForUserDecision.notifyAll();
						}
						return null;
					}
					
					@Override
					public void finished() {
						hideDialog();
					}
				};
				sw.start();
			}
		});
		bulkEditorButton = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.bulkprefilling")) {
			public void actionPerformed(ActionEvent e) {
				// The bulk dialog is created once and reused; canceling it only ends bulk
				// prefilling and keeps the instance.
				if (bulkEditDialog == null && bulkEditDialogInstance == null) {
					bulkEditDialogInstance = new CatalogingProgressBulkPrefillingDialog(
						CatalogingProgressPrefillerDialog.this,
						cumulusSession,
						viewSet,
						item.getItemCollection());
				}
				bulkEditDialogInstance.showDialogAndKeepMinimumSize(new Dimension(400, 300));
				if (bulkEditDialogInstance.isDoneWithOk()) {
					// keep which bulk edit dialog the user just confirmed
					bulkEditDialog = bulkEditDialogInstance;
					bulkEditDialog.fill(item);
					// pass the filled item to the item editor
					updateDataView(item);
					validateCommandButtons();
					getContentPane().validate(); 
					getContentPane().repaint();
					// If the bulk values already pass validation, the current item is saved right
					// away.
					if (canSaveItem())
						saveItemButton.getAction().actionPerformed(null);
				}
				else {
					bulkEditDialog = null;
				}
			}
		});
		metadataTemplateButton = new JButton(new AbstractAction("", bundleHelper.getImageIconFromBundle("com.norridex.metadataeditor.actions.usemetadatatemplate.image", 16, 16, 4)) {
			public void actionPerformed(ActionEvent e) {
				JPopupMenu popupMenu = new JPopupMenuLong();
				
				CumulusSession cumulusSession = item.getCumulusSession();
				final MetadataTemplateManager metadataTemplateManager = new MetadataTemplateManager(cumulusSession);
				final int languageID = LanguageManager.getInstance().getCumulusLanguageID();
				// Sorted by display name in the current Cumulus language; templates whose names
				// compare equal keep only one entry.
				SortedSet<MetadataTemplate> metadataTemplates = new TreeSet<MetadataTemplate>(new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(languageID));
				metadataTemplates.addAll(metadataTemplateManager.getTemplates());
				
				for (final MetadataTemplate metadataTemplate : metadataTemplates) {
					popupMenu.add(new AbstractAction(metadataTemplate.getDisplayName(languageID, true)) {
						public void actionPerformed(ActionEvent e) {
							// Current edits are committed first so the template is applied on top
							// of them, limited to the fields that have editors.
							saveEditorContentToItem();
							try {
								MetadataTemplateEngine metatemplateEngine = new MetadataTemplateEngine(metadataTemplateManager.getTemplate(metadataTemplate.getName()));
								metatemplateEngine.processItem(item, editorInstances.keySet(), false);
								updateDataView(item);
								validateCommandButtons();
							} catch (CumulusException exception) {
								exception.printStackTrace();
								updateDataView(item);
								validateCommandButtons();
								JOptionPane.showMessageDialog(CatalogingProgressPrefillerDialog.this, exception.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
							}
						}
					});
				}
				popupMenu.show(metadataTemplateButton, 0, metadataTemplateButton.getHeight()); 
			}
		});
		metadataTemplateButton.setEnabled(false);
		metadataTemplateButton.setFocusable(false);
		metadataTemplateButton.setMargin(new Insets(0, 0, 0, 0));
		
		List<JButton> buttonList = new ArrayList<JButton>();
		if (supportsEditing()) {
			buttonList.add(saveItemButton);
			if (supportsSkipping())
				buttonList.add(skipAssetButton);
			if (supportsBulkEditing())
				buttonList.add(bulkEditorButton);
		} 
		buttonList.add(cancelProcessButton);
		
		JPanel buttonPanel = ComponentHelper.createButtonGroup(buttonList.toArray(new JButton[buttonList.size()]));
		if (supportsEditing()) {
			// Each insert goes to index 0, so the final order is template button, strut, glue,
			// then the command buttons.
			buttonPanel.add(Box.createHorizontalGlue(), 0);
			buttonPanel.add(Box.createHorizontalStrut(10), 0);
			buttonPanel.add(metadataTemplateButton, 0);
		}
		contentPane.add(buttonPanel, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		// validates command buttons
		validateCommandButtons();
	}

	public boolean showBulkEditorDialog(String bulkEditDialogTitle, ItemCollection itemCollection) {
		// if we don't have a bulk editor instance, make one and track it.
		if (bulkEditDialog == null && bulkEditDialogInstance == null) {
			bulkEditDialogInstance = new CatalogingProgressBulkPrefillingDialog(
				CatalogingProgressPrefillerDialog.this,
				cumulusSession,
				viewSet,
				itemCollection);
			bulkEditDialogInstance.setTitle(bulkEditDialogTitle);
		}

		// let the user finalize the bulk edit
		bulkEditDialogInstance.showDialogAndKeepMinimumSize(new Dimension(400, 300));
		if (bulkEditDialogInstance.isDoneWithOk()) {
			bulkEditDialog = bulkEditDialogInstance;
			// pass on the ok click to the parent dialog
			this.showDialogOnEventThread();
			return true;
		}

		// at this point, we need to forget the instance we were using, since it's not valid anyway.
		bulkEditDialog = null;
		return false;
	}

	private boolean supportsEditing() {
		return dialogMode.contains(EditorMode.EDITOR_NEW_RECORDS) || dialogMode.contains(EditorMode.EDITOR_UPDATED_RECORDS);
	}

	/**
	 * @return <code>true</code> if the dialog allows to skip an item
	 */
	protected boolean supportsSkipping() {
		return true;
	}

	/**
	 * @return <code>true</code> if the dialog allows to bulk edit an item
	 */
	protected boolean supportsBulkEditing() {
		return true;
	}

	private void validateCommandButtons() {
		// Skipped while the view is being filled, so partially updated editors are not validated.
		if (!updatingDataView) {
			if (!currentItemHasEditor)
			{
				saveItemButton.setEnabled(false);
				skipAssetButton.setEnabled(false);
				bulkEditorButton.setEnabled(false);
				metadataTemplateButton.setEnabled(false);
				setFieldWarnings(null);
			} else {
				Map<GUID, String> invalidFields = validator.isValid(item, this.editorInstances.keySet());
				// Bulk values that fail validation suspend bulk prefilling until this item is saved,
				// and the view is refreshed so the user can correct this item by hand.
				if (!invalidFields.isEmpty() && bulkEditDialog != null) {
					// make sure we reset the bulk edit dialog, which no longer displays proper values
					bulkEditDialog = null;
					updateDataView(item);
				}
				
				boolean isBulkPrefilling = bulkEditDialog != null;
				saveItemButton.setEnabled(currentItemHasEditor && invalidFields.isEmpty() && !isBulkPrefilling);
				skipAssetButton.setEnabled(!isBulkPrefilling);
				bulkEditorButton.setEnabled(!isBulkPrefilling);
				metadataTemplateButton.setEnabled(!isBulkPrefilling);
				setFieldWarnings(invalidFields);
			}
		}
	}
	
	/**
	 * Valid only when this item has an editor and every field with an editor passes the validator.
	 */
	private boolean canSaveItem() {
		if (currentItemHasEditor) {
			Map<GUID, String> invalidFields = validator.isValid(item, this.editorInstances.keySet());
			return currentItemHasEditor && invalidFields.isEmpty();
		}
		return false;
	}
	
	/**
	 * Blocks the calling thread until the user saves, skips or cancels, so it must not run on the
	 * event dispatch thread; the buttons it waits for are handled there. Returns SAVE at once for
	 * items whose kind has no editor, and CANCELED without touching the UI once the dialog was
	 * canceled.
	 */
	public State processItem(final Item item) {
		synchronized (waitObjectForUserDecision) {
			// if we were canceled before we began, don't start anything anymore
			if (state != State.CANCELED) {
				// An item ID of -1 is treated as a new record; any other ID as an updated one.
				currentItemHasEditor = dialogMode.contains((item.getID() == -1) ? EditorMode.EDITOR_NEW_RECORDS : EditorMode.EDITOR_UPDATED_RECORDS); 
	
				// if this item is not of the mode this editor is showing for, save it without asking
				state = currentItemHasEditor ? State.UNDECIDED : State.SAVE;
				
				// update the UI
				Runnable runnable = new Runnable() {
					public void run() {
						// The data view is built once, from the layout of the first item's
						// collection, and reused for later items.
						if (editorInstances.isEmpty()) {
							contentPanel.removeAll();
							// create the data view
							contentPanel.add(createDataView(item.getItemCollection().getLayout(), null), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						}
						
						if (bulkEditDialog != null)
							bulkEditDialog.fill(item);
						
						updateDataView(item);
						validateCommandButtons();
						getContentPane().validate(); 
						getContentPane().repaint();

						// if we were bulk editing, go ahead and save this item, so next will pop up when we get the next item
						// but do this on the next run loop
						if (bulkEditDialog != null) {
							if (canSaveItem()) {
								// Posted as a separate event so the save runs after this view
								// update has finished and the buttons are in their validated
								// state.
								SwingUtilities.invokeLater(new Runnable() { 
									public void run() { 
										saveItemButton.getAction().actionPerformed(null); 
									} 
								});
							}
						}
					}
				};
				// The monitor is still held here, which is why the cancel actions take it on a
				// worker thread rather than on the event thread this task waits for.
				FutureTask<?> futureTask = new FutureTask<Object>(runnable, null);
				ComponentHelper.invokeLaterOnEventDispatchThread(futureTask);
				try {
					futureTask.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
	
				// then make sure we get a decision from the user
				while (state == State.UNDECIDED && state != State.CANCELED) {
					try {
						waitObjectForUserDecision.wait(1000L);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		return state;
	}
	
	/**
	 * Editors are read-only when this kind of item has no editor or while bulk values are being
	 * applied.
	 */
	@Override
	protected boolean isReadOnlyDialog() {
		return !currentItemHasEditor || bulkEditDialog != null;
	}
	
	@Override
	protected ChangeListener createChangeListener(FieldDefinition fieldDefinition) {
		// Double-checked locking on a volatile field: one listener is shared by all field editors.
		if (defaultChangeListener == null) {
			synchronized (this) {
				if (defaultChangeListener == null) {
					defaultChangeListener = new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							// Changes made while the view is filled programmatically are not
							// written back to the item.
							if (!updatingDataView) {
								saveEditorContentToItem();
								validateCommandButtons();
							}
						}
					};
				}
			}
		}
		return defaultChangeListener;
	}

	/**
	 * Copy the current editor values to the item in the middle
	 */
	private void saveEditorContentToItem() {
		// go through all the databinding objects to save their values in the item
		Layout layout = item.getItemCollection().getLayout();
		for (Map.Entry<GUID, Editor> entry : editorInstances.entrySet()) {
			try {
				GUID guid = entry.getKey();
				Editor editor = entry.getValue();
				// obtain the fields of the item
				FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
				editor.saveEditorComponent(fieldDefinition, item);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void showDialogOnEventThread() {
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				showDialogAndKeepMinimumSize(new Dimension(400, 300));
				toFront();
			}
		});
	}
	
	/**
	 * Waits until the event thread has cleaned up the bulk dialog and closed this one.
	 */
	public void hideDialog() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (bulkEditDialogInstance != null) {
					bulkEditDialogInstance.cleanup();
					bulkEditDialogInstance = null;
				}
				dialogDone(null);
			}
		};
		FutureTask<?> futureTask = new FutureTask<Object>(runnable, null);
		ComponentHelper.invokeLaterOnEventDispatchThread(futureTask);
		try {
			futureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posted to the event thread; the counts map in order to the added, updated, ignored and
	 * failed colors.
	 */
	public void setCount(final int maximumCount, final int added, final int updated, final int ignored, final int failed) {
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				diagram.setValues(maximumCount, added, updated, ignored, failed);
				diagram.repaint();				
			}
		});
	}

	/**
	 * Read under the same monitor that guards every state change.
	 */
	public boolean isCanceled() {
		boolean result = false;
		synchronized (waitObjectForUserDecision) {
			result = (state == State.CANCELED);
		}
		return result;
	}
}
