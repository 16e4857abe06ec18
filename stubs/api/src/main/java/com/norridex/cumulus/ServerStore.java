// Stand-in of the host's Java API (the host cannot be had): internal store of the stand-in server, not part of the host's API.
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.prefs.Preferences;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The stand-in server: the data folder named by the system property {@value #DATA_PROPERTY}, holding
 * {@code server.properties} (name=&lt;host name&gt;; user.&lt;login&gt;=&lt;password&gt;;
 * baseWebURL.&lt;label&gt;=&lt;url&gt;; optional firstName./lastName./admin.&lt;login&gt;), one
 * {@code <CatalogName>.catalog} per catalog (IDs 1..n by sorted file name) and the preferences file
 * {@code preferences.pack}. One store per data folder and JVM, shared by all connections.
 */
final class ServerStore {

    static final String DATA_PROPERTY = "com.norridex.cumulus.server.data";

    private static final Map<String, ServerStore> STORES = new HashMap<>();

    final File folder;
    final String hostName;
    final Properties properties;
    final TreeMap<Integer, CatalogStore> catalogs = new TreeMap<>();
    private Preferences preferences;

    private ServerStore(File folder) throws IOException {
        this.folder = folder;
        this.properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(folder, "server.properties").toPath()),
                StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        this.hostName = properties.getProperty("name", "").trim();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".catalog") && name.length() > ".catalog".length());
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
            int id = 1;
            for (File file : files) {
                catalogs.put(id, new CatalogStore(id, file, folder));
                id++;
            }
        }
    }

    /** The store of the data folder named by the system property. */
    static ServerStore current() {
        String path = System.getProperty(DATA_PROPERTY);
        if (path == null || path.trim().isEmpty()) {
            throw new ServerNotFoundException("No stand-in server: the system property " + DATA_PROPERTY + " names no data folder");
        }
        File folder = new File(path.trim()).getAbsoluteFile();
        if (!new File(folder, "server.properties").isFile()) {
            throw new ServerNotFoundException("No stand-in server: " + folder + " holds no server.properties");
        }
        synchronized (STORES) {
            String key;
            try {
                key = folder.getCanonicalPath();
            } catch (IOException e) {
                key = folder.getPath();
            }
            ServerStore store = STORES.get(key);
            if (store == null) {
                try {
                    store = new ServerStore(folder);
                } catch (IOException e) {
                    throw new CumulusException("Cannot read the stand-in server's data in " + folder + ": " + e.getMessage(), e);
                }
                STORES.put(key, store);
            }
            return store;
        }
    }

    String password(String login) {
        return login == null ? null : properties.getProperty("user." + login);
    }

    String userProperty(String what, String login) {
        return properties.getProperty(what + "." + login);
    }

    /** A stable ID of the user, "{...}". */
    static String uniqueUserID(String login) {
        return "{" + UUID.nameUUIDFromBytes(("stand-in user " + login).getBytes(StandardCharsets.UTF_8)) + "}";
    }

    /** The login whose unique user ID this is, null if none. */
    String loginOf(String uniqueUserID) {
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("user.") && uniqueUserID(key.substring("user.".length())).equalsIgnoreCase(uniqueUserID)) {
                return key.substring("user.".length());
            }
        }
        return null;
    }

    Map<String, String> baseWebURLs() {
        Map<String, String> result = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("baseWebURL.")) {
                result.put(key.substring("baseWebURL.".length()), properties.getProperty(key).trim());
            }
        }
        return result;
    }

    synchronized Preferences preferences() {
        if (preferences == null) {
            preferences = new Preferences(new File(folder, "preferences.pack"));
        }
        return preferences;
    }
}
