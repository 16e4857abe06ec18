// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;

public class CatalogField {

    private CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer;
    private int fieldType;
    private int fieldValueMode;
    private GUID gUID;
    private int valueInterpretation;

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

    public void setModified() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
