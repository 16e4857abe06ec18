/*
 * Dialog that asks for a name for a saved set and whether the set is shared. A caller builds it,
 * fills in defaults with setText and setShared, shows it, and then reads getText and isShared. The
 * OK and Cancel buttons use the enter and escape actions inherited from AbstractDialog, so the
 * closing behaviour comes from that class. The constructor builds the components before installing
 * the default closing actions.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SaveSetDialog extends AbstractDialog
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(SaveSetDialog.class.getClassLoader(), "importer");

	/**
	 * Both fields are created in initComponents, which the constructor runs first, so the
	 * accessors work on any constructed dialog.
	 */
	private JTextField text;
	private JCheckBox sharedSet;

	public void setText(String copyText)
	{
		text.setText(copyText);
	}
	
	public String getText()
	{
		return text.getText();
	}

	public boolean isShared()
	{
		return sharedSet.isSelected();
	}
	
	public void setShared(boolean bShared)
	{
		sharedSet.setSelected(bShared);
	}
	
	public SaveSetDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		
		initComponents();
		installDefaultClosingActions();
	}

	private void initComponents()
	{
		int row = 0;
		int rowPanel = 0;

		Container root = getContentPane();
		root.setLayout(new GridBagLayout());

		JPanel panel = new JPanel(new GridBagLayout());

		// The label in column 0 keeps its width, while the text field in column 1 has weightx 1
		// and fills horizontally, taking the extra width. rowPanel++ advances after use, so the
		// checkbox lands on row 1.
		panel.add(new JLabel(bundleHelper.getStringFromBundle("importer.dialog.saveas.lable.setname")), new GridBagConstraints(0, rowPanel, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		text = new JTextField();
		panel.add(text, new GridBagConstraints(1, rowPanel++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		sharedSet = new JCheckBox(bundleHelper.getStringFromBundle("importer.dialog.saveas.lable.share"));
		// The checkbox spans both columns and has a left inset of 0 instead of the label's 5.
		panel.add(sharedSet, new GridBagConstraints(0, rowPanel++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("importer.dialog.saveas.group.title")));

		root.add(panel, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// The buttons take the inherited enter and escape actions, then setText gives them
		// localized labels that replace any name those actions carry.
		JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(bundleHelper.getStringFromBundle("importer.button.ok"));
		JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("importer.button.cancel"));

		// The button group goes in the second root row, anchored east with no fill, so it sits at
		// the right edge while the titled panel above stretches.
		root.add(ComponentHelper.createButtonGroup(new JButton[]
		{ okButton, cancelButton }), new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}
	
}
