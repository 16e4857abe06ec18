/*
 * Opens a login dialog on the Swing event thread, collects the fields and buttons that are
 * actually showing in its content pane, and checks their order once the dialog has been disposed.
 * The list is filled inside invokeAndWait and read only after that call returns, so the assertion
 * sees it complete.
 */
package com.norridex.common.utils.ui.swing.dialogs.logindialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoginDialogTest {

	@Test
	public void showLoginOpensWithItsFieldsAndButtonsVisible() throws Exception {
		final List<String> shown = new ArrayList<String>();
		// invokeAndWait blocks until run has finished; an assertion failing inside run comes back
		// wrapped in an InvocationTargetException, which the throws clause passes on to fail the
		// test.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				LoginDialog dialog = new LoginDialog(null, false);
				dialog.showLogin();
				try {
					collect(dialog.getContentPane(), shown);
					assertTrue(dialog.getWidth() > 100 && dialog.getHeight() > 100);
				} finally {
					// Disposing in finally closes the window even when the size assertion fails.
					dialog.dispose();
				}
			}
		});
		// server, login, password; Log In and Cancel (the check box is a button too)
		assertEquals("[EditableComboBox, JTextField, JPasswordField, Remember password, Log In, Cancel]", shown.toString());
	}

	/** The fields and buttons of the container that are showing with a size, in layout order. */
	private static void collect(Container container, List<String> shown) {
		for (Component c : container.getComponents()) {
			// A combo box is also a Container with its own children. Treating it as a field here
			// stops the recursion, so its inner arrow button is not listed.
			boolean field = c instanceof JComboBox || c instanceof JTextField || c instanceof AbstractButton;
			// The size bound skips components that are laid out with almost no area.
			if (field && c.isShowing() && c.getWidth() > 10 && c.getHeight() > 10) {
				// Buttons are named by their text and other fields by their simple class name,
				// which is why the combo box appears as EditableComboBox.
				shown.add(c instanceof AbstractButton ? ((AbstractButton) c).getText() : c.getClass().getSimpleName());
			} else if (!field && c instanceof Container) {
				collect((Container) c, shown);
			}
		}
	}
}
