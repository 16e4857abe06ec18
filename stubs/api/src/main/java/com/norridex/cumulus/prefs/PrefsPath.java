// Stand-in of the host's Java API (the host cannot be had): helper of the stand-in, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference paths (see {@link Preferences}): segments split at unescaped '/', each a name or
 * "[KEY]:[value]"; '\' escapes the next character.
 */
final class PrefsPath {

    private PrefsPath() {
    }

    static final class Segment {
        /** True for "[KEY]:[value]". */
        final boolean selector;
        /** The name (name segments) or KEY (selectors). */
        final String name;
        final int key;
        /** The value of a selector. */
        final String value;

        Segment(boolean selector, String name, String value) {
            this.selector = selector;
            this.name = name;
            this.key = JPack.buildKey(name);
            this.value = value;
        }

        boolean isName(String n) {
            return !selector && name.equals(n);
        }

        boolean isSelector(String k) {
            return selector && name.equals(k);
        }

        @Override
        public String toString() {
            return selector ? "[" + escape(name) + "]:[" + escape(value) + "]" : escape(name);
        }
    }

    static List<Segment> parse(String path) {
        if (path == null) {
            throw new IllegalArgumentException("preference path is null");
        }
        List<String> raw = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '\\' && i + 1 < path.length()) {
                current.append(c).append(path.charAt(++i));
            } else if (c == '/') {
                raw.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        raw.add(current.toString());
        List<Segment> segments = new ArrayList<Segment>();
        for (String s : raw) {
            if (s.length() > 0) {
                segments.add(segment(s, path));
            }
        }
        return segments;
    }

    /** One segment, still escaped. */
    private static Segment segment(String s, String path) {
        if (!s.startsWith("[")) {
            return new Segment(false, unescape(s), null);
        }
        int close = unescapedIndex(s, ']', 1);
        if (close < 0 || close + 2 >= s.length() || s.charAt(close + 1) != ':' || s.charAt(close + 2) != '['
                || !s.endsWith("]") || unescapedIndex(s, ']', close + 3) != s.length() - 1) {
            throw new IllegalArgumentException("bad segment \"" + s + "\" in preference path " + path);
        }
        return new Segment(true, unescape(s.substring(1, close)), unescape(s.substring(close + 3, s.length() - 1)));
    }

    private static int unescapedIndex(String s, char c, int from) {
        for (int i = from; i < s.length(); i++) {
            if (s.charAt(i) == '\\') {
                i++;
            } else if (s.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '/' || c == ':' || c == '[' || c == ']') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static String format(List<Segment> segments) {
        StringBuilder sb = new StringBuilder();
        for (Segment segment : segments) {
            sb.append('/').append(segment);
        }
        return sb.toString();
    }

    /** The path in its normal form ("/A/[K]:[v]", no doubled or trailing '/'). */
    static String normalize(String path) {
        return format(parse(path));
    }

    /** "/[KEY]:[value]" with the value escaped. */
    static String selector(String key, String value) {
        return "/" + new Segment(true, key, value);
    }

    static String parent(String path) {
        List<Segment> segments = parse(path);
        return format(segments.subList(0, Math.max(0, segments.size() - 1)));
    }

    /** The key of the last (name) segment. */
    static int lastKey(String path) {
        List<Segment> segments = parse(path);
        return segments.get(segments.size() - 1).key;
    }

    /** The key of a "/NAME" constant. */
    static int key(String nameSegment) {
        return lastKey(nameSegment);
    }

    /** Whether one path is the other or lies below it. */
    static boolean related(String a, String b) {
        return a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/") || a.length() == 0 || b.length() == 0;
    }
}
