// Stand-in of the host's Java API (the host cannot be had): internal query evaluation, not part of the host's API.
package com.norridex.cumulus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The find queries of the stand-in: clauses {@code <field> == "value"} or {@code <field> != "value"}
 * joined by {@code &&} (and {@code ||}, which binds weaker). A field is its GUID "{...}" or its name;
 * in a quoted value a backslash escapes the next character. An empty query matches every item.
 */
final class Query {

    private static final class Clause {
        final CatalogStore.FieldSpec field;
        final boolean negated;
        final String value;

        Clause(CatalogStore.FieldSpec field, boolean negated, String value) {
            this.field = field;
            this.negated = negated;
            this.value = value;
        }
    }

    /** OR of ANDs; empty = all. */
    private final List<List<Clause>> alternatives = new ArrayList<>();

    private Query() {
    }

    static Query parse(CatalogStore store, String table, String text) {
        Query query = new Query();
        if (text == null || text.trim().isEmpty()) {
            return query;
        }
        List<Clause> current = new ArrayList<>();
        query.alternatives.add(current);
        int[] pos = {0};
        while (true) {
            skipBlanks(text, pos);
            String fieldText = readField(text, pos);
            CatalogStore.FieldSpec field = field(store, table, fieldText, text);
            skipBlanks(text, pos);
            boolean negated;
            if (text.startsWith("==", pos[0])) {
                negated = false;
            } else if (text.startsWith("!=", pos[0])) {
                negated = true;
            } else {
                throw syntax(text, pos[0], "\"==\" or \"!=\" expected");
            }
            pos[0] += 2;
            skipBlanks(text, pos);
            current.add(new Clause(field, negated, readValue(text, pos)));
            skipBlanks(text, pos);
            if (pos[0] >= text.length()) {
                return query;
            }
            if (text.startsWith("&&", pos[0])) {
                pos[0] += 2;
            } else if (text.startsWith("||", pos[0])) {
                pos[0] += 2;
                current = new ArrayList<>();
                query.alternatives.add(current);
            } else {
                throw syntax(text, pos[0], "\"&&\" or \"||\" expected");
            }
        }
    }

    boolean matches(CatalogStore store, Map<GUID, Object> values) {
        if (alternatives.isEmpty()) {
            return true;
        }
        for (List<Clause> clauses : alternatives) {
            boolean all = true;
            for (Clause clause : clauses) {
                boolean equal = Values.matches(store, clause.field, values.get(clause.field.uid), clause.value);
                if (equal == clause.negated) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static CatalogStore.FieldSpec field(CatalogStore store, String table, String fieldText, String text) {
        if (fieldText.startsWith("{")) {
            CatalogStore.FieldSpec spec;
            try {
                spec = store.field(table, new GUID(fieldText));
            } catch (IllegalArgumentException e) {
                throw new CumulusException("Bad query \"" + text + "\": " + e.getMessage());
            }
            if (spec == null) {
                throw new CumulusException("Bad query \"" + text + "\": no field " + fieldText + " in " + table);
            }
            return spec;
        }
        for (CatalogStore.FieldSpec spec : store.fields(table)) {
            if (spec.name.equalsIgnoreCase(fieldText)) {
                return spec;
            }
        }
        throw new CumulusException("Bad query \"" + text + "\": no field \"" + fieldText + "\" in " + table);
    }

    private static String readField(String text, int[] pos) {
        int start = pos[0];
        if (start < text.length() && text.charAt(start) == '{') {
            int end = text.indexOf('}', start);
            if (end < 0) {
                throw syntax(text, start, "\"}\" missing");
            }
            pos[0] = end + 1;
            return text.substring(start, end + 1);
        }
        int end = start;
        while (end < text.length() && !text.startsWith("==", end) && !text.startsWith("!=", end)) {
            end++;
        }
        if (end == start || end >= text.length()) {
            throw syntax(text, start, "field expected");
        }
        pos[0] = end;
        return text.substring(start, end).trim();
    }

    private static String readValue(String text, int[] pos) {
        StringBuilder value = new StringBuilder();
        int i = pos[0];
        if (i < text.length() && text.charAt(i) == '"') {
            i++;
            while (true) {
                if (i >= text.length()) {
                    throw syntax(text, i, "closing quote missing");
                }
                char c = text.charAt(i++);
                if (c == '\\' && i < text.length()) {
                    value.append(text.charAt(i++));
                } else if (c == '"') {
                    break;
                } else {
                    value.append(c);
                }
            }
        } else {
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))
                    && !text.startsWith("&&", i) && !text.startsWith("||", i)) {
                value.append(text.charAt(i++));
            }
        }
        pos[0] = i;
        return value.toString();
    }

    private static void skipBlanks(String text, int[] pos) {
        while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static CumulusException syntax(String text, int at, String what) {
        return new CumulusException("Bad query \"" + text + "\" at " + at + ": " + what);
    }
}
