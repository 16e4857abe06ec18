/*
 * Registers four menu items with different selection modes and counts. It then sets the main
 * record pane's selection to none, one, two and again no items, checking after each change which
 * items are enabled. The expected states show that the count is an exact size under ExactMatch and
 * a minimum under SomeSelection.
 */
package com.norridex.common.utils.helper;

import static org.junit.Assert.assertEquals;

import com.norridex.common.utils.helper.PermissionHelper.SelectionMode;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Registered menu items follow the selection of the current collection window as the host reports it. */
public class PermissionHelperTest {

    private final PermissionHelper helper = PermissionHelper.getInstance();

    private final MenuItem any = new MenuItem("any");
    private final MenuItem some = new MenuItem("some");
    private final MenuItem exactlyOne = new MenuItem("exactly one");
    private final MenuItem atLeastTwo = new MenuItem("at least two");

    /**
     * Takes the expected state of the four items in the order their fields are declared. Each
     * message names the item, so a failure shows which item went wrong.
     */
    private void assertEnabled(boolean any, boolean some, boolean exactlyOne, boolean atLeastTwo) {
        assertEquals("any", any, this.any.isEnabled());
        assertEquals("some", some, this.some.isEnabled());
        assertEquals("exactly one", exactlyOne, this.exactlyOne.isEnabled());
        assertEquals("at least two", atLeastTwo, this.atLeastTwo.isEnabled());
    }

    @Test
    public void selectionModesEnableAndDisableAsTheSelectionChanges() {
        // the host opens a collection window, which becomes the current one; the plug-ins register
        CollectionWindow window = new CollectionWindow(4711, null, "Standard");
        Application.getInstance().addCollectionWindow(window);
        MultiItemPane records = window.getMainRecordPane();
        // The items are registered after the window has been added, so they follow that window's
        // pane; with an empty selection only the DoesntMatter item starts enabled.
        helper.registerMenuItem(any, SelectionMode.DoesntMatter);
        helper.registerMenuItem(some, "$ModifyItem", SelectionMode.SomeSelection, true);
        helper.registerMenuItem(exactlyOne, null, SelectionMode.ExactMatch, 1, null, null, false);
        helper.registerMenuItem(atLeastTwo, null, SelectionMode.SomeSelection, 2, null, null, false);
        assertEnabled(true, false, false, false);

        records.setSelection(Collections.singletonList(new ItemIdentifier(1, 10)));
        // With one item selected, "some" turns on even though it asks for "$ModifyItem", so that
        // permission is granted here. exactlyOne matches size 1, and atLeastTwo is one item short.
        assertEnabled(true, true, true, false);

        records.setSelection(Arrays.asList(new ItemIdentifier(1, 10), new ItemIdentifier(1, 11)));
        // Two items break the exact count of 1 and reach the minimum of 2.
        assertEnabled(true, true, false, true);

        records.setSelection(Collections.<ItemIdentifier>emptyList());
        // Clearing the selection must return every item to the state it had right after
        // registration.
        assertEnabled(true, false, false, false);
    }
}
