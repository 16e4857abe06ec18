// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed options with defaults over a record pack (coreData). Sub-wrappers registered under a key
 * are written back into coreData under that key by {@link #getPack()}.
 */
public class RecordPackWrapper {

    protected JPack coreData;

    /** List wrappers registered by key. */
    private final Map<Integer, ListPackWrapper> wrappers = new LinkedHashMap<Integer, ListPackWrapper>();

    public RecordPackWrapper(JPack coreData) {
        this.coreData = coreData;
    }

    public boolean hasOption(int key) {
        return coreData.hasItem(key);
    }

    public void deleteOption(int key) {
        coreData.remove(key);
    }

    /** The int option; the default if it is absent or no int. */
    public int getOption(int key, int defaultValue) {
        if (coreData.hasItem(key)) {
            try {
                return coreData.getInt(key);
            } catch (JPack.NoSuchElementException e) {
                // another type: the default
            }
        }
        return defaultValue;
    }

    /** The string option; the default if it is absent or no string. */
    public String getOption(int key, String defaultValue) {
        if (coreData.hasItem(key)) {
            try {
                return coreData.getString(key);
            } catch (JPack.NoSuchElementException e) {
                // another type: the default
            }
        }
        return defaultValue;
    }

    /** The boolean option (kept as the int 1 or 0); the default if it is absent or no int. */
    public boolean getOption(int key, boolean defaultValue) {
        return getOption(key, defaultValue ? 1 : 0) != 0;
    }

    /**
     * The nested pack under the key (the stored pack itself, so changes to it are changes of this
     * wrapper's pack); the default if it is absent or no pack. The default is not stored.
     */
    public JPack getOption(int key, JPack defaultValue) {
        if (coreData.hasItem(key)) {
            try {
                return coreData.getPackage(key);
            } catch (JPack.NoSuchElementException e) {
                // another type: the default
            }
        }
        return defaultValue;
    }

    public void setOption(int key, int value) {
        coreData.putInt(key, value);
    }

    /** A null value deletes the option. */
    public void setOption(int key, String value) {
        coreData.putString(key, value);
    }

    public void setOption(int key, boolean value) {
        coreData.putInt(key, value ? 1 : 0);
    }

    /** Registers a list wrapper whose pack {@link #getPack()} stores under the key. */
    public void register(int key, ListPackWrapper listPackWrapper) {
        wrappers.put(key, listPackWrapper);
    }

    /** The wrapper registered under the key, or null. */
    public Object getPackWrapper(int key) {
        return wrappers.get(key);
    }

    /** The pack with the current packs of all registered wrappers stored under their keys. */
    public JPack getPack() {
        for (Map.Entry<Integer, ListPackWrapper> entry : wrappers.entrySet()) {
            coreData.putPackage(entry.getKey(), entry.getValue().getPack());
        }
        return coreData;
    }
}
