/*
 * Number editor fixed to Double values by passing Double.class upward.
 */
package com.norridex.common.utils.ui.swing.editors;

public class DoubleEditor extends NumberEditor {

    public DoubleEditor() {
        super(Double.class);
    }

}
