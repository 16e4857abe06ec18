package com.norridex.common.utils.generic;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldTypes;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.CatalogField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements FieldTypes for its constants only; every type and value interpretation here is a
 * plain int, and the labels come from the bundle keys in getCoreFieldType and getDisplayFieldType.
 */
public class FieldTypesHelper implements FieldTypes {
	/**
	 * One helper per class loader; the map is guarded by the synchronized getInstance methods.
	 */
	private static Map<ClassLoader , FieldTypesHelper> instances = new HashMap<ClassLoader , FieldTypesHelper>();

	/**
	 * Callback set for process(), one method per core type that has a case there.
	 */
	public static interface FieldTypeProcessor {
		
		void processFieldTypeString();
		
		void processFieldTypeBool();
		
		void processFieldTypeInteger();
		
		void processFieldTypeDouble();
		
		void processFieldTypeDate();
		
		void processFieldTypeBinary();
		
		void processFieldTypePicture();
		
		void processFieldTypeEnum();
		
		void processFieldTypeAudio();
		
		void processFieldTypeLong();

	}
	
	public static class FieldtypeWrapper {
		int coreType;
		int valueInterpretation;
		String label;
		
		public FieldtypeWrapper(int coreType, int valueInterpretation,
				String label) {
			super();
			this.coreType = coreType;
			this.valueInterpretation = valueInterpretation;
			this.label = label;
		}

		public int getCoreType() {
			return coreType;
		}

		public int getValueInterpretation() {
			return valueInterpretation;
		}

		public String getLabel() {
			return label;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
	}
	
	/**
	 * Built lazily by initTypesLists; both stay null until the first getFieldTypes or
	 * getValueInterpretations call.
	 */
	private ArrayList<FieldtypeWrapper> typesDescriptorList; 
	private ArrayList<FieldtypeWrapper> valueInterpretationDescriptorList; 
	
	BundleHelper bundleHelper;
	/**
	 * Shared by all instances; consulted only when a key is missing from the instance's own
	 * bundle.
	 */
	static BundleHelper bundleHelperFallback = BundleHelper.getInstance(FieldTypesHelper.class.getClassLoader(), "javautils");
	
	private FieldTypesHelper(ClassLoader loader, String bundleName) {
		bundleHelper = BundleHelper.getInstance(loader, bundleName);
	}

	public static synchronized  FieldTypesHelper getInstance(ClassLoader loader) {
		return getInstance(loader, "config");
	}
	
	/**
	 * The instance is cached per loader, so bundleName only counts on the first call for that
	 * loader; later calls get the cached helper whatever bundle they name.
	 */
	public static synchronized  FieldTypesHelper getInstance(ClassLoader loader, String bundleName) {
		FieldTypesHelper helper = instances.get(loader);
		if (helper == null) {
			helper = new FieldTypesHelper(loader, bundleName);
			instances.put(loader, helper);
		}
		return helper;
	}
	
	public Collection<FieldtypeWrapper> getFieldTypes() {
		initTypesLists();
		// Returns a read-only view of the cached list, not a copy.
		return Collections.unmodifiableCollection(typesDescriptorList);
	}

	public Collection<FieldtypeWrapper> getValueInterpretations() {
		initTypesLists();
		return Collections.unmodifiableCollection(valueInterpretationDescriptorList);
	}

	/**
	 * Builds both lists once. The first ten entries pair a core type with a non-zero value
	 * interpretation and are copied into valueInterpretationDescriptorList before the eleven plain
	 * core types (value interpretation 0) are added. That order keeps plain types out of the
	 * value-interpretation list, and getFieldTypes returns 21 entries with the variants first.
	 */
	private synchronized void initTypesLists() {
		if ( typesDescriptorList == null ) {
			typesDescriptorList = new ArrayList<FieldtypeWrapper>();
			valueInterpretationDescriptorList = new ArrayList<FieldtypeWrapper>();

			// Add the value interpretation variations first
			typesDescriptorList.add(createTypeWrapper(5, 1));
			typesDescriptorList.add(createTypeWrapper(3, 2));
			typesDescriptorList.add(createTypeWrapper(3, 3));
			
			typesDescriptorList.add(createTypeWrapper(2, 4));
			typesDescriptorList.add(createTypeWrapper(2, 5));
			typesDescriptorList.add(createTypeWrapper(2, 6));
			
			typesDescriptorList.add(createTypeWrapper(7, 8));
			typesDescriptorList.add(createTypeWrapper(7, 9));
			
			typesDescriptorList.add(createTypeWrapper(9, 4));
			
			typesDescriptorList.add(createTypeWrapper(0, 10));
			
			// Make a copy to use later for value interpretation.
			valueInterpretationDescriptorList.addAll(typesDescriptorList);
			
			// Add the other core types 
			typesDescriptorList.add(createTypeWrapper(8));
			typesDescriptorList.add(createTypeWrapper(5));
			typesDescriptorList.add(createTypeWrapper(1));
			typesDescriptorList.add(createTypeWrapper(4));
			typesDescriptorList.add(createTypeWrapper(3));
			typesDescriptorList.add(createTypeWrapper(7));
			typesDescriptorList.add(createTypeWrapper(2));
			typesDescriptorList.add(createTypeWrapper(6));
			typesDescriptorList.add(createTypeWrapper(0));
			typesDescriptorList.add(createTypeWrapper(9));
			typesDescriptorList.add(createTypeWrapper(10));
			
		}
	}

	private FieldtypeWrapper createTypeWrapper(int fieldtype) {
		return createTypeWrapper(fieldtype,0);
	}
	
	private FieldtypeWrapper createTypeWrapper(int fieldtype, int valueInt) {
		return new FieldtypeWrapper(fieldtype,valueInt,this.getDisplayFieldType(fieldtype,valueInt));
	}
	
	/**
	 * Unknown types fall back to the number itself, e.g. 42 gives "42", so a label is never null
	 * here unless both bundles lack the key.
	 */
	public String getCoreFieldType(int type) {
		switch(type) {
			case 0: return loadFromBundle("com.norridex.helper.fieldtypes.string.label");
			case 1: return loadFromBundle("com.norridex.helper.fieldtypes.bool.label");
			case 2: return loadFromBundle("com.norridex.helper.fieldtypes.integer.label");
			case 3: return loadFromBundle("com.norridex.helper.fieldtypes.double.label");
			case 4: return loadFromBundle("com.norridex.helper.fieldtypes.date.label");
			case 5: return loadFromBundle("com.norridex.helper.fieldtypes.binary.label");
			case 6: return loadFromBundle("com.norridex.helper.fieldtypes.picture.label");
			case 7: return loadFromBundle("com.norridex.helper.fieldtypes.enum.label");
			case 8: return loadFromBundle("com.norridex.helper.fieldtypes.audio.label");
			case 9: return loadFromBundle("com.norridex.helper.fieldtypes.long.label");
			case 10: return loadFromBundle("com.norridex.helper.fieldtypes.table.label");
			default:return String.valueOf(type);
		}		
	}

	/**
	 * Returns null only if the key is missing from both the instance bundle and the "javautils"
	 * fallback.
	 */
	private String loadFromBundle(String key) {
		// First try the calling application's bundle
		String result = bundleHelper.getStringFromBundle(key,true); 
		if ( result == null ) 
			result = bundleHelperFallback.getStringFromBundle(key);
		return result;
	}
	
	/**
	 * A value interpretation only changes the label where the type has a matching case. Any other
	 * combination, e.g. type 4 with value interpretation 5, gets the plain core-type label.
	 */
	public String getDisplayFieldType(int type, int valueInterpretation) {
		switch (type) {
			case 5:
				switch(valueInterpretation) {
					case 1: return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.assetreference.label");
					default: return getCoreFieldType(type);
				}
			case 2:
				switch(valueInterpretation) {
					case 4: return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.datasize.label");
					case 5: return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.dateonly.label");
					case 6: return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.timeonly.label");
					default: return getCoreFieldType(type);
				}
			case 3:
				switch(valueInterpretation) {
					case 2: return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.resolution.label");
					case 3: return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.lengthininch.label");
					default: return getCoreFieldType(type);
				}
			case 1:
			case 4:
			case 8:
			case 6:
			case 10:
				return getCoreFieldType(type);
			case 9:
				switch(valueInterpretation) {
					case 4: return loadFromBundle("com.norridex.helper.fieldtypes.long.valueinterpretation.datasize.label");
					default: return getCoreFieldType(type);
				}
			case 0:
				switch(valueInterpretation) {
					case 10: return loadFromBundle("com.norridex.helper.fieldtypes.long.valueinterpretation.useruid.label");
					default: return getCoreFieldType(type);
				}
			case 7:
				switch(valueInterpretation) {
					case 7: return loadFromBundle("com.norridex.helper.fieldtypes.enum.valueinterpretation.multiplevalues.label");
					case 8: return loadFromBundle("com.norridex.helper.fieldtypes.enum.valueinterpretation.label.label");
					case 9:	return loadFromBundle("com.norridex.helper.fieldtypes.enum.valueinterpretation.rating.label");
					default: return getCoreFieldType(type);
				}
			default: return String.valueOf(type);
		}
	}
	
	/**
	 * This method tells whether a single-value index can (and should) be created for a field of the specified type and value interpretation.
	 * @param type the field type
	 * @param valueInterpretation the value interpretation (only considered for enum fields)
	 * @return true if this type should get a single-value index
	 */
	public boolean hasSortIndex(int type,int valueInterpretation) {
		// For type 7 the sort index and the contains index are complementary: value interpretation
		// 7 gets only a contains index, every other value interpretation gets only a sort index.
		switch(type) {
			case 1:
			case 4:
			case 3:
			case 2:
			case 0:
			case 9:
				return true;
			case 7:
				return valueInterpretation != 7;
			case 5:
			case 8:
			case 6:
			case 10:
			default:
				return false;
		}
	}

	/**
	 * This method tells whether the single-value index of a field may be changed.
	 * @param guid the field guid 
	 * @param type the field type
	 * @param valueInterpretation the value interpretation
	 * @return true if the field has a single-value index and it may be changed
	 */
	public boolean supportsChangingSortIndexing(GUID guid, int type, int valueInterpretation) {
		// Some fixed fields never permit changing their single-value index
		return hasSortIndex(type,valueInterpretation) && !guid.equals(GUID.UID_REC_CATEGORIES) && !guid.equals(GUID.UID_REC_RECORD_ID) && 
				!guid.equals(GUID.UID_REC_CATALOG_NAME) && !guid.equals(GUID.UID_HOST_ITEM_ID);
	}

	/**
	 * This method tells whether a multiple-value index can (and should) be created for a field of the specified type
	 * and value interpretation.<br>
	 * Note: Must return false for Audio & Picture (no Quick Search is supported).
	 * @param guid the field guid
	 * @param type the field type
	 * @param valueInterpretation the value interpretation (only considered for enum fields)
	 * @return whether this field type should get a multiple-value index.
	 */
	public boolean hasContainsIndex(GUID guid, int type,int valueInterpretation) {
		// Type 5 is indexed only for the two related-asset fields; every other binary field, and
		// every type not listed, gets no multiple-value index.
		switch(type) {
			case 0:
				return true;
			case 5:
				return GUID.UID_REC_RELATED_MASTER_ASSETS.equals(guid) || GUID.UID_REC_RELATED_SUB_ASSETS.equals(guid);
			case 7:
				return valueInterpretation == 7;
			default:
				return false;
		}
	}

	/**
	 * This method tells whether the multiple-value index of a field may be changed.
	 * @param guid the field guid 
	 * @param type the field type
	 * @param valueInterpretation the value interpretation
	 * @return true if the field has a multiple-value index and it may be changed
	 */
	public boolean supportsChangingContainsIndexing(GUID guid, int type, int valueInterpretation) {
		// Some fixed fields never permit changing their multiple-value index
		return hasContainsIndex(guid, type, valueInterpretation) && !guid.equals(GUID.UID_REC_CATEGORIES) && 
				!guid.equals(GUID.UID_REC_CATALOG_NAME);
	}

	/**
	 * This method tells whether a Full-Text Index is supported for the field type.
	 * @param type the field type
	 * @return whether this field type should get Quick Search support provided.
	 */
	public boolean hasWordIndex(int type) {
		return type==0;
	}
	
	/**
	 * A field is editable only if it is none of the listed fixed fields, has neither value
	 * interpretation 1 nor 10, has a value mode other than 1, and is not type 10. guid must be
	 * non-null.
	 */
	public boolean isUserEditable(CatalogField catalogField) {
		GUID guid = catalogField.getGUID();
		int valueInterpretation = catalogField.getValueInterpretation();
		return !guid.equals(GUID.UID_REC_RELATED_MASTER_ASSETS) && 
					!guid.equals(GUID.UID_REC_RELATED_SUB_ASSETS) &&
					!guid.equals(GUID.UID_REC_ASSET_REFERENCE) &&
					!guid.equals(GUID.UID_REC_RECORD_ID) &&
					!guid.equals(GUID.UID_REC_CATALOG_NAME) &&
					!guid.equals(GUID.UID_HOST_ITEM_ID) && 
					(valueInterpretation != 1) && 
					(valueInterpretation != 10) &&
					(catalogField.getFieldValueMode()!=1) &&
					catalogField.getFieldType() != 10;
	}

	/**
	 * Identical types are always assignable, even 10, 6 and 8, which accept nothing else. The
	 * relation is not symmetric. For example, type 0 accepts 4, but 4 accepts only 0. Type 5
	 * accepts 8 and 6 besides itself.
	 */
	public boolean isAssignable(int fieldTypeTarget, int fieldTypeSource) {
		if ( fieldTypeTarget == fieldTypeSource )
			return true;
		switch (fieldTypeTarget) {
		case 10:
		case 6:
		case 8:
			return false;
		case 1:
			return (fieldTypeSource == 0) || (fieldTypeSource == 9) || (fieldTypeSource == 2) || 
				(fieldTypeSource == 3) ;
		case 4:
			return (fieldTypeSource == 0) ;
		case 0:
			return (fieldTypeSource == 1) || (fieldTypeSource == 9) || 
				(fieldTypeSource == 2) || (fieldTypeSource == 3)||
				(fieldTypeSource == 4) ||
				(fieldTypeSource == 7);
		case 7:
			return (fieldTypeSource == 1) || 
			(fieldTypeSource == 2) || 
			(fieldTypeSource == 3) ||
			(fieldTypeSource == 4);
		case 2:
			return (fieldTypeSource == 0) || (fieldTypeSource == 9) || 
			(fieldTypeSource == 1) || (fieldTypeSource == 3);
		case 9:
			return (fieldTypeSource == 0) || (fieldTypeSource == 2) || 
			(fieldTypeSource == 1) || (fieldTypeSource == 3);
		case 3:
			return (fieldTypeSource == 0) || (fieldTypeSource == 9) || 
			(fieldTypeSource == 1) || (fieldTypeSource == 2);
		case 5:
			return (fieldTypeSource == 8) ||
				(fieldTypeSource == 6) ;

		default:
			return false;
		}
	}

	/**
	 * Types without a case, including 10 and unknown values, call no processor method.
	 */
	public void process(int type, FieldTypeProcessor processor) {
		switch(type) {
			case 8:
				processor.processFieldTypeAudio();
				break;
			case 5:
				processor.processFieldTypeBinary();
				break;
			case 1:
				processor.processFieldTypeBool();
				break;
			case 4:
				processor.processFieldTypeDate();
				break;
			case 3:
				processor.processFieldTypeDouble();
				break;
			case 7:
				processor.processFieldTypeEnum();
				break;
			case 2:
				processor.processFieldTypeInteger();
				break;
			case 9:
				processor.processFieldTypeLong();
				break;
			case 6:
				processor.processFieldTypePicture();
				break;
			case 0:
				processor.processFieldTypeString();
				break;
		}
	}

}
