// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus the persistence constructor Preferences(File).
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The preferences of one server: one tree of packs addressed by paths, kept in a file.
 * <p>
 * <b>Paths.</b> Segments separated by '/'. A segment is either a name of up to four characters,
 * the entry of that name ({@link JPack#buildKey(String)}) in a record pack, or
 * "[KEY]:[value]", the record pack of a list pack whose string entry KEY is value. In names and
 * values the characters \ / : [ ] are escaped with a backslash (as the own CumulusUtils does).
 * The tree:
 * <pre>
 * /SSET                                  server settings (ServerSettings)
 *   /MDTL/[MTID]:[id]                    shared metadata templates (MetadataTemplatesList)
 *   /MoPr/[UID ]:[moduleID]              shared module preferences (ModulePreferences)
 *        /SOpG                           the module's general pack (get/setModulePreferences(id, true, ..))
 *        /SDis                           its display pack
 *   /RVST/[Name]:[name]                  record view sets (getRecordViewSet)
 *   /CVST/[Name]:[name]                  category view sets (getCategoryViewSet)
 *   /PTPL                                permission template names (list of strings)
 * /USRS/[UUID]:[uniqueUserID]            a user's settings (User), with /MDTL and /MoPr as above
 * /LUSR/MoPr/[UID ]:[moduleID]/SOpG      per-user module preferences (get/setModulePreferences(id, false, ..)):
 *                                        the preferences of the user working with this store
 * </pre>
 * <b>Store.</b> The tree is kept in the store file given to the constructor as the bytes of
 * {@link JPack#getData()} of its root pack. It is read when the object is made and written back
 * whenever a caller saves a change: setModulePreferences, User.save / ServerSettings.save,
 * MetadataTemplate.save and MetadataTemplatesList.delete. If the store file does not exist yet,
 * the seed file "preferences.txt" in the same folder is read instead, if there is one (see
 * {@link PreferencesSeed} for its lines); the store file is first written at the first save.
 * <p>
 * Listeners registered for a path are told about every saved change at, above or below it.
 */
public class Preferences {

    /** Name of the seed file read when the store file does not exist. */
    static final String SEED_FILE_NAME = "preferences.txt";

    static final String SERVER_PATH = "/SSET";
    static final String LOCAL_USER_PATH = "/LUSR";
    static final String MODULES = "/MoPr";
    static final String TEMPLATES = "/MDTL";
    static final String MODULE_GENERAL = "/SOpG";
    static final String MODULE_DISPLAY = "/SDis";
    static final String RECORD_VIEW_SETS = "/RVST";
    static final String CATEGORY_VIEW_SETS = "/CVST";
    static final String PERMISSION_TEMPLATES = "/PTPL";

    private final File storeFile;
    private JPack root;
    private final List<Registration> listeners = new CopyOnWriteArrayList<Registration>();
    /** Pack listeners of module paths, held weakly (see ModulePreferences.getDisplayPrefs). */
    private final Map<PackListener, String> packListeners =
            Collections.synchronizedMap(new WeakHashMap<PackListener, String>());

    /**
     * The preferences kept in the store file (null: kept in memory only). Reads the file if it
     * exists, else the seed file beside it, if any.
     */
    public Preferences(File storeFile) {
        this.storeFile = storeFile;
        this.root = load(storeFile);
    }

    /** Preferences over the given tree, kept in memory only (for path navigation while seeding). */
    static Preferences inMemory(JPack root) {
        Preferences preferences = new Preferences((File) null);
        preferences.root = root;
        return preferences;
    }

    // ---- the API ----

    /**
     * The object at the path: ServerSettings for "/SSET", User for "/USRS/[UUID]:[id]" (both made
     * on demand), MetadataTemplatesList for a ".../MDTL" list, ModulePreferences for a
     * ".../MoPr/[UID ]:[id]" entry, otherwise the pack at the path (the stored pack itself). Null
     * if nothing is stored at the path.
     */
    public Object getPreferences(String requestedPath) {
        List<PrefsPath.Segment> segments = PrefsPath.parse(requestedPath);
        String path = PrefsPath.format(segments);
        synchronized (this) {
            if (path.equals(SERVER_PATH)) {
                node(path, true);
                return new ServerSettings(this, path);
            }
            if (segments.size() == 2 && segments.get(0).isName("USRS") && segments.get(1).isSelector("UUID")) {
                node(path, true);
                return new User(this, path);
            }
            JPack node = node(path, false);
            if (node == null) {
                return null;
            }
            PrefsPath.Segment last = segments.get(segments.size() - 1);
            if (last.isName("MDTL")) {
                return new MetadataTemplatesList(this, PrefsPath.parent(path));
            }
            if (last.isSelector("UID ") && segments.size() >= 2 && segments.get(segments.size() - 2).isName("MoPr")) {
                return new ModulePreferences(this, path);
            }
            return node;
        }
    }

    /**
     * A copy of the module's general pack, shared (server) or of this store's user; an empty
     * record pack if none is stored.
     */
    public JPack getModulePreferences(String moduleID, boolean shared) {
        synchronized (this) {
            JPack pack = node(modulePath(moduleID, shared) + MODULE_GENERAL, false);
            return pack == null ? JPack.newRecordPack() : new JPack(pack.getData());
        }
    }

    /** Stores a copy of the pack as the module's general pack and saves the store. */
    public void setModulePreferences(String moduleID, boolean shared, JPack jPack) {
        String modulePath = modulePath(moduleID, shared);
        firePackListeners(modulePath, true);
        synchronized (this) {
            JPack module = node(modulePath, true);
            module.putPackage(PrefsPath.key(MODULE_GENERAL), jPack == null ? JPack.newRecordPack() : new JPack(jPack.getData()));
        }
        save(modulePath + MODULE_GENERAL);
        firePackListeners(modulePath, false);
    }

    /** The record view set of that name, or null. */
    public RecordViewSet getRecordViewSet(String name) {
        if (name == null) {
            return null;
        }
        String path = SERVER_PATH + RECORD_VIEW_SETS + PrefsPath.selector("Name", name);
        synchronized (this) {
            return node(path, false) == null ? null : new RecordViewSet(this, path);
        }
    }

    /** The category view set of that name, or null. */
    public CategoryViewSet getCategoryViewSet(String name) {
        if (name == null) {
            return null;
        }
        String path = SERVER_PATH + CATEGORY_VIEW_SETS + PrefsPath.selector("Name", name);
        synchronized (this) {
            return node(path, false) == null ? null : new CategoryViewSet(this, path);
        }
    }

    /** The names of the permission templates of the server; a new list. */
    public Collection<String> getPermissionTemplateNames() {
        List<String> names = new ArrayList<String>();
        synchronized (this) {
            JPack list = node(SERVER_PATH + PERMISSION_TEMPLATES, false);
            if (list != null) {
                for (int i = 0; i < list.countItems(); i++) {
                    try {
                        names.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException e) {
                        // not a name
                    }
                }
            }
        }
        return names;
    }

    /** The listener is told preferencesChanged(changedPath, listenerPath) about saved changes at, above or below the path. */
    public void addPreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String listenerPath) {
        if (preferencesChangeListener != null && listenerPath != null) {
            listeners.add(new Registration(preferencesChangeListener, PrefsPath.normalize(listenerPath)));
        }
    }

    public void removePreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String listenerPath) {
        if (listenerPath == null) {
            return;
        }
        String path = PrefsPath.normalize(listenerPath);
        for (Registration registration : listeners) {
            if (registration.listener == preferencesChangeListener && registration.path.equals(path)) {
                listeners.remove(registration);
                return;
            }
        }
    }

    // ---- for the preference objects of this package ----

    /**
     * The pack at the path; with create, missing packs are made on the way (a name before a
     * selector makes a list pack, other names record packs, a selector a record pack holding its
     * KEY entry). Null without create if something is missing. Callers hold the lock.
     */
    synchronized JPack node(String path, boolean create) {
        List<PrefsPath.Segment> segments = PrefsPath.parse(path);
        JPack current = root;
        for (int i = 0; i < segments.size(); i++) {
            PrefsPath.Segment segment = segments.get(i);
            boolean nextIsSelector = i + 1 < segments.size() && segments.get(i + 1).selector;
            JPack next = segment.selector ? findSelected(current, segment) : child(current, segment.key);
            if (next == null) {
                if (!create) {
                    return null;
                }
                if (segment.selector) {
                    next = JPack.newRecordPack();
                    next.putString(segment.key, segment.value);
                    current.putPackageAt(next);
                } else {
                    next = nextIsSelector ? JPack.newListPack() : JPack.newRecordPack();
                    current.putPackage(segment.key, next);
                }
            }
            current = next;
        }
        return current;
    }

    /** A list pack made on demand at the path. */
    synchronized JPack listNode(String path) {
        JPack list = node(path, false);
        if (list == null) {
            String parent = PrefsPath.parent(path);
            list = JPack.newListPack();
            node(parent, true).putPackage(PrefsPath.lastKey(path), list);
        }
        return list;
    }

    /**
     * The list element at the path (a "[KEY]:[value]" segment); if there is none, the given
     * element, with KEY set to value, is inserted at the index (appended if the index is past
     * the end) and returned.
     */
    synchronized JPack element(String path, int index, JPack element) {
        JPack found = node(path, false);
        if (found != null) {
            return found;
        }
        List<PrefsPath.Segment> segments = PrefsPath.parse(path);
        PrefsPath.Segment last = segments.get(segments.size() - 1);
        String listPath = PrefsPath.parent(path);
        element.putString(last.key, last.value);
        JPack list = listNode(listPath);
        if (index < 0 || index >= list.countItems()) {
            list.putPackageAt(element);
            return element;
        }
        JPack rebuilt = JPack.newListPack();
        for (int i = 0; i < list.countItems(); i++) {
            if (i == index) {
                rebuilt.putPackageAt(element);
            }
            try {
                rebuilt.putPackageAt(list.getPackageAt(i));
            } catch (JPack.NoSuchElementException e) {
                try {
                    rebuilt.putStringAt(list.getStringAt(i));
                } catch (JPack.NoSuchElementException e2) {
                    // neither pack nor string: dropped
                }
            }
        }
        node(PrefsPath.parent(listPath), true).putPackage(PrefsPath.lastKey(listPath), rebuilt);
        return element;
    }

    /** Removes the list element at the path (a "[KEY]:[value]" segment); false if there is none. */
    synchronized boolean removeNode(String path) {
        List<PrefsPath.Segment> segments = PrefsPath.parse(path);
        PrefsPath.Segment last = segments.get(segments.size() - 1);
        String listPath = PrefsPath.parent(path);
        JPack list = node(listPath, false);
        if (list == null || !last.selector) {
            return false;
        }
        JPack rebuilt = JPack.newListPack();
        boolean removed = false;
        for (int i = 0; i < list.countItems(); i++) {
            JPack element;
            try {
                element = list.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
                try {
                    rebuilt.putStringAt(list.getStringAt(i));
                } catch (JPack.NoSuchElementException e2) {
                    // neither pack nor string: dropped
                }
                continue;
            }
            if (!removed && last.value.equals(stringOf(element, last.key))) {
                removed = true;
            } else {
                rebuilt.putPackageAt(element);
            }
        }
        if (removed) {
            node(PrefsPath.parent(listPath), true).putPackage(PrefsPath.lastKey(listPath), rebuilt);
        }
        return removed;
    }

    /** Writes the store and tells the listeners about the change at the path. */
    void save(String changedPath) {
        synchronized (this) {
            write();
        }
        String changed = PrefsPath.normalize(changedPath);
        for (Registration registration : listeners) {
            if (PrefsPath.related(changed, registration.path)) {
                registration.listener.preferencesChanged(changed, registration.path);
            }
        }
    }

    void addPackListener(PackListener listener, String modulePath) {
        if (listener != null) {
            packListeners.put(listener, modulePath);
        }
    }

    private void firePackListeners(String modulePath, boolean prepare) {
        List<PackListener> toTell = new ArrayList<PackListener>();
        synchronized (packListeners) {
            for (Map.Entry<PackListener, String> entry : packListeners.entrySet()) {
                if (modulePath.equals(entry.getValue())) {
                    toTell.add(entry.getKey());
                }
            }
        }
        for (PackListener listener : toTell) {
            if (prepare) {
                listener.prepareToSavePack();
            } else {
                listener.packSaved();
            }
        }
    }

    synchronized JPack root() {
        return root;
    }

    static JPack child(JPack pack, int key) {
        if (pack != null && pack.hasItem(key)) {
            try {
                return pack.getPackage(key);
            } catch (JPack.NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    static String stringOf(JPack pack, int key) {
        if (pack != null && pack.hasItem(key)) {
            try {
                return pack.getString(key);
            } catch (JPack.NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    static int intOf(JPack pack, int key, int def) {
        if (pack != null && pack.hasItem(key)) {
            try {
                return pack.getInt(key);
            } catch (JPack.NoSuchElementException e) {
                return def;
            }
        }
        return def;
    }

    /** The record packs of a list pack, in order. */
    static List<JPack> elements(JPack list) {
        List<JPack> result = new ArrayList<JPack>();
        if (list != null) {
            for (int i = 0; i < list.countItems(); i++) {
                try {
                    result.add(list.getPackageAt(i));
                } catch (JPack.NoSuchElementException e) {
                    // a string item or a record pack: skipped
                }
            }
        }
        return result;
    }

    // ---- internals ----

    private static JPack findSelected(JPack list, PrefsPath.Segment segment) {
        for (JPack element : elements(list)) {
            if (segment.value.equals(stringOf(element, segment.key))) {
                return element;
            }
        }
        return null;
    }

    private static String modulePath(String moduleID, boolean shared) {
        if (moduleID == null) {
            throw new IllegalArgumentException("module ID is null");
        }
        return (shared ? SERVER_PATH : LOCAL_USER_PATH) + MODULES + PrefsPath.selector("UID ", moduleID);
    }

    private static JPack load(File storeFile) {
        if (storeFile != null && storeFile.isFile()) {
            try {
                return new JPack(Files.readAllBytes(storeFile.toPath()));
            } catch (IOException e) {
                System.err.println("Preferences: cannot read " + storeFile + ": " + e);
            } catch (IllegalArgumentException e) {
                System.err.println("Preferences: damaged store " + storeFile + ": " + e.getMessage());
            }
        }
        JPack root = JPack.newRecordPack();
        if (storeFile != null) {
            File seed = new File(storeFile.getAbsoluteFile().getParentFile(), SEED_FILE_NAME);
            if (seed.isFile()) {
                try {
                    PreferencesSeed.read(seed, root);
                } catch (IOException e) {
                    System.err.println("Preferences: cannot read the seed " + seed + ": " + e);
                } catch (IllegalArgumentException e) {
                    System.err.println("Preferences: bad seed " + seed + ": " + e.getMessage());
                }
            }
        }
        return root;
    }

    /** Writes the root pack to the store file through a temporary file. */
    private void write() {
        if (storeFile == null) {
            return;
        }
        File target = storeFile.getAbsoluteFile();
        File folder = target.getParentFile();
        try {
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot make " + folder);
            }
            File temp = new File(folder, target.getName() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(root.getData());
            } finally {
                out.close();
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the preferences to " + target + ": " + e.getMessage(), e);
        }
    }

    private static final class Registration {
        final PreferencesChangeListener listener;
        final String path;

        Registration(PreferencesChangeListener listener, String path) {
            this.listener = listener;
            this.path = path;
        }
    }
}
