// Stand-in of the host's Java API (the host cannot be had): internal store of one catalog, not part of the host's API.
package com.norridex.cumulus;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * One catalog of the stand-in server: field definitions of the tables "AssetRecords" and "Categories",
 * the records, the category tree (root category ID 0, not stored) and the catalog file.
 * <p>
 * The file is the stand-in's own plain format, read with java.util.Properties (UTF-8):
 * <pre>
 * field.&lt;n&gt;.uid / .table / .name / .type / .vi / .flags / .formula / .valueTable / .enum.&lt;id&gt;
 * record.&lt;id&gt;=                      (the record exists)
 * record.&lt;id&gt;.&lt;field uid&gt;=&lt;value&gt;
 * category.&lt;id&gt;.parent=&lt;parent id&gt;  (0 = below the root)
 * category.&lt;id&gt;.&lt;field uid&gt;=&lt;value&gt;
 * </pre>
 * Values are written as text by type (see {@link Values}). Every store rewrites the whole file.
 */
final class CatalogStore {

    static final String RECORDS = "AssetRecords";
    static final String CATEGORIES = "Categories";
    static final int ROOT = 0;

    /** Flags of a field: "editable mandatory sortIndexed wordIndexed contentIndexed findWindow modificationDate". */
    static final String EDITABLE = "editable";
    static final String MANDATORY = "mandatory";
    static final String SORT_INDEXED = "sortIndexed";
    static final String WORD_INDEXED = "wordIndexed";
    static final String CONTENT_INDEXED = "contentIndexed";
    static final String FIND_WINDOW = "findWindow";
    static final String MODIFICATION_DATE = "modificationDate";

    /** One field definition as the catalog keeps it. */
    static final class FieldSpec {
        final GUID uid;
        final String table;
        final String name;
        final int type;
        final int valueInterpretation;
        final Set<String> flags;
        final String formula;
        final String valueTable;
        /** Entry ID -> name, in the catalog's order (string-list fields). Guarded by the store. */
        final LinkedHashMap<Integer, String> enums;

        FieldSpec(GUID uid, String table, String name, int type, int valueInterpretation, Set<String> flags,
                  String formula, String valueTable, LinkedHashMap<Integer, String> enums) {
            this.uid = uid;
            this.table = table;
            this.name = name;
            this.type = type;
            this.valueInterpretation = valueInterpretation;
            this.flags = flags;
            this.formula = formula;
            this.valueTable = valueTable;
            this.enums = enums;
        }

        boolean has(String flag) {
            return flags.contains(flag);
        }

        boolean isCategories() {
            return GUID.UID_REC_CATEGORIES.equals(uid);
        }
    }

    private static final class CategoryRecord {
        int parent;
        Map<GUID, Object> values;

        CategoryRecord(int parent, Map<GUID, Object> values) {
            this.parent = parent;
            this.values = values;
        }
    }

    final int id;
    final String name;
    final File file;
    final File dataFolder;

    private final List<FieldSpec> fields = new ArrayList<>();
    private final TreeMap<Integer, Map<GUID, Object>> records = new TreeMap<>();
    private final TreeMap<Integer, CategoryRecord> categories = new TreeMap<>();
    private int nextRecordID = 1;
    private int nextCategoryID = 1;

    CatalogStore(int id, File file, File dataFolder) throws IOException {
        this.id = id;
        this.file = file;
        this.dataFolder = dataFolder;
        String fileName = file.getName();
        this.name = fileName.substring(0, fileName.length() - ".catalog".length());
        load();
    }

    // ------------------------------------------------------------------ fields

    synchronized List<FieldSpec> fields(String table) {
        List<FieldSpec> result = new ArrayList<>();
        for (FieldSpec spec : fields) {
            if (spec.table.equals(table)) {
                result.add(spec);
            }
        }
        return result;
    }

    synchronized FieldSpec field(String table, GUID uid) {
        for (FieldSpec spec : fields) {
            if (spec.table.equals(table) && spec.uid.equals(uid)) {
                return spec;
            }
        }
        return null;
    }

    synchronized List<Integer> enumIDs(FieldSpec spec) {
        return new ArrayList<>(spec.enums.keySet());
    }

    synchronized String enumName(FieldSpec spec, Integer id) {
        return spec.enums.get(id);
    }

    /** Replaces the entries of string-list fields (catalog settings saved) and writes the file. */
    synchronized void replaceEnums(Map<FieldSpec, LinkedHashMap<Integer, String>> entries) {
        for (Map.Entry<FieldSpec, LinkedHashMap<Integer, String>> entry : entries.entrySet()) {
            entry.getKey().enums.clear();
            entry.getKey().enums.putAll(entry.getValue());
        }
        write();
    }

    // ------------------------------------------------------------------ items

    synchronized boolean exists(String table, int itemID) {
        return RECORDS.equals(table) ? records.containsKey(itemID) : categories.containsKey(itemID);
    }

    /** A copy of the item's values, null if there is no such item. */
    synchronized Map<GUID, Object> values(String table, int itemID) {
        Map<GUID, Object> stored;
        if (RECORDS.equals(table)) {
            stored = records.get(itemID);
        } else {
            CategoryRecord category = categories.get(itemID);
            stored = category != null ? category.values : null;
        }
        return stored != null ? Values.copy(stored) : null;
    }

    /** All item IDs of the table in ID order (without the root category). */
    synchronized List<Integer> ids(String table) {
        List<Integer> result = new ArrayList<>(RECORDS.equals(table) ? records.keySet() : categories.keySet());
        result.remove((Integer) ROOT);
        return result;
    }

    synchronized int allocate(String table) {
        return RECORDS.equals(table) ? nextRecordID++ : nextCategoryID++;
    }

    /** Stores the item's values (a new category goes below parent) and writes the file. */
    synchronized void put(String table, int itemID, Map<GUID, Object> values, int parent) {
        if (RECORDS.equals(table)) {
            records.put(itemID, Values.copy(values));
            nextRecordID = Math.max(nextRecordID, itemID + 1);
        } else {
            CategoryRecord category = categories.get(itemID);
            if (category == null) {
                categories.put(itemID, new CategoryRecord(categories.containsKey(parent) ? parent : ROOT, Values.copy(values)));
            } else {
                category.values = Values.copy(values);
            }
            nextCategoryID = Math.max(nextCategoryID, itemID + 1);
        }
        write();
    }

    // ------------------------------------------------------------------ category tree

    /** The parent's ID, -1 for the root or an unknown category. */
    synchronized int parent(int categoryID) {
        CategoryRecord category = categories.get(categoryID);
        return category != null ? category.parent : -1;
    }

    synchronized List<Integer> children(int categoryID) {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, CategoryRecord> entry : categories.entrySet()) {
            if (entry.getKey() != ROOT && entry.getValue().parent == categoryID) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    synchronized String categoryName(int categoryID) {
        CategoryRecord category = categories.get(categoryID);
        Object value = category != null ? category.values.get(GUID.UID_CAT_NAME) : null;
        return value instanceof String ? (String) value : "";
    }

    /** "Places:Europe" (":" in a name doubled), "" for the root, null for an unknown category. */
    synchronized String categoryPath(int categoryID) {
        if (!categories.containsKey(categoryID)) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int current = categoryID; current != ROOT && categories.containsKey(current); current = categories.get(current).parent) {
            names.add(0, categoryName(current).replace(":", "::"));
        }
        return String.join(":", names);
    }

    /** The child of parent with this name, null if none. */
    synchronized Integer childByName(int parent, String childName) {
        for (Integer child : children(parent)) {
            if (categoryName(child).equals(childName)) {
                return child;
            }
        }
        return null;
    }

    synchronized int createCategory(int parent, String categoryName) {
        int categoryID = nextCategoryID++;
        Map<GUID, Object> values = new LinkedHashMap<>();
        values.put(GUID.UID_CAT_NAME, categoryName);
        categories.put(categoryID, new CategoryRecord(parent, values));
        write();
        return categoryID;
    }

    /** Splits "A:B::C" into ["A", "B:C"] ("::" is a ":" inside a name). */
    static List<String> splitPath(String path) {
        List<String> names = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == ':' && i + 1 < path.length() && path.charAt(i + 1) == ':') {
                current.append(':');
                i++;
            } else if (c == ':') {
                names.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        names.add(current.toString());
        return names;
    }

    // ------------------------------------------------------------------ find

    /** The IDs of the table's items that match the query ("" = all). */
    synchronized List<Integer> find(String table, String queryText) {
        Query query = Query.parse(this, table, queryText);
        List<Integer> result = new ArrayList<>();
        for (Integer itemID : ids(table)) {
            if (query.matches(this, values(table, itemID))) {
                result.add(itemID);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ file

    private void load() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<Integer, Map<String, String>> fieldKeys = new TreeMap<>();
        Map<Integer, Map<String, String>> recordKeys = new TreeMap<>();
        Map<Integer, Map<String, String>> categoryKeys = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            String[] parts = key.split("\\.", 3);
            Map<Integer, Map<String, String>> target;
            switch (parts[0]) {
                case "field":
                    target = fieldKeys;
                    break;
                case "record":
                    target = recordKeys;
                    break;
                case "category":
                    target = categoryKeys;
                    break;
                default:
                    throw new IOException(file + ": unknown key " + key);
            }
            int number;
            try {
                number = Integer.parseInt(parts[1]);
            } catch (RuntimeException e) {
                throw new IOException(file + ": bad key " + key);
            }
            Map<String, String> entries = target.computeIfAbsent(number, k -> new LinkedHashMap<>());
            if (parts.length == 3) {
                entries.put(parts[2], value);
            }
        }
        for (Map<String, String> keys : fieldKeys.values()) {
            fields.add(fieldSpec(keys));
        }
        if (field(CATEGORIES, GUID.UID_CAT_NAME) == null) {
            fields.add(new FieldSpec(GUID.UID_CAT_NAME, CATEGORIES, "Category Name", 0, 0,
                    new LinkedHashSet<>(Arrays.asList(EDITABLE, SORT_INDEXED, FIND_WINDOW)), null, null, new LinkedHashMap<>()));
        }
        Map<GUID, Object> rootValues = new LinkedHashMap<>();
        rootValues.put(GUID.UID_CAT_NAME, name);
        categories.put(ROOT, new CategoryRecord(-1, rootValues));
        for (Map.Entry<Integer, Map<String, String>> record : recordKeys.entrySet()) {
            records.put(record.getKey(), itemValues(RECORDS, record.getValue(), "record." + record.getKey()));
            nextRecordID = Math.max(nextRecordID, record.getKey() + 1);
        }
        for (Map.Entry<Integer, Map<String, String>> category : categoryKeys.entrySet()) {
            Map<String, String> keys = new LinkedHashMap<>(category.getValue());
            String parent = keys.remove("parent");
            categories.put(category.getKey(), new CategoryRecord(parent != null ? Integer.parseInt(parent.trim()) : ROOT,
                    itemValues(CATEGORIES, keys, "category." + category.getKey())));
            nextCategoryID = Math.max(nextCategoryID, category.getKey() + 1);
        }
        for (Map.Entry<Integer, CategoryRecord> category : categories.entrySet()) {
            if (category.getKey() != ROOT && !categories.containsKey(category.getValue().parent)) {
                throw new IOException(file + ": category " + category.getKey() + " has an unknown parent");
            }
        }
    }

    private FieldSpec fieldSpec(Map<String, String> keys) throws IOException {
        try {
            LinkedHashMap<Integer, String> enums = new LinkedHashMap<>();
            Map<Integer, String> sorted = new TreeMap<>();
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                if (entry.getKey().startsWith("enum.")) {
                    sorted.put(Integer.parseInt(entry.getKey().substring("enum.".length())), entry.getValue());
                }
            }
            enums.putAll(sorted);
            String flags = keys.getOrDefault("flags", "");
            return new FieldSpec(new GUID(keys.get("uid")), keys.getOrDefault("table", RECORDS), keys.get("name"),
                    Integer.parseInt(keys.get("type").trim()), Integer.parseInt(keys.getOrDefault("vi", "0").trim()),
                    new LinkedHashSet<>(flags.trim().isEmpty() ? Collections.<String>emptyList() : Arrays.asList(flags.trim().split("[\\s,]+"))),
                    keys.get("formula"), keys.get("valueTable"), enums);
        } catch (RuntimeException e) {
            throw new IOException(file + ": bad field definition " + keys + " (" + e + ")", e);
        }
    }

    private Map<GUID, Object> itemValues(String table, Map<String, String> keys, String what) throws IOException {
        Map<GUID, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            FieldSpec spec;
            try {
                spec = field(table, new GUID(entry.getKey()));
            } catch (IllegalArgumentException e) {
                throw new IOException(file + ": " + what + ": bad field " + entry.getKey());
            }
            if (spec == null) {
                throw new IOException(file + ": " + what + ": no field " + entry.getKey() + " in " + table);
            }
            try {
                values.put(spec.uid, Values.fromText(spec, entry.getValue(), dataFolder));
            } catch (RuntimeException e) {
                throw new IOException(file + ": " + what + ": bad value of " + spec.name + ": " + e.getMessage(), e);
            }
        }
        return values;
    }

    private void write() {
        StringBuilder out = new StringBuilder();
        out.append("# Stand-in of the host's catalog file (the host cannot be had): the stand-in's own plain format,\n");
        out.append("# java.util.Properties in UTF-8. Catalog \"").append(name).append("\"; rewritten by the stand-in on every save.\n");
        out.append("# field.<n>.{uid,table,name,type,vi,flags,formula,valueTable,enum.<id>}; record.<id>[.<field uid>];\n");
        out.append("# category.<id>.{parent,<field uid>} (parent 0 = the catalog's root category).\n");
        out.append("\n# Fields\n");
        int number = 1;
        for (FieldSpec spec : fields) {
            String prefix = "field." + number++ + ".";
            line(out, prefix + "uid", spec.uid.toString());
            line(out, prefix + "table", spec.table);
            line(out, prefix + "name", spec.name);
            line(out, prefix + "type", String.valueOf(spec.type));
            line(out, prefix + "vi", String.valueOf(spec.valueInterpretation));
            if (!spec.flags.isEmpty()) {
                line(out, prefix + "flags", String.join(" ", spec.flags));
            }
            if (spec.formula != null) {
                line(out, prefix + "formula", spec.formula);
            }
            if (spec.valueTable != null) {
                line(out, prefix + "valueTable", spec.valueTable);
            }
            for (Map.Entry<Integer, String> entry : spec.enums.entrySet()) {
                line(out, prefix + "enum." + entry.getKey(), entry.getValue());
            }
        }
        out.append("\n# Records\n");
        for (Map.Entry<Integer, Map<GUID, Object>> record : records.entrySet()) {
            line(out, "record." + record.getKey(), "");
            writeValues(out, RECORDS, "record." + record.getKey() + ".", record.getValue());
        }
        out.append("\n# Categories\n");
        for (Map.Entry<Integer, CategoryRecord> category : categories.entrySet()) {
            if (category.getKey() == ROOT) {
                continue;
            }
            String prefix = "category." + category.getKey() + ".";
            line(out, prefix + "parent", String.valueOf(category.getValue().parent));
            writeValues(out, CATEGORIES, prefix, category.getValue().values);
        }
        File temporary = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            try (Writer writer = Files.newBufferedWriter(temporary.toPath(), StandardCharsets.UTF_8)) {
                writer.write(out.toString());
            }
            Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new CumulusException("Cannot write the catalog file " + file + ": " + e.getMessage(), e);
        }
    }

    private void writeValues(StringBuilder out, String table, String prefix, Map<GUID, Object> values) {
        Map<GUID, Object> remaining = new HashMap<>(values);
        for (FieldSpec spec : fields) {
            if (spec.table.equals(table) && remaining.containsKey(spec.uid)) {
                line(out, prefix + spec.uid, Values.toText(spec, remaining.remove(spec.uid), dataFolder));
            }
        }
    }

    private static void line(StringBuilder out, String key, String value) {
        out.append(escape(key, true)).append('=').append(escape(value, false)).append('\n');
    }

    /** java.util.Properties escaping (the file is read back with Properties.load). */
    private static String escape(String text, boolean key) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    result.append("\\\\");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                case '\r':
                    result.append("\\r");
                    break;
                case '\t':
                    result.append("\\t");
                    break;
                case '\f':
                    result.append("\\f");
                    break;
                case ' ':
                    result.append(key || i == 0 ? "\\ " : " ");
                    break;
                case '=': case ':': case '#': case '!':
                    // Properties.store backslash-escapes these four characters in values as well
                    // as in keys, but here only keys get the backslash. Properties.load still
                    // reads an unescaped one in a value as itself, because only the first
                    // separator on a line splits key from value; for example, "name=a=b" loads as
                    // value "a=b".
                    result.append(key ? "\\" + c : String.valueOf(c));
                    break;
                default:
                    if (c < 0x20) {
                        result.append(String.format("\\u%04x", (int) c));
                    } else {
                        result.append(c);
                    }
            }
        }
        return result.toString();
    }
}
