/*
 * Number editor fixed to Float values by passing Float.class upward.
 */
package com.norridex.common.utils.ui.swing.editors;

public class FloatEditor extends NumberEditor {

    public FloatEditor() {
        super(Float.class);
    }

}
