package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norridex.cumulus.host.HostFixture.COPYRIGHT;
import static com.norridex.cumulus.host.HostFixture.KEYWORDS;
import static com.norridex.cumulus.host.HostFixture.NOTES;
import static com.norridex.cumulus.host.HostFixture.RANK;
import static com.norridex.cumulus.host.HostFixture.STATUS;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;

import java.awt.Window;
import java.io.File;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Record Template Filler (009, menu 2002 and the records' context menu) as the host runs it,
 * with the sample's shared template "Approved sample", on a copy of the sample data.
 */
public class RecordTemplateFillerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File runDir;
    private static HostFixture host;

    @BeforeClass
    public static void startHost() throws Exception {
        System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
        runDir = tmp.newFolder();
        host = new HostFixture(runDir);
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void theChosenTemplateIsFilledIntoTheSelectedRecordsAndSaved() throws Exception {
        host.select(1, 2);
        host.pick(2002);
        fillWithTheChosenTemplate();
        waitUntilFilled(2);
        assertEquals("(c) Sample Photos|5|2|[1, 3]|true", values(1));
        assertEquals("(c) Sample Photos|5|2|[1, 3, 4]|true", values(2));
        assertEquals("Evening light (approved)", host.record(1).getStringValue(NOTES));
        assertEquals("Morning mist (approved)", host.record(2).getStringValue(NOTES));
    }

    @Test
    public void item2002OfTheRecordsContextMenuFillsTheSelectedRecord() throws Exception {
        clearCopyright(3);
        host.select(3);
        host.pickInContextMenu(2002);
        fillWithTheChosenTemplate();
        waitUntilFilled(3);
        assertEquals("(c) Sample Photos|5|2|[1, 2, 3]|true", values(3));
    }

    @Test
    public void aRecordThatCannotBeSavedIsReportedAndTheNextOneIsStillFilled() throws Exception {
        // the catalog file cannot be rewritten while its temporary file's name is taken
        clearCopyright(3);
        File blocker = new File(runDir, "data/Sample.catalog.tmp");
        assertTrue(blocker.mkdir());
        host.select(4, 3);
        host.pick(2002);
        fillWithTheChosenTemplate();
        JOptionPane report = waitForMessage();
        assertTrue(String.valueOf(report.getMessage()), String.valueOf(report.getMessage()).contains("Untitled Scan"));
        assertTrue(blocker.delete());
        host.press(report, "OK");
        waitUntilFilled(3);
        assertEquals("(c) Sample Photos", host.record(3).getStringValue(COPYRIGHT));
    }

    @Test
    public void aTemplateAddedWhileCustomizingIsTheOneFilledWhenChosen() throws Exception {
        clearCopyright(3);
        host.select(3);
        host.pick(2002);
        final JDialog chooser = host.waitForWindow(JDialog.class);
        // what the user does in the preferences that Customize opens (the stand-in host has none):
        // a copy of the shared template, listed after it
        MetadataTemplateManager templates = new MetadataTemplateManager(host.server.getCumulusSession());
        templates.copy(templates.getTemplate("Approved sample"), "Approved sample 2", false);
        host.press(chooser, "Customize...");
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JList list = HostFixture.find(chooser, JList.class, null);
                assertEquals("the reloaded list", 2, list.getModel().getSize());
                list.setSelectedIndex(1);
                assertEquals("Approved sample 2", String.valueOf(list.getSelectedValue()));
                return null;
            }
        });
        host.press(chooser, "Fill");
        waitUntilFilled(3);
        assertEquals("the template chosen in the reloaded list filled the record", "(c) Sample Photos", host.record(3).getStringValue(COPYRIGHT));
    }

    private static void fillWithTheChosenTemplate() throws Exception {
        JDialog chooser = host.waitForWindow(JDialog.class);
        assertEquals("Fill with Metadata Template", chooser.getTitle());
        host.press(chooser, "Fill");
    }

    /** So that a fill by another test does not count: the template sets the copyright. */
    private static void clearCopyright(int id) {
        Item item = host.record(id);
        item.setStringValue(COPYRIGHT, "before");
        item.save();
    }

    /** Waits up to 10 s until the record holds the template's copyright (the last record of a run). */
    private static void waitUntilFilled(int id) throws Exception {
        for (int i = 0; i < 100 && !"(c) Sample Photos".equals(host.record(id).getStringValue(COPYRIGHT)); i++) {
            Thread.sleep(100);
        }
    }

    private static String values(int id) {
        Item item = host.record(id);
        return item.getStringValue(COPYRIGHT) + "|" + item.getIntValue(RANK)
                + "|" + item.getStringEnumValue(STATUS).getID() + "|" + new TreeSet<Integer>(item.getStringEnumValue(KEYWORDS).getIDs())
                + "|" + item.getBooleanValue(GUID.UID_REC_ASSET_URL_ENABLED);
    }

    private static JOptionPane waitForMessage() throws Exception {
        for (int i = 0; i < 100; i++) {
            JOptionPane pane = HostFixture.onEDT(new Callable<JOptionPane>() {
                public JOptionPane call() {
                    for (Window w : Window.getWindows()) {
                        JOptionPane found = w.isShowing() && w instanceof JDialog ? HostFixture.find((JDialog) w, JOptionPane.class, null) : null;
                        if (found != null) {
                            return found;
                        }
                    }
                    return null;
                }
            });
            if (pane != null) {
                return pane;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message showed");
    }
}
