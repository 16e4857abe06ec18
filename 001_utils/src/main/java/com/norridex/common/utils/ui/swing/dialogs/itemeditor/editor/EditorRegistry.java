/*
 * Keeps one shared table that maps a field's (type, value interpretation) pair to the provider
 * that builds its editor. The constructor fills the table once, and getEditorProvider then looks
 * up a pair through createKey, which packs both ints into one long. The pair (0, 0) gets a proxy
 * that picks the categories editor or the plain string editor per field, once it sees the field
 * definition.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.AssetReferenceEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.BooleanEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.CategoriesEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DataSizeEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DateEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DateOnlyEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DoubleEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.ImageEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.IntegerEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.LabelEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.LongEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.RatingEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.ResolutionEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.StringEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.StringEnumEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.TableEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.UserUIDEditorProvider;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class EditorRegistry {
	/**
	 * Created eagerly when the class initializes, so the constructor and its registrations run
	 * exactly once.
	 */
	private static EditorRegistry instance = new EditorRegistry() ;

	/**
	 * Maps each packed key to one provider instance; each editor comes from that provider's
	 * createEditor call.
	 */
	private Map<Long, EditorProvider> editorRegistry = new HashMap<Long, EditorProvider>() ;

	private EditorRegistry() {
		// Keys are (field type, value interpretation) pairs.
		editorRegistry.put(createKey(5, 1), new AssetReferenceEditorProvider()) ;
		editorRegistry.put(createKey(1, 0), new BooleanEditorProvider()) ;
		editorRegistry.put(createKey(4, 0), new DateEditorProvider()) ;
		editorRegistry.put(createKey(3, 0), new DoubleEditorProvider()) ;
		editorRegistry.put(createKey(3, 2), new ResolutionEditorProvider()) ;
		editorRegistry.put(createKey(7, 0), new StringEnumEditorProvider()) ;
		// (7, 0) and (7, 7) each get their own StringEnumEditorProvider instance and share the
		// same editor kind.
		editorRegistry.put(createKey(7, 7), new StringEnumEditorProvider()) ;
		editorRegistry.put(createKey(7, 8), new LabelEditorProvider()) ;
		editorRegistry.put(createKey(7, 9), new RatingEditorProvider()) ;
		editorRegistry.put(createKey(2, 4), new DataSizeEditorProvider()) ;
		editorRegistry.put(createKey(2, 5), new DateOnlyEditorProvider()) ;
		editorRegistry.put(createKey(2, 0), new IntegerEditorProvider()) ;
		editorRegistry.put(createKey(9, 0), new LongEditorProvider()) ;
		// The data-size editor serves both type 2 and type 9 when the value interpretation is 4.
		editorRegistry.put(createKey(9, 4), new DataSizeEditorProvider()) ;
		editorRegistry.put(createKey(6, 0), new ImageEditorProvider()) ;
		// Type 0 with interpretation 0 covers more than one kind of field, so the proxy defers the
		// choice until it sees the field UID.
		editorRegistry.put(createKey(0, 0), new StringEditorProviderProxy()) ;
		editorRegistry.put(createKey(0, 10), new UserUIDEditorProvider()) ;
		editorRegistry.put(createKey(10, 0), new TableEditorProvider()) ;
	}

	public static EditorRegistry getInstance() {
		return instance ;
	}

	/**
	 * Returns null for any pair that has no registration, so callers must handle a missing editor.
	 */
	public EditorProvider getEditorProvider(int type, int valueInterpretation) {
		return editorRegistry.get(createKey(type, valueInterpretation)) ;
	}

	/**
	 * Puts type in the upper 32 bits and valueInterpretation in the lower 32; for example, (7, 9)
	 * gives 7 * 4294967296 + 9 = 30064771081.
	 */
	private long createKey(int type, int valueInterpretation) {
		long key = type ;
		// Shifting after widening to long keeps type from overflowing an int.
		key <<= (long)32 ;
		key |= valueInterpretation ;

		return key ;
	}

	/**
	 * Wraps a real editor that is chosen per field, and forwards every Editor call to it.
	 */
	private static class StringEditorProviderProxy implements EditorProvider {
		public Editor createEditor() {
			return new Editor() {
				// Stays null until getEditorComponent or getTableCellRenderer sets it; the other
				// methods require it to be set already.
				Editor editorImpl ;

				public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog parentDialog, ChangeListener changeListener) {
					// Always replaces the delegate with a new one, so a delegate made earlier just
					// for a renderer is dropped here.
					createEditorImpl(fieldDefinition) ;

					return editorImpl.getEditorComponent(fieldDefinition, viewSet, fieldLayout, parentDialog, changeListener) ;
				}

				private void createEditorImpl(FieldDefinition fieldDefinition) {
					// Only the records' categories field gets the categories editor; every other
					// field falls back to the string editor.
					if (GUID.UID_REC_CATEGORIES.equals(fieldDefinition.getFieldUID())) {
						editorImpl = new CategoriesEditorProvider().createEditor() ;
					} else {
						editorImpl = new StringEditorProvider().createEditor() ;
					}
				}

				public int getFieldNameTopOffset() {
					return editorImpl.getFieldNameTopOffset() ;
				}

				public Insets getAdditionalEditorInsets() {
					return editorImpl.getAdditionalEditorInsets() ;
				}

				public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean globalReadonlyFlag) {
					editorImpl.updateEditorComponent(fieldDefinition, fieldLayout, item, globalReadonlyFlag) ;
				}

				public int getEditorFillMode() {
					return editorImpl.getEditorFillMode() ;
				}

				public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
					// Builds a delegate only when none exists, so a renderer asked for after
					// getEditorComponent comes from the same delegate.
					if (editorImpl == null) createEditorImpl(fieldDefinition) ;

					return editorImpl.getTableCellRenderer(fieldDefinition, viewSet, fieldLayout) ;
				}

				public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
					editorImpl.saveEditorComponent(fieldDefinition, item) ;
				}

				public void requestFocusInWindow() {
					editorImpl.requestFocusInWindow() ;
				}
			} ;
		}
	}
}
