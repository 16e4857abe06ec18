package com.norridex.common.utils.ui.swing.dialogs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * the dialog ensures that an empty name or a name from the banned list cannot be chosen.
 */
public class DistinctNameChooser extends AbstractDialog
{

	private static final Logger log = Logging.getLogger(DistinctNameChooser.class);

	private JButton okButton;
	private JButton cancelButton;
	private String messageLabel;
	private String okButtonLabel;
	private String cancelButtonLabel;
	private List bannedList;
	private JTextField textfield;
	
	/**
	 * @param parent the parent dialog, may be null
	 * @param title the dialog title
	 * @param messageLabel the label on top
	 * @param okButtonLabel the label on the ok button
	 * @param cancelButtonLabel the label on the cancel button
	 * @param bannedList the names that may not be chosen
	 */
	public DistinctNameChooser(Dialog parent, 
							   String title, 
							   String messageLabel, 
							   String okButtonLabel, 
							   String cancelButtonLabel,
							   List bannedList)
	{
		super(parent, true);
		
		this.messageLabel = messageLabel;
		this.okButtonLabel = okButtonLabel;
		this.cancelButtonLabel = cancelButtonLabel;
		this.bannedList = bannedList;

		setTitle(title);
		// The labels are assigned before initComponents because the button creation reads them.
		initComponents();
		installDefaultClosingActions();
	}

	
	/**
	 * @param parent the parent frame, may be null
	 * @param title the dialog title
	 * @param messageLabel the label on top
	 * @param okButtonLabel the label on the ok button
	 * @param cancelButtonLabel the label on the cancel button
	 * @param bannedList the names that may not be chosen
	 */
	public DistinctNameChooser(Frame parent, 
							   String title,
							   String messageLabel, 
							   String okButtonLabel, 
							   String cancelButtonLabel,
							   List bannedList)
	{
		super(parent, true);
		
		this.messageLabel = messageLabel;
		this.okButtonLabel = okButtonLabel;
		this.cancelButtonLabel = cancelButtonLabel;
		this.bannedList = bannedList;
		
		setTitle(title);
		initComponents();
		installDefaultClosingActions();
	}

	
	protected void initComponents()
	{
		Container coreRoot = getContentPane();
		coreRoot.setLayout(new BorderLayout());
		
		JPanel root = new JPanel(new GridBagLayout());
		root.setLayout(new GridBagLayout());
		int rowCounter = 0;
		
		// The icon spans two rows, beside both the label and the text field.
		root.add(new JLabel(UIManager.getIcon("OptionPane.questionIcon")), 
				 new GridBagConstraints(0, rowCounter, 1, 2, 0, 0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
										new Insets(10, 10, 10, 0), 0, 0));
		
		root.add(new JLabel(messageLabel), 
			     new GridBagConstraints(1, rowCounter++, 1, 1, 0, 0,
										GridBagConstraints.WEST, GridBagConstraints.NONE, 
										new Insets(10, 15, 0, 10), 0, 0));

		textfield = new JTextField(20);
		root.add(textfield, 
				 new GridBagConstraints(1, rowCounter++, 1, 1, 1.0, 0,
										GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
										new Insets(5, 15, 0, 10), 0, 0));

		createDialogButtons();
		
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton});
		// The button row spans both columns, under the icon and the text column.
		root.add(buttons, new GridBagConstraints(0, rowCounter++, 2, 1, 1.0, 0,
								 GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
								 new Insets(10, 10, 10, 10), 0, 0));
		
		textfield.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent e)
			{
				check(e);
			}
			public void insertUpdate(DocumentEvent e)
			{
				check(e);
			}
			public void removeUpdate(DocumentEvent e)
			{
				check(e);
			}
		});
		
		coreRoot.add(root, BorderLayout.NORTH);
	}
	

	/**
	 * This runs on every document change. OK is enabled only for non-empty text that is not in
	 * bannedList. List.contains compares with equals, so case and surrounding spaces count. A null
	 * bannedList makes this throw.
	 */
	private void check(DocumentEvent e)
	{
		boolean valid = e.getDocument().getLength() > 0 && ! bannedList.contains(textfield.getText());
		okButton.setEnabled(valid);
	}


	private void createDialogButtons()
	{
		createOkButton();
		createCancelButton();
	}
	

	protected void createOkButton()
	{
		// The OK button uses the same action as the Enter binding, so clicking it also passes the
		// key-listener check and the deferred close.
		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(okButtonLabel);
		// The button starts disabled because the field starts empty. The first edit runs check.
		okButton.setEnabled(false);
		
		getRootPane().setDefaultButton(okButton);
	}
	

	protected void createCancelButton()
	{
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(cancelButtonLabel);
	}


	/**
	 * This overrides Component.getName to return the entered text. The field stays referenced
	 * after the dialog closes, so the text can still be read then.
	 */
	public String getName()
	{
		return textfield.getText();
	}

}
