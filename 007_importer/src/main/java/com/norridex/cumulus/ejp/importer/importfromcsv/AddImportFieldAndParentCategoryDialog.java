/*
 * Shows a dialog in which the user picks rows from a shared import file viewer and chooses a
 * parent category: either the category passed in, or a path typed by hand. The constructor builds
 * the layout. It then attaches a selection listener to the viewer's table that enables OK only
 * while a row is selected. After the dialog closes, callers read getSelectedIndices,
 * getParentCategoryPath and getParentCategoryId. Disposing the dialog detaches the listener from
 * the viewer, which the caller still holds.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CategoryItem;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class AddImportFieldAndParentCategoryDialog extends AbstractDialog {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(AddImportFieldAndParentCategoryDialog.class.getClassLoader(), "importer");

	private JRadioButton selectedCategoryRadio;
	private JTextField selectedParentCategoryText;
	private JRadioButton customCategoryRadio;
	private JTextField customParentCategoryText;
	/**
	 * Supplied by the caller; adding it to this content pane takes it out of any earlier
	 * container, since a Swing component has only one parent.
	 */
	private ImportFileViewer fileViewer;
	private String categoryDelimiter;
	/**
	 * May be null: the read-only text then stays empty and getParentCategoryId returns -1.
	 */
	private CategoryItem selectedCategory;
	private JButton okButton;
	/**
	 * Held so dispose can remove this exact instance from the viewer's selection model.
	 */
	private ListSelectionListener selectionListener;

	public AddImportFieldAndParentCategoryDialog(Frame parent,
												 boolean modal,
												 ImportFileViewer fileViewer,
												 String categoryDelimiter,
												 CategoryItem selectedCategory) {
		super(parent, modal);
		this.fileViewer = fileViewer;
		this.categoryDelimiter = categoryDelimiter;
		this.selectedCategory = selectedCategory;
		initComponents();
		installDefaultClosingActions();
		// The close box disposes too, so the listener on the shared viewer is removed.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public int[] getSelectedIndices() {
		// Row indices in the table's view order, taken straight from the JTable; an empty array
		// when nothing is selected.
		return fileViewer.getTable().getSelectedRows();
	}

	@Override
	public void dispose() {
		// Without this, the viewer's selection model would keep a reference to the closed dialog
		// and keep toggling its OK button.
		fileViewer.getTable().getSelectionModel().removeListSelectionListener(selectionListener);
		super.dispose();
	}

	public String getParentCategoryPath() {
		// Custom text is returned as typed, with no trimming or delimiter check; otherwise the
		// preselected category's toString text is returned.
		if (customCategoryRadio.isSelected()) {
			return customParentCategoryText.getText();
		} else {
			return selectedParentCategoryText.getText();
		}
	}

	public int getParentCategoryId() {
		// -1 means no category ID applies. Example: the selected radio is on but no category was
		// passed, so this returns -1 while getParentCategoryPath returns an empty string.
		if (selectedCategoryRadio.isSelected() && selectedCategory != null) {
			return selectedCategory.getID();
		} else {
			return -1;
		}
	}

	private void initComponents() {
		int row = 0;

		Container root = getContentPane();
		root.setLayout(new GridBagLayout());

		// parent category panel

		selectedCategoryRadio =
			new JRadioButton(bundleHelper.getStringFromBundle("importer.dialog.radio.selected"));
		String parentCategoryName = "";
		if (selectedCategory != null) {
			parentCategoryName = selectedCategory.toString();
		}
		selectedParentCategoryText = new JTextField(parentCategoryName);
		// Disabled and read-only: it only displays the preselected category.
		selectedParentCategoryText.setEnabled(false);
		selectedParentCategoryText.setEditable(false);

		// The delimiter goes in as the message argument for this radio's label.
		customCategoryRadio =
			new JRadioButton(bundleHelper.getStringFromBundle("importer.dialog.radio.custom",
														   new Object[]{categoryDelimiter}));
		customParentCategoryText = new JTextField();

		// The group makes the radios mutually exclusive. The selected-category radio starts
		// selected, so getParentCategoryPath and getParentCategoryId always refer to the same choice.
		ButtonGroup bg = new ButtonGroup();
		bg.add(selectedCategoryRadio);
		bg.add(customCategoryRadio);
		selectedCategoryRadio.setSelected(true);

		JPanel parentCategoryPanel = new JPanel(new GridBagLayout());
		int panelRow = 0;
		// The custom choice sits above the preselected one; each text field is indented 15 pixels
		// under its radio.
		parentCategoryPanel.add(customCategoryRadio,
							new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		parentCategoryPanel.add(customParentCategoryText,
								new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 5), 0, 0));
		parentCategoryPanel.add(selectedCategoryRadio,
								new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		parentCategoryPanel.add(selectedParentCategoryText,
								new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 5), 0, 0));
		parentCategoryPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("importer.dialog.border.title.parent")));
		root.add(parentCategoryPanel,
				 new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// field panel

		fileViewer.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("importer.dialog.border.title.field")));
		// Reads okButton at event time: the field is assigned further down this method, and the
		// listener only runs on later selection changes.
		selectionListener = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (fileViewer.getSelectedIndex() != -1) {
						okButton.setEnabled(true);
					} else {
						okButton.setEnabled(false);
					}
				}
			};
		fileViewer.getTable().getSelectionModel().addListSelectionListener(selectionListener);
		// Weights of 1.0 with BOTH fill let the viewer take the space left over after the category
		// panel and the buttons.
		root.add(fileViewer, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
													GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// buttons panel

		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(bundleHelper.getStringFromBundle("importer.button.ok"));
		okButton.setEnabled(false);
		JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("importer.button.cancel"));

		root.add(ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton } ),
				 new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
										GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// The listener only reacts to changes, so a row already selected in the shared viewer has
		// to be reflected here.
		if (fileViewer.getSelectedIndex() != -1) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}

}
