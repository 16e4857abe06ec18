package com.norridex.common.utils.ui.swing.tables;

/**
 * What a DefaultTableModel tells its table about how to show its columns.
 */
public interface TableRenderingHints {

    /**
     * @return one weight per column for sharing out extra width, or null for even sharing
     */
    double[] getColumnsResizeWeight();

    /**
     * @return the renderers and editors by column name, or null
     */
    TableRendererEditor[] getTableRendererEditors();
}
