/*
 * Keeps one named import configuration inside a record pack: mode, target table, delimiters,
 * source file settings and three lists of fields, field relations and category relations. Scalar
 * settings go through the inherited getOption and setOption, with defaults applied when read. Each
 * list is written by turning every entry into a sub-record of a new list pack that replaces the
 * old one, and read back by rebuilding objects from those records. Enum values are stored as
 * numeric ids, and the shared flag lives only in the object.
 */
package com.norridex.cumulus.ejp.importengine.datastore;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.List;

public class ImportSet extends RecordPackWrapper {
	/**
	 * Each four-character tag is turned by JPack.buildKey into the integer key of one pack item;
	 * if a tag changes, data saved under the old tag is no longer found.
	 */
	private final static int KEY_NAME = JPack.buildKey("SNam");

	private final static int KEY_MODE = JPack.buildKey("Mode");
	/**
	 * Older layout flag; only getTableName reads it, as a fallback when no table name is stored.
	 */
	private final static int KEY_MODE_LAYOUT_DEPRECATED = JPack.buildKey("MLay");
	private final static int KEY_MODE_TABLE_NAME = JPack.buildKey("Tabl");
	private final static int KEY_CAT_RELATION_LIST = JPack.buildKey("CatR");
	private final static int KEY_CAT_RELATION_PARENT = JPack.buildKey("CatP");
	private final static int KEY_CAT_RELATION_PARENT_ID = JPack.buildKey("CPid");
	private final static int KEY_CAT_RELATION_PATTERN = JPack.buildKey("CPat");
	private final static int KEY_RELATION_LIST = JPack.buildKey("CLst");
	private final static int KEY_RELATION_IMPORT_FIELD_PATTERN = JPack.buildKey("Cimf");
	private final static int KEY_RELATION_CUMULUS_FIELD_GUID = JPack.buildKey("Cuid");
	private final static int KEY_RELATION_STRING = JPack.buildKey("Crel");
	private final static int KEY_RELATION_CUMULUS_FIELD_NAME = JPack.buildKey("Cnam");
	private final static int KEY_RELATION_FILL_MODE = JPack.buildKey("Cfil");
	private final static int KEY_FIELD_LIST = JPack.buildKey("FLst");
	private final static int KEY_FIELD_GUID = JPack.buildKey("Fuid");
	private final static int KEY_FIELD_NAME = JPack.buildKey("Fnam");
	private final static int KEY_DELIMITER = JPack.buildKey("Deli");
	private final static int KEY_CATEGORY_DELIMITER = JPack.buildKey("CDel");
	private final static int KEY_IMPORT_FILE_PATH = JPack.buildKey("Path");
	private final static int KEY_IMPORT_FILE_ENCODING = JPack.buildKey("CEnc");
	private final static int KEY_SKIP_FIRST_LINE = JPack.buildKey("Skip");


	public final static String DELIMITER_DEFAULT = ":";

	/**
	 * The id is what gets stored; find maps a stored id back and throws
	 * EnumConstantNotPresentException for an id no constant has, such as 3.
	 */
	public enum Mode {
		CATEGORIES(0),
		INTO_FIELDS(1),
		STRING_ENUM_VALUES(2);

		int id;
		Mode( final int id) { this.id = id; }

		public static Mode find(final int id) {
			for (Mode mode:values()) {
				if (mode.id == id) {
					return mode;
				}
			}
			throw new EnumConstantNotPresentException(Mode.class, "Unable to find value for id " + id);
		}
	}

	/**
	 * Uses the same id scheme for how a relation fills its target; setRelationList writes the id
	 * and getRelationList turns it back into a constant through find.
	 */
	public enum FillMode {
		INSERT_BEFORE(0),
		REPLACE(1),
		INSERT_AFTER(2);

		int id;

		FillMode(int id) { this.id = id; }

		public int getId() {
			return id;
		}

		public static FillMode find(final int id) {
			for (FillMode fillmode:values()) {
				if (fillmode.id == id) {
					return fillmode;
				}
			}
			throw new EnumConstantNotPresentException(FillMode.class, "Unable to find value for id " + id);
		}
	}

	/**
	 * This flag is not written to the pack, so a set rebuilt from a pack takes its shared flag
	 * from whoever constructs it.
	 */
	private boolean bShared = false;

    public ImportSet(String name, final boolean bShared) {
        super(JPack.newRecordPack());
        setName(name);
        this.bShared = bShared;
    }

    /**
     * Wraps an existing pack; setName then writes the given name into that pack, replacing any
     * name it held.
     */
    public ImportSet(JPack pack, String name, final boolean bShared) {
        super(pack);
        this.bShared = bShared;
        setName(name);
    }

    public boolean isShared() {
        return bShared;
    }


    public JPack getPack() {
        return super.getPack();
    }

	/**
	 * With no mode stored, the default id 2 gives STRING_ENUM_VALUES.
	 */
	public Mode getMode() {
		return Mode.find(getOption(KEY_MODE, Mode.STRING_ENUM_VALUES.id));
	}

	public void setMode(final Mode mode) {
		setOption(KEY_MODE, mode.id);
	}

	/**
	 * A stored table name wins. Otherwise the legacy layout flag picks the table: 0 or absent
	 * gives "AssetRecords", and any other value gives "Categories".
	 */
	public String getTableName() {
		if (hasOption(KEY_MODE_TABLE_NAME)) {
			return getOption(KEY_MODE_TABLE_NAME, "AssetRecords");
		}
		return getOption(KEY_MODE_LAYOUT_DEPRECATED, 0) == 0 ? "AssetRecords" : "Categories";
	}

	public void setTableName(final String table) {
		setOption(KEY_MODE_TABLE_NAME, table);
	}

	/**
	 * The default is the literal text "[Tab]", not a tab character.
	 */
	public String getDelimiter() {
		return getOption(KEY_DELIMITER, "[Tab]");
	}

	public void setDelimiter(final String value) {
		setOption(KEY_DELIMITER, value);
	}

	public String getCategoryDelimiter() { return getOption(KEY_CATEGORY_DELIMITER, DELIMITER_DEFAULT); }
	public void setCategoryDelimiter(final String value) {
		setOption(KEY_CATEGORY_DELIMITER, value);
	}

	public String getImportFilePath() {
		return getOption(KEY_IMPORT_FILE_PATH, "");
	}

	public void setImportFilePath(final String value) {
		setOption(KEY_IMPORT_FILE_PATH, value);
	}

	/**
	 * Without a stored encoding it falls back to the JVM's file.encoding property, so the default
	 * can differ from one machine to the next.
	 */
	public String getCharacterEncoding() {
		return getOption(KEY_IMPORT_FILE_ENCODING, System.getProperty("file.encoding"));
	}

	public void setCharacterEncoding(final String value) {
		setOption(KEY_IMPORT_FILE_ENCODING, value);
	}

	public boolean getSkipFirstLine() {
		return getOption(KEY_SKIP_FIRST_LINE, false);
	}

	public void setSkipFirstLine(final boolean value) {
		setOption(KEY_SKIP_FIRST_LINE, value);
	}



	/**
	 * Deletes the old list, builds a new list pack with one record per field holding its GUID and
	 * name, and stores it under the list key. An empty input stores an empty list; a null input
	 * throws NullPointerException after the old list is gone.
	 */
	public void setFieldList(final List<ImportField> value) {
		deleteOption(KEY_FIELD_LIST);
		JPack listPack = JPack.newListPack();
		for (ImportField importField:value) {
			JPack fieldPack = JPack.newRecordPack();
			fieldPack.putGUID(KEY_FIELD_GUID, importField.getGuid());
			fieldPack.putString(KEY_FIELD_NAME, importField.getName());
			listPack.putPackageAt(fieldPack);
		}

		coreData.putPackage(KEY_FIELD_LIST, listPack);
	}

	/**
	 * Rebuilds the fields in stored order. A missing list or a record lacking an item throws
	 * NoSuchElementException, which is swallowed, so the result holds the entries read so far, or
	 * nothing.
	 */
	public List<ImportField> getFieldList( ) {
		List<ImportField> ret = new ArrayList<ImportField>();

		try {
			JPack listPack = coreData.getPackage(KEY_FIELD_LIST);
			final int itemCount = listPack.countItems();
			for (int i = 0; i < itemCount; i ++) {
				JPack fieldPack = listPack.getPackageAt(i);
				ret.add(new ImportField(fieldPack.getGUID(KEY_FIELD_GUID), fieldPack.getString(KEY_FIELD_NAME)));
			}
		}
		catch (JPack.NoSuchElementException ignore) {

		}

		return ret;
	}

	/**
	 * Each relation becomes one record with its pattern, relation string, target GUID, target name
	 * and fill mode id. A relation whose target field or fill mode is null throws
	 * NullPointerException here.
	 */
	public void setRelationList(final List<ImportRelation> value) {
		deleteOption(KEY_RELATION_LIST);
		JPack listPack = JPack.newListPack();
		for (ImportRelation importRelation:value) {
			JPack fieldPack = JPack.newRecordPack();
			fieldPack.putString(KEY_RELATION_IMPORT_FIELD_PATTERN, importRelation.getImportFieldPattern());
			fieldPack.putString(KEY_RELATION_STRING, importRelation.getRelationString());
			fieldPack.putGUID(KEY_RELATION_CUMULUS_FIELD_GUID, importRelation.getCumulusField().getGuid());
			fieldPack.putString(KEY_RELATION_CUMULUS_FIELD_NAME, importRelation.getCumulusField().getName());
			fieldPack.putInt(KEY_RELATION_FILL_MODE, importRelation.getFillMode().id);
			listPack.putPackageAt(fieldPack);
		}

		coreData.putPackage(KEY_RELATION_LIST, listPack);
	}

	/**
	 * Reads relations back in stored order. An unknown fill mode id throws
	 * EnumConstantNotPresentException, which this catch does not handle; a missing item ends the
	 * read early, as in getFieldList.
	 */
	public List<ImportRelation> getRelationList( ) {
		List<ImportRelation> ret = new ArrayList<ImportRelation>();

		try {
			JPack listPack = coreData.getPackage(KEY_RELATION_LIST);
			final int itemCount = listPack.countItems();
			for (int i = 0; i < itemCount; i ++) {
				JPack fieldPack = listPack.getPackageAt(i);
				ret.add(new ImportRelation(fieldPack.getString(KEY_RELATION_IMPORT_FIELD_PATTERN), fieldPack.getString(KEY_RELATION_STRING),
						new ImportField(fieldPack.getGUID(KEY_RELATION_CUMULUS_FIELD_GUID), fieldPack.getString(KEY_RELATION_CUMULUS_FIELD_NAME)),
						ImportSet.FillMode.find(fieldPack.getInt(KEY_RELATION_FILL_MODE))));
			}
		}
		catch (JPack.NoSuchElementException ignore) {

		}

		return ret;
	}

	/**
	 * Stores the parent category name, parent id and pattern of each category relation, replacing
	 * any earlier list.
	 */
	public void setCategoryRelationList(final List<ImportCategoryRelation> value) {
		deleteOption(KEY_CAT_RELATION_LIST);
		JPack listPack = JPack.newListPack();
		for (ImportCategoryRelation relation:value) {
			JPack fieldPack = JPack.newRecordPack();
			fieldPack.putString(KEY_CAT_RELATION_PARENT, relation.getParentCategory());
			fieldPack.putInt(KEY_CAT_RELATION_PARENT_ID, relation.getParentCategoryId());
			fieldPack.putString(KEY_CAT_RELATION_PATTERN, relation.getPattern());
			listPack.putPackageAt(fieldPack);
		}

		coreData.putPackage(KEY_CAT_RELATION_LIST, listPack);
	}

	/**
	 * Recovers like getFieldList: a missing item stops the read, and the entries built so far are
	 * returned.
	 */
	public List<ImportCategoryRelation> getCategoryRelationList( ) {
		List<ImportCategoryRelation> ret = new ArrayList<ImportCategoryRelation>();

		try {
			JPack listPack = coreData.getPackage(KEY_CAT_RELATION_LIST);
			final int itemCount = listPack.countItems();
			for (int i = 0; i < itemCount; i ++) {
				JPack fieldPack = listPack.getPackageAt(i);
				ret.add(new ImportCategoryRelation(fieldPack.getString(KEY_CAT_RELATION_PARENT), fieldPack.getInt(KEY_CAT_RELATION_PARENT_ID), fieldPack.getString(KEY_CAT_RELATION_PATTERN)));
			}
		}
		catch (JPack.NoSuchElementException ignore) {

		}

		return ret;
	}

	
    /**
     * Reads the name straight from a raw pack without wrapping it; ImportSetList uses it to
     * identify child packs. It returns null for a null pack, for a pack without a name item, or
     * when the read fails.
     */
    public static String getName(JPack pack) {
        if (pack != null && pack.hasItem(KEY_NAME)) {
            try {
                return pack.getString(KEY_NAME);
            }
            catch (JPack.NoSuchElementException e) {
                return  null;
            }
        }
        return null;
    }
    
    /**
     * String conversion yields the set's name, or "" when none is stored.
     */
    public String toString() {
		return getName();
	}

    /**
     * An unnamed set gives "" here, whereas the static getName gives null for the same pack.
     */
    public String getName() {
        return getOption(KEY_NAME, "");
    }

    public void setName(String name) {
        setOption(KEY_NAME, name);
    }
}
