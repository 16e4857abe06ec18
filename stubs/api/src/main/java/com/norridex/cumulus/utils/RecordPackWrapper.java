// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

public class RecordPackWrapper {

    protected JPack coreData;

    public RecordPackWrapper(JPack coreData) {
        this.coreData = coreData;
    }

    public void deleteOption(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean getOption(int i, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack getOption(int i, JPack jPack) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getOption(int i, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getOption(int i, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack getPack() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Object getPackWrapper(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasOption(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void register(int i, ListPackWrapper listPackWrapper) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setOption(int i, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setOption(int i, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setOption(int i, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
