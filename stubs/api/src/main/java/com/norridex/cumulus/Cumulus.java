// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class Cumulus {

    public static void CumulusStart() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static void CumulusStop() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static void addStartStopListener(StartStopListener startStopListener) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
