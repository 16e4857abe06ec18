// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.HashMap;
import java.util.Map;

/** The logged-in user: login, unique ID, admin flag and the predefined user fields (first/last name). */
public class UserContext {

    private final String loginName;
    private final String uniqueUserID;
    private final boolean admin;
    private final Map<GUID, Object> fields;

    UserContext(String loginName, String uniqueUserID, boolean admin, Map<GUID, Object> fields) {
        this.loginName = loginName;
        this.uniqueUserID = uniqueUserID;
        this.admin = admin;
        this.fields = new HashMap<>(fields);
    }

    /** The value of a user field (UserContextPredefinedFields), null if the user has none. */
    public Object getFieldValue(GUID guid) {
        return fields.get(guid);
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
