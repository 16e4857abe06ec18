// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;

public class RecordItem extends Item {

    public CategoriesFieldValue getCategoriesValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setCategoriesValue(CategoriesFieldValue categoriesFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
