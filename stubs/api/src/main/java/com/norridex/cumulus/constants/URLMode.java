// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.constants;

public enum URLMode {

    SHOW_RECORD(0),
    THUMBNAIL_URL(1),
    PREVIEW_URL(2),
    ASSET_URL(3);

    private final int id;

    URLMode(int id) {
        this.id = id;
    }

    /** The mode with this ID, or null. */
    public static URLMode find(int id) {
        for (URLMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }

    public int getID() {
        return id;
    }
}
