package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norridex.cumulus.host.HostFixture.MODIFIED;
import static com.norridex.cumulus.host.HostFixture.NOTES;
import static com.norridex.cumulus.host.HostFixture.TITLE;

import com.norridex.cumulus.Item;

import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Update Formula Fields (menu 2042) on records selected in the host: the formula field "Title"
 * ("{Record Name} ({Notes})") of each is recomputed. Values are read back from the catalog.
 */
public class UpdateFormulaFieldsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static HostFixture host;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new HostFixture(tmp.newFolder());
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void pickingUpdateFormulaFieldsRecomputesEachSelectedRecord() throws Exception {
        host.select(2, 4);
        update(false);

        waitForTitle(2, "Forest Walk (Morning mist)");
        waitForTitle(4, "Untitled Scan ()");
    }

    @Test
    public void theModificationDateMovesOnlyWithTheCheckbox() throws Exception {
        Date saved = changeNotes(1, "Dusk");
        host.select(1);
        update(false);
        waitForTitle(1, "Sunset at the Lake (Dusk)");
        assertEquals("checkbox off", saved, host.record(1).getDateValue(MODIFIED));

        saved = changeNotes(1, "Night");
        update(true);
        waitForTitle(1, "Sunset at the Lake (Night)");
        assertTrue("checkbox on", host.record(1).getDateValue(MODIFIED).after(saved));
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        Date saved = changeNotes(3, "Calm");
        host.select(3);
        host.pick(2042);
        JDialog confirm = host.waitForWindow(JDialog.class);
        host.press(confirm, "Cancel");
        // picked again, its dialog shows only once the first command has returned
        host.pick(2042);
        host.press(host.waitForWindow(JDialog.class), "Cancel");

        assertEquals("Harbour Morning (Boat at anchor)", host.record(3).getStringValue(TITLE));
        assertEquals(saved, host.record(3).getDateValue(MODIFIED));
    }

    /** Picks 2042 and confirms its dialog with the checkbox set as given. */
    private static void update(final boolean modificationDate) throws Exception {
        host.pick(2042);
        final JDialog confirm = host.waitForWindow(JDialog.class);
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JCheckBox box = HostFixture.find(confirm, JCheckBox.class, "Update the record modification date");
                if (box.isSelected() != modificationDate) {
                    box.doClick();
                }
                return null;
            }
        });
        host.press(confirm, "OK");
    }

    /** Changes a record's notes through the host API (its title is then stale); returns its modification date. */
    private static Date changeNotes(int recordID, String notes) throws Exception {
        Item item = host.record(recordID);
        item.setStringValue(NOTES, notes);
        item.save();
        Thread.sleep(1100); // the modification date counts whole seconds
        return host.record(recordID).getDateValue(MODIFIED);
    }

    private static void waitForTitle(int recordID, String title) throws Exception {
        for (int i = 0; i < 100 && !title.equals(host.record(recordID).getStringValue(TITLE)); i++) {
            Thread.sleep(100);
        }
        assertEquals(title, host.record(recordID).getStringValue(TITLE));
    }
}
