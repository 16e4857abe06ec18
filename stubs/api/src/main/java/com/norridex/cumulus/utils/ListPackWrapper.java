// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list pack (coreData) whose items can have record wrappers registered by name at their index.
 * {@link #getPack()} writes the registered wrappers' packs back at their indexes.
 */
public class ListPackWrapper {

    protected JPack coreData;

    /** Registered wrappers by name, with the index of the item each wraps. */
    private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();

    public ListPackWrapper(JPack coreData) {
        this.coreData = coreData;
    }

    /** The number of items. */
    public int countOptions() {
        return coreData.countItems();
    }

    /** The nested packs of the list, in order (the stored packs themselves). */
    public Iterator<JPack> getSubPackagesIterator() {
        return coreData.packsIterator();
    }

    /** Appends a pack to the list. */
    public void append(JPack jPack) {
        coreData.putPackageAt(jPack);
    }

    /** Registers the wrapper of the item at the index under the name. */
    public void register(String name, int index, RecordPackWrapper recordPackWrapper) {
        registrations.put(name, new Registration(index, recordPackWrapper));
    }

    public boolean isRegistered(String name) {
        return registrations.containsKey(name);
    }

    /** The wrapper registered under the name, or null. */
    public RecordPackWrapper get(String name) {
        Registration registration = registrations.get(name);
        return registration == null ? null : registration.wrapper;
    }

    /** Forgets the registration; the item stays in the list. */
    public void deregister(String name) {
        registrations.remove(name);
    }

    /**
     * Removes the item registered under the name from the list, and its registration; later items
     * move up one index. An unregistered name changes nothing.
     */
    public void remove(String name) {
        Registration removed = registrations.remove(name);
        if (removed == null) {
            return;
        }
        if (removed.index >= 0 && removed.index < coreData.countItems()) {
            coreData.removeAt(removed.index);
        }
        for (Registration registration : registrations.values()) {
            if (registration.index > removed.index) {
                registration.index--;
            }
        }
    }

    /** The list pack, with the registered wrappers' current packs (see {@link #savePack()}). */
    public JPack getPack() {
        return savePack();
    }

    /**
     * Brings coreData up to date before {@link #getPack()} returns it: here the packs of the
     * registered wrappers are put at their indexes. Subclasses that keep their items elsewhere
     * override it to rebuild coreData.
     */
    protected JPack savePack() {
        List<Registration> list = new ArrayList<Registration>(registrations.values());
        for (Registration registration : list) {
            if (registration.index >= 0 && registration.index < coreData.countItems()) {
                coreData.setPackageAt(registration.index, registration.wrapper.getPack());
            }
        }
        return coreData;
    }

    private static final class Registration {
        int index;
        final RecordPackWrapper wrapper;

        Registration(int index, RecordPackWrapper wrapper) {
            this.index = index;
            this.wrapper = wrapper;
        }
    }
}
