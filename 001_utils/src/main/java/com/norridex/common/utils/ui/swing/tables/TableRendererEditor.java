package com.norridex.common.utils.ui.swing.tables;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The renderer and editor for the table column with the given header text. A null renderer or
 * editor leaves the column's own one.
 */
public class TableRendererEditor {

    private String columnName;
    private TableCellRenderer renderer;
    private TableCellEditor editor;

    public TableRendererEditor(String columnName, TableCellRenderer renderer) {
        this(columnName, renderer, null);
    }

    public TableRendererEditor(String columnName, TableCellRenderer renderer, TableCellEditor editor) {
        this.columnName = columnName;
        this.renderer = renderer;
        this.editor = editor;
    }

    public String getColumnName() {
        return columnName;
    }

    public TableCellRenderer getRenderer() {
        return renderer;
    }

    public TableCellEditor getEditor() {
        return editor;
    }
}
