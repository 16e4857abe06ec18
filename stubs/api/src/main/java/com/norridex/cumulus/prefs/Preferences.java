// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import java.util.Collection;

public class Preferences {

    public void addPreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryViewSet getCategoryViewSet(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack getModulePreferences(String string, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Collection<String> getPermissionTemplateNames() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Object getPreferences(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public RecordViewSet getRecordViewSet(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void removePreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setModulePreferences(String string, boolean b, JPack jPack) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
