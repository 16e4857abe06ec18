// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

/** A statistics entry of a field (see FieldData). */
public class ResolutionFieldData extends FieldData {

    private static final long serialVersionUID = 1L;

    ResolutionFieldData() {
    }
}
