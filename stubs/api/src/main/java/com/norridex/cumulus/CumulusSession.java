// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.Preferences;
import java.util.HashMap;
import java.util.Map;

/** A session: the one of a server connection, or a free one (new CumulusSession()) bound to no login. */
public class CumulusSession {

    private final Server server;

    public CumulusSession() {
        this.server = null;
    }

    CumulusSession(Server server) {
        this.server = server;
    }

    /** The stand-in server has every feature. */
    public boolean getHasFeature(Feature feature) {
        return feature != null;
    }

    /** The server's preferences (one Preferences per server, kept in the data folder's preferences.pack). */
    public Preferences getPreferences() {
        return (server != null ? server.store() : ServerStore.current()).preferences();
    }

    /** The logged-in user; a session of no connection has none. */
    public UserContext getUserContext() {
        if (server == null) {
            throw new CumulusException("The session belongs to no server connection: no user is logged in");
        }
        ServerStore store = server.store();
        String login = server.login();
        Map<GUID, Object> fields = new HashMap<>();
        if (store.userProperty("firstName", login) != null) {
            fields.put(UserContextPredefinedFields.FID_FIRST_NAME, store.userProperty("firstName", login));
        }
        if (store.userProperty("lastName", login) != null) {
            fields.put(UserContextPredefinedFields.FID_LAST_NAME, store.userProperty("lastName", login));
        }
        String admin = store.userProperty("admin", login);
        return new UserContext(login, ServerStore.uniqueUserID(login), admin == null || Boolean.parseBoolean(admin.trim()), fields);
    }

    public MultiCategoryItemCollection newMultiCategoryItemCollection() {
        return new MultiCategoryItemCollection(server, this);
    }

    Server server() {
        return server;
    }
}
