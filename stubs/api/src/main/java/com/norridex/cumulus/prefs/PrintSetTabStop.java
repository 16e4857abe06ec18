// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/**
 * A tab stop: position in points, alignment and leader as javax.swing.text.TabStop has them.
 */
public class PrintSetTabStop {

    private int alignment;
    private int leader;
    private float position;

    public int getAlignment() {
        return alignment;
    }

    public int getLeader() {
        return leader;
    }

    public float getPosition() {
        return position;
    }
}
