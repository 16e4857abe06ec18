/*
 * Supplies table data for import category relations, one relation per row, in three string
 * columns: a preview of the full path, the parent category and the pattern. The preview joins
 * parent and pattern with the category delimiter, which setCategoryDelimiter can replace later.
 * Only the pattern column is editable, and row storage comes from the DefaultTableModel base.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.cumulus.ejp.importengine.datastore.ImportCategoryRelation;

import java.util.ArrayList;

public class ImportCategoryTreeTableModel extends DefaultTableModel<ImportCategoryRelation> {
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportCategoryTreeTableModel.class.getClassLoader(), "importer");
	private static final String TABLE_HEADER_PREVIEW = bundleHelper.getStringFromBundle("importer.panel.table.header.preview");
	private static final String TABLE_HEADER_PATTERN = bundleHelper.getStringFromBundle("importer.panel.table.header.pattern");
	private static final String TABLE_HEADER_PARENT = bundleHelper.getStringFromBundle("importer.table.header.parent");
	/**
	 * The order fixes the column indexes used below: 0 preview, 1 parent, 2 pattern.
	 */
	private static String[] headers = {TABLE_HEADER_PREVIEW, TABLE_HEADER_PARENT, TABLE_HEADER_PATTERN};

	private String categoryDelimiter;

	public ImportCategoryTreeTableModel(String delimiter) {
		super(headers);
		this.categoryDelimiter = delimiter;
	}

	public Object getValueAtInternal(ImportCategoryRelation importRelation, int col) {
		switch (col) {
			case 0:
				// Display Pattern
				String parentCategoryDisplay = importRelation.getParentCategory();
				String patternDisplay = importRelation.getPattern();
				String display;
				if (parentCategoryDisplay != null) {
					// The delimiter is added only when both parts are non-empty. Example: parent
					// "A", delimiter "/", pattern "B" gives "A/B"; parent "" gives "B"; a null
					// parent gives the pattern alone.
					if (parentCategoryDisplay.length() > 0 && patternDisplay.length() > 0) {
						display = parentCategoryDisplay + categoryDelimiter + patternDisplay;
					} else {
						display = parentCategoryDisplay + patternDisplay;
					}
				} else {
					display = patternDisplay;
				}
				return display;
			case 1:
				return importRelation.getParentCategory();
			case 2:
				return importRelation.getPattern();
		}
		// Indexes outside 0 to 2 give null.
		return null;
	}

	public Class getColumnClassInternal(int col) {
		switch (col) {
			case 0:
				// Display Pattern
				return String.class;
			case 1:
				// Parent Category
				return String.class;
			case 2:
				// Pattern
				return String.class;
		}
		return Object.class;
	}

	public boolean isCellEditableInternal(int row, int col) {
		if (col == 2) {
			return true;
		} else {
			return false;
		}
	}

	public void setValueAtInternal(ImportCategoryRelation importRelation, Object value,int col) {
		// Writes to the preview column also land in the pattern, since the preview has no stored
		// value of its own.
		if (col == 0 || col == 2) {
			importRelation.setPattern((String)value);
		}
	}

	public ArrayList getValues() {
		return (ArrayList) rowData;
	}

	/**
	 * Fires no table event itself, so shown previews change only when the table is next repainted
	 * or told that its data changed.
	 */
	public void setCategoryDelimiter(String categoryDelimiter) {
		this.categoryDelimiter = categoryDelimiter;
	}
}
