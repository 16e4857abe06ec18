// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import com.norridex.cumulus.GUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A key/value pack: either a record pack (int keys, see {@link #buildKey(String)}, to values) or a
 * list pack (values by index). Values are ints, strings, GUIDs and nested packs. Nested packs are
 * held by reference: changing a pack got with getPackage/getPackageAt changes its parent.
 * <p>
 * Byte form (the stand-in's own, written by {@link #getData()} and read by {@link #JPack(byte[])}),
 * all numbers big-endian:
 * <pre>
 *   data   = "JPK1" node
 *   node   = kind:u8 ('R' record | 'L' list) count:i32 { [key:i32 if record] value }*count
 *   value  = 'I' i32 | 'S' string | 'G' string (GUID form "{8-4-4-4-12}") | 'P' node
 *   string = length:i32 UTF-8 bytes
 * </pre>
 */
public class JPack {

    private static final byte[] MAGIC = {'J', 'P', 'K', '1'};
    private static final byte KIND_RECORD = 'R';
    private static final byte KIND_LIST = 'L';
    private static final byte TAG_INT = 'I';
    private static final byte TAG_STRING = 'S';
    private static final byte TAG_GUID = 'G';
    private static final byte TAG_PACK = 'P';

    /** Entries of a record pack, in insertion order; null for a list pack. */
    private final Map<Integer, Object> record;
    /** Items of a list pack; null for a record pack. */
    private final List<Object> list;

    private JPack(boolean isList) {
        if (isList) {
            this.record = null;
            this.list = new ArrayList<Object>();
        } else {
            this.record = new LinkedHashMap<Integer, Object>();
            this.list = null;
        }
    }

    /** Reads a pack from the bytes of {@link #getData()}. */
    public JPack(byte[] byteArray) {
        if (byteArray == null) {
            throw new IllegalArgumentException("no pack data");
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(byteArray));
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            for (int i = 0; i < MAGIC.length; i++) {
                if (magic[i] != MAGIC[i]) {
                    throw new IllegalArgumentException("not pack data");
                }
            }
            JPack read = readNode(in);
            this.record = read.record;
            this.list = read.list;
        } catch (IOException e) {
            throw new IllegalArgumentException("truncated or damaged pack data", e);
        }
    }

    /**
     * The int key of a name. Names of up to four characters (the packs' usual four-letter codes,
     * e.g. "Cond" or "UID ") give their characters as one big-endian int, shorter names padded with
     * spaces; longer names give their String hash code.
     */
    public static int buildKey(String name) {
        if (name == null) {
            throw new IllegalArgumentException("key name is null");
        }
        if (name.length() > 4) {
            return name.hashCode();
        }
        int key = 0;
        for (int i = 0; i < 4; i++) {
            char c = i < name.length() ? name.charAt(i) : ' ';
            key = (key << 8) | (c & 0xff);
        }
        return key;
    }

    public static JPack newListPack() {
        return new JPack(true);
    }

    public static JPack newRecordPack() {
        return new JPack(false);
    }

    /** The number of entries (record pack) or items (list pack). */
    public int countItems() {
        return isList() ? list.size() : record.size();
    }

    public byte[] getData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(MAGIC);
            writeNode(out, this);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- record pack ----

    public boolean hasItem(int key) {
        return !isList() && record.containsKey(key);
    }

    public int getInt(int key) {
        return typed(recordValue(key), Integer.class, key);
    }

    public String getString(int key) {
        return typed(recordValue(key), String.class, key);
    }

    public GUID getGUID(int key) {
        return typed(recordValue(key), GUID.class, key);
    }

    public JPack getPackage(int key) {
        return typed(recordValue(key), JPack.class, key);
    }

    public void putInt(int key, int value) {
        put(key, value);
    }

    /** A null string removes the entry. */
    public void putString(int key, String value) {
        put(key, value);
    }

    /** A null GUID removes the entry. */
    public void putGUID(int key, GUID guid) {
        put(key, guid);
    }

    /** Stores the pack itself (not a copy); a null pack removes the entry. */
    public void putPackage(int key, JPack jPack) {
        if (jPack == this) {
            throw new IllegalArgumentException("a pack cannot contain itself");
        }
        put(key, jPack);
    }

    // ---- list pack ----

    public JPack getPackageAt(int index) {
        return typed(listValue(index), JPack.class, index);
    }

    public String getStringAt(int index) {
        return typed(listValue(index), String.class, index);
    }

    /** Appends the pack itself (not a copy). */
    public void putPackageAt(JPack jPack) {
        if (jPack == null || jPack == this) {
            throw new IllegalArgumentException("cannot append " + (jPack == null ? "null" : "a pack to itself"));
        }
        listForWrite().add(jPack);
    }

    public void putStringAt(String value) {
        if (value == null) {
            throw new IllegalArgumentException("cannot append null");
        }
        listForWrite().add(value);
    }

    /** Thrown by the getters when the key or index is absent, or holds a value of another type. */
    public static class NoSuchElementException extends RuntimeException {

        public NoSuchElementException(String message) {
            super(message);
        }
    }

    // ---- for the pack wrappers of this package ----

    boolean isList() {
        return list != null;
    }

    void remove(int key) {
        if (!isList()) {
            record.remove(key);
        }
    }

    void removeAt(int index) {
        listForWrite().remove(index);
    }

    void setPackageAt(int index, JPack jPack) {
        listForWrite().set(index, jPack);
    }

    /** The nested packs of a list pack, live; empty for a record pack. */
    Iterator<JPack> packsIterator() {
        List<JPack> packs = new ArrayList<JPack>();
        if (isList()) {
            for (Object o : list) {
                if (o instanceof JPack) {
                    packs.add((JPack) o);
                }
            }
        }
        return packs.iterator();
    }

    // ---- internals ----

    private void put(int key, Object value) {
        if (isList()) {
            throw new IllegalStateException("keyed put on a list pack");
        }
        if (value == null) {
            record.remove(key);
        } else {
            record.put(key, value);
        }
    }

    private List<Object> listForWrite() {
        if (!isList()) {
            throw new IllegalStateException("list access on a record pack");
        }
        return list;
    }

    private Object recordValue(int key) {
        if (isList() || !record.containsKey(key)) {
            throw new NoSuchElementException("no entry " + keyName(key));
        }
        return record.get(key);
    }

    private Object listValue(int index) {
        if (!isList() || index < 0 || index >= list.size()) {
            throw new NoSuchElementException("no item at index " + index);
        }
        return list.get(index);
    }

    private static <T> T typed(Object value, Class<T> type, int keyOrIndex) {
        if (!type.isInstance(value)) {
            throw new NoSuchElementException("entry " + keyName(keyOrIndex) + " is not of type " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /** The entries as text ('Key'=value for a record pack, the values for a list pack), as converter parameters take them. */
    @Override
    public String toString() {
        if (isList()) {
            return list.toString();
        }
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<Integer, Object> entry : record.entrySet()) {
            sb.append(sb.length() > 1 ? ", " : "").append(keyName(entry.getKey())).append('=').append(entry.getValue());
        }
        return sb.append('}').toString();
    }

    /** "'Cond'" for four-letter keys, else the number. */
    private static String keyName(int key) {
        StringBuilder sb = new StringBuilder(6).append('\'');
        for (int shift = 24; shift >= 0; shift -= 8) {
            char c = (char) ((key >>> shift) & 0xff);
            if (c < 0x20 || c > 0x7e) {
                return Integer.toString(key);
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }

    private static void writeNode(DataOutputStream out, JPack pack) throws IOException {
        if (pack.isList()) {
            out.writeByte(KIND_LIST);
            out.writeInt(pack.list.size());
            for (Object value : pack.list) {
                writeValue(out, value);
            }
        } else {
            out.writeByte(KIND_RECORD);
            out.writeInt(pack.record.size());
            for (Map.Entry<Integer, Object> entry : pack.record.entrySet()) {
                out.writeInt(entry.getKey());
                writeValue(out, entry.getValue());
            }
        }
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Integer) {
            out.writeByte(TAG_INT);
            out.writeInt((Integer) value);
        } else if (value instanceof String) {
            out.writeByte(TAG_STRING);
            writeString(out, (String) value);
        } else if (value instanceof GUID) {
            out.writeByte(TAG_GUID);
            writeString(out, value.toString());
        } else {
            out.writeByte(TAG_PACK);
            writeNode(out, (JPack) value);
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static JPack readNode(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        if (kind != KIND_RECORD && kind != KIND_LIST) {
            throw new IOException("unknown pack kind " + kind);
        }
        JPack pack = new JPack(kind == KIND_LIST);
        int count = in.readInt();
        if (count < 0) {
            throw new IOException("negative item count");
        }
        for (int i = 0; i < count; i++) {
            if (kind == KIND_LIST) {
                pack.list.add(readValue(in));
            } else {
                int key = in.readInt();
                pack.record.put(key, readValue(in));
            }
        }
        return pack;
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case TAG_INT:
                return in.readInt();
            case TAG_STRING:
                return readString(in);
            case TAG_GUID:
                return new GUID(readString(in));
            case TAG_PACK:
                return readNode(in);
            default:
                throw new IOException("unknown value tag " + tag);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("bad string length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
