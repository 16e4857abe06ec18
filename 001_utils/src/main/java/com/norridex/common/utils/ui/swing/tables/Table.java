package com.norridex.common.utils.ui.swing.tables;

import javax.swing.JTable;

/**
 * The project's table. Columns stay in model order, because header clicks and the column helpers
 * take a view column for a model column.
 */
@SuppressWarnings("serial")
public class Table extends JTable {

    public Table() {
        super();

        getTableHeader().setReorderingAllowed(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
}
