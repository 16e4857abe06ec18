/*
 * Number editor fixed to Short values by passing Short.class upward.
 */
package com.norridex.common.utils.ui.swing.editors;

public class ShortEditor extends NumberEditor {

    public ShortEditor() {
        super(Short.class);
    }

}
