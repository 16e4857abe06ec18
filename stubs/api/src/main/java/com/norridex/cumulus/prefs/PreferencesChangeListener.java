// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public interface PreferencesChangeListener {

    void preferencesChanged(String changedPath, String listenerPath);
}
