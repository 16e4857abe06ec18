// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus a constructor and add for callers that build field layouts (e.g. a print set).
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import java.util.ArrayList;
import java.util.List;

/** The fields a view shows, in order. */
public class RecordFieldList {

    private final List<RecordField> recordFields = new ArrayList<RecordField>();

    public RecordFieldList() {
    }

    public void addRecordField(RecordField recordField) {
        recordFields.add(recordField);
    }

    /** The field with this UID (string form, braces and case not minded), or null. */
    public RecordField getRecordField(String fieldUID) {
        GUID wanted = guid(fieldUID);
        for (RecordField field : recordFields) {
            if (wanted != null ? wanted.equals(guid(field.getUID())) : field.getUID() != null && field.getUID().equals(fieldUID)) {
                return field;
            }
        }
        return null;
    }

    /** The fields' UIDs in order; a new, changeable list. */
    public List<GUID> getRecordFieldUIDs() {
        List<GUID> uids = new ArrayList<GUID>();
        for (RecordField field : recordFields) {
            GUID uid = guid(field.getUID());
            if (uid != null) {
                uids.add(uid);
            }
        }
        return uids;
    }

    /** The fields in order; a new list. */
    public List<RecordField> getRecordFields() {
        return new ArrayList<RecordField>(recordFields);
    }

    private static GUID guid(String s) {
        try {
            return s == null ? null : new GUID(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
