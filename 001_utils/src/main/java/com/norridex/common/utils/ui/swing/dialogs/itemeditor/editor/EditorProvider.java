/*
 * Creates a fresh editor for the field kind it is registered for.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

public interface EditorProvider {
	Editor createEditor() ;
}
