// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;

/** One field definition as catalog settings. Field value mode: 0 entered, 1 computed (formula). */
public class CatalogField {

    private final CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer;
    private final int fieldType;
    private final int fieldValueMode;
    private final GUID gUID;
    private final int valueInterpretation;
    private boolean modified;

    /** Made by the stand-in's Catalog. */
    public CatalogField(GUID gUID, int fieldType, int fieldValueMode, int valueInterpretation,
                        CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer) {
        this.gUID = gUID;
        this.fieldType = fieldType;
        this.fieldValueMode = fieldValueMode;
        this.valueInterpretation = valueInterpretation;
        this.catalogFieldEnumListValueContainer = catalogFieldEnumListValueContainer;
    }

    /** The string-list entries (empty for a field of another type). */
    public CatalogFieldEnumListValueContainer getCatalogFieldEnumListValueContainer() {
        return catalogFieldEnumListValueContainer;
    }

    public int getFieldType() {
        return fieldType;
    }

    public int getFieldValueMode() {
        return fieldValueMode;
    }

    public GUID getGUID() {
        return gUID;
    }

    public int getValueInterpretation() {
        return valueInterpretation;
    }

    /** Marks the field changed; CatalogSettingsRoot.save() stores every field's entries either way. */
    public void setModified() {
        modified = true;
    }

    @Override
    public String toString() {
        return gUID + (modified ? " (modified)" : "");
    }
}
