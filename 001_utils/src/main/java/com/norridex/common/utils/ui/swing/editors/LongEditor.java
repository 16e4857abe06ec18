/*
 * Number editor fixed to Long values by passing Long.class upward.
 */
package com.norridex.common.utils.ui.swing.editors;

public class LongEditor extends NumberEditor {

    public LongEditor() {
        super(Long.class);
    }

}
