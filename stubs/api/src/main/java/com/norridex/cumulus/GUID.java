// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** A field (or other) UID; a value class, serializable. */
public class GUID implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    // Stand-in values (name-based UUIDs made for the stand-in).

    public static final GUID UID_ACTION_MANAGER = new GUID("{6fe0f503-fbe0-5e80-9ed9-626385a5b55a}");
    public static final GUID UID_AS_PIXEL_CONVERTER = new GUID("{73e643a6-e5c6-5a66-94c5-602b1f2fb8c7}");
    public static final GUID UID_CAT_NAME = new GUID("{df39b0f8-e130-52b4-8fc9-184929c2c8a6}");
    public static final GUID UID_HOST_ITEM_ID = new GUID("{bfa5deec-3107-523e-96f5-e2b2fbc7bf41}");
    public static final GUID UID_REC_ASSET_REFERENCE = new GUID("{7c6d8a90-a578-5349-a0da-9b78db5ef32b}");
    public static final GUID UID_REC_ASSET_URL_ENABLED = new GUID("{cf25a20e-bc31-55de-bb36-46838b233aea}");
    public static final GUID UID_REC_CATALOG_NAME = new GUID("{d71ced78-17f0-5e19-9df8-cc06b118ca88}");
    public static final GUID UID_REC_CATEGORIES = new GUID("{b5c73729-2bf4-5491-9011-d60acf2c12bc}");
    public static final GUID UID_REC_PREVIEW_URL_ENABLED = new GUID("{e45f5a52-0ade-53b0-9b5c-d06d0e8c5d13}");
    public static final GUID UID_REC_RECORD_ID = new GUID("{5fb5cda5-b9d0-5947-92bf-9d58c6ed6633}");
    public static final GUID UID_REC_RECORD_NAME = new GUID("{b26fcb4d-4183-5f87-b87f-2017a664dc65}");
    public static final GUID UID_REC_RELATED_MASTER_ASSETS = new GUID("{4d94c67f-5119-593b-9ce1-109d2540dabd}");
    public static final GUID UID_REC_RELATED_SUB_ASSETS = new GUID("{4084bdcf-2780-551c-92e0-38a1856d2303}");
    public static final GUID UID_REC_THUMBNAIL = new GUID("{19df89ef-35b0-5aa8-bcce-19b6f27007ff}");
    public static final GUID UID_REC_THUMBNAIL_ROTATION = new GUID("{ab4933ab-ced2-532f-99fa-7aca3d639e3d}");
    public static final GUID UID_REC_THUMBNAIL_URL_ENABLED = new GUID("{479f9c90-20c5-5e85-a8fb-efb5e50b5935}");

    /** Canonical lower-case form without braces, e.g. "0a1b2c3d-0000-1111-2222-333344445555". */
    private final String value;

    /** Parses the "{8-4-4-4-12}" string form (braces optional, case ignored). */
    public GUID(String guidString) {
        if (guidString == null) {
            throw new IllegalArgumentException("GUID string is null");
        }
        String s = guidString.trim();
        if (s.startsWith("{") && s.endsWith("}")) {
            s = s.substring(1, s.length() - 1);
        }
        if (!s.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")) {
            throw new IllegalArgumentException("Not a GUID: " + guidString);
        }
        this.value = s.toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GUID && ((GUID) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /** The "{8-4-4-4-12}" form. */
    @Override
    public String toString() {
        return "{" + value + "}";
    }
}
