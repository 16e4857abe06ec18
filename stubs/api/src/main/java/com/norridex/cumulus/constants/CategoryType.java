// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.constants;

public enum CategoryType {

    /** A category right below the catalog's root category. */
    MASTER,
    /** Any other category (not named by the project; CategoryItem.getType() needs a second answer). */
    NORMAL;
}
