// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start and stop of the host's Java side, with listeners told before and after each. */
public class Cumulus {

    private static final List<StartStopListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean started;
    private static boolean everStarted;

    public static void CumulusStart() {
        boolean first;
        synchronized (Cumulus.class) {
            if (started) {
                return;
            }
            first = !everStarted;
            started = true;
            everStarted = true;
        }
        for (StartStopListener listener : LISTENERS) {
            listener.beforeStartup(first);
        }
        for (StartStopListener listener : LISTENERS) {
            listener.afterStartup();
        }
    }

    public static void CumulusStop() {
        synchronized (Cumulus.class) {
            if (!started) {
                return;
            }
            started = false;
        }
        for (StartStopListener listener : LISTENERS) {
            listener.beforeShutdown();
        }
        for (StartStopListener listener : LISTENERS) {
            listener.afterShutdown();
        }
    }

    public static void addStartStopListener(StartStopListener startStopListener) {
        if (startStopListener != null) {
            LISTENERS.add(startStopListener);
        }
    }
}
