// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus setters for callers that build a print set.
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

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getLeader() {
        return leader;
    }

    public void setLeader(int leader) {
        this.leader = leader;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }
}
