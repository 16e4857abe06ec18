// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * A module's preferences (".../MoPr/[UID ]:[moduleID]" in {@link Preferences}): its general
 * pack ("SOpG") and its display pack ("SDis").
 */
public class ModulePreferences {

    private final Preferences preferences;
    private final String path;

    ModulePreferences(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /**
     * The module's display pack (the stored pack itself; made empty if there is none). The
     * listener is told prepareToSavePack() and packSaved() around each save of the module's
     * preferences for as long as the caller keeps it.
     */
    public JPack getDisplayPrefs(PackListener packListener) {
        preferences.addPackListener(packListener, path);
        synchronized (preferences) {
            return preferences.node(path + Preferences.MODULE_DISPLAY, true);
        }
    }
}
