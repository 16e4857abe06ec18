// Stand-in of the host's Java API (the host cannot be had): helper of the stand-in, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The packs of record and category view sets in {@link Preferences}:
 * <pre>
 * record view set   {Name, Vwls: [view], Tbls: [{Name: table, DNam: display name, Vwls: [view]}]}
 * view              {Name, Flds: [field]}
 * field             {FUID, Type, VInt, Line, ImSz, EnVw, Font: {Name, Size, Styl, Colr}}
 * category view set {Name, Flds: [{FUID}], Tbls: [{Name: table, DNam: display name, Flds: [{FUID}]}]}
 * </pre>
 */
final class ViewNodes {

    static final String VIEWS = "/Vwls";
    static final String TABLES = "/Tbls";
    static final String FIELDS = "/Flds";

    static final int KEY_NAME = JPack.buildKey("Name");
    static final int KEY_DISPLAY_NAME = JPack.buildKey("DNam");
    static final int KEY_FIELDS = JPack.buildKey("Flds");
    static final int KEY_FIELD = JPack.buildKey("FUID");
    static final int KEY_TYPE = JPack.buildKey("Type");
    static final int KEY_VALUE_INTERPRETATION = JPack.buildKey("VInt");
    static final int KEY_LINES = JPack.buildKey("Line");
    static final int KEY_IMAGE_SIZE = JPack.buildKey("ImSz");
    static final int KEY_ENUM_VIEW = JPack.buildKey("EnVw");
    static final int KEY_FONT = JPack.buildKey("Font");
    static final int KEY_FONT_SIZE = JPack.buildKey("Size");
    static final int KEY_FONT_STYLE = JPack.buildKey("Styl");
    static final int KEY_FONT_COLOR = JPack.buildKey("Colr");

    private ViewNodes() {
    }

    /** The field list of a view pack. */
    static RecordFieldList recordFields(JPack view) {
        RecordFieldList list = new RecordFieldList();
        for (JPack field : Preferences.elements(Preferences.child(view, KEY_FIELDS))) {
            String uid = Preferences.stringOf(field, KEY_FIELD);
            if (uid == null) {
                continue;
            }
            RecordField recordField = new RecordField(uid, Preferences.intOf(field, KEY_TYPE, 0),
                    Preferences.intOf(field, KEY_VALUE_INTERPRETATION, 0));
            recordField.setTextNumberOfLines(Preferences.intOf(field, KEY_LINES, 1));
            recordField.setImageSize(Preferences.intOf(field, KEY_IMAGE_SIZE, 1));
            recordField.setPreferredSingleValueEnumView(Preferences.intOf(field, KEY_ENUM_VIEW, 0));
            JPack font = Preferences.child(field, KEY_FONT);
            if (font != null) {
                String name = Preferences.stringOf(font, KEY_NAME);
                recordField.setFont(new FontDetail(name != null ? name : "Dialog", Preferences.intOf(font, KEY_FONT_SIZE, 12),
                        Preferences.intOf(font, KEY_FONT_STYLE, 0), Preferences.intOf(font, KEY_FONT_COLOR, 0)));
            }
            list.addRecordField(recordField);
        }
        return list;
    }

    /** The field UIDs of a category view set or table pack; a new, changeable list. */
    static List<GUID> categoryFields(JPack node) {
        List<GUID> uids = new ArrayList<GUID>();
        for (JPack field : Preferences.elements(Preferences.child(node, KEY_FIELDS))) {
            try {
                uids.add(new GUID(Preferences.stringOf(field, KEY_FIELD)));
            } catch (IllegalArgumentException e) {
                // no UID: skipped
            }
        }
        return uids;
    }

    /** A new view pack with copies of the fields of the first view of the list, if any. */
    static JPack newView(JPack viewList) {
        JPack view = JPack.newRecordPack();
        List<JPack> views = Preferences.elements(viewList);
        JPack fields = views.isEmpty() ? null : Preferences.child(views.get(0), KEY_FIELDS);
        view.putPackage(KEY_FIELDS, fields != null ? new JPack(fields.getData()) : JPack.newListPack());
        return view;
    }
}
