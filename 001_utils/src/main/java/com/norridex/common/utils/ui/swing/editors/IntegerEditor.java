/*
 * Number editor fixed to Integer values by passing Integer.class upward.
 */
package com.norridex.common.utils.ui.swing.editors;

public class IntegerEditor extends NumberEditor {

    public IntegerEditor() {
        super(Integer.class);
    }

}
