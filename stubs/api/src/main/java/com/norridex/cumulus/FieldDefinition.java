// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.List;

public class FieldDefinition {

    private CumulusSession cumulusSession;
    private GUID fieldUID;
    private Layout layout;
    private String name;
    private boolean contentIndexed;
    private boolean editable;
    private boolean mandatory;
    private boolean sortIndexed;
    private boolean visibleInFindWindow;
    private boolean wordIndexed;

    public CumulusSession getCumulusSession() {
        return cumulusSession;
    }

    public int getFieldType() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public GUID getFieldUID() {
        return fieldUID;
    }

    public Layout getLayout() {
        return layout;
    }

    public String getName() {
        return name;
    }

    public String getName(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<Integer> getStringEnumIDs() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getStringEnumName(Integer integer) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getValueInterpretation() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getValueTableName() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean isContentIndexed() {
        return contentIndexed;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isSortIndexed() {
        return sortIndexed;
    }

    public boolean isVisibleInFindWindow() {
        return visibleInFindWindow;
    }

    public boolean isWordIndexed() {
        return wordIndexed;
    }
}
