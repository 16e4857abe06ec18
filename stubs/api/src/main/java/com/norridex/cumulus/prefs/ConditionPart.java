// Stand-in of the host's Java API (the host cannot be had): helper of the stand-in, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of one typed part of a {@link QueryCondition}: a record pack stored in the
 * condition's pack under a four-letter key (e.g. "Strg" for the string condition). Values are
 * kept under four-letter keys as ints, strings (longs, doubles, dates and enum constants as their
 * string forms) and list packs of strings. Reads never create the part; every write creates it if
 * needed, tells the condition's saver and this part's change listeners.
 */
final class ConditionPart {

    private final QueryCondition owner;
    private final int key;
    private final List<BaseManager.PackEntryChangeListener> listeners =
            new CopyOnWriteArrayList<BaseManager.PackEntryChangeListener>();

    ConditionPart(QueryCondition owner, String name) {
        this.owner = owner;
        this.key = JPack.buildKey(name);
    }

    QueryCondition getOwner() {
        return owner;
    }

    void addListener(BaseManager.PackEntryChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    // ---- reading ----

    private JPack read() {
        JPack core = owner.coreData;
        if (core != null && core.hasItem(key)) {
            try {
                return core.getPackage(key);
            } catch (JPack.NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    boolean has(String name) {
        JPack pack = read();
        return pack != null && pack.hasItem(JPack.buildKey(name));
    }

    int getInt(String name, int def) {
        JPack pack = read();
        if (pack != null && pack.hasItem(JPack.buildKey(name))) {
            try {
                return pack.getInt(JPack.buildKey(name));
            } catch (JPack.NoSuchElementException e) {
                return def;
            }
        }
        return def;
    }

    String getString(String name, String def) {
        JPack pack = read();
        if (pack != null && pack.hasItem(JPack.buildKey(name))) {
            try {
                return pack.getString(JPack.buildKey(name));
            } catch (JPack.NoSuchElementException e) {
                return def;
            }
        }
        return def;
    }

    <E extends Enum<E>> E getEnum(String name, Class<E> type, E def) {
        String constant = getString(name, null);
        if (constant != null) {
            try {
                return Enum.valueOf(type, constant);
            } catch (IllegalArgumentException e) {
                return def;
            }
        }
        return def;
    }

    Long getLong(String name) {
        String s = getString(name, null);
        try {
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Double getDouble(String name) {
        String s = getString(name, null);
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The strings of a list pack entry; a new, changeable list, empty if absent. */
    List<String> getStrings(String name) {
        List<String> result = new ArrayList<String>();
        JPack list = listPack(name);
        if (list != null) {
            for (int i = 0; i < list.countItems(); i++) {
                try {
                    result.add(list.getStringAt(i));
                } catch (JPack.NoSuchElementException e) {
                    // not a string: skipped
                }
            }
        }
        return result;
    }

    /** The display strings of stored existing values (statistics entries). */
    List<String> getFieldDataDisplayStrings(String name) {
        List<String> result = new ArrayList<String>();
        JPack list = listPack(name);
        if (list != null) {
            for (int i = 0; i < list.countItems(); i++) {
                try {
                    JPack entry = list.getPackageAt(i);
                    result.add(entry.hasItem(KEY_DISPLAY) ? entry.getString(KEY_DISPLAY) : "");
                } catch (JPack.NoSuchElementException e) {
                    // damaged entry: skipped
                }
            }
        }
        return result;
    }

    /**
     * The stored existing values (statistics entries) of the given type; a new, changeable list.
     * Entries stored without their object (their class was not serializable) or of another type
     * are left out.
     */
    <T extends FieldData> List<T> getFieldData(String name, Class<T> type) {
        List<T> result = new ArrayList<T>();
        JPack list = listPack(name);
        if (list != null) {
            for (int i = 0; i < list.countItems(); i++) {
                try {
                    JPack entry = list.getPackageAt(i);
                    if (entry.hasItem(KEY_OBJECT)) {
                        Object object = deserialize(entry.getString(KEY_OBJECT));
                        if (type.isInstance(object)) {
                            result.add(type.cast(object));
                        }
                    }
                } catch (JPack.NoSuchElementException e) {
                    // damaged entry: skipped
                }
            }
        }
        return result;
    }

    private JPack listPack(String name) {
        JPack pack = read();
        if (pack != null && pack.hasItem(JPack.buildKey(name))) {
            try {
                return pack.getPackage(JPack.buildKey(name));
            } catch (JPack.NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    // ---- writing ----

    private JPack write() {
        JPack pack = read();
        if (pack == null) {
            pack = JPack.newRecordPack();
            owner.coreData.putPackage(key, pack);
        }
        return pack;
    }

    void putInt(String name, int value) {
        write().putInt(JPack.buildKey(name), value);
        changed();
    }

    /** Null removes the value. */
    void putString(String name, String value) {
        write().putString(JPack.buildKey(name), value);
        changed();
    }

    void putEnum(String name, Enum<?> value) {
        putString(name, value == null ? null : value.name());
    }

    void putStrings(String name, List<String> values) {
        JPack list = JPack.newListPack();
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    list.putStringAt(value);
                }
            }
        }
        write().putPackage(JPack.buildKey(name), list);
        changed();
    }

    /**
     * Stores statistics entries: per entry its display string and, if its class is serializable,
     * the entry itself (Java serialization, Base64 text), so that it can be given back.
     */
    void putFieldData(String name, List<? extends FieldData> values) {
        JPack list = JPack.newListPack();
        if (values != null) {
            for (FieldData value : values) {
                if (value == null) {
                    continue;
                }
                JPack entry = JPack.newRecordPack();
                String display = null;
                try {
                    display = value.getDisplayString();
                } catch (RuntimeException e) {
                    // no display string
                }
                entry.putString(KEY_DISPLAY, display == null ? String.valueOf(value) : display);
                entry.putString(KEY_OBJECT, serialize(value));
                list.putPackageAt(entry);
            }
        }
        write().putPackage(JPack.buildKey(name), list);
        changed();
    }

    void remove(String name) {
        JPack pack = read();
        if (pack != null && pack.hasItem(JPack.buildKey(name))) {
            // a null string removes the entry whatever its type
            pack.putString(JPack.buildKey(name), null);
            changed();
        }
    }

    private void changed() {
        owner.changed();
        for (BaseManager.PackEntryChangeListener listener : listeners) {
            listener.valueChanged();
        }
    }

    // ---- serialization of statistics entries ----

    private static final int KEY_DISPLAY = JPack.buildKey("Disp");
    private static final int KEY_OBJECT = JPack.buildKey("Objt");

    private static String serialize(Object value) {
        if (!(value instanceof Serializable)) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    private static Object deserialize(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
