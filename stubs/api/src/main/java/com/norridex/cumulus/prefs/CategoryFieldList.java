// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import java.util.ArrayList;
import java.util.List;

/** The fields a category view shows, in order. */
public class CategoryFieldList {

    private final List<GUID> categoryFieldUIDs;

    /** An empty list (made by the view-set stand-ins). */
    public CategoryFieldList() {
        this(new ArrayList<GUID>());
    }

    /** Made by the view-set stand-ins; the list is kept (changes to it show). */
    public CategoryFieldList(List<GUID> categoryFieldUIDs) {
        this.categoryFieldUIDs = categoryFieldUIDs;
    }

    public List<GUID> getCategoryFieldUIDs() {
        return categoryFieldUIDs;
    }
}
