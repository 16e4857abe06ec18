/*
 * Runs a three-page wizard through its Next and Previous buttons and its skip call. Each page logs
 * its initData together with the manager's last change direction and writes its own name into the
 * shared data map. A fresh manager and fresh pages are built before each test, and the buttons are
 * requested before the current panel is read.
 */
package com.norridex.common.utils.ui.swing.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norridex.common.utils.ui.swing.wizards.WizardManager.ChangeDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class WizardManagerTest {

    private WizardManager manager;
    private List<String> log;
    private Page first;
    private Page second;
    private Page third;

    /** Logs each initData with the direction the manager reports at that moment. */
    private class Page extends WizardPanel {
        private String name;

        Page(String name) {
            this.name = name;
        }

        public String getTitleHeader() {
            return name;
        }

        public String getTitleDescription() {
            return "";
        }

        @SuppressWarnings("unchecked")
        public void initData(WizardManager wizardManager, Map data) {
            // Logging the direction from inside initData shows that the manager has already set it
            // when a page is entered.
            log.add(name + " " + wizardManager.getLastChange());
            // Each page that is entered overwrites "last", so the map names the most recently
            // entered page.
            data.put("last", name);
        }

        public void store(Map data) {
        }

        public String getNextButtonLabel() {
            // The label carries the page name, so the test can see which page's label the button
            // shows.
            return "Next " + name;
        }

        public String getPreviousButtonLabel() {
            return "Back";
        }

        public String getCancelButtonLabel() {
            return "Cancel";
        }

        @Override
        public boolean allowPrevious() {
            // Only the first page refuses Previous.
            return this != first;
        }
    }

    @Before
    public void setUp() {
        manager = new WizardManager();
        log = new ArrayList<String>();
        first = new Page("1");
        second = new Page("2");
        third = new Page("3");

        manager.add(first);
        manager.add(second);
        manager.add(third);

        // The manager needs its buttons before the first panel is shown.
        manager.getPreviousButton();
        manager.getNextButton();
        manager.getCancelButton();
    }

    @Test
    public void goesForwardAndBackAndReportsTheDirectionToTheEnteredPanel() {
        // Before any click, the first page is current and the direction is already forward.
        assertSame(first, manager.getCurrentPanel());
        assertEquals(ChangeDirection.CHANGE_NEXT, manager.getLastChange());
        assertEquals("Next 1", manager.getNextButton().getText());
        // Previous is disabled because the first page's allowPrevious is false.
        assertEquals(false, manager.getPreviousButton().isEnabled());

        manager.getNextButton().doClick(0);
        // Two clicks move from page 1 to page 3.
        manager.getNextButton().doClick(0);
        assertSame(third, manager.getCurrentPanel());

        manager.getPreviousButton().doClick(0);
        assertSame(second, manager.getCurrentPanel());
        assertEquals(ChangeDirection.CHANGE_PREVIOUS, manager.getLastChange());

        manager.getNextButton().doClick(0);
        assertSame(third, manager.getCurrentPanel());
        // Page 3 was entered again, so it wrote "last" last.
        assertEquals("3", manager.getDataStore().get("last"));

        // The first entry comes from showing page 1; the next four come from the clicks, in order.
        assertEquals("[1 CHANGE_NEXT, 2 CHANGE_NEXT, 3 CHANGE_NEXT, 2 CHANGE_PREVIOUS, 3 CHANGE_NEXT]", log.toString());
    }

    @Test
    public void skipFollowsTheLastDirectionAndStopsAtTheEnds() {
        // The result is unused; the call comes before skip, which then starts from the first page.
        manager.getCurrentPanel();
        // The last direction is forward, so skip moves to the second page.
        manager.skip();
        assertSame(second, manager.getCurrentPanel());

        // Going back sets the direction to backwards.
        manager.getPreviousButton().doClick(0);
        assertSame(first, manager.getCurrentPanel());
        // Backwards from the first panel: nothing to move to, the direction stays backwards.
        manager.skip();
        assertSame(first, manager.getCurrentPanel());
        assertEquals(ChangeDirection.CHANGE_PREVIOUS, manager.getLastChange());
    }
}
