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

    public boolean hasOption(int i) {
        return coreData.hasItem(i);
    }

    public void deleteOption(int i) {
        coreData.remove(i);
    }

    /** The int option; the default if it is absent or no int. */
    public int getOption(int i, int i2) {
        if (coreData.hasItem(i)) {
            try {
                return coreData.getInt(i);
            } catch (JPack.NoSuchElementException e) {
                // another type: the default
            }
        }
        return i2;
    }

    /** The string option; the default if it is absent or no string. */
    public String getOption(int i, String string) {
        if (coreData.hasItem(i)) {
            try {
                return coreData.getString(i);
            } catch (JPack.NoSuchElementException e) {
                // another type: the default
            }
        }
        return string;
    }

    /** The boolean option (kept as the int 1 or 0); the default if it is absent or no int. */
    public boolean getOption(int i, boolean b) {
        return getOption(i, b ? 1 : 0) != 0;
    }

    /**
     * The nested pack under the key (the stored pack itself, so changes to it are changes of this
     * wrapper's pack); the default if it is absent or no pack. The default is not stored.
     */
    public JPack getOption(int i, JPack jPack) {
        if (coreData.hasItem(i)) {
            try {
                return coreData.getPackage(i);
            } catch (JPack.NoSuchElementException e) {
                // another type: the default
            }
        }
        return jPack;
    }

    public void setOption(int i, int i2) {
        coreData.putInt(i, i2);
    }

    /** A null value deletes the option. */
    public void setOption(int i, String string) {
        coreData.putString(i, string);
    }

    public void setOption(int i, boolean b) {
        coreData.putInt(i, b ? 1 : 0);
    }

    /** Registers a list wrapper whose pack {@link #getPack()} stores under the key. */
    public void register(int i, ListPackWrapper listPackWrapper) {
        wrappers.put(i, listPackWrapper);
    }

    /** The wrapper registered under the key, or null. */
    public Object getPackWrapper(int i) {
        return wrappers.get(i);
    }

    /** The pack with the current packs of all registered wrappers stored under their keys. */
    public JPack getPack() {
        for (Map.Entry<Integer, ListPackWrapper> entry : wrappers.entrySet()) {
            coreData.putPackage(entry.getKey(), entry.getValue().getPack());
        }
        return coreData;
    }
}
