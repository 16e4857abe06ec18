package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.ui.MenuItem;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CSV import as the user runs it in the host: the File menu's import item opens the wizard,
 * which is driven to the end on a tab-separated file the test writes, in each import mode; a set
 * saved with "Save As" is listed and loaded again after the host restarts.
 */
public class ImportCsvWizardTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static HostFixture host;
    private static File runDir;
    private static Catalog catalog;

    @BeforeClass
    public static void startHost() throws Exception {
        runDir = tmp.newFolder();
        host = new HostFixture(runDir);
        catalog = host.catalogs.get(0);
    }

    /** Closes what a test left open, so the next one finds its own wizard. */
    @After
    public void closeWizards() throws Exception {
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                return null;
            }
        });
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void recordFieldsGetOneNewRecordPerLine() throws Exception {
        JDialog wizard = startNewSet("Record fields", "Tab", "Lake Shore\tcalm water\nHill Top\twindy\n");
        addColumns(wizard, "Add Import Fields", null, 0, 1);
        chooseField(wizard, 0, "Record Name");
        chooseField(wizard, 1, "Notes");
        runImport(wizard);

        assertEquals(1, recordsWith("Record Name", "Lake Shore").size());
        assertEquals("windy", recordsWith("Record Name", "Hill Top").get(0).getStringValue(guid("Notes")));
    }

    @Test
    public void aNumberFieldValueThatIsNoNumberIsReportedBeforeFinished() throws Exception {
        JDialog wizard = startNewSet("Record fields", "Tab", "Lake Shore\tmany\n");
        addColumns(wizard, "Add Import Fields", null, 0, 1);
        chooseField(wizard, 0, "Record Name");
        chooseField(wizard, 1, "Rank");
        runImport(wizard, "[Importing..., Error: For input string: \"many\", Finished.]");
    }

    @Test
    public void theCategoryTreeGetsEachLinesPathUnderTheParent() throws Exception {
        JDialog wizard = startNewSet("The category tree", "Tab", "Europe:Berlin\nAsia:Tokyo:Shibuya\n");
        addColumns(wizard, "Add Category Patterns", "Places", 0);
        runImport(wizard);

        catalog.getAllCategoriesItemCollection().getCategoryTreeItemIDByPath("Places:Europe:Berlin");
        catalog.getAllCategoriesItemCollection().getCategoryTreeItemIDByPath("Places:Asia:Tokyo:Shibuya");
    }

    @Test
    public void stringListsGetTheValuesTheyLackAsNewEntries() throws Exception {
        JDialog wizard = startNewSet("The choices of string list fields", "Tab", "Mountain\nWater\n");
        addColumns(wizard, "Add Import Fields", null, 0);
        chooseField(wizard, 0, "Keywords");
        runImport(wizard);

        List<String> keywords = new ArrayList<String>();
        CatalogFieldEnumListValueContainer list = catalog.getProperties().getCatalogRecordFieldList()
                .getCatalogField(guid("Keywords").toString()).getCatalogFieldEnumListValueContainer();
        for (Integer key : list.getEnumKeys()) {
            keywords.add(list.getEnumName(key, 0));
        }
        assertEquals("[Landscape, Water, Evening, Green, Mountain]", keywords.toString());
    }

    @Test
    public void aSetSavedUnderANewNameIsListedAfterARestartAndLoadsWithItsRelations() throws Exception {
        JDialog wizard = startNewSet("Record fields", "Tab", "Lake Shore\tcalm water\n");
        addColumns(wizard, "Add Import Fields", null, 0, 1);
        chooseField(wizard, 1, "Notes");
        host.pressLater(wizard, "Save As...");
        final JDialog save = host.waitForDialog("Save Import Set");
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                HostFixture.find(save, JTextField.class, null).setText("Lake Notes");
                HostFixture.find(save, JCheckBox.class, null).doClick();
                return null;
            }
        });
        host.press(save, "OK");
        host.press(wizard, "Cancel");

        assertEquals("[Lake Notes (shared)] 2 relations, the second into Notes", restartAndLoadFirstSet());
    }

    /** Starts the host again in a new JVM on this host's folder; returns the last line it printed. */
    private static String restartAndLoadFirstSet() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-D" + EJPManager.EJP_DIRECTORY_PATH + "=" + System.getProperty(EJPManager.EJP_DIRECTORY_PATH),
                ImportCsvWizardTest.class.getName(), runDir.getAbsolutePath()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        assertEquals(out.toString(), 0, process.waitFor());
        String[] lines = out.toString().trim().split("\n");
        return lines[lines.length - 1].trim();
    }

    /**
     * The restarted host: lists the saved sets in the wizard, loads the first and prints its
     * relations. It exits on a failure too (its windows would keep it running), printing why.
     */
    public static void main(String[] args) throws Exception {
        try {
            restarted(args[0]);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    private static void restarted(String runDir) throws Exception {
        host = new HostFixture(new File(runDir));
        final JDialog wizard = new ImportCsvWizardTest().openWizard();
        String listed = HostFixture.onEDT(new Callable<String>() {
            public String call() {
                JList sets = HostFixture.find(wizard, JList.class, null);
                List<String> texts = new ArrayList<String>();
                for (int i = 0; i < sets.getModel().getSize(); i++) {
                    texts.add(((JLabel) sets.getCellRenderer().getListCellRendererComponent(sets,
                            sets.getModel().getElementAt(i), i, false, false)).getText());
                }
                sets.setSelectedIndex(0);
                return texts.toString();
            }
        });
        host.press(wizard, "Next >");
        // the saved set skips the type and file pages (each later on the event thread)
        JTable relations = null;
        for (int i = 0; i < 200 && relations == null; i++) {
            Thread.sleep(100);
            relations = HostFixture.onEDT(new Callable<JTable>() {
                public JTable call() {
                    return HostFixture.find(wizard, JTable.class, null);
                }
            });
        }
        System.out.println(listed + " " + relations.getRowCount() + " relations, the second into "
                + relations.getValueAt(1, relations.getColumnModel().getColumnIndex("Catalog Field")));
    }

    /** Opens the wizard from the File menu's import item. */
    private JDialog openWizard() throws Exception {
        final MenuItem item = importMenuItem();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.performAction();
            }
        });
        return host.waitForWindow(WizardDialog.class);
    }

    /** Opens the wizard from the File menu, starts a new set of this type and opens the file. */
    private JDialog startNewSet(String type, String delimiter, String content) throws Exception {
        final File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        final JDialog wizard = openWizard();
        host.press(wizard, "Next >");
        host.press(wizard, type);
        host.press(wizard, "Next >");
        host.press(wizard, delimiter);
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                HostFixture.find(wizard, JComboBox.class, null).setSelectedItem("UTF-8");
                HostFixture.find(HostFixture.find(wizard, FileChooser.class, null), JTextField.class, null)
                        .setText(file.getAbsolutePath());
                return null;
            }
        });
        host.press(wizard, "Next >");
        return wizard;
    }

    private static MenuItem importMenuItem() {
        for (MenuItem item : host.application.getMenuBar().findMenu(17).getMenuItems()) {
            if ("Import Text File...".equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no import item in the File menu");
    }

    /** Adds these columns of the file with the panel's Add dialog, under this parent path if given. */
    private void addColumns(JDialog wizard, String dialogTitle, final String parentPath, final int... columns) throws Exception {
        host.pressLater(wizard, "Add...");
        final JDialog dialog = host.waitForDialog(dialogTitle);
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JTable viewer = HostFixture.find(dialog, JTable.class, null);
                viewer.clearSelection();
                for (int column : columns) {
                    viewer.addRowSelectionInterval(column, column);
                }
                if (parentPath != null) {
                    HostFixture.find(dialog, JRadioButton.class, "Category path (levels separated by :)").doClick();
                    HostFixture.find(dialog, JTextField.class, null).setText(parentPath);
                }
                return null;
            }
        });
        host.press(dialog, "OK");
    }

    /** Picks the catalog field of this relation row in its cell editor, as the user does. */
    private void chooseField(final JDialog wizard, final int row, final String fieldName) throws Exception {
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JTable table = HostFixture.find(wizard, JTable.class, null);
                int column = table.getColumnModel().getColumnIndex("Catalog Field");
                assertTrue("rows " + table.getRowCount() + " editable " + table.isCellEditable(row, column), table.editCellAt(row, column));
                JComboBox combo = (JComboBox) table.getEditorComponent();
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (fieldName.equals(combo.getItemAt(i).toString())) {
                        combo.setSelectedIndex(i);
                    }
                }
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                assertEquals(fieldName, table.getValueAt(row, column).toString());
                return null;
            }
        });
    }

    private void runImport(JDialog wizard) throws Exception {
        runImport(wizard, "[Importing..., Finished.]");
    }

    /** Starts the import, waits until the work page reports it finished with these messages and closes the wizard. */
    private void runImport(final JDialog wizard, String expectedMessages) throws Exception {
        host.press(wizard, "Start");
        for (int i = 0; i < 100 && !HostFixture.onEDT(new Callable<Boolean>() {
            public Boolean call() {
                JList list = HostFixture.find(wizard, JList.class, null);
                return list != null && list.getModel().getSize() > 0
                        && "Finished.".equals(list.getModel().getElementAt(list.getModel().getSize() - 1));
            }
        }); i++) {
            Thread.sleep(100);
        }
        List<String> messages = HostFixture.onEDT(new Callable<List<String>>() {
            public List<String> call() {
                List<String> messages = new ArrayList<String>();
                JList list = HostFixture.find(wizard, JList.class, null);
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    messages.add(String.valueOf(list.getModel().getElementAt(i)));
                }
                return messages;
            }
        });
        assertEquals(expectedMessages, messages.toString());
        host.press(wizard, "Finish");
    }

    private static GUID guid(String fieldName) {
        for (GUID uid : catalog.getRecordLayout().getFieldUIDs()) {
            if (fieldName.equals(catalog.getRecordLayout().getFieldDefinition(uid).getName())) {
                return uid;
            }
        }
        throw new AssertionError("no field " + fieldName);
    }

    private static List<Item> recordsWith(String fieldName, String value) {
        ItemCollection records = catalog.newRecordItemCollection(true);
        records.find(guid(fieldName) + " == \"" + value + "\"", null, CombineMode.FIND_NEW, Locale.getDefault());
        List<Item> found = new ArrayList<Item>();
        for (Item item : records) {
            found.add(item);
        }
        assertTrue(found.size() <= 1);
        return found;
    }
}
