// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.util.Iterator;

public class ListPackWrapper {

    protected JPack coreData;

    public ListPackWrapper(JPack coreData) {
        this.coreData = coreData;
    }

    public void append(JPack jPack) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int countOptions() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void deregister(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public RecordPackWrapper get(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack getPack() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Iterator<JPack> getSubPackagesIterator() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean isRegistered(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void register(String string, int i, RecordPackWrapper recordPackWrapper) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void remove(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
