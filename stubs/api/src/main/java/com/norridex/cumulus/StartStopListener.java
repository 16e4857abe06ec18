// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public interface StartStopListener {

    void afterShutdown();
    void afterStartup();
    void beforeShutdown();
    void beforeStartup(boolean firstStartup);
}
