/*
 * Gives editors default layout hints: no offset for the field name, no extra insets and horizontal
 * fill; subclasses supply the rest.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public abstract class BaseEditor implements Editor {
	public int getFieldNameTopOffset() {
		return 0 ;
	}

	public Insets getAdditionalEditorInsets() {
		return null ;
	}

	public int getEditorFillMode() {
		return GridBagConstraints.HORIZONTAL ;
	}
}
