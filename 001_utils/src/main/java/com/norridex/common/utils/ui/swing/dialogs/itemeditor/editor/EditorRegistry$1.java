/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

class EditorRegistry$1 {}
