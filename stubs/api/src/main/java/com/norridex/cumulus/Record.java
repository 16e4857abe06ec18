// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** A record in the older form (the project only passes it on). */
public class Record {

    private final RecordItem item;

    Record(RecordItem item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
