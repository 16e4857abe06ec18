/*
 * Table model that lists ImportRelation rows and lets the user edit each relation's import field
 * pattern, relation string, target Cumulus field and fill mode. Reads and writes go straight to
 * the ImportRelation objects, so edits in the table change those objects. Whether the fill mode
 * cell is editable depends on the target field's definition in the layout of the ItemCollection
 * passed to the constructor. getFieldDefinition finds that definition by GUID or, failing that, by
 * name.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.ejp.importengine.datastore.ImportField;
import com.norridex.cumulus.ejp.importengine.datastore.ImportRelation;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.Importer;

import java.util.ArrayList;
import java.util.Set;

public class ImportRelationTableModel extends DefaultTableModel<ImportRelation>
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportRelationTableModel.class.getClassLoader(), "importer");

	// Column titles
	private static final String TABLE_HEADER_PREVIEW = bundleHelper.getStringFromBundle("importer.panel.table.header.preview");
	private static final String TABLE_HEADER_PATTERN = bundleHelper.getStringFromBundle("importer.panel.table.header.pattern");
	private static final String TABLE_HEADER_RELATION = bundleHelper.getStringFromBundle("importer.panel.table.header.relation");
	private static final String TABLE_HEADER_FILLMODE = bundleHelper.getStringFromBundle("importer.panel.table.header.fillmode");
	private static final String TABLE_HEADER_CUMULUS_FIELD = bundleHelper.getStringFromBundle("importer.panel.table.header.cumulusfield");

	private static String[] headers = new String[] {TABLE_HEADER_PREVIEW, TABLE_HEADER_PATTERN, TABLE_HEADER_RELATION, TABLE_HEADER_CUMULUS_FIELD, TABLE_HEADER_FILLMODE};
	
	/**
	 * Used only to fetch the layout when deciding whether the fill mode column can be edited.
	 */
	private ItemCollection itemCollection = null;
	
	public ImportRelationTableModel(ItemCollection itemCollection)
	{
		super(headers);
		this.itemCollection = itemCollection;
	}

	public Object getValueAtInternal(ImportRelation impRel, int col)
	{
		switch(col)
		{
			// Columns 0 and 1 both show the pattern. Column 4 shows the fill mode as its integer
			// id, which setValueAtInternal turns back into a FillMode through FillMode.find.
			case 0:		return impRel.getImportFieldPattern();
			case 1:		return impRel.getImportFieldPattern();
			case 2:		return impRel.getRelationString();
			case 3:		return impRel.getCumulusField();
			case 4:		return impRel.getFillMode().getId();
		}
		return null;
	}
	
	public Class getColumnClassInternal(int col)
	{
		switch(col)
		{
			case 0:		return String.class;
			case 1:		return String.class;
			case 2:		return String.class;
			case 3:		return ImportField.class;
			case 4:		return Integer.class;
		}
		return Object.class;
	}

	/**
	 * When the GUID is not in the layout, this returns the first definition whose name equals the
	 * field's name, in the order the layout's GUID set yields them; it returns null if neither
	 * lookup matches.
	 */
	private FieldDefinition getFieldDefinition(ImportField importField, Layout layout)
	{
		// Look the field up by GUID first, then fall back to matching by name.
		GUID uid = importField.getGuid();
		
		if(layout.hasFieldDefinition(uid))
			return layout.getFieldDefinition(uid);
		
		String fieldName = importField.getName();
		Set<GUID> fieldUIDs = layout.getFieldUIDs();
		for(GUID fieldUID : fieldUIDs)
		{
			FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
			if(fieldDefinition.getName().equals(fieldName))
				return fieldDefinition;
		}
				
		return null;
	}

	public boolean isCellEditableInternal(int row, int col)
	{
		Layout layout;
		
		switch(col)
		{
			case 0:		return false;		// Import Field
			case 1:		return true;		// Import Field Pattern
			case 2:		return true;		// Relation
			case 3:		return true;		// Cumulus Field
			// Fill mode is editable only when all of these hold: a Cumulus field is set, its
			// definition is found, hasDefinedFillMode accepts it, and the relation is
			// Importer.RELATION_INTO. Any exception while reading the layout or comparing makes
			// the cell read-only.
			case 4:
			{
				ImportRelation importRelation = getElement(row);
				ImportField importField = importRelation.getCumulusField();
				if(importField != null)
				{
					try
					{
						layout = itemCollection.getLayout();
						FieldDefinition fieldDefinition = getFieldDefinition(importField, layout);
						
						if(fieldDefinition != null)
						{
							// You must configure the fill mode column only if the field is:
							//	. Unlabeled
							//	. Dropdown field with validation "Define Choices in Field"
							if(hasDefinedFillMode(fieldDefinition) && importRelation.getRelationString().equals(Importer.RELATION_INTO))
								return true;
						}
					}
					catch(Exception e)
					{
						return false;
					}
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * True for field type 0, or for field type 7 whose value interpretation is also 7.
	 */
	private boolean hasDefinedFillMode(FieldDefinition fieldDef)
	{
		return fieldDef.getFieldType() == 0 ||
			(fieldDef.getFieldType() == 7 &&
			 fieldDef.getValueInterpretation() == 7);
	}
	
	public void setValueAtInternal(ImportRelation rel, Object o, int col)
	{
		// Columns 0 and 1 both write the pattern. Each value is cast to its column's type, so a
		// value of the wrong type raises ClassCastException.
		if(col == 0 || col == 1)
			rel.setImportFieldPattern((String)o);
		else if(col == 2)
			rel.setRelationString((String)o);
		else if(col == 3)
		{
			rel.setCumulusField((ImportField)o);
		}
		else if(col == 4)
		{
			rel.setFillMode(ImportSet.FillMode.find((Integer)o));
		}
	}
	
	/**
	 * Collects the column 0 value of each row in row order, which gives the list of import field
	 * patterns.
	 */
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
	 * Returns the model's own row list, not a copy, so changes to it alter the table data.
	 */
	public ArrayList getValues()
	{
		return (ArrayList)rowData;
	}
}
