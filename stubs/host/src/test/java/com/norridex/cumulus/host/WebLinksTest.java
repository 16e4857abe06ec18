package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norridex.cumulus.GUID;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Web Links (011, menu 2039) as the host runs it, on a copy of the sample data. */
public class WebLinksTest {

    private static final String BASE = "http://localhost:8080/assets";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static HostFixture host;

    @BeforeClass
    public static void startHost() throws Exception {
        // the dialog keeps its last URL mode in java.util.prefs: keep that out of the home folder
        System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
        host = new HostFixture(tmp.newFolder());
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void aFlagEnabledInTheDialogIsSavedByApply() throws Exception {
        assertFalse(host.record(1).getBooleanValue(GUID.UID_REC_THUMBNAIL_URL_ENABLED));
        JDialog dialog = open(1, 2);
        setCell(dialog, "Sunset at the Lake", 1, Boolean.TRUE);
        host.press(dialog, "Apply");
        assertTrue(host.record(1).getBooleanValue(GUID.UID_REC_THUMBNAIL_URL_ENABLED));
        assertTrue(host.record(2).getBooleanValue(GUID.UID_REC_THUMBNAIL_URL_ENABLED));
        host.press(dialog, "Cancel");
    }

    @Test
    public void eachURLModeBuildsItsURLFromTheBaseWebURL() throws Exception {
        JDialog dialog = open(2, 3);
        String[] expected = {
            BASE + "/ShowRecord.jsp?server=localhost&catalogName=Sample&recordID=2&encoding=UTF-8|"
                    + BASE + "/ShowRecord.jsp?server=localhost&catalogName=Sample&recordID=3&encoding=UTF-8",
            BASE + "/T/Sample/2?encoding=UTF-8&b=128|" + BASE + "/T/Sample/3?encoding=UTF-8&b=128",
            BASE + "/P/Sample/2?encoding=UTF-8&b=256|",                  // record 3: preview not enabled
            "|" + BASE + "/A/Sample/3?encoding=UTF-8"};                  // record 2: asset not enabled
        for (int mode = 0; mode < expected.length; mode++) {
            chooseMode(dialog, mode);
            assertEquals(expected[mode], cell(dialog, "Forest Walk", 4) + "|" + cell(dialog, "Harbour Morning", 4));
        }
        host.press(dialog, "Cancel");
    }

    @Test
    public void copyURLsPutsOneLinePerEnabledRecordOnTheClipboard() throws Exception {
        JDialog dialog = open(3, 4);
        chooseMode(dialog, 2);              // preview: off in record 3, unset in record 4
        host.press(dialog, "Enable");       // all rows are selected
        host.press(dialog, "Copy URLs");
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(BASE + "/P/Sample/3?encoding=UTF-8&b=256\n" + BASE + "/P/Sample/4?encoding=UTF-8&b=256\n", copied);
        host.press(dialog, "Cancel");
    }

    @Test
    public void cancelLeavesTheRecordsAsTheyWere() throws Exception {
        JDialog dialog = open(1, 3);
        setCell(dialog, "Harbour Morning", 3, Boolean.FALSE);
        chooseMode(dialog, 3);
        host.press(dialog, "Disable");
        host.press(dialog, "Cancel");
        assertTrue(host.record(1).getBooleanValue(GUID.UID_REC_ASSET_URL_ENABLED));
        assertTrue(host.record(3).getBooleanValue(GUID.UID_REC_ASSET_URL_ENABLED));
    }

    private static JDialog open(int... records) throws Exception {
        host.select(records);
        host.pick(2039);
        JDialog dialog = host.waitForWindow(JDialog.class);
        assertEquals("Web Links", dialog.getTitle());
        return dialog;
    }

    /** The URL mode combo box (Show Record, Thumbnail, Preview, Asset) set as the user does. */
    private static void chooseMode(final JDialog dialog, final int mode) throws Exception {
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JComboBox<?> combo = modeCombo(dialog);
                combo.setSelectedIndex(mode);
                return null;
            }
        });
    }

    private static JComboBox<?> modeCombo(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JComboBox && "Show Record".equals(((JComboBox<?>) c).getItemAt(0))) {
                return (JComboBox<?>) c;
            }
            if (c instanceof Container) {
                JComboBox<?> found = modeCombo((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object cell(final JDialog dialog, final String record, final int column) throws Exception {
        return HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JTable table = HostFixture.find(dialog, JTable.class, null);
                return table.getValueAt(row(table, record), column);
            }
        });
    }

    /** Edits a check box cell as a click on it does. */
    private static void setCell(final JDialog dialog, final String record, final int column, final Object value) throws Exception {
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JTable table = HostFixture.find(dialog, JTable.class, null);
                int row = row(table, record);
                assertTrue(table.isCellEditable(row, column));
                table.setValueAt(value, row, column);
                return null;
            }
        });
    }

    private static int row(JTable table, String record) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (record.equals(table.getValueAt(row, 0))) {
                return row;
            }
        }
        throw new AssertionError("no row " + record);
    }
}
