/*
 * Defines one field editor in the item dialog: it builds a component, loads an item's value into
 * it, writes the value back, and supplies layout hints and a table renderer.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public interface Editor {
	/**
	 * The shown implementations create their component here, and the update, save and focus
	 * methods then use it, so call this first.
	 */
	JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog parentDialog, ChangeListener changeListener) ;

	int getFieldNameTopOffset() ;

	Insets getAdditionalEditorInsets() ;

	int getEditorFillMode() ;

	TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) ;

	void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean globalReadonlyFlag) ;

	void saveEditorComponent(FieldDefinition fieldDefinition, Item item) ;

	void requestFocusInWindow() ;
}
