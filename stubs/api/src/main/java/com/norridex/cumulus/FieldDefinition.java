// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.List;

/**
 * A field of a layout. Field types: 0 String, 1 Bool, 2 Integer, 3 Double, 4 Date, 5 Binary, 6 Picture,
 * 7 String list, 8 Audio, 9 Long, 10 Table. Value interpretations: 0 none, 1 asset reference, 2 resolution,
 * 3 length in inch, 4 data size, 5 date only, 6 time only, 7 multiple values, 8 label, 9 rating, 10 user UID.
 */
public class FieldDefinition {

    private final Layout layout;
    private final CatalogStore.FieldSpec spec;

    FieldDefinition(Layout layout, CatalogStore.FieldSpec spec) {
        this.layout = layout;
        this.spec = spec;
    }

    CatalogStore.FieldSpec spec() {
        return spec;
    }

    public CumulusSession getCumulusSession() {
        return layout.getCatalog().getCumulusSession();
    }

    public int getFieldType() {
        return spec.type;
    }

    public GUID getFieldUID() {
        return spec.uid;
    }

    public Layout getLayout() {
        return layout;
    }

    public String getName() {
        return spec.name;
    }

    /** The name in a language (the stand-in has one name for all languages). */
    public String getName(int languageID) {
        return spec.name;
    }

    /** The entry IDs of a string-list field in the catalog's order (empty for other fields). */
    public List<Integer> getStringEnumIDs() {
        return layout.getCatalog().store().enumIDs(spec);
    }

    public String getStringEnumName(Integer enumID) {
        String name = layout.getCatalog().store().enumName(spec, enumID);
        if (name == null) {
            throw new CumulusException("Field \"" + spec.name + "\" has no string list entry " + enumID);
        }
        return name;
    }

    public int getValueInterpretation() {
        return spec.valueInterpretation;
    }

    /** The value table of a table field (type 10), null for other fields. */
    public String getValueTableName() {
        return spec.valueTable;
    }

    public boolean isContentIndexed() {
        return spec.has(CatalogStore.CONTENT_INDEXED);
    }

    public boolean isEditable() {
        return spec.has(CatalogStore.EDITABLE);
    }

    public boolean isMandatory() {
        return spec.has(CatalogStore.MANDATORY);
    }

    public boolean isSortIndexed() {
        return spec.has(CatalogStore.SORT_INDEXED);
    }

    public boolean isVisibleInFindWindow() {
        return spec.has(CatalogStore.FIND_WINDOW);
    }

    public boolean isWordIndexed() {
        return spec.has(CatalogStore.WORD_INDEXED);
    }

    @Override
    public String toString() {
        return spec.name;
    }
}
