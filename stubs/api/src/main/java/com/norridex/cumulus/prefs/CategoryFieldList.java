// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import java.util.List;

public class CategoryFieldList {

    private List<GUID> categoryFieldUIDs;

    public List<GUID> getCategoryFieldUIDs() {
        return categoryFieldUIDs;
    }
}
