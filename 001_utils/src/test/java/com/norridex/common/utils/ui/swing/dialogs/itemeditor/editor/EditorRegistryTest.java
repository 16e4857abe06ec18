/*
 * Checks how EditorRegistry picks an editor provider from a pair of field type and value
 * interpretation. It also checks that the string and table providers build editors that fit the
 * field they are given. The last two tests get their fields from a record layout: they write a
 * server.properties and a catalog file into a temporary folder. They point the data property at
 * that folder only while the connection and catalog are opened, then read three fields from the
 * catalog's record layout.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.AssetReferenceEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.BooleanEditorProvider;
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
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.StringEnumEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.TableEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.UserUIDEditorProvider;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.renderers.StringRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.prefs.RecordField;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.table.TableCellRenderer;

import org.junit.Test;

public class EditorRegistryTest {

    /** The system property naming the data folder of the host stand-in's server. */
    private static final String DATA_PROPERTY = "com.norridex.cumulus.server.data";
    /**
     * Must match the uid lines written into the catalog for fields 2 and 3, or the layout lookups
     * return other fields or none.
     */
    private static final String NOTES_UID = "{a03c7989-4c0d-5917-a84d-2d4e63d01513}";
    private static final String VERSIONS_UID = "{6f1d2c44-8e0b-5a73-9c21-4b5e7d90a3f8}";

    private final EditorRegistry registry = EditorRegistry.getInstance();

    @Test
    public void eachTypeAndValueInterpretationGetsItsProvider() {
        // Each row holds a field type, a value interpretation and the provider class expected for
        // them. Some interpretations give the same provider as the plain type: (7, 7) gives
        // StringEnumEditorProvider, as (7, 0) does. One interpretation can also serve two types: 4
        // gives DataSizeEditorProvider under type 2 and under type 9, while type 9 with 0 gives
        // LongEditorProvider.
        Object[][] expected = {
            {5, 1, AssetReferenceEditorProvider.class},
            {1, 0, BooleanEditorProvider.class},
            {4, 0, DateEditorProvider.class},
            {3, 0, DoubleEditorProvider.class},
            {3, 2, ResolutionEditorProvider.class},
            {7, 0, StringEnumEditorProvider.class},
            {7, 7, StringEnumEditorProvider.class},
            {7, 8, LabelEditorProvider.class},
            {7, 9, RatingEditorProvider.class},
            {2, 4, DataSizeEditorProvider.class},
            {2, 5, DateOnlyEditorProvider.class},
            {2, 0, IntegerEditorProvider.class},
            {9, 0, LongEditorProvider.class},
            {9, 4, DataSizeEditorProvider.class},
            {6, 0, ImageEditorProvider.class},
            {0, 10, UserUIDEditorProvider.class},
            {10, 0, TableEditorProvider.class},
        };
        for (Object[] row : expected) {
            // The numbers are boxed in the array and unboxed here. Each message names the pair, so
            // a failing row can be found.
            EditorProvider provider = registry.getEditorProvider((Integer) row[0], (Integer) row[1]);
            assertNotNull("(" + row[0] + ", " + row[1] + ")", provider);
            assertEquals("(" + row[0] + ", " + row[1] + ")", row[2], provider.getClass());
        }
        // Time only and length in inch have no item editor; a type is not found under another
        // type's interpretation.
        assertNull(registry.getEditorProvider(2, 6));
        // (3, 3), (0, 1) and (1, 1) are not listed in the table above; null means the registry has
        // no provider for the pair.
        assertNull(registry.getEditorProvider(3, 3));
        assertNull(registry.getEditorProvider(0, 1));
        assertNull(registry.getEditorProvider(1, 1));
    }

    @Test
    public void onlyTheCategoriesFieldGetsTheCategoriesEditor() throws IOException {
        Layout layout = openRecordLayout();
        // GUID.UID_REC_CATEGORIES is the same constant written as field 1's uid, so this finds the
        // Categories field.
        FieldDefinition categoriesField = layout.getFieldDefinition(GUID.UID_REC_CATEGORIES);
        FieldDefinition notesField = layout.getFieldDefinition(new GUID(NOTES_UID));
        // Both are plain string fields, told apart only by their UID.
        assertEquals(0, categoriesField.getFieldType());
        assertEquals(0, notesField.getFieldType());

        // Both fields get their editor from the one provider; a new editor is created for each
        // field before its renderer is asked for.
        EditorProvider stringProvider = registry.getEditorProvider(0, 0);
        // The categories editor renders through FieldValueRenderer, the string editor through its
        // subclass StringRenderer.
        TableCellRenderer categories = stringProvider.createEditor().getTableCellRenderer(categoriesField, null, null);
        // Compares the exact class, because a StringRenderer would also pass an instanceof test
        // against FieldValueRenderer.
        assertEquals(FieldValueRenderer.class, categories.getClass());
        TableCellRenderer notes = stringProvider.createEditor().getTableCellRenderer(notesField, null, null);
        assertTrue(notes instanceof StringRenderer);
    }

    @Test
    public void aTableFieldOfACategoriesValueTableGetsItsEditor() throws IOException {
        FieldDefinition versionsField = openRecordLayout().getFieldDefinition(new GUID(VERSIONS_UID));
        Editor editor = registry.getEditorProvider(10, 0).createEditor();

        // Only asserts that a component comes back for Versions, whose catalog entry sets
        // valueTable=Categories. The RecordField repeats its UID, type 10 and interpretation 0.
        assertNotNull(editor.getEditorComponent(versionsField, "", new RecordField(VERSIONS_UID, 10, 0), null, null));
    }

    /**
     * The record layout of a catalog with the categories field, one other string field and a
     * table field whose values are categories, on a server of the host stand-in in a temporary
     * data folder.
     */
    private static Layout openRecordLayout() throws IOException {
        // A new folder on every call, so each test opens its own server data.
        File folder = Files.createTempDirectory("editorregistry").toFile();
        // Deleted on exit after the files, which are registered later.
        folder.deleteOnExit();
        // Names the server localhost and registers the user and password that the openConnection
        // call below logs in with.
        write(new File(folder, "server.properties"), "name=localhost\nuser.tester=secret\n");
        // Each field takes the lines uid, table, name, type, vi and flags, keyed by its index.
        // Fields 1 and 2 have type 0, as the categories test asserts, and field 3 has type 10 and
        // also a valueTable line.
        write(new File(folder, "Test.catalog"),
              "field.1.uid=" + GUID.UID_REC_CATEGORIES + "\nfield.1.table=AssetRecords\nfield.1.name=Categories\n"
              + "field.1.type=0\nfield.1.vi=0\nfield.1.flags=editable\n"
              + "field.2.uid=" + NOTES_UID + "\nfield.2.table=AssetRecords\nfield.2.name=Notes\n"
              + "field.2.type=0\nfield.2.vi=0\nfield.2.flags=editable\n"
              + "field.3.uid=" + VERSIONS_UID + "\nfield.3.table=AssetRecords\nfield.3.name=Versions\n"
              + "field.3.type=10\nfield.3.vi=0\nfield.3.flags=editable\nfield.3.valueTable=Categories\n");
        // The old value is restored in finally, so the property names this folder only while the
        // connection and catalog are opened. A missing old value is cleared rather than set,
        // because System.setProperty rejects null.
        String previous = System.getProperty(DATA_PROPERTY);
        System.setProperty(DATA_PROPERTY, folder.getAbsolutePath());
        try {
            Server server = Server.openConnection(false, "localhost", "tester", "secret");
            // The layout is read inside the try, before the property goes back to its old value.
            return server.openCatalog(server.findCatalogID("Test")).getRecordLayout();
        } finally {
            if (previous == null) {
                System.clearProperty(DATA_PROPERTY);
            } else {
                System.setProperty(DATA_PROPERTY, previous);
            }
        }
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // deleteOnExit deletes in the reverse order of registration, and a folder that still holds
        // files is not deleted. Each file is registered after the folder, so it is deleted first.
        file.deleteOnExit();
    }
}
