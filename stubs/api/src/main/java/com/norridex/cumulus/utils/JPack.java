// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import com.norridex.cumulus.GUID;

public class JPack {

    public JPack(byte[] byteArray) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static int buildKey(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int countItems() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public GUID getGUID(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getInt(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack getPackage(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack getPackageAt(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getString(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getStringAt(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasItem(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static JPack newListPack() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static JPack newRecordPack() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void putGUID(int i, GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void putInt(int i, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void putPackage(int i, JPack jPack) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void putPackageAt(JPack jPack) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void putString(int i, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void putStringAt(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    /** Thrown by the getters when the key or index is absent. */
    public static class NoSuchElementException extends RuntimeException {

        public NoSuchElementException(String message) {
            super(message);
        }
    }
}
