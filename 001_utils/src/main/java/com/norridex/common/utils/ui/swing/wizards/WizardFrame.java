/*
 * Shows a wizard as a top-level frame with the same layout as WizardDialog: a header, a separator,
 * a body, another separator and the manager's previous, next and cancel buttons. Each constructor
 * registers the frame with the WizardManager and then builds the GUI. Property changes from the
 * manager refresh the header and swap the current panel into the body. The close button is routed
 * to the manager's cancel action, and setVisible(false) empties and disposes the frame. Unlike the
 * dialog, it has no key bindings and does not track modality.
 */
package com.norridex.common.utils.ui.swing.wizards;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This class is the main visible element of the wizard.
 */
public class WizardFrame extends JFrame {
	/**
	 * Must be set before register and initComponents, which call its methods.
	 */
	WizardManager wizardManager = null;
	private JLabel headingLabelDescription = null;
	private JPanel bodyPanel = null;
	private JLabel headingLabelTitle = null;
	/**
	 * Constraints for each step panel: cell 0,0, weights 1.0, fill BOTH, so the panel fills the
	 * body.
	 */
	GridBagConstraints bodyComponentConstraints =
			new GridBagConstraints(0,
					0,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTH,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0);
	private JPanel buttonPanel;

	public WizardFrame(WizardManager aWizardManager, String title) {
		super(title);

		wizardManager = aWizardManager;

		wizardManager.register(this);

		initComponents();
	}

	/**
	 * Leaves the frame with JFrame's default title.
	 */
	public WizardFrame(WizardManager aWizardManager) {
		wizardManager = aWizardManager;

		wizardManager.register(this);

		initComponents();
	}

//------------------------------------------------------------------------------------
// Helper methods, creating the GUI
//------------------------------------------------------------------------------------

	private void initComponents() {
		// Casts the event's new value to WizardPanel for the header text. The body takes
		// getCurrentPanel instead.
		wizardManager.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				ComponentHelper.resetButtonSizes(buttonPanel);
				ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);

				buttonPanel.revalidate();

				headingLabelTitle.setText(((WizardPanel) evt.getNewValue()).getTitleHeader());
				headingLabelTitle.repaint();
				headingLabelDescription.setText(((WizardPanel) evt.getNewValue()).getTitleDescription());
				headingLabelDescription.repaint();

				// Removing first keeps only one step panel in the body.
				bodyPanel.removeAll();
				bodyPanel.
						add(wizardManager.getCurrentPanel(), bodyComponentConstraints);

				WizardFrame.this.validate();
				WizardFrame.this.repaint();
			}
		});

		Container contentPane = getContentPane();

		// The GridBagLayout manager is used for this container
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		contentPane.setLayout(gbl);

		LayoutHelper.
				setGridBagConstraintsAndAdd(contentPane, createTitleLabel(), gbl, gbc, new Insets(0, 0, 0, 0),
				0, 0, 1, 1, 1,
				GridBagConstraints.CENTER,
				1.0, 0.0);

		LayoutHelper.
				setGridBagConstraintsAndAdd(contentPane, createSeparator(), gbl, gbc, new Insets(1, 1, 1, 1),
				0, 1, 1, 1, 1,
				GridBagConstraints.WEST,
				1.0, 0.0);

		// A separate GridBagLayout lets bodyComponentConstraints stretch each step panel.
		bodyPanel = new JPanel(new GridBagLayout());

		LayoutHelper.
				setGridBagConstraintsAndAdd(contentPane, bodyPanel, gbl, gbc, new Insets(0, 0, 0, 0),
				0, 2, 1, 1, 1,
				GridBagConstraints.NORTH,
				1.0, 1.0);

		LayoutHelper.
				setGridBagConstraintsAndAdd(contentPane, createSeparator(), gbl, gbc, new Insets(1, 1, 1, 1),
				0, 3, 1, 1, 1,
				GridBagConstraints.WEST,
				1.0, 0.0);

		LayoutHelper.
				setGridBagConstraintsAndAdd(contentPane, createButtonPanel(), gbl, gbc, new Insets(5, 5, 5, 5),
				0, 4, 1, 1, 2,
				GridBagConstraints.EAST,
				1.0, 0.0);

		onFrameClosing();

		wizardManager.getCurrentPanel();
	}

	/**
	 * A minimum equal to the preferred size keeps the separator visible when the space is too
	 * small.
	 */
	private JSeparator createSeparator() {
		JSeparator component = new JSeparator();
		component.setMinimumSize(component.getPreferredSize());

		return component;
	}

	/**
	 * Fills the buttonPanel field the listener resizes; glue right-aligns the buttons and a
	 * 15-pixel strut sets cancel apart.
	 */
	private JPanel createButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(wizardManager.getPreviousButton());
		buttonPanel.add(wizardManager.getNextButton());
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(wizardManager.getCancelButton());
		ComponentHelper.setButtonMargin(buttonPanel, new Insets(1, 5, 1, 5));
		ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);

		return buttonPanel;
	}

	/**
	 * Creates the heading labels the listener fills in; they are blank until the first property
	 * change.
	 */
	protected JPanel createTitleLabel() {
		JPanel headerPanel = new JPanel(new BorderLayout());

		headerPanel.setOpaque(true);
		headerPanel.setBackground(Color.white);

		headingLabelTitle = new JLabel();
		headingLabelTitle.setHorizontalAlignment(SwingConstants.LEADING);
		headingLabelTitle.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		headerPanel.add(headingLabelTitle, BorderLayout.NORTH);

		headingLabelDescription = new JLabel();
		headingLabelDescription.setHorizontalAlignment(SwingConstants.LEADING);
		headingLabelDescription.setBorder(BorderFactory.createEmptyBorder(0, 30, 10, 10));

		headerPanel.add(headingLabelDescription, BorderLayout.CENTER);

		return headerPanel;
	}

	/**
	 * We need to dispose the frame here to clean up the allocated native
	 * resources.
	 */
	public void setVisible(boolean b) {
		// Hiding the frame also strips its content and disposes it.
		super.setVisible(b);

		if (!b) {
			bodyPanel.removeAll();
			getContentPane().removeAll();
			dispose();
		}
	}

//------------------------------------------------------------------------------------
// Actions for the buttons
//------------------------------------------------------------------------------------

	protected void onFrameClosing() {

		// Clicking close does nothing by itself; only an enabled cancel action from the manager
		// reacts, and a null action is not handled.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Action cancelAction = wizardManager.getDefaultCancelAction();
				if (cancelAction.isEnabled()) {
					cancelAction.actionPerformed(new ActionEvent(this, 0, null));
				}
			}
		});
	}
}
