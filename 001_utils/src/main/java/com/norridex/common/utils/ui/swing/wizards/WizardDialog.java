/*
 * Builds a wizard dialog whose content pane stacks, top to bottom, a white header with title and
 * description labels, a separator, a body panel, another separator and a right-aligned row of
 * previous, next and cancel buttons taken from the WizardManager. Each constructor registers the
 * dialog with the manager, builds the GUI, binds Enter, Escape and Ctrl+F4, and installs modality
 * tracking. Each property change fired by the manager refreshes the header from the new
 * WizardPanel and swaps the current panel into the body. While a modal dialog is displayed, the
 * Application singleton is set modal, and this is undone when the dialog is hidden or closed.
 */
package com.norridex.common.utils.ui.swing.wizards;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.ui.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/** This class is the main visible element of the wizard. */
public class WizardDialog extends JDialog {
	/**
	 * Identity-only keys that link the InputMap entries to the ActionMap entries; being fresh
	 * objects, they cannot equal any other key bound on the layered pane.
	 */
	protected static final Object ESCAPE_MARKER = new Object ();
	protected static final Object ENTER_MARKER = new Object ();

	/**
	 * Instance fields rather than static ones, because these inner-class actions read this
	 * dialog's wizardManager.
	 */
	protected final ExecuteEnterAction EXECUTE_ENTER_ACTION = new ExecuteEnterAction ();
	protected final ExecuteEscapeAction EXECUTE_ESCAPE_ACTION = new ExecuteEscapeAction ();

	/**
	 * Must be set before register and initComponents run, since both use it.
	 */
	WizardManager wizardManager = null;
	private JLabel headingLabelDescription = null;
	private JPanel bodyPanel = null;
	private JLabel headingLabelTitle = null;
	/**
	 * Reused each time a step panel is placed in bodyPanel: one cell at 0,0 with weights 1.0 and
	 * fill BOTH, so the panel takes all of the body's space, anchored north.
	 */
	GridBagConstraints bodyComponentConstraints =
			new GridBagConstraints (0,
					0,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTH,
					GridBagConstraints.BOTH,
					new Insets (0, 0, 0, 0), 0, 0);
	private JPanel buttonPanel;
	/**
	 * Records whether this dialog itself set the application modal. Shown and opened events, and
	 * likewise hidden and closed events, can both fire for one display, so the flag makes each
	 * direction call Application.setModal only once.
	 */
	private boolean hasSetApplicationModal = false;

	/**
	 * Constructs a <code>WizardDialog</code> object with the given owner,
	 * modality and title, registers it with the wizard manager and builds
	 * the GUI.
	 *
	 * @param aWizardManager the wizard manager to specify the steps of the
	 *                       wizard.
	 */
	public WizardDialog (Dialog parent,
					 boolean modal,
					 String title,
					 WizardManager aWizardManager) {
		// The manager is stored before register and initComponents because initComponents calls
		// its getters; the key bindings go on the layered pane that super has already created.
		super (parent, title, modal);
		wizardManager = aWizardManager;
		wizardManager.register (this);
		initComponents ();
		installDefaultClosingActions ();
		installModality ();
	}

	public WizardDialog (Frame parent,
					 boolean modal,
					 String title,
					 WizardManager aWizardManager) {
		super (parent, title, modal);
		wizardManager = aWizardManager;
		wizardManager.register (this);
		initComponents ();
		installDefaultClosingActions ();
		installModality ();
	}

	/**
	 * For a non-modal dialog, or when Application.getInstance returns null, these listeners do
	 * nothing.
	 */
	private void installModality () {
		addComponentListener (new ComponentAdapter () {
			public void componentHidden (ComponentEvent e) {
				Application application = Application.getInstance ();
				if (application != null) {
					if (isModal ()) {
						if (hasSetApplicationModal) {
							application.setModal (false);
							hasSetApplicationModal = false;
						}
					}
				}
			}

			public void componentShown (ComponentEvent e) {
				Application application = Application.getInstance ();
				if (application != null) {
					if (isModal ()) {
						if (!hasSetApplicationModal) {
							application.setModal (true);
							hasSetApplicationModal = true;
						}
					}
				}
			}
		});

		addWindowListener (new WindowAdapter () {
			public void windowClosed (WindowEvent e) {
				Application application = Application.getInstance ();
				if (application != null) {
					if (isModal ()) {
						if (hasSetApplicationModal) {
							application.setModal (false);
							hasSetApplicationModal = false;
						}
					}
				}
			}

			public void windowOpened (WindowEvent e) {
				Application application = Application.getInstance ();
				if (application != null) {
					if (isModal ()) {
						if (!hasSetApplicationModal) {
							application.setModal (true);
							hasSetApplicationModal = true;
						}
					}
				}
			}
		});
	}

	/**
	 * We need to dispose the frame here to clean up the allocated native
	 * resources.
	 */
	public void setVisible (boolean b) {
		// The teardown below runs only for false. Afterwards the dialog holds no components and
		// its native resources are released.
		super.setVisible (b);

		if (!b) {
			bodyPanel.removeAll ();
			getContentPane ().removeAll ();
			dispose ();
		}
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW on the layered pane makes the keys fire whichever child has focus.
	 * Enter maps to the next action; Escape and Ctrl+F4 share the cancel marker.
	 */
	protected void installDefaultClosingActions () {
		JLayeredPane layeredPane = getLayeredPane ();
		InputMap im = layeredPane.getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap am = layeredPane.getActionMap ();

		im.put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), ENTER_MARKER);
		am.put (ENTER_MARKER, EXECUTE_ENTER_ACTION);

		im.put (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), ESCAPE_MARKER);
		im.put (KeyStroke.getKeyStroke (KeyEvent.VK_F4, KeyEvent.CTRL_MASK), ESCAPE_MARKER);
		am.put (ESCAPE_MARKER, EXECUTE_ESCAPE_ACTION);
	}

//------------------------------------------------------------------------------------
// Helper methods, creating the GUI
//------------------------------------------------------------------------------------

	private void initComponents () {
		// The new value is cast to WizardPanel, so the manager must fire events carrying one. The
		// body, however, is filled from getCurrentPanel, not from the event.
		wizardManager.addPropertyChangeListener (new PropertyChangeListener () {
			public void propertyChange (PropertyChangeEvent evt) {
				ComponentHelper.resetButtonSizes (buttonPanel);
				ComponentHelper.setMinimumCommonButtonSizes (buttonPanel);

				buttonPanel.revalidate ();

				headingLabelTitle.setText (((WizardPanel) evt.getNewValue ()).getTitleHeader ());
				headingLabelTitle.repaint ();
				headingLabelDescription.setText (((WizardPanel) evt.getNewValue ()).getTitleDescription ());
				headingLabelDescription.repaint ();

				// Clearing first keeps exactly one step panel in the body.
				bodyPanel.removeAll ();
				bodyPanel.
						add (wizardManager.getCurrentPanel (),
								bodyComponentConstraints);

				// Validate lays out the newly added panel before repaint draws it.
				WizardDialog.this.validate ();
				WizardDialog.this.repaint ();
			}
		});

		Container contentPane = getContentPane ();

		// The GridBagLayout manager is used for this container
		GridBagLayout gbl = new GridBagLayout ();
		GridBagConstraints gbc = new GridBagConstraints ();
		contentPane.setLayout (gbl);

		// Adds header, separator, body, separator and buttons in display order, with the second
		// numeric argument going 0 to 4. Only the body call passes 1.0 for both trailing values.
		LayoutHelper.
				setGridBagConstraintsAndAdd
						  (contentPane,
								  createTitleLabel (),
								  gbl,
								  gbc,
								  new Insets (0, 0, 0, 0),
								  0, 0, 1, 1, 1,
								  GridBagConstraints.CENTER,
								  1.0, 0.0);

		LayoutHelper.
				setGridBagConstraintsAndAdd
						  (contentPane,
								  createSeparator (),
								  gbl,								 gbc,
								  new Insets (1, 1, 1, 1),
								  0, 1, 1, 1, 1,
								  GridBagConstraints.WEST,
								  1.0, 0.0);

		// Its own GridBagLayout is what lets bodyComponentConstraints stretch the step panel.
		bodyPanel = new JPanel (new GridBagLayout ());

		LayoutHelper.
				setGridBagConstraintsAndAdd
						  (contentPane,
								  bodyPanel,
								  gbl,
								  gbc,
								  new Insets (0, 0, 0, 0),
								  0, 2, 1, 1, 1,
								  GridBagConstraints.NORTH,
								  1.0, 1.0);

		LayoutHelper.
				setGridBagConstraintsAndAdd
						  (contentPane,
								  createSeparator (),
								  gbl,
								  gbc,
								  new Insets (1, 1, 1, 1),
								  0, 3, 1, 1, 1,
								  GridBagConstraints.WEST,
								  1.0, 0.0);

		LayoutHelper.
				setGridBagConstraintsAndAdd
						  (contentPane,
								  createButtonPanel (),
								  gbl,
								  gbc,
								  new Insets (5, 5, 5, 5),
								  0, 4, 1, 1, 2,
								  GridBagConstraints.EAST,
								  1.0, 0.0);
		// Installs the window-closing handling only after the whole GUI is built; subclasses can
		// override it.
		onFrameClosing ();

		wizardManager.getCurrentPanel ();
	}

	/**
	 * Setting the minimum to the preferred size stops GridBagLayout from collapsing a separator
	 * when the window is too small for preferred sizes.
	 */
	private JSeparator createSeparator () {
		JSeparator component = new JSeparator ();
		component.setMinimumSize (component.getPreferredSize ());

		return component;
	}

	/**
	 * Sets the buttonPanel field that the property-change listener resizes later. Glue pushes the
	 * buttons to the right, and a 15-pixel strut separates next from cancel.
	 */
	private JPanel createButtonPanel () {
		buttonPanel = new JPanel ();
		buttonPanel.setLayout (new BoxLayout (buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add (Box.createHorizontalGlue ());
		buttonPanel.add (wizardManager.getPreviousButton ());
		buttonPanel.add (wizardManager.getNextButton ());
		buttonPanel.add (Box.createHorizontalStrut (15));
		buttonPanel.add (wizardManager.getCancelButton ());
		ComponentHelper.setButtonMargin (buttonPanel, new Insets (1, 5, 1, 5));
		ComponentHelper.setMinimumCommonButtonSizes (buttonPanel);

		return buttonPanel;
	}

	/**
	 * Sets both heading label fields used by the listener; they stay empty until the first
	 * property change. The description has a left inset of 30, against 10 for the title, so it
	 * appears indented.
	 */
	protected JPanel createTitleLabel () {
		JPanel headerPanel = new JPanel (new BorderLayout ());

		headerPanel.setOpaque (true);
		headerPanel.setBackground (Color.white);

		headingLabelTitle = new JLabel ();
		headingLabelTitle.setHorizontalAlignment (SwingConstants.LEADING);
		headingLabelTitle.setBorder (BorderFactory.createEmptyBorder (0, 10, 0, 10));

		headerPanel.add (headingLabelTitle, BorderLayout.NORTH);

		headingLabelDescription = new JLabel ();
		headingLabelDescription.setHorizontalAlignment (SwingConstants.LEADING);
		headingLabelDescription.setBorder (BorderFactory.createEmptyBorder (0, 30, 10, 10));

		headerPanel.add (headingLabelDescription, BorderLayout.CENTER);

		return headerPanel;
	}

//------------------------------------------------------------------------------------
// Actions for the buttons
//------------------------------------------------------------------------------------

	private class ExecuteEnterAction extends AbstractAction {
		/**
		 * Enter runs the next action only when the manager returns one that is enabled, so a
		 * disabled step ignores Enter.
		 */
		public void actionPerformed(ActionEvent e) {
			if (wizardManager != null) {
				Action nextAction = wizardManager.getDefaultNextAction ();

				if (nextAction != null && nextAction.isEnabled ()) {
					nextAction.actionPerformed (e);
				}
			}
		}
	}

	private class ExecuteEscapeAction extends AbstractAction {
		/**
		 * Escape and Ctrl+F4 likewise run cancel only if an enabled cancel action exists.
		 */
		public void actionPerformed(ActionEvent e) {
			if (wizardManager != null) {
				Action cancelAction = wizardManager.getDefaultCancelAction ();

				if (cancelAction != null && cancelAction.isEnabled ()) {
					cancelAction.actionPerformed (e);
				}
			}
		}
	}

	/**
	 * DO_NOTHING_ON_CLOSE stops the title-bar close button from hiding the dialog itself; closing
	 * goes through an enabled cancel action instead. Unlike Escape, this path has no null check on
	 * the action.
	 */
	protected void onFrameClosing () {

		setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent e) {
				Action cancelAction = wizardManager.getDefaultCancelAction ();
				if (cancelAction.isEnabled ()) {
					cancelAction.actionPerformed (new ActionEvent (this, 0, null));
				}
			}
		});
	}
}
