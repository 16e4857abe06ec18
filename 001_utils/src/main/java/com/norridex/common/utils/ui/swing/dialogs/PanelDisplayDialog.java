/*
 * Shows a caller-supplied panel above an ok/cancel button row. The buttons use the enter and
 * escape actions inherited from AbstractDialog, so closing goes through dialogDone with CMD_OK or
 * CMD_CANCEL, and processOk or processCancel can keep the dialog open.
 */
package com.norridex.common.utils.ui.swing.dialogs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A very simple panel display dialog, with ok/cancel command buttons
 * at the bottom - the content is passed by constructor as it depends
 * on the target function.
 * <p>
 * (OK and cancel are handled by AbstractDialog.)
 * 
 *
 */
public class PanelDisplayDialog extends AbstractDialog
{
	/**
	 * Default button labels are looked up in the "javautils" bundle through this class's loader,
	 * and the helper is shared by all instances.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PanelDisplayDialog.class.getClassLoader(),
																			  "javautils");

	private JPanel panel;
	
    private JButton okButton;
    private JButton cancelButton;
	private String okButtonLabel;
	private String cancelButtonLabel;
	

	public PanelDisplayDialog(Dialog parent, boolean modal, JPanel panel)
	{
		this(parent, modal, panel, bundleHelper.getStringFromBundle("com.norridex.ui.paneldisplaydialog.ok"), 
							       bundleHelper.getStringFromBundle("com.norridex.ui.paneldisplaydialog.cancel"));
	}

	
	public PanelDisplayDialog(Dialog parent, boolean modal, JPanel panel, String okButtonLabel, String cancelButtonLabel)
	{
		super(parent, modal);

		this.panel = panel;
		this.okButtonLabel = okButtonLabel;
		this.cancelButtonLabel = cancelButtonLabel;

		// Must run after the fields are assigned, because it reads panel and both labels.
		initComponents();
	}

	
	private void initComponents()
	{
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());
		// The panel gets weight 1.0 and BOTH fill, so it takes all extra space on resize, while
		// the button row keeps its natural size aligned east.
		container.add(panel, 
					  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
											 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
											 new Insets(5, 5, 0, 5), 0, 0));
		
		// Must come before createButtonGroup, because okButton and cancelButton are still null
		// until these calls run.
		createDialogButtons();
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton});
		
		container.add(buttons, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				 									  GridBagConstraints.EAST, GridBagConstraints.NONE, 
				 									  new Insets(5, 5, 5, 5), 0, 0));
	}
	

	protected void createDialogButtons()
	{
		createOkButton();
		createCancelButton();
	}
	

	protected void createOkButton()
	{
		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(okButtonLabel);
		// Once this is the default button, the inherited enter action first focuses it, which
		// updates any open editors, and then queues dialogDone(CMD_OK) on the event thread.
		getRootPane().setDefaultButton(okButton);
	}
	

	protected void createCancelButton()
	{
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(cancelButtonLabel);
	}
}
