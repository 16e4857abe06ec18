/*
 * Renders and edits pattern cells of an import table, in which placeholders of the form {FIELD_n}
 * stand for fields of the current import line. The renderer turns each placeholder into a
 * MessageFormat argument and formats the pattern against the viewer's current line. It falls back
 * to an error text when the pattern does not parse. The editor is a text area whose right-click
 * menu inserts one placeholder per field the viewer has, and every edit is written back to the
 * table at once.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.FieldsConfigurationPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 *
 * Editor for the TableModel
 *
 */
public class ImportFieldPatternEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportFieldPatternEditor.class.getClassLoader(), "importer");
    private JTextArea editorComponent = new JTextArea();
    /**
     * A single label is reused for every rendered cell, so its text and colours are reset on each
     * call.
     */
    private JLabel displayComponent = new JLabel();
    private ImportFileViewer importFileViewer;
    private JTable table;

    public ImportFieldPatternEditor(ImportFileViewer importFV, JTable actionTable) {
        this.importFileViewer = importFV;
        this.table = actionTable;

        // The font is copied from the display label so the edited text and the rendered text look
        // alike.
        editorComponent.setFont(displayComponent.getFont());

        // For the text editor add support for right-click to bring up
        // a list of all available fields (with {FIELD_xyz} formats)
        editorComponent.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The right button is detected from the modifier mask of the click.
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
                    JPopupMenu popupMenu = new JPopupMenu();
                    int fieldCount = importFileViewer.getFieldCount();
                    for (int i=0; i<fieldCount; i++) {
                        // Items are labelled with placeholderFormat applied to the field index,
                        // and that label text is exactly what gets inserted.
                        JMenuItem menuItem = new JMenuItem(FieldsConfigurationPanel.placeholderFormat.format(new Object[] {Integer.valueOf(i)}));
                        menuItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
								int pos = editorComponent.getCaretPosition();
                                int selStart = editorComponent.getSelectionStart();
                                int selEnd = editorComponent.getSelectionEnd();
								int newCaretPos = 0;
								String insertText = ((JMenuItem)e.getSource()).getText();
									String text;
									// A selection, or a bare caret past position 0 (where start
									// and end coincide), is replaced by the inserted text.
									// Example: text "abc" with "b" selected (1 to 2) and an
									// inserted text of length 9 gives "a" + insert + "c", with the
									// caret at 10.
									if (selEnd > 0) {
										String oldText = editorComponent.getText();
										text = oldText.substring(0, selStart) + insertText + oldText.substring(selEnd);
										newCaretPos = selStart + insertText.length();
									} else {
										String oldText = editorComponent.getText();
										text = oldText.substring(0, pos) + insertText + oldText.substring(pos);
										newCaretPos = pos + insertText.length();
									}
                                editorComponent.setText(text);
                                editorComponent.setCaretPosition(newCaretPos);
                            }
                        });
                        popupMenu.add(menuItem);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        editorComponent.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
				// Pushes each edit to column 0 of the row being edited, so the cell's value
				// follows every keystroke; outside an edit the row is -1 and nothing is written.
				int row = table.getEditingRow();
				if (row >= 0) {
					table.setValueAt(editorComponent.getText(), row, 0);
				}
            }

            public void insertUpdate(DocumentEvent e) {
				int row = table.getEditingRow();
				if (row >= 0) {
					table.setValueAt(editorComponent.getText(), row, 0);
				}
            }

            public void removeUpdate(DocumentEvent e) {
				int row = table.getEditingRow();
				if (row >= 0) {
					table.setValueAt(editorComponent.getText(), row, 0);
				}
            }
        });
    }
    public Object getCellEditorValue() {
		return editorComponent.getText();
    }
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (isSelected) {
			// The edited row is taken out of the selection while its editor is shown.
			table.removeRowSelectionInterval(row, row);
		}

		editorComponent.setText((String)value);

		return editorComponent;
    }
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Example: "{FIELD_2} x" becomes "'{'{2}'}' x", which MessageFormat prints as argument 2
		// wrapped in literal braces, followed by " x".
		String s = parseString((String)value);
		String displayValue;
		try {
			MessageFormat mess = new MessageFormat(s);
			displayValue = mess.format(importFileViewer.getCurrentImportLine());
		} catch (IllegalArgumentException e) {
			displayValue = bundleHelper.getStringFromBundle("importer.error.pattern.display");
		}
		displayComponent.setText(displayValue);
		displayComponent.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		displayComponent.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Opaque so the background colour set above is actually painted.
		displayComponent.setOpaque(true);
	return displayComponent;
    }
	private String parseString(String s){
		// Only the {FIELD_n} form is rewritten; other quotes and braces in the pattern keep their
		// MessageFormat meaning, so a literal apostrophe must be doubled.
		return s.replaceAll("(\\{FIELD_(\\d*)\\})", "'{'{$2}'}'");
	}
}
