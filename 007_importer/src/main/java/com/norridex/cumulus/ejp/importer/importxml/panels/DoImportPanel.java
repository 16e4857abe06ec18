/*
 * Runs the import as the wizard's final step and reports progress in a message list and a progress
 * bar. initData reads the format, file, permission template and target collection from the map and
 * starts a background worker. The worker opens the file, unwraps a zipped XML file and calls
 * MetadataExchange.importItems. The worker touches Swing components only through invokeLater
 * calls, and its last step clears working, which lets allowNext enable Finish and allowCancel
 * disable Cancel. Hiding the dialog is what the import sees as a cancel request.
 */
package com.norridex.cumulus.ejp.importer.importxml.panels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.CategoryTreeConfigurationPanel;
import com.norridex.cumulus.utils.MetadataExchange;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

public class DoImportPanel extends WizardPanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");
    private WizardManager wizardManager;

    /**
     * True while the worker runs. It starts true because the worker begins as soon as initData is
     * called, and it is set false only on the event dispatch thread when the worker ends.
     */
    private boolean working = true;

    // Components

    private JProgressBar progressBar;
    private MyListModel dataModel;
    private JList list;
    /**
     * Messages of import failures, repeated as a summary after the finished line.
     */
    private List<String> exceptions = new ArrayList<String>();
    /**
     * Cleared by the worker for the two Cumulus 5 formats, which removes Cancel while that import
     * runs.
     */
    private boolean cancelWorkingImportIsPossible = true;

    public DoImportPanel(WizardManager wizardManager)
    {
        this.wizardManager = wizardManager;
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());
        int row = 0;

        dataModel = new MyListModel();
        // The list starts with a started line before the worker adds anything.
        dataModel.add(bundleHelper.getStringFromBundle("importer.xml.panel.working.started.label"));
        list = new JList(dataModel);
        list.setCellRenderer(new ListCellRenderer());
        // Disabled so rows cannot be selected; the renderer below keeps the text in normal colors
        // despite that.
        list.setEnabled(false);
        add(new JScrollPane(list), new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        add(progressBar, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("importer.xml.panel.working.title.header");
    }

    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("importer.xml.panel.working.title.description");
    }

    /**
     * Queues the model change on the event dispatch thread, so the worker thread can call this
     * method. The list then scrolls to the newest row, at index size minus one.
     */
    private void appendMessage(final String message)
    {
        ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
            public void run() {
                dataModel.add(message);
                list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
            }
        });
    }

    /**
     * Returns at once; the import continues in the worker thread started at the end.
     */
    public void initData(final WizardManager wizardManager, Map map)
    {
        final MetadataExchange.Format format = (MetadataExchange.Format)map.get("KEY_EXPORT_FORMAT");
        final File importFile = (File)map.get("KEY_EXPORT_FILE");
        final String permissionTemplate = (String)map.get("KEY_IMPORT_PERMISSION_TEMPLATE");
        final ItemCollection itemCollection = (ItemCollection)map.get("KEY_TARGET_COLLECTION");

        SwingWorker swingWorker = new SwingWorker(){
            public Object construct()
            {
                try {
                    InputStream inputStream = new FileInputStream(importFile);
                    // The file length is passed to importItems as the stream length, unless a zip
                    // entry replaces it below.
                    long fileLength = importFile.length();
                    if((format == MetadataExchange.Format.XML || format == MetadataExchange.Format.XMP) && importFile.getName().endsWith(".zxml"))
                    {
                        // A .zxml file is a zip archive; its first entry holds the data
                        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                        ZipEntry zipEntry = null;
                        // If reading the first entry fails or finds none, the file stream is
                        // closed here, because the import's own finally is never reached. A
                        // missing entry then becomes an IOException reported by the outer catch.
                        try {
                            zipEntry = zipInputStream.getNextEntry();
                        } finally {
                            if(zipEntry == null)
                                inputStream.close();
                        }
                        if(zipEntry == null)
                            throw new IOException("No entry in " + importFile.getName());
                        inputStream = zipInputStream;
                        // The length becomes the entry's uncompressed size, which ZipEntry.getSize
                        // reports as -1 when the entry does not record it.
                        fileLength = zipEntry.getSize();
                    }
                    // The flag is written on the worker thread and read by allowCancel.
                    if(format == MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING || format == MetadataExchange.Format.CUMULUS_5_UTF8)
                    {
                        // The Cumulus 5 import cannot be canceled
                        DoImportPanel.this.cancelWorkingImportIsPossible = false;
                    }
                    try {
                        MetadataExchange.importItems(inputStream, fileLength, permissionTemplate, itemCollection, format,
                                new MetadataExchange.FieldFilter() {
                                    // Accepts every field definition, so no field is filtered out
                                    // here.
                                    public boolean acceptField(FieldDefinition fieldDefinition) {
                                        return true;
                                    }
                                }, new MetadataExchange.ProgressListener() {
                                    // Used when no total is known: the bar stops showing text and
                                    // animates instead.
                                    public void setIndeterminate() {
                                        ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
                                            public void run() {
                                                progressBar.setStringPainted(false);
                                                progressBar.setIndeterminate(true);
                                            }
                                        });
                                    }

                                    public void progressing(final long currentCount, final long totalCount) {
                                        ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
                                            public void run() {
                                                // For example, 250 of 1000 gives 25.0, shown as 25
                                                // on a 0 to 100 scale. The cast truncates, so 999 of
                                                // 1000 shows 99.
                                                double percentage = (double)currentCount / (double)totalCount * 100.0;
                                                progressBar.setMaximum(100);
                                                progressBar.setValue((int)percentage);
                                            }
                                        });
                                    }

                                    // Hiding the dialog, by closing it or by Finish, makes this
                                    // return true.
                                    public boolean isCanceled() {
                                        // Closing the wizard dialog cancels the import
                                        return !wizardManager.getWizardDialog().isVisible();
                                    }
                                }
                        );
                    } catch(Exception e) {
                        // An exception without a message is described by its top stack frame
                        // instead. If it has no frames, the message stays empty or null.
                        String message = e.getMessage();
                        if(Str.isEmpty(message)) {
                            StackTraceElement[] stackTraceElements = e.getStackTrace();
                            if(stackTraceElements != null && stackTraceElements.length > 0)
                                message = stackTraceElements[0].toString();
                        }
                        appendMessage(bundleHelper.getStringFromBundle("importer.xml.panel.working.error.label", new Object[]{message}));
                        exceptions.add(message);
                        e.printStackTrace();
                    } finally {
                        // Runs after success or failure. If close throws, the IOException goes to
                        // the outer catch and the error summary below is skipped.
                        appendMessage(bundleHelper.getStringFromBundle("importer.xml.panel.working.finished.label"));
                        inputStream.close();
                        // Only failures caught above are summarized, with each message listed
                        // again after a summary heading.
                        if(!exceptions.isEmpty())
                        {
                            appendMessage(bundleHelper.getStringFromBundle("importer.xml.panel.working.errorsummary.label"));
                            for(String exception : exceptions)
                                appendMessage(exception);
                        }
                    }
                } catch(IOException e) {
                    // Failing to open or close the file is shown in the list and printed.
                    appendMessage(bundleHelper.getStringFromBundle("importer.xml.panel.working.error.label", new Object[]{e.getMessage()}));
                    e.printStackTrace();
                    // Returning here still runs the outer finally, so the panel leaves the working
                    // state after an I/O error too.
                    return null;
                } finally {
                    // Runs however the import ended. It clears working and revalidates, which
                    // enables Finish and disables Cancel. The bar is then shown as complete (1 of
                    // 1) even after an error. All on the event dispatch thread, after the panel
                    // change that started this worker has set the buttons.
                    ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
                        public void run() {
                            working = false;
                            wizardManager.revalidate();
                            progressBar.setIndeterminate(false);
                            progressBar.setMaximum(1);
                            progressBar.setValue(1);
                        }
                    });
                }
                return null;
            }
        };
        swingWorker.start();
    }

    /**
     * On this last step the Next button acts as Finish and only closes the dialog.
     */
    public String getNextButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.finish");
    }

    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    /**
     * Replaces the default next action: it only hides the dialog, which allowNext permits once the
     * worker has ended.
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

    /**
     * Previous stays disabled before, during and after the import.
     */
    public boolean allowPrevious() {
        return false;
    }

    public boolean allowNext() {
        return !working;
    }

    /**
     * Cancel is offered only while the import runs and only when the format is not one of the
     * Cumulus 5 encodings.
     */
    public boolean allowCancel() {
        return working && cancelWorkingImportIsPossible;
    }

    /**
     * Nothing to keep for later steps, since this is the last one.
     */
    public void store(Map map)
    {
    }


    // ========== INTERNAL CLASS - LIST MODEL ==========

    private static class MyListModel extends DefaultListModel
    {
        public MyListModel() {
        }

        /**
         * Adds at the end, so the list shows messages in the order they were queued.
         */
        public void add(String message) {
            super.addElement(message);
        }
    }

    // ========== INTERNAL CLASS - CELL RENDERER ==========

    private class ListCellRenderer extends DefaultListCellRenderer
    {
        public ListCellRenderer() {}

        /**
         * Follows the default renderer's steps but never calls setEnabled, so text stays readable
         * although the list is disabled. An Icon value is drawn without text.
         */
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            setComponentOrientation(list.getComponentOrientation());

            if(isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            if(value instanceof Icon) {
                setIcon((Icon)value);
                setText("");
            }
            else {
                setIcon(null);
                setText((value == null) ? "" : value.toString());
            }

            setFont(list.getFont());

            // The focus border appears only on the focused cell; other cells use the inherited
            // empty border.
            setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

            return this;
        }
    }

}
