package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norridex.cumulus.host.HostFixture.COPYRIGHT;
import static com.norridex.cumulus.host.HostFixture.KEYWORDS;
import static com.norridex.cumulus.host.HostFixture.MODIFIED;
import static com.norridex.cumulus.host.HostFixture.NOTES;

import com.norridex.common.utils.ui.swing.widgets.ProportionsDiagram;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Bulk Edit (menu 2038) on records selected in the host: the values filled in the bulk dialog go
 * into each selected record, which is validated and saved. Values are read back from the catalog.
 * Sample records: 1 and 2 have a Copyright (a mandatory field), 3 has none, 4 has one.
 */
public class BulkEditTest {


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
    public void pickingBulkEditFillsTheEnteredValueIntoEachSelectedRecord() throws Exception {
        host.select(1, 2);
        host.pick(2038);
        JDialog bulk = host.waitForWindow(JDialog.class);
        type(editor(bulk, "Notes"), "Checked");
        host.press(bulk, "Save");
        waitUntilNoDialogShows();

        assertEquals("Checked", stored(1).get(NOTES));
        assertEquals("Checked", stored(2).get(NOTES));
    }

    @Test
    public void anEmptyFillLeavesTheFieldAsItWas() throws Exception {
        Map<GUID, String> before = stored(1);
        host.select(1);
        host.pick(2038);
        JDialog bulk = host.waitForWindow(JDialog.class);
        chooseFillMode(bulk, "Record Name", "Append");
        type(editor(bulk, "Notes"), "Seen");
        host.press(bulk, "Save");
        waitUntilNoDialogShows();

        Map<GUID, String> after = stored(1);
        assertEquals("Seen", after.remove(NOTES));
        before.remove(NOTES);
        after.remove(MODIFIED);
        before.remove(MODIFIED);
        assertEquals("the fields left empty and the empty append keep their values", before, after);
    }

    @Test
    public void aFillOrRecordFailingValidationIsNotSaved() throws Exception {
        Map<GUID, String> before = stored(3);
        host.select(2, 3);
        host.pick(2038);
        JDialog bulk = host.waitForWindow(JDialog.class);
        type(editor(bulk, "Notes"), "Reviewed");
        chooseFillMode(bulk, "Copyright", "Clear");
        assertFalse("clearing the mandatory Copyright cannot be saved", saveEnabled(bulk));
        chooseFillMode(bulk, "Copyright", "Fill in if empty");
        host.press(bulk, "Save");
        JDialog progress = waitForDecision();

        assertEquals("Reviewed", stored(2).get(NOTES));
        String counts = counts(progress);
        assertTrue(counts, counts.contains("Updated1") && counts.contains("Failed0"));
        host.press(progress, "Skip");
        waitUntilNoDialogShows();
        assertEquals("record 3, left without a Copyright, is handed to the user and not saved", before, stored(3));
    }

    @Test
    public void cancelStopsBeforeTheNextItem() throws Exception {
        Map<GUID, String> third = stored(3);
        Map<GUID, String> fourth = stored(4);
        host.select(3, 4);
        host.pick(2038);
        JDialog bulk = host.waitForWindow(JDialog.class);
        type(editor(bulk, "Notes"), "Stopped");
        chooseFillMode(bulk, "Copyright", "Fill in if empty");
        host.press(bulk, "Save");
        JDialog progress = waitForDecision();
        host.press(progress, "Cancel");
        waitUntilNoDialogShows();

        assertEquals(third, stored(3));
        assertEquals(fourth, stored(4));
    }

    @Test
    public void aManualSaveAfterCancelingEditAllDoesNotFillTheNextRecord() throws Exception {
        Map<GUID, String> fourth = stored(4);
        host.select(3, 4);
        host.pick(2038);
        JDialog bulk = host.waitForWindow(JDialog.class);
        type(editor(bulk, "Notes"), "Batch");
        chooseFillMode(bulk, "Copyright", "Fill in if empty");
        host.press(bulk, "Save");
        JDialog progress = waitForDecision();
        try {
            // record 3 is held for review: the user opens Edit All... again, cancels it and
            // fills in the missing Copyright by hand
            host.pressLater(progress, "Edit All...");
            waitUntilShowing(bulk);
            host.press(bulk, "Cancel");
            settle();
            type(editor(progress, "Copyright"), "(c) Harbour");
            host.press(progress, "Save");
            boolean waiting = waitsForDecisionOrCloses(progress);

            assertEquals("(c) Harbour", stored(3).get(COPYRIGHT));
            assertEquals("after the canceled Edit All... record 4 is not filled with the bulk Notes", fourth.get(NOTES), stored(4).get(NOTES));
            assertTrue("the editor waits for the user on record 4", waiting);
            host.press(progress, "Skip");
            waitUntilNoDialogShows();
            assertEquals(fourth, stored(4));
        } finally {
            // record 3 goes back to having no Copyright, as the other cases expect
            Item third = host.record(3);
            third.clearValue(COPYRIGHT);
            third.save();
        }
    }

    @Test
    public void aTemplateFillsEachFieldWithItsFillMode() throws Exception {
        Map<GUID, String> before = stored(2);
        host.select(2);
        host.pick(2038);
        final JDialog bulk = host.waitForWindow(JDialog.class);
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                // the template button leads the row of the Save button
                ((JButton) HostFixture.find(bulk, JButton.class, "Save").getParent().getComponent(0)).doClick();
                JMenuItem item = HostFixture.find((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0], JMenuItem.class, "Approved sample");
                MenuSelectionManager.defaultManager().clearSelectedPath();
                item.doClick();
                return null;
            }
        });
        settle();
        host.press(bulk, "Save");
        waitUntilNoDialogShows();

        Map<GUID, String> after = stored(2);
        assertEquals("append", before.get(NOTES) + " (approved)", after.get(NOTES));
        assertEquals("replace", "(c) Sample Photos", after.get(COPYRIGHT));
        assertEquals("add", "Landscape, Green, Evening", after.get(KEYWORDS));
    }

    /** Each field's value (as text) as stored in the catalog, read through a new collection. */
    private static Map<GUID, String> stored(int recordID) {
        Item item = host.record(recordID);
        Map<GUID, String> values = new LinkedHashMap<GUID, String>();
        for (GUID field : host.catalogs.get(0).getRecordLayout().getFieldUIDs()) {
            values.put(field, item.hasValue(field) ? item.getStringValue(field) : null);
        }
        return values;
    }

    /** The component in the given column of the row of this field's label in an item editor dialog. */
    private static Component inRowOf(Container dialog, String fieldName, int column) {
        JLabel label = label(dialog, fieldName + ":");
        Container rows = label.getParent();
        GridBagLayout layout = (GridBagLayout) rows.getLayout();
        for (Component c : rows.getComponents()) {
            if (layout.getConstraints(c).gridy == layout.getConstraints(label).gridy && layout.getConstraints(c).gridx == column) {
                return c;
            }
        }
        throw new AssertionError("no column " + column + " for " + fieldName);
    }

    private static JTextComponent editor(final Container dialog, final String fieldName) throws Exception {
        return HostFixture.onEDT(new Callable<JTextComponent>() {
            public JTextComponent call() {
                return (JTextComponent) ((JScrollPane) inRowOf(dialog, fieldName, 2)).getViewport().getView();
            }
        });
    }

    private static JLabel label(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
                return (JLabel) c;
            }
            if (c instanceof Container) {
                JLabel found = label((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Component component) {
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false));
    }

    /** Clicks into the editor, as the user does before typing, and types the text. */
    private static void type(final JTextComponent editor, final String text) throws Exception {
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                click(editor);
                editor.replaceSelection(text);
                return null;
            }
        });
        settle();
    }

    /** Clicks the fill mode icon of the field and picks the mode from its menu. */
    private static void chooseFillMode(final Container dialog, final String fieldName, final String mode) throws Exception {
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                click(inRowOf(dialog, fieldName, 1));
                JMenuItem item = HostFixture.find((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0], JMenuItem.class, mode);
                MenuSelectionManager.defaultManager().clearSelectedPath();
                item.doClick();
                return null;
            }
        });
        settle();
    }

    /** Lets the event thread run what the editors posted. */
    private static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            HostFixture.onEDT(new Callable<Object>() {
                public Object call() {
                    return null;
                }
            });
        }
    }

    private static boolean saveEnabled(final JDialog dialog) throws Exception {
        return HostFixture.onEDT(new Callable<Boolean>() {
            public Boolean call() {
                return HostFixture.find(dialog, JButton.class, "Save").isEnabled();
            }
        });
    }

    /** The progress dialog once it waits for the user's decision on an item (Skip enabled). */
    private static JDialog waitForDecision() throws Exception {
        for (int i = 0; i < 100; i++) {
            JDialog found = HostFixture.onEDT(new Callable<JDialog>() {
                public JDialog call() {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog) {
                            AbstractButton skip = HostFixture.find((JDialog) w, AbstractButton.class, "Skip");
                            if (skip != null && skip.isEnabled()) {
                                return (JDialog) w;
                            }
                        }
                    }
                    return null;
                }
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no record waits for a decision");
    }

    /** The counts the progress dialog shows (its diagram's tool tip). */
    private static String counts(final JDialog progress) throws Exception {
        return HostFixture.onEDT(new Callable<String>() {
            public String call() {
                return HostFixture.find(progress, ProportionsDiagram.class, null).getToolTipText();
            }
        });
    }

    private static void waitUntilShowing(final Window window) throws Exception {
        for (int i = 0; i < 100; i++) {
            boolean showing = HostFixture.onEDT(new Callable<Boolean>() {
                public Boolean call() {
                    return window.isShowing();
                }
            });
            if (showing) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the dialog did not show again");
    }

    /** Whether the progress dialog next waits for a decision (Skip enabled) rather than closing. */
    private static boolean waitsForDecisionOrCloses(final JDialog progress) throws Exception {
        for (int i = 0; i < 100; i++) {
            Boolean waits = HostFixture.onEDT(new Callable<Boolean>() {
                public Boolean call() {
                    if (!progress.isShowing()) {
                        return false;
                    }
                    return HostFixture.find(progress, AbstractButton.class, "Skip").isEnabled() ? true : null;
                }
            });
            if (waits != null) {
                return waits;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the progress dialog neither waits nor closes");
    }

    private static void waitUntilNoDialogShows() throws Exception {
        for (int i = 0; i < 100; i++) {
            boolean showing = HostFixture.onEDT(new Callable<Boolean>() {
                public Boolean call() {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            if (!showing) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("a dialog still shows");
    }
}
