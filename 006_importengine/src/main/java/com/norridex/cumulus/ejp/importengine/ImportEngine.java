package com.norridex.cumulus.ejp.importengine;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.ejp.importengine.datastore.ImportCategoryRelation;
import com.norridex.cumulus.ejp.importengine.datastore.ImportField;
import com.norridex.cumulus.ejp.importengine.datastore.ImportRelation;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importengine.io.ImportFileReader;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class provides all functions for performing data import
 * operations.
 */

public class ImportEngine {

    /**
     * Prefix of the field placeholders in import patterns; it is
     * removed before the patterns are used as MessageFormat patterns.
     */

    public static final String FIELD_IDENTIFIER = "FIELD_";

    /**
     * The unique plug-in identifier ("com.norridex.cumulus.ejp.importer").
     */

    public static final String EJP_ID = "com.norridex.cumulus.ejp.importer";

    /**
     * The import set using the import engine.
     */

    private ImportSet importSet = null;

    /**
     * The current locale.
     */

    private Locale currentLocale = null;

    /**
     * The current import file path.
     */

    private String importFilePath;

    /**
     * Constructs an <TT>ImportEngine</TT>.
     *
     * @param importSet      	The current import set.
     * @param locale   	The current locale.
     */

    public ImportEngine (ImportSet importSet, Locale locale) {
    	this.importSet = importSet;
    	// The import file path is taken from the import set. The other constructor sets it
    	// explicitly.
    	importFilePath = importSet.getImportFilePath();
    	currentLocale = locale;
    }

    /**
     * Constructs an <TT>ImportEngine</TT>.
     *
     * @param importSet      	The current import set.
     * @param importFilePath   	The current import file path.
     * @param locale   	The current locale.
     */

    public ImportEngine (ImportSet importSet, String importFilePath, Locale locale) {
    	this.importSet = importSet;
    	this.importFilePath = importFilePath;
    	currentLocale = locale;
    }

    /**
     * Imports all categories into the current catalog.
     *
     * @param   categoryItemCollection  The AllCategoryItemCollection associated to the current catalog.
     * @throws  IOException				If an I/O error has occurred.
     * @throws  CumulusException   		If a Cumulus operation could not be performed or the item could not be assigned.
     */

    public void importToCategoryTree(CategoryItemCollection categoryItemCollection) throws IOException, CumulusException {

    	String line[];
    	String delimiter = importSet.getDelimiter();
    	String catDelimiter = importSet.getCategoryDelimiter();
        List<ImportCategoryRelation> categoryRelationList = importSet.getCategoryRelationList();

        if (!Str.isEmpty(importFilePath)) {

        	ImportFileReader fileReader = new ImportFileReader();
        	fileReader.open(new File(importFilePath), delimiter, importSet.getCharacterEncoding());

			try {
				line = fileReader.getNextLine();

				// The first line is always read and is discarded when it is a header. An empty
				// file gives null, and no category is created.
				if (importSet.getSkipFirstLine()) {
					line = fileReader.getNextLine();
				}

				while(line != null) {

					for (ImportCategoryRelation relation : categoryRelationList) {

						String category = relation.getPattern();
						String escapedPattern = parseString(category);
						MessageFormat mess = new MessageFormat(escapedPattern);

						// Each relation yields one category path per line.
						String categoryPath = mess.format(line);

						createCategory(categoryItemCollection, catDelimiter, relation.getParentCategory(), 
							relation.getParentCategoryId(), categoryPath);
					}

					line = fileReader.getNextLine();
				}
			} finally {
				fileReader.close();
			}
        }
    }

    /**
     * Adds the values of the import file that are missing in the StringEnum fields
     * of the current catalog as new enum entries.
     *
     * @param   itemCollection  The ItemCollection whose fields are updated.
     * @throws  IOException				If an I/O error has occurred.
     * @throws  CumulusException   		If a Cumulus operation could not be performed or the item could not be assigned.
     */

    public void importToStringEnumFields(ItemCollection itemCollection) throws IOException, CumulusException {
		String line[];
		String delimiter = importSet.getDelimiter();

		if (!Str.isEmpty(importFilePath)) {

        	// init reader
        	ImportFileReader fileReader = new ImportFileReader();
        	fileReader.open(new File(importFilePath), delimiter, importSet.getCharacterEncoding());

        	try {
        	line = fileReader.getNextLine();

        	if (importSet.getSkipFirstLine()) {
        		line = fileReader.getNextLine();
        	}

        	List<ImportRelation> relationList = importSet.getRelationList();

            // get layout
    		Layout layout = itemCollection.getLayout();

    		Map<ImportRelation, FieldDefinition> stringEnumFields = new HashMap<ImportRelation, FieldDefinition>(relationList.size());

    		for (ImportRelation importRelation : relationList) {

    			ImportField importField = importRelation.getCumulusField();
    			GUID uid = importField.getGuid();
    			FieldDefinition fieldDefinition = null;

    			// Relations are matched to layout fields by GUID first, then by field name. If
    			// several fields share the name, the last one found wins. Relations with no
    			// matching field are skipped.
    			if (layout.hasFieldDefinition(uid)) {
    				fieldDefinition = layout.getFieldDefinition(uid);
    				stringEnumFields.put(importRelation, fieldDefinition);
    			} else {
    				String fieldName = importField.getName();
    				Set<GUID> fieldUIDs = layout.getFieldUIDs();

    				for (GUID fieldUID : fieldUIDs) {
    					fieldDefinition = layout.getFieldDefinition(fieldUID);

    	                if (fieldDefinition.getName().equals(fieldName)) {
    	                    stringEnumFields.put(importRelation, fieldDefinition);
    	                }
    				}

    			}
    		}

			// get catalog and field list
			int curLngId = LanguageManager.getCumulusLanguageId(Locale.getDefault());

    		String tableName = itemCollection.getTableName();
    		CatalogSettingsRoot catalogSettingsRoot = itemCollection.getCatalog().getProperties();
    		CatalogFieldList fieldList;

			// Asset record tables use the record field list. All other tables use the category
			// field list.
			if (tableName.startsWith("AssetRecords")) {
				fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
			} else {
				fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
			}

			while(line != null) {

				for (Map.Entry<ImportRelation, FieldDefinition> importRelationFieldDefinitionEntry : 
					stringEnumFields.entrySet()) {
					ImportRelation importRelation = importRelationFieldDefinitionEntry.getKey();
					FieldDefinition fieldDefinition = importRelationFieldDefinitionEntry.getValue();
					String pattern = importRelation.getImportFieldPattern();
					String escapedPattern = parseString(pattern);
					MessageFormat mess = new MessageFormat(escapedPattern);
					String contributedValue = mess.format(line);
					boolean bFound = false;

					CatalogField catalogField = fieldList.getCatalogField(fieldDefinition.getFieldUID().toString());
					if (catalogField != null && fieldDefinition.getFieldType() == 7) {
						CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer = 
							catalogField.getCatalogFieldEnumListValueContainer();
						List<Integer> enumKeys = catalogFieldEnumListValueContainer.getEnumKeys();

						for (Integer enumKey : enumKeys) {
							// Names are compared in the language of the JVM default locale, not
							// the locale given to the engine.
							String localizedName = catalogFieldEnumListValueContainer.getEnumName(enumKey, curLngId);
							// A value matching an existing name in that language is skipped.
							// Otherwise it becomes a new entry and the field is marked modified.
							if (localizedName.equals(contributedValue)) {
								bFound = true;
								break;
							}
						}

						if (!bFound) {
							catalogFieldEnumListValueContainer.createEnumEntry(contributedValue);
							catalogField.setModified();
						}
					}
				}

				line = fileReader.getNextLine();
			}

			// Changes are saved once, after the whole file has been read.
			catalogSettingsRoot.save();
        	} finally {
			fileReader.close();
        	}
		}
    }

    /**
     * Imports the associated data records for the current import into the itemCollection.
     *
     * @param   itemCollection  The ItemCollection for where it will be assigned.
     * @return  The value of the records counter.
     * @throws  IOException				If an I/O error has occurred.
     * @throws  CumulusException   		If a Cumulus operation could not be performed or the item could not be assigned.
     * @throws  ParseException   		If a value could not be parsed.
     */

    public int importIntoFields(ItemCollection itemCollection) throws IOException, CumulusException, ParseException {

    	int recordsChanged = 0;

		if (itemCollection != null) {

			// Find and removeAllItems change the content of the collection they are called on.
			// They therefore run on a clone, so the caller's collection keeps its content. The
			// clone is closed at the end.
			ItemCollection workItemCollection = itemCollection.clone();
			try {

        	String delimiter = importSet.getDelimiter();

    		if (!Str.isEmpty(importFilePath)) {

            	// init reader
            	ImportFileReader fileReader = new ImportFileReader();
            	fileReader.open(new File(importFilePath), delimiter, importSet.getCharacterEncoding());
            	try {

            	String[] fullLine = fileReader.getNextLine();

            	if (importSet.getSkipFirstLine()) {
            		fullLine = fileReader.getNextLine();
            	}

            	String[] subset;
            	ArrayList<ImportRelation> relationList = new ArrayList<ImportRelation>();
            	ArrayList<ImportRelation> conditionList = new ArrayList<ImportRelation>();

            	List<ImportRelation> importRelationList = importSet.getRelationList();

            	for (ImportRelation importRelation : importRelationList) {

            		if (importRelation.isCondition()) {
            			conditionList.add(importRelation);
            		} else {
            			relationList.add(importRelation);
            		}
            	}

            	boolean createNewItems = false;

            	// Conditions only select records, and their fields are never written. Only the
            	// remaining relations are imported.
            	if (conditionList.size() < 1) { // no condition has been set, so always create a new record
            		createNewItems = true;
            	}

            	while (fullLine != null) {

            		// With conditions, the work collection is replaced by the records that match
            		// this line. Every match is updated, and a line with no match changes nothing.
            		if (!createNewItems) { // set conditions
						StringBuilder query = new StringBuilder();
						createQueryString(conditionList, fullLine, query);
            			workItemCollection.find(query.toString(), null, CombineMode.FIND_NEW, currentLocale);
            		} else {
                        // Without conditions, each line yields exactly one new record, and the
                        // collection holds only that record. The record is saved before it is
                        // added by its ID and filled in.
                        workItemCollection.removeAllItems();
                        Item item = workItemCollection.createItem();
                        item.save();
                        workItemCollection.addItemByID(item.getID());
            		}

                    for (Item item : workItemCollection) {

                    	for (ImportRelation importRelation : relationList) {

                    		String pattern = importRelation.getImportFieldPattern();
                    		String escapedPattern = parseString(pattern);
                    		MessageFormat mess = new MessageFormat(escapedPattern);

                    		// Strips everything up to each opening brace, leaving the placeholder
                    		// bodies, then splits on closing braces. For "{2}-{0}" this gives
                    		// "2}0}" and then ["2", "0"], so maxIndex is 2.
                    		String patternEntries = escapedPattern.replaceAll("[^{}]*\\{", "");
                    		String[] strings = patternEntries.split("}");

                    		int maxIndex = 0;
                    		for (String string : strings) {
                    			// Placeholder bodies that are not plain integers, such as
                    			// "1,number", fail to parse and do not count toward maxIndex.
                    			try {
                    				maxIndex = Math.max(maxIndex, Integer.parseInt(string));
                    			} catch (NumberFormatException nfe) {
                    			}
                    		}

                    		// MessageFormat writes a missing argument back as its placeholder
                    		// text, so a pattern using column 2 on a two-column line would put
                    		// "{2}" into the field. Short lines are padded with empty strings up
                    		// to maxIndex + 1 columns instead. E.g. a line of 2 columns with
                    		// maxIndex 2 becomes 3 columns, the last one "".
                    		if (fullLine.length < maxIndex+1) {
                    			subset = new String[maxIndex+1];
                    			System.arraycopy(fullLine, 0, subset, 0, fullLine.length);
                    			Arrays.fill(subset, fullLine.length, subset.length, "");
                    		} else {
                    			subset = fullLine;
                    		}

                    		addValueToRecordField(item, importRelation.getCumulusField(), mess.format(subset), importRelation.getFillMode());
                    	}

                    	item.save();
                    	recordsChanged++;
                    }

            		fullLine = fileReader.getNextLine();
            	}

            	} finally {
        		fileReader.close();
            	}
    		}
			} finally {
			workItemCollection.close();
			}
		}

    	return recordsChanged;
    }

    /**
     * Escapes all quotes in the given values for use in a query.
     *
     * @param	text  The line that need to escape quotes.
     * @return	Returns a copy of the list with all quotes escaped.
     */

    private String[] escapeQuotes(String[] text) {
        String[] result = new String[text.length];

        for (int i = 0; i < text.length; i++) {
        	// Backslash-escapes backslashes and double and single quotes in every column, e.g. ab"c
        	// becomes ab\"c, so a quote in a value appears escaped inside the quoted query string.
        	// Literal text in the pattern itself is not escaped.
        	result[i] = text[i].replaceAll("\\\\", "\\\\\\\\");
        	result[i] = result[i].replaceAll("\"", "\\\\\"");
        	result[i] = result[i].replaceAll("\'", "\\\\\'");
        }

        return result;
    }

    /**
     * Creates the query used for searching an item within the item collection.
     *
     * @param   conditionList  The list of conditions.
     * @param	fullLine	   The current line to import.
     * @param	query		   The query.
     */

	private void createQueryString(List<ImportRelation> conditionList, String fullLine[], StringBuilder query) {

		// Builds one clause per condition, all joined with &&, in the form <field GUID> ==
		// "<formatted value>". The caller passes an empty builder for each line.
		for (ImportRelation importRelation : conditionList) {

			String pattern = importRelation.getImportFieldPattern();
			String escapedPattern = parseString(pattern);
			MessageFormat mess = new MessageFormat(escapedPattern);

			String escapedText[] = escapeQuotes(fullLine);
			String importFieldValue = mess.format(escapedText);

			// prepare and add criteria to where clause
			if (query.length() > 0) {
				query.append(" && ");
			}

			query.append(importRelation.getCumulusField().getGuid());
			query.append(" == \"");
			query.append(importFieldValue);
			query.append('\"');
		}
	}

    /**
     * Adds a value to a record field.
     * @param	item			The 	item.
     * @param	importField 	The  	importField.
     * @param	fillMode		Fill mode.
     * @throws  CumulusException   		If a Cumulus operation could not be performed.
     */

    private void addValueToRecordField(Item item, ImportField importField, String value, ImportSet.FillMode fillMode) throws CumulusException, ParseException {

    	GUID guid = importField.getGuid();

    	// The categories field does not use the fill mode. Its values are always added to the
    	// existing categories.
    	if (guid.equals(com.norridex.cumulus.GUID.UID_REC_CATEGORIES) && item instanceof RecordItem) {
    		setCategoriesFieldValue((RecordItem) item, value);
    	} else {
	    	setFieldValue(item, guid, value, fillMode);
    	}
	}

    /**
     * Sets a field value.
     * @param	item	The 	item.
     * @param	guid 	The  	guid.
     * @param	value 	The  	value.
     * @param	fillMode		Fill mode.
     * @throws  CumulusException   		If a Cumulus operation could not be performed.
     */

	private void setFieldValue(Item item, GUID guid, String value, ImportSet.FillMode fillMode) throws ParseException, CumulusException {
		FieldDefinition fieldDefinition = item.getItemCollection().getLayout().getFieldDefinition(guid);
        int valueInterpretation = fieldDefinition.getValueInterpretation();

		// An empty value leaves the field untouched for every type. Type codes not handled below
		// are ignored as well.
		if(!Str.isEmpty(value)) {
            switch(fieldDefinition.getFieldType()) {
            	case 0: { // STRING
            		setFieldString(item, guid, value, fillMode);
            		break;
            	}

                case 1: { // BOOL
                	// Boolean.valueOf yields true only for "true" in any case. Every other text
                	// gives false.
                	item.setBooleanValue(guid, Boolean.valueOf(value));
                	break;
                }

                case 2: { // INT
                	switch (valueInterpretation){
                		case 4: { // data size
                			DataSizeFieldValue dataSizeValue = item.getDataSizeValue(guid);
                			dataSizeValue.setFromDisplayString(value);
                			item.setDataSizeValue(guid, dataSizeValue);
                			break;
                		}

                		case 5: { // date only
                			DateOnlyFieldValue dateOnlyFieldValue = item.getDateOnlyValue(guid);
                			dateOnlyFieldValue.setFromDisplayString(currentLocale, value);
                			item.setDateOnlyValue(guid, dateOnlyFieldValue);
                			break;
                		}

                		case 6: { // time only
                			TimeOnlyFieldValue timeOnlyFieldValue = item.getTimeOnlyValue(guid);
                			timeOnlyFieldValue.setFromDisplayString(currentLocale, value);
                			item.setTimeOnlyValue(guid, timeOnlyFieldValue);
                			break;
                		}

                		default: {
                			// A non-numeric value throws NumberFormatException here and ends the
                			// import. The same holds for INT64 below.
                			item.setIntValue(guid, Integer.valueOf(value));
                			break;
                		}
                	}
            		break;
                }

                case 3: { //DOUBLE
                	setFieldDouble(item, guid, value);
                	break;
                }

                case 4: { // DATE
                	setFieldDate(item, guid, value);
                	break;
                }

                case 7: { // STRINGENUM
                	StringEnumFieldValue stringEnumValue = item.getStringEnumValue(guid);
                	stringEnumValue.setFromDisplayString(currentLocale, value);
                	item.setStringEnumValue(guid, stringEnumValue);
                	break;
                }

                case 9: { //INT64
                	item.setLongValue(guid, Long.valueOf(value));
                	break;
                }

            }
		}
	}

	/**
     * Sets the category field for a record.
     * @param	recordItem 	The  	recordItem.
     * @param	value 		The  	value.
     */

	private void setCategoriesFieldValue(RecordItem recordItem, String value) {
		AllCategoriesItemCollection allCategoriesItemCollection = 
			recordItem.getItemCollection().getCatalog().getAllCategoriesItemCollection();
		String catDelimiter = importSet.getCategoryDelimiter();

		CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();

		// The delimiter is quoted so that characters such as "|" or "." split literally. Parts are
		// joined with ':' and colons inside a name are doubled. E.g. with "/" as delimiter,
		// "Photos/A:B" becomes "Photos:A::B".
		String cats[] = value.split(escapeRE(catDelimiter));

		StringBuilder categoryPath = new StringBuilder();
		for (String cat : cats) {
			if (categoryPath.length() > 0) {
				categoryPath.append(':');
			}

			categoryPath.append(cat.replaceAll(":", "::"));
		}

		// The category is added to those already assigned. A path that cannot be resolved is
		// ignored and leaves the categories unchanged.
		try {
			categoriesValue.addID(allCategoriesItemCollection.getCategoryTreeItemIDByPath(categoryPath.toString()));
			recordItem.setCategoriesValue(categoriesValue);
		} catch (Exception e) {

		}
	}

	/**
     * Sets a string field.
     * @param	item	The 	item.
     * @param	guid 	The  	guid.
     * @param	value 	The  	value.
     * @param	fillMode		Fill mode.
     * @throws  CumulusException   		If a Cumulus operation could not be performed.
     */

	private void setFieldString(Item item, GUID guid, String value, ImportSet.FillMode fillMode) throws CumulusException {

		String newValue = value;
		String oldValue = null;

		try {
			switch (fillMode) {
			case INSERT_BEFORE:
				// If reading the old value fails, the exception is swallowed and newValue stays
				// the imported value alone, as with REPLACE.
				oldValue = item.hasValue(guid) ? item.getStringValue(guid) : "";
				newValue = value + oldValue;
				break;

			case INSERT_AFTER:
				oldValue = item.hasValue(guid) ? item.getStringValue(guid) : "";
				newValue = oldValue + value;
				break;

			case REPLACE:
			default:
				break;
			}
		} catch (Exception e) {}

		if (!Str.isEmpty(newValue)) {
			item.setStringValue(guid, newValue);
		} else {
			item.clearValue(guid);
		}
	}

	/**
     * Sets a double field value.
     * @param	item	The 	item.
     * @param	guid 	The  	guid.
     * @param	value 	The  	value.
     * @throws  CumulusException   		If a Cumulus operation could not be performed.
     */

	private void setFieldDouble(Item item, GUID guid, String value) throws ParseException, CumulusException {
		Double doubleValue = null;

		try {
			// Locale-independent forms such as "1.5" or "1e3" are tried first.
			doubleValue = Double.valueOf(value);
		} catch (Exception e) {}

		if (doubleValue == null) {

        	NumberFormat numberFormatter = NumberFormat.getNumberInstance(currentLocale);

			try {
				// NumberFormat.parse returns a Long for integral results, so its double value is
				// taken. E.g. "1,234" under an English locale gives 1234.
				doubleValue = numberFormatter.parse(value).doubleValue();
			} catch (Exception e) {}

			if (doubleValue == null) { // try default formats
				numberFormatter = NumberFormat.getNumberInstance(Locale.GERMAN);

				try {
					doubleValue = (Double) numberFormatter.parse(value);
				} catch (Exception e) {}
			}

			if (doubleValue == null) { // try default formats
				numberFormatter = NumberFormat.getNumberInstance(Locale.ENGLISH);

				try {
					doubleValue = (Double) numberFormatter.parse(value);
				} catch (Exception e) {}
			}
		}

		// A value that no format accepts leaves the field unchanged and raises no error.
		if (doubleValue != null) {
			item.setDoubleValue(guid, doubleValue);
		}
	}

	/**
     * Sets a date field value.
     * @param	item	The 	item.
     * @param	guid 	The  	guid.
     * @param	value 	The  	value.
     * @throws  CumulusException   		If a Cumulus operation could not be performed.
     */

	private void setFieldDate(Item item, GUID guid, String value) throws ParseException, CumulusException {

		boolean bValueSet = false;
    	// Tries a short date with a medium time first, then a short date alone. Only the second
    	// failure is thrown.
    	DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, currentLocale);
    	String patternOne = null;
    	String patternTwo = null;

		if (dateFormatter instanceof SimpleDateFormat) {
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormatter;
			patternOne = simpleDateFormat.toPattern();
		}

		try {
			setDate(item, guid, value, dateFormatter);
			bValueSet = true;
		} catch (ParseException e) {}

		if (!bValueSet) {
			try {
				dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);

				if (dateFormatter instanceof SimpleDateFormat) {
					SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormatter;
					patternTwo = simpleDateFormat.toPattern();
				}

				setDate(item, guid, value, dateFormatter);
			} catch (ParseException ex) {
				String errorMessage = ex.getMessage();

				// The message lists the expected patterns, as "Expected '<first>' or '<second>'
				// but got: <parser message>". It keeps the error offset of the second attempt.
				if (!Str.isEmpty(patternOne) || !Str.isEmpty(patternTwo)) {
					StringBuilder stringBuilder = new StringBuilder("Expected '");

					if (!Str.isEmpty(patternOne)) {
						stringBuilder.append(patternOne);
						stringBuilder.append('\'');
					}

					if (!Str.isEmpty(patternTwo)) {
						if (!Str.isEmpty(patternOne)) {
							stringBuilder.append(" or '");
						}

						stringBuilder.append(patternTwo);
						stringBuilder.append('\'');
					}

					stringBuilder.append(" but got: ");
					stringBuilder.append(errorMessage);
					errorMessage = stringBuilder.toString();
				}

				throw new ParseException(errorMessage, ex.getErrorOffset());
			}
		}
	}

	/**
     * Sets a date field value.
     * @param	item	The 	item.
     * @param	guid 	The  	guid.
     * @param	value 	The  	value.
     * @param	dateFormatter 	The  	dateFormatter.
     * @throws  CumulusException   		If a Cumulus operation could not be performed.
     */

	private void setDate(Item item, GUID guid, String value, DateFormat dateFormatter) throws ParseException, CumulusException {
		Date dateValue = dateFormatter.parse(value);
		if (dateValue != null) {
			item.setDateValue(guid, dateValue);
		} else {
			item.clearValue(guid);
		}
	}

	/**
     * Creates a category.
     * @param	categoryItemCollection 	The  	categoryItemCollection.
     * @param	catDelimiter 			The  	catDelimiter.
     * @param	parentCategoryPath 		The  	parentCategoryPath.
     * @param	parentCategoryId 		The  	parentCategoryId.
     * @param	categoryPattern 		The  	categoryPattern.
     * @throws  CumulusException   		If a Cumulus operation could not be performed.
     */

	private void createCategory(CategoryItemCollection categoryItemCollection, String catDelimiter, String parentCategoryPath, 
		int parentCategoryId, String categoryPattern) throws CumulusException {
		CategoryItem parent = null;
		String categoryPath = "";

		// A parent ID of -1 means none is given. The path is then built from the parent path and
		// the pattern and created below the catalog root. Otherwise the pattern alone is created
		// below the parent with that ID.
		if (parentCategoryId != -1) {

			if (!Str.isEmpty(categoryPattern)) {
				categoryPath = categoryPattern;
			}

			parent = categoryItemCollection.getCategoryItemByID(parentCategoryId);
		} else {

			if (!Str.isEmpty(parentCategoryPath)) {
				if (!Str.isEmpty(categoryPattern)) {
					// E.g. parent "Places", delimiter "/" and pattern "Berlin/Mitte" give
					// "Places/Berlin/Mitte", which is created as "Places:Berlin:Mitte".
					categoryPath = parentCategoryPath + catDelimiter + categoryPattern;
				} else {
					categoryPath = parentCategoryPath;
				}
			} else if (!Str.isEmpty(categoryPattern)) {
				categoryPath = categoryPattern;
			}

			parent = categoryItemCollection.getCategoryTreeCatalogRootCategory();
		}

		String cats[] = categoryPath.split(escapeRE(catDelimiter));

		StringBuilder stringBuilder = new StringBuilder();
		for (String cat : cats) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(':');
			}

			stringBuilder.append(cat.replaceAll(":", "::"));
		}

		parent.createCategoryItems(stringBuilder.toString());
	}


    /**
     * Removes all field identifiers from the given String.
     * @param   s  		The String to parse.
     */

	private String parseString(String s) {
		// Turns the import pattern into a MessageFormat pattern, e.g. "{FIELD_2}-{FIELD_0}"
		// becomes "{2}-{0}". The numbers are column indexes of the import line. Apostrophes left
		// in the pattern act as MessageFormat quotes.
		s = s.replaceAll(FIELD_IDENTIFIER, "");
		return s;
	}

	/**
     * Quotes the given String for literal use in a regular expression.
     * @param   str  		The  String.
     */

	public static String escapeRE(String str) {
		// Wraps the text in \Q and \E so that regex metacharacters in it match literally.
		return "\\Q" + str + "\\E";
	}
}
