/*
 * Drives a TristateCheckBox with clicks, setState and setSelected, and records the item events it
 * fires through a listener helper. The tests check the click cycle Tristate, Selected, Unselected,
 * Tristate; the variant that skips Tristate; that events fire only on real changes; and that a
 * disabled box ignores clicks.
 */
package com.norridex.common.utils.ui.swing.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox.State;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TristateCheckBoxTest {

    @Test
    public void clicksCycleThroughAllThreeStates() {
        // The third argument is false, so clicks also pass through Tristate; the next test passes
        // true.
        TristateCheckBox checkBox = new TristateCheckBox("", State.Tristate, false);
        List<Integer> events = record(checkBox);

        // doClick(0) presses the button with no hold time.
        checkBox.doClick(0);
        assertEquals(State.Selected, checkBox.getState());
        assertTrue(checkBox.isSelected());
        checkBox.doClick(0);
        assertEquals(State.Unselected, checkBox.getState());
        assertFalse(checkBox.isSelected());
        checkBox.doClick(0);
        assertEquals(State.Tristate, checkBox.getState());
        // Tristate reports isSelected false, the same as Unselected.
        assertFalse(checkBox.isSelected());

        // One item event per change, the change to Tristate included.
        assertEquals(3, events.size());
        assertEquals(ItemEvent.SELECTED, events.get(0).intValue());
        // The third event, Unselected to Tristate, is also DESELECTED.
        assertEquals(ItemEvent.DESELECTED, events.get(2).intValue());
    }

    @Test
    public void clicksSkipTristateWhenAskedTo() {
        // With true, clicks leave Tristate and then alternate between Selected and Unselected
        // only.
        TristateCheckBox checkBox = new TristateCheckBox("", State.Tristate, true);

        checkBox.doClick(0);
        assertEquals(State.Selected, checkBox.getState());
        checkBox.doClick(0);
        assertEquals(State.Unselected, checkBox.getState());
        checkBox.doClick(0);
        assertEquals(State.Selected, checkBox.getState());
    }

    @Test
    public void setStateFiresOnlyOnChangeAndDisabledBoxIgnoresClicks() {
        TristateCheckBox checkBox = new TristateCheckBox("", State.Tristate, false);
        List<Integer> events = record(checkBox);

        // Setting the current state again fires nothing.
        checkBox.setState(State.Tristate);
        assertTrue(events.isEmpty());
        checkBox.setState(State.Unselected);
        // setSelected(true) maps to the Selected state; together with the step before it, this
        // gives two events.
        checkBox.setSelected(true);
        assertEquals(State.Selected, checkBox.getState());
        assertEquals(2, events.size());

        checkBox.setEnabled(false);
        // A disabled box keeps its state when clicked.
        checkBox.doClick(0);
        assertEquals(State.Selected, checkBox.getState());
    }

    /**
     * Returns the live list that the listener appends to, so later assertions see events fired
     * after this call.
     */
    private static List<Integer> record(TristateCheckBox checkBox) {
        final List<Integer> events = new ArrayList<Integer>();
        checkBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                events.add(e.getStateChange());
            }
        });
        return events;
    }
}
