package com.norridex.cumulus.host;

import static com.norridex.cumulus.host.HostFixture.find;
import static com.norridex.cumulus.host.HostFixture.onEDT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.norridex.cumulus.host.HostFixture.NOTES;
import static com.norridex.cumulus.host.HostFixture.RANK;

import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.MenuItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Importer's XML export and import menus (2032-2037), with the plug-ins loaded from the EJP
 * folder, on a copy of the sample data with three empty catalogs (the sample's fields, no records)
 * to import into.
 */
public class ImporterXmlMenusTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();


    private static HostFixture host;

    @BeforeClass
    public static void startHost() throws Exception {
        File run = tmp.newFolder("run");
        File data = new HostSetup(tmp.newFolder("target"), run).prepareData(new File("../data"));
        List<String> fields = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(data, "Sample.catalog").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("field.")) {
                fields.add(line);
            }
        }
        for (String name : new String[] {"Target", "Tree", "Zipped"}) {
            Files.write(new File(data, name + ".catalog").toPath(), fields, StandardCharsets.UTF_8);
        }
        host = new HostFixture(run);
        onEDT(() -> {
            // as the host does when it opens the window
            host.application.fireSelectionChanged(host.window.getID());
            return null;
        });
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void twoSelectedRecordsExportWithTwoFieldsAndImportIntoAnEmptyCatalog() throws Exception {
        host.select(1, 2);
        List<String> selected = new ArrayList<String>();
        for (Item item : host.window.getMainRecordPane()) {
            selected.add(item.getStringValue(GUID.UID_REC_RECORD_NAME) + " / " + item.getStringValue(NOTES));
        }

        File file = export(2032, null, "two", false, Arrays.asList("Record Name", "Notes"), false);
        assertEquals(new File(tmp.getRoot(), "two.xml").getAbsoluteFile(), file);
        NodeList items = parse(file).getElementsByTagName("item");
        assertEquals(2, items.getLength());
        for (int i = 0; i < items.getLength(); i++) {
            assertEquals(2, ((Element) items.item(i)).getElementsByTagName("field").getLength());
        }

        importFile(2036, file, "Target");
        List<String> imported = new ArrayList<String>();
        for (Item item : records("Target")) {
            imported.add(item.getStringValue(GUID.UID_REC_RECORD_NAME) + " / " + item.getStringValue(NOTES));
            assertFalse("only the two fields", item.hasValue(RANK));
        }
        assertEquals(selected, imported);
    }

    @Test
    public void categoriesExportWithTheirSubcategoriesAndTheTreeRoundTrips() throws Exception {
        CategoriesPane pane = host.window.getCategoriesPane();
        MenuItem exportSelected = host.application.getMenuBar().findMenuItem(2034);
        assertFalse("2034 needs a selected category", exportSelected.isEnabled());
        Catalog sample = catalog("Sample");
        ItemIdentifier places = new ItemIdentifier(sample.getID(),
                sample.getAllCategoriesItemCollection().getCategoryTreeItemIDByPath("Places"));
        onEDT(() -> {
            pane.setSelection(pane.getSelectedMasterCategoryTab(), Collections.singletonList(places));
            return null;
        });
        NodeList exported = parse(export(2034, null, "places.xml", false, null, true)).getElementsByTagName("item");
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < exported.getLength(); i++) {
            paths.add(((Element) exported.item(i)).getAttribute("path"));
        }
        assertEquals(Arrays.asList("Places", "Places:Europe", "Places:Asia"), paths);

        importFile(2037, export(2035, null, "tree.xml", false, null, false), "Tree");
        assertEquals(tree(sample.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory(), ""),
                tree(catalog("Tree").getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory(), ""));
    }

    @Test
    public void allRecordsExportAsAZxmlFileThatImportsAndAsAVersion5File() throws Exception {
        List<String> all = new ArrayList<String>();
        for (Catalog catalog : host.catalogs) {
            all.addAll(values(records(catalog.getName())));
        }
        // a format without a field choice passes over the fields step, and is not zipped
        File version5 = export(2033, "Version 5 exchange file (UTF-8)", "all.xml", true, null, false);
        assertTrue(version5.getName().endsWith(".cre"));
        assertEquals(all.size(), parse(version5).getElementsByTagName("item").getLength());

        File file = export(2033, null, "all.xml", true, null, false);
        assertTrue(file.getName().endsWith(".zxml"));
        ZipFile zip = new ZipFile(file);
        try {
            assertEquals(1, zip.size());
            assertNotNull(zip.getEntry("data.xml"));
        } finally {
            zip.close();
        }

        importFile(2036, file, "Zipped");
        assertEquals(all, values(records("Zipped")));
    }

    @Test
    public void aFileTypedInAFolderWithADotInItsNameGetsTheSuffixAfterItsOwnName() throws Exception {
        File folder = new File(tmp.getRoot(), "out/my.exports");
        assertTrue(folder.mkdirs());

        File file = export(2033, null, "out/my.exports/records", true, null, false);
        assertEquals(new File(folder, "records.zxml").getAbsoluteFile(), file);
        assertTrue(file.isFile());
    }

    @Test(timeout = 60000)
    public void cancelStopsAnExport() throws Exception {
        // the export writes into a pipe and waits there until the test reads, after the cancel
        File pipe = new File(tmp.getRoot(), "canceled.xml");
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        WizardDialog wizard = pick(2033);
        onEDT(() -> {
            find(wizard, AbstractButton.class, "Compress as ZIP").setSelected(false);
            chooser(wizard).setFile(pipe);
            return null;
        });
        host.press(wizard, "Next >");
        host.press(wizard, "Start");
        JList<?> messages = onEDT(() -> find(wizard, JList.class, null));
        host.press(wizard, "Cancel");
        String written = new String(Files.readAllBytes(pipe.toPath()), StandardCharsets.UTF_8);
        assertFalse(written, written.matches("(?s).*<item[ />].*"));
        while (!messages(messages).contains("Finished.")) {
            Thread.sleep(20);
        }
        assertTrue(messages(messages).toString(), messages(messages).toString().contains("canceled after 0 of"));
    }

    /**
     * Runs the export wizard of the menu item: the format (null: XML), auto-ZIP on or off, the file
     * (typed; the wizard sets its suffix), the fields kept (null: all; XML only), subcategories;
     * returns the file written.
     */
    private static File export(int menuID, String format, String name, boolean zip, List<String> fields,
            boolean subcategories) throws Exception {
        WizardDialog wizard = pick(menuID);
        File file = onEDT(() -> {
            find(wizard, AbstractButton.class, "Compress as ZIP").setSelected(zip);
            find(wizard, AbstractButton.class, format != null ? format : "XML").setSelected(true);
            if (subcategories) {
                find(wizard, AbstractButton.class, "Include subcategories").setSelected(true);
            }
            FileChooser chooser = chooser(wizard);
            JTextField field = find(chooser, JTextField.class, null);
            for (char c : new File(tmp.getRoot(), name).getPath().toCharArray()) {
                field.replaceSelection(String.valueOf(c));
            }
            return chooser.getFile();
        });
        host.press(wizard, "Next >");
        if (format == null) {
            onEDT(() -> {
                // a click on a selected field unchecks it
                JTree tree = find(wizard, JTree.class, null);
                for (int row = 0; fields != null && row < tree.getRowCount(); row++) {
                    if (!fields.contains(tree.getPathForRow(row).getLastPathComponent().toString())) {
                        tree.setSelectionRow(row);
                        Rectangle bounds = tree.getRowBounds(row);
                        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0,
                                bounds.x + 5, bounds.y + 5, 1, false));
                    }
                }
                return null;
            });
            host.press(wizard, "Start");
        }
        finish(wizard);
        return file;
    }

    /** Runs the import wizard of the menu item with the file into the named catalog. */
    private static void importFile(int menuID, File file, String catalog) throws Exception {
        WizardDialog wizard = pick(menuID);
        onEDT(() -> {
            chooser(wizard).setFile(file);
            for (JComboBox<?> box : all(wizard, JComboBox.class)) {
                for (int i = 0; i < box.getItemCount(); i++) {
                    if (box.getItemAt(i).toString().equals(catalog)) {
                        box.setSelectedIndex(i);
                    }
                }
            }
            return null;
        });
        host.press(wizard, "Next >");
        finish(wizard);
    }

    /** Waits for the work to end, checks it ended without errors and presses Finish. */
    private static void finish(WizardDialog wizard) throws Exception {
        AbstractButton finish = onEDT(() -> find(wizard, AbstractButton.class, "Finish"));
        JList<?> messages = onEDT(() -> find(wizard, JList.class, null));
        long end = System.currentTimeMillis() + 30000;
        while (!finish.isEnabled()) {
            assertTrue("still working", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        List<String> lines = messages(messages);
        assertTrue(lines.toString(), lines.contains("Finished.") && !lines.toString().contains("Error"));
        host.press(wizard, "Finish");
    }

    private static WizardDialog pick(int menuID) throws Exception {
        assertTrue("menu item " + menuID + " is enabled", host.application.getMenuBar().findMenuItem(menuID).isEnabled());
        host.pick(menuID);
        return host.waitForWindow(WizardDialog.class);
    }

    /** The file chooser of the wizard's step (the XSL file's is disabled). */
    private static FileChooser chooser(Container container) {
        List<FileChooser> enabled = new ArrayList<FileChooser>();
        for (FileChooser chooser : all(container, FileChooser.class)) {
            if (chooser.isEnabled()) {
                enabled.add(chooser);
            }
        }
        assertEquals(1, enabled.size());
        return enabled.get(0);
    }

    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    private static List<String> messages(JList<?> list) throws Exception {
        return onEDT(() -> {
            List<String> lines = new ArrayList<String>();
            ListModel<?> model = list.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                lines.add(String.valueOf(model.getElementAt(i)));
            }
            return lines;
        });
    }

    private static Catalog catalog(String name) {
        for (Catalog catalog : host.catalogs) {
            if (catalog.getName().equals(name)) {
                return catalog;
            }
        }
        throw new AssertionError("no catalog " + name);
    }

    private static RecordItemCollection records(String catalog) {
        RecordItemCollection records = catalog(catalog).newRecordItemCollection(true);
        records.findAll();
        return records;
    }

    /** Each record's editable values as shown, but for pictures and binary data. */
    private static List<String> values(RecordItemCollection records) {
        List<String> values = new ArrayList<String>();
        for (Item item : records) {
            StringBuilder text = new StringBuilder();
            for (FieldDefinition field : records.getLayout()) {
                if (field.isEditable() && field.getFieldType() != 5 && field.getFieldType() != 6) {
                    text.append(field.getName()).append('=').append(item.getStringValue(field.getFieldUID())).append("; ");
                }
            }
            values.add(text.toString());
        }
        return values;
    }

    /** The paths of the categories below a category, each with its values. */
    private static TreeSet<String> tree(CategoryItem category, String path) {
        TreeSet<String> paths = new TreeSet<String>();
        for (CategoryItem child = category.getFirstChildCategoryItem(); child != null; child = child.getNextSiblingCategoryItem()) {
            String childPath = path + "/" + child;
            StringBuilder values = new StringBuilder(childPath);
            for (FieldDefinition field : child.getItemCollection().getLayout()) {
                values.append(" ").append(child.getStringValue(field.getFieldUID()));
            }
            paths.add(values.toString());
            paths.addAll(tree(child, childPath));
        }
        return paths;
    }

    private static Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }
}
