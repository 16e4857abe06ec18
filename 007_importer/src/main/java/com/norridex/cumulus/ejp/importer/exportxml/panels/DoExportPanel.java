/*
 * Runs a metadata export of a multi-item collection as the working step of a wizard, showing
 * progress in a message list and a progress bar. initData reads the format, target file, ZIP flag
 * and optional XSL file from the wizard map and turns the chosen field definitions into per-table
 * sets of field UIDs. It then starts a SwingWorker that calls MetadataExchange.exportItems. With
 * an XSL file, the export is first written to a temporary file and then transformed into the
 * target file. Every UI update from the worker is posted to the event dispatch thread, and
 * clearing the working flag at the end switches the wizard from Cancel to Finish.
 */
package com.norridex.cumulus.ejp.importer.exportxml.panels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importer.ImporterEJP;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.CategoryTreeConfigurationPanel;
import com.norridex.cumulus.utils.MetadataExchange;
import com.norridex.cumulus.utils.MetadataExchange.FieldFilter;
import com.norridex.cumulus.utils.MetadataExchange.Format;
import com.norridex.cumulus.utils.MetadataExchange.ProgressListener;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class DoExportPanel extends WizardPanel {
	/**
	 * Loaded through another panel's class loader with the "importer" bundle name, so both the
	 * exporter.* and importer.* keys used below come from that bundle.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");

	private WizardManager wizardManager;
	private MultiItemCollection multiItemCollection;
	private ImporterEJP.ItemIdentifierProvider itemIdentifierProvider;

	/**
	 * Starts true so Cancel is allowed and Finish is blocked while the export runs; it is set
	 * false only on the event dispatch thread in the worker's last finally block.
	 */
	private boolean working = true;
	private JProgressBar progressBar;
	private MyListModel dataModel;
	private JList list;
	/**
	 * Cached at construction; it picks which progress text is shown (records, categories or
	 * generic items).
	 */
	private String tableName;

	/**
	 * Filled from the worker thread with messages from the export step only, then printed as a
	 * summary after the finished message.
	 */
	private List<String> exceptions = new ArrayList<String>();

	public DoExportPanel(WizardManager wizardManager, MultiItemCollection multiItemCollection, ImporterEJP.ItemIdentifierProvider itemIdentifierProvider) {
		this.wizardManager = wizardManager;
		this.multiItemCollection = multiItemCollection;
		this.itemIdentifierProvider = itemIdentifierProvider;
		this.tableName = multiItemCollection.getTableName();
		initComponents();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		int row = 0;

		dataModel = new MyListModel();
		// The first entry is visible before the worker has produced any progress.
		dataModel.add(bundleHelper.getStringFromBundle("exporter.xml.panel.working.started.label"));
		list = new JList(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		list.setEnabled(false);
		add(new JScrollPane(list), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		add(progressBar, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	@Override
	public String getTitleHeader() {
		return bundleHelper.getStringFromBundle("exporter.xml.panel.working.title.header");
	}

	@Override
	public String getTitleDescription() {
		return bundleHelper.getStringFromBundle("exporter.xml.panel.working.title.description");
	}

	/**
	 * May be called from the worker thread; the model change and scrolling are posted to the event
	 * dispatch thread.
	 */
	private void appendMessage(final String message) {
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				dataModel.add(message);
				// Runs after the add, so size() - 1 is the index of the new last row, which is
				// scrolled into view.
				list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
			}
		});
	}

	/**
	 * The map must hold a non-null Format and a Boolean under KEY_ZIP_EXPORT; unboxing a missing
	 * flag throws before any work starts.
	 */
	public void initData(final WizardManager wizardManager, Map map) {
		final Format format = (Format) map.get("KEY_EXPORT_FORMAT");
		final File exportFile = (File) map.get("KEY_EXPORT_FILE");
		final boolean autoZIP = (Boolean) map.get("KEY_ZIP_EXPORT");
		final File xslFile = (File) map.get("KEY_EXPORT_XSL_TRANSFORMATION_FILE");

		Map<String, Set<GUID>> exportFields = null;
		// Formats without field filtering export every field, so the field list is read only when
		// it is supported. For example, {"AssetRecords": {defA, defB}} becomes {"AssetRecords":
		// {uidA, uidB}}.
		if (format.supportsFieldFilter()) {
			Map<String, Set<FieldDefinition>> fieldsToExport = (Map<String, Set<FieldDefinition>>) map.get("KEY_EXPORT_FIELD_LIST");
			exportFields = new HashMap<String, Set<GUID>>();
			for (Iterator<Entry<String, Set<FieldDefinition>>> iterator = fieldsToExport.entrySet().iterator(); iterator.hasNext(); ) {
				Entry<String, Set<FieldDefinition>> stringSetEntry = iterator.next();
				Set<GUID> guids = new HashSet<GUID>();
				for (Iterator<FieldDefinition> iterator2 = stringSetEntry.getValue().iterator(); iterator2.hasNext(); ) {
					FieldDefinition fieldDefinition = iterator2.next();
					guids.add(fieldDefinition.getFieldUID());
				}
				exportFields.put(stringSetEntry.getKey(), guids);
			}
		}
		// A final copy lets the anonymous filter below capture the map, which may be null.
		final Map<String, Set<GUID>> exportFieldsInternal = exportFields;

		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				try {
					OutputStream out;
					File tmpFile = null;
					// With an XSL file, the raw export goes to a temporary file that is deleted
					// after the transformation, with deleteOnExit as a fallback.
					if (xslFile != null) {
						tmpFile = File.createTempFile("cre", null, null);
						tmpFile.deleteOnExit();
						out = new FileOutputStream(tmpFile);
					} else {
						// Only XML and XMP are zipped, as a single "data.xml" entry at compression
						// level 9; other formats write the plain file even when the ZIP flag is
						// set.
						if ((format == Format.XML || format == Format.XMP) && autoZIP) {
							ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(exportFile));
							zipOutputStream.setLevel(9);
							zipOutputStream.putNextEntry(new ZipEntry("data.xml"));
							out = zipOutputStream;
						} else {
							out = new FileOutputStream(exportFile);
						}
					}
					try {
						// Passes null identifiers when there is no provider.
						MetadataExchange.exportItems(multiItemCollection, itemIdentifierProvider != null ? itemIdentifierProvider.getItemIdentifiers() : null, out, format, new FieldFilter() {
							public boolean acceptField(FieldDefinition field) {
								// A field passes only if its layout's table is in the map and that
								// table's set holds its UID, so tables missing from the map export
								// no fields.
								if (format.supportsFieldFilter()) {
									Set<GUID> guids = exportFieldsInternal.get(field.getLayout().getTableName());
									return guids != null && guids.contains(field.getFieldUID());
								} else {
									return true;
								}
							}
						}, new ProgressListener() {
							public void setIndeterminate() {
								ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
									public void run() {
										progressBar.setIndeterminate(true);
									}
								});
							}

							public void progressing(final long currentCount, final long totalCount) {
								ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
									public void run() {
										// The long counts are cast to int for the Swing progress
										// bar.
										progressBar.setMaximum((int) totalCount);
										progressBar.setValue((int) currentCount);

										// Adds a log line only on multiples of 100, e.g. at 100,
										// 200 and 300 of 350, plus 0 if that count is reported.
										if (currentCount % 100 == 0) {
											if ("AssetRecords".equals(tableName)) {
												appendMessage(bundleHelper.getStringFromBundle("exporter.xml.panel.working.progress.records.label", new Object[]{currentCount, totalCount}));
											} else if ("Categories".equals(tableName)) {
												appendMessage(bundleHelper.getStringFromBundle("exporter.xml.panel.working.progress.categories.label", new Object[]{currentCount, totalCount}));
											} else {
												appendMessage(bundleHelper.getStringFromBundle("exporter.xml.panel.working.progress.items.label", new Object[]{currentCount, totalCount}));
											}
										}
									}
								});
							}

							// Cancelling is detected as the wizard dialog being hidden. Finish
							// also hides it, but Finish is enabled only after working is cleared.
							public boolean isCanceled() {
								return !wizardManager.getWizardDialog().isVisible();
							}
						});
					} catch (Exception e) {
						// Export errors are caught here, so the finished message, the close and
						// any XSL step still run. An empty message falls back to the top stack
						// frame's text.
						String message = e.getMessage();
						if (Str.isEmpty(message)) {
							StackTraceElement[] stackTraceElements = e.getStackTrace();
							if (stackTraceElements != null && stackTraceElements.length > 0) {
								message = stackTraceElements[0].toString();
							}
						}
						appendMessage(bundleHelper.getStringFromBundle("exporter.xml.panel.working.error.label", new Object[]{message}));
						exceptions.add(message);
						e.printStackTrace();
					} finally {
						appendMessage(bundleHelper.getStringFromBundle("exporter.xml.panel.working.finished.label"));
						// Closing here also completes the ZIP entry and archive, and it flushes
						// the temporary file before the XSL step reads it.
						out.close();

						if (!exceptions.isEmpty()) {
							appendMessage(bundleHelper.getStringFromBundle("importer.xml.panel.working.errorsummary.label"));
							for (String exception : exceptions) {
								appendMessage(exception);
							}
						}
					}

					// The target file is opened only now, using the same ZIP rule as above, and
					// the transformation result is written into it.
					if (xslFile != null) {
						if ((format == Format.XML || format == Format.XMP) && autoZIP) {
							ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(exportFile));
							zipOutputStream.setLevel(9);
							zipOutputStream.putNextEntry(new ZipEntry("data.xml"));
							out = zipOutputStream;
						} else {
							out = new FileOutputStream(exportFile);

						}
						try {
							TransformerFactory tFactory = TransformerFactory.newInstance();
							FileInputStream fileInputStream = new FileInputStream(xslFile);
							try {
								// The stylesheet is compiled from the XSL file and applied to the
								// temporary export. Each input stream is closed in its own finally
								// block.
								Transformer transformer = tFactory.newTransformer(new StreamSource(fileInputStream));
								FileInputStream inputStream = new FileInputStream(tmpFile);
								try {
									transformer.transform(new StreamSource(inputStream), new StreamResult(out));
								} finally {
									inputStream.close();
								}
							} finally {
								fileInputStream.close();
							}
						} finally {
							// The output is closed and the temporary file is deleted even if the
							// transformation fails; the failure then goes to the outer catch.
							out.close();

							if (tmpFile != null) {
								try {
									tmpFile.delete();
								} catch (Exception e) {
									// ignore
								}
							}
						}
					}
				} catch (Exception e) {
					// Handles failures outside the export call, such as creating files or streams,
					// or the transformation. These are shown but not added to the exceptions
					// summary.
					String message = e.getMessage();
					if (Str.isEmpty(message)) {
						StackTraceElement[] stackTraceElements = e.getStackTrace();
						if (stackTraceElements != null && stackTraceElements.length > 0) {
							message = stackTraceElements[0].toString();
						}
					}
					appendMessage(bundleHelper.getStringFromBundle("exporter.xml.panel.working.error.label", new Object[]{message}));
					e.printStackTrace();
				} finally {
					// Always cleared so that Finish becomes enabled and Cancel disabled.
					// revalidate lets the wizard refresh its buttons, on the event dispatch
					// thread after the panel change that started this worker has set them.
					ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
						public void run() {
							working = false;
							wizardManager.revalidate();
						}
					});
				}

				return null;
			}
		};
		worker.start();
	}

	public String getNextButtonLabel() {
		// The next button acts as Finish, since this is the wizard's last step.
		return bundleHelper.getStringFromBundle("importer.panel.button.finish");
	}

	public String getPreviousButtonLabel() {
		return bundleHelper.getStringFromBundle("importer.panel.button.previous");
	}

	public String getCancelButtonLabel() {
		return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
	}

	/**
	 * Finish only hides the dialog, on the event dispatch thread; the export has already ended by
	 * the time this is enabled.
	 */
	public Action getNextAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
					public void run() {
						wizardManager.getWizardDialog().setVisible(false);
					}
				});
			}
		};
	}

	@Override
	public boolean allowPrevious() {
		// Going back is never offered once the export has started.
		return false;
	}

	public boolean allowNext() {
		return !working;
	}

	public boolean allowCancel() {
		return working;
	}

	/**
	 * Nothing is stored because this panel only runs the export.
	 */
	public void store(Map map) {
	}


	/**
	 * Adds a String-typed add method that appends to the end of the list.
	 */
	private static class MyListModel extends DefaultListModel {
		public MyListModel() {
		}

		public void add(String message) {
			super.addElement(message);
		}
	}

	private class ListCellRenderer extends DefaultListCellRenderer {
		public ListCellRenderer() {
		}

		/**
		 * Follows the default renderer, except that Icon values show only the icon, other values
		 * show their toString text, and null shows an empty string.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setComponentOrientation(list.getComponentOrientation());
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			if (value instanceof Icon) {
				setIcon((Icon) value);
				setText("");
			} else {
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}
			setFont(list.getFont());
			// The focus border comes from the look and feel; other cells use the inherited
			// no-focus border.
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
			return this;
		}
	}
}
