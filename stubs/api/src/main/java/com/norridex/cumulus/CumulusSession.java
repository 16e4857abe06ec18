// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.Preferences;

public class CumulusSession {

    public CumulusSession() {
    }

    public boolean getHasFeature(Feature feature) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Preferences getPreferences() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public UserContext getUserContext() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MultiCategoryItemCollection newMultiCategoryItemCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
