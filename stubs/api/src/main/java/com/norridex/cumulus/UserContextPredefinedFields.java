// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class UserContextPredefinedFields {

    public static final GUID FID_FIRST_NAME = new GUID("{8a063b67-5cc8-5bcb-8fe1-71df9dfee5fd}");
    public static final GUID FID_LAST_NAME = new GUID("{761dbb56-a94a-5626-9b35-002d0bc5cc9f}");
}
