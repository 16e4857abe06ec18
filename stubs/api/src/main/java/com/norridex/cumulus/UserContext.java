// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class UserContext {

    private String loginName;
    private String uniqueUserID;
    private boolean admin;

    public Object getFieldValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUniqueUserID() {
        return uniqueUserID;
    }

    public boolean isAdmin() {
        return admin;
    }
}
