/*
 * Three-column table model over ImportRelation rows that pairs each import field pattern with a
 * target Cumulus field. It has no relation or fill mode columns. Edits write straight into the
 * ImportRelation objects. getOutputFormat and getFieldList return the patterns and the target
 * fields as parallel lists, one entry per row.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.cumulus.ejp.importengine.datastore.ImportField;
import com.norridex.cumulus.ejp.importengine.datastore.ImportRelation;

import java.util.ArrayList;

public class ImportStringListTableModel extends DefaultTableModel<ImportRelation>
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportStringListTableModel.class.getClassLoader(), "importer");

	// Column titles
	private static final String TABLE_HEADER_PREVIEW = bundleHelper.getStringFromBundle("importer.panel.table.header.preview");
	private static final String TABLE_HEADER_PATTERN = bundleHelper.getStringFromBundle("importer.panel.table.header.pattern");
	private static final String TABLE_HEADER_CUMULUS_FIELD = bundleHelper.getStringFromBundle("importer.panel.table.header.cumulusfield");

	private static String[] headers = new String[] {TABLE_HEADER_PREVIEW, TABLE_HEADER_PATTERN, TABLE_HEADER_CUMULUS_FIELD};
	
	public ImportStringListTableModel()
	{
		super(headers);
	}

	public Object getValueAtInternal(ImportRelation impRel, int col)
	{
		switch(col)
		{
			case 0:		return impRel.getImportFieldPattern();
			case 1:		return impRel.getImportFieldPattern();
			case 2:		return impRel.getCumulusField();
		}
		return null;
	}

	public Class getColumnClassInternal(int col)
	{
		switch(col)
		{
			case 0:		return String.class;
			case 1:		return String.class;
			case 2:		return ImportField.class;
		}
		return Object.class;
	}

	public boolean isCellEditableInternal(int row, int col)
	{
		// Column 0 shows the same pattern as column 1 but is read-only; only the pattern and the
		// Cumulus field can be changed.
		if(col == 1 || col == 2)
			return true;
		
		return false;
	}
	
	public void setValueAtInternal(ImportRelation rel, Object o, int col)
	{
		// Columns 0 and 1 both write the pattern; values are cast, so a wrong type raises
		// ClassCastException.
		if(col == 0 || col == 1)
		{
			rel.setImportFieldPattern((String)o);
		}
		else if(col == 2)
		{
			rel.setCumulusField((ImportField)o);
		}
	}
	
	public ArrayList<?> getOutputFormat()
	{
		int size = getRowCount();
		ArrayList<Object> strArray = new ArrayList<Object>(size);
		for(int i = 0; i < size; ++i)
		{
			strArray.add(getValueAt(i, 0));
		}
		return strArray;
	}

	/**
	 * Built in the same row order as getOutputFormat, so entry i here is the target field for
	 * pattern i there.
	 */
	public ArrayList<?> getFieldList()
	{
		int size = getRowCount();
		ArrayList<Object> strArray = new ArrayList<Object>(size);
		for(int i = 0; i < size; ++i)
		{
			strArray.add(getValueAt(i, 2));
		}
		return strArray;
	}

	/**
	 * Returns the model's own row list, not a copy, so changes to it alter the table data.
	 */
	public ArrayList getValues()
	{
		return (ArrayList)rowData;
	}
}
