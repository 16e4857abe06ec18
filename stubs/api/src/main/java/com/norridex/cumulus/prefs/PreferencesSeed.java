// Stand-in of the host's Java API (the host cannot be had): helper of the stand-in, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the seed file "preferences.txt" (UTF-8) into an empty preferences tree; see
 * {@link Preferences}. One statement per line; blank lines and lines starting with '#' are
 * skipped; words are separated by blanks, and a word in double quotes may hold blanks (\" and \\
 * inside). A statement belongs to the last statement of the kind it belongs to:
 * <pre>
 * recordviewset "NAME"                    a record view set
 *   table "TABLE" ["DISPLAY NAME"]        its views of a sub table from here on (until the next set)
 *   view "VIEW NAME"                      a view of the set (or of its table)
 *     field {UID} [type=N] [vi=N] [lines=N] [imagesize=N] [enumview=N]
 *                 [font="NAME"] [size=N] [style=N] [color=0xRRGGBB]
 * categoryviewset "NAME"                  a category view set
 *   table "TABLE" ["DISPLAY NAME"]        its fields of a sub table from here on
 *   field {UID}                           a field it shows
 * template "NAME" [shared | user="UNIQUE USER ID"] [id="ID"]
 *                                         a metadata template (shared if not said; new ID if none)
 *   displayname LANGUAGE_ID "NAME"        its name in a language (host language ID)
 *   entry {UID} [fill=replace|append|prepend|add|remove|clear|N] [active=false]
 *               [string="TEXT"] [int=N] [double=N.N] [bool=true|false]
 *               [date=YYYY-MM-DD[THH:MM[:SS]]] [enum=ID,ID,...]
 * permissiontemplate "NAME"               a permission template name
 * </pre>
 */
final class PreferencesSeed {

    private final JPack root;
    private JPack fieldTarget;        // the pack whose "Flds" list gets the next field
    private boolean recordFields;     // whether fieldTarget takes record view fields
    private String recordViewSetPath;
    private String viewListPath;
    private String categoryViewSetPath;
    private JPack template;
    private final Preferences helper;

    private PreferencesSeed(JPack root) {
        this.root = root;
        this.helper = Preferences.inMemory(root);
    }

    static void read(File seed, JPack root) throws IOException {
        PreferencesSeed reader = new PreferencesSeed(root);
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8));
        try {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                String trimmed = line.trim();
                if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                    continue;
                }
                try {
                    reader.statement(words(trimmed));
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("line " + number + ": " + e.getMessage(), e);
                }
            }
        } finally {
            in.close();
        }
    }

    private void statement(List<Word> words) {
        String keyword = words.get(0).text;
        if (keyword.equals("recordviewset")) {
            recordViewSetPath = Preferences.SERVER_PATH + Preferences.RECORD_VIEW_SETS + PrefsPath.selector("Name", arg(words, 1));
            viewListPath = recordViewSetPath + ViewNodes.VIEWS;
            helper.node(recordViewSetPath, true);
            helper.listNode(viewListPath);
            categoryViewSetPath = null;
            fieldTarget = null;
        } else if (keyword.equals("categoryviewset")) {
            categoryViewSetPath = Preferences.SERVER_PATH + Preferences.CATEGORY_VIEW_SETS + PrefsPath.selector("Name", arg(words, 1));
            fieldTarget = helper.node(categoryViewSetPath, true);
            recordFields = false;
            recordViewSetPath = null;
        } else if (keyword.equals("table")) {
            String name = arg(words, 1);
            String display = words.size() > 2 && words.get(2).isArgument() ? words.get(2).text : name;
            if (recordViewSetPath != null) {
                JPack table = helper.node(recordViewSetPath + ViewNodes.TABLES + PrefsPath.selector("Name", name), true);
                table.putString(ViewNodes.KEY_DISPLAY_NAME, display);
                viewListPath = recordViewSetPath + ViewNodes.TABLES + PrefsPath.selector("Name", name) + ViewNodes.VIEWS;
                helper.listNode(viewListPath);
                fieldTarget = null;
            } else if (categoryViewSetPath != null) {
                fieldTarget = helper.node(categoryViewSetPath + ViewNodes.TABLES + PrefsPath.selector("Name", name), true);
                fieldTarget.putString(ViewNodes.KEY_DISPLAY_NAME, display);
                recordFields = false;
            } else {
                throw new IllegalArgumentException("table outside a view set");
            }
        } else if (keyword.equals("view")) {
            if (viewListPath == null) {
                throw new IllegalArgumentException("view outside a record view set");
            }
            fieldTarget = helper.node(viewListPath + PrefsPath.selector("Name", arg(words, 1)), true);
            recordFields = true;
        } else if (keyword.equals("field")) {
            field(words);
        } else if (keyword.equals("template")) {
            template(words);
        } else if (keyword.equals("displayname")) {
            if (template == null) {
                throw new IllegalArgumentException("displayname outside a template");
            }
            JPack names = list(template, MetadataTemplate.KEY_DISPLAY_NAMES);
            JPack name = JPack.newRecordPack();
            name.putInt(MetadataTemplate.KEY_LANGUAGE, Integer.parseInt(arg(words, 1)));
            name.putString(MetadataTemplatesList.KEY_NAME, arg(words, 2));
            names.putPackageAt(name);
        } else if (keyword.equals("entry")) {
            entry(words);
        } else if (keyword.equals("permissiontemplate")) {
            helper.listNode(Preferences.SERVER_PATH + Preferences.PERMISSION_TEMPLATES).putStringAt(arg(words, 1));
        } else {
            throw new IllegalArgumentException("unknown statement \"" + keyword + "\"");
        }
    }

    private void field(List<Word> words) {
        if (fieldTarget == null) {
            throw new IllegalArgumentException("field outside a view or category view set");
        }
        JPack field = JPack.newRecordPack();
        field.putString(ViewNodes.KEY_FIELD, new com.norridex.cumulus.GUID(arg(words, 1)).toString());
        if (recordFields) {
            field.putInt(ViewNodes.KEY_TYPE, intOption(words, "type", 0));
            field.putInt(ViewNodes.KEY_VALUE_INTERPRETATION, intOption(words, "vi", 0));
            field.putInt(ViewNodes.KEY_LINES, intOption(words, "lines", 1));
            field.putInt(ViewNodes.KEY_IMAGE_SIZE, intOption(words, "imagesize", 1));
            field.putInt(ViewNodes.KEY_ENUM_VIEW, intOption(words, "enumview", 0));
            JPack font = JPack.newRecordPack();
            String fontName = option(words, "font");
            font.putString(ViewNodes.KEY_NAME, fontName != null ? fontName : "Dialog");
            font.putInt(ViewNodes.KEY_FONT_SIZE, intOption(words, "size", 12));
            font.putInt(ViewNodes.KEY_FONT_STYLE, intOption(words, "style", 0));
            font.putInt(ViewNodes.KEY_FONT_COLOR, intOption(words, "color", 0));
            field.putPackage(ViewNodes.KEY_FONT, font);
        }
        list(fieldTarget, ViewNodes.KEY_FIELDS).putPackageAt(field);
    }

    private void template(List<Word> words) {
        String user = option(words, "user");
        String owner = user == null ? Preferences.SERVER_PATH : "/USRS" + PrefsPath.selector("UUID", user);
        String id = option(words, "id");
        template = JPack.newRecordPack();
        template.putString(MetadataTemplatesList.KEY_ID, id != null ? id : "{" + java.util.UUID.randomUUID() + "}");
        template.putString(MetadataTemplatesList.KEY_NAME, arg(words, 1));
        template.putPackage(MetadataTemplate.KEY_ENTRIES, JPack.newListPack());
        helper.listNode(owner + Preferences.TEMPLATES).putPackageAt(template);
    }

    private void entry(List<Word> words) {
        if (template == null) {
            throw new IllegalArgumentException("entry outside a template");
        }
        JPack entry = JPack.newRecordPack();
        entry.putString(MetadataTemplateEntry.KEY_FIELD, new com.norridex.cumulus.GUID(arg(words, 1)).toString());
        entry.putInt(MetadataTemplateEntry.KEY_FILL, "false".equals(option(words, "active")) ? 0 : 1);
        entry.putInt(MetadataTemplateEntry.KEY_FILL_MODE, fillMode(option(words, "fill")));
        entry.putString(MetadataTemplateEntry.KEY_STRING, option(words, "string"));
        if (option(words, "int") != null) {
            entry.putInt(MetadataTemplateEntry.KEY_INT, intOption(words, "int", 0));
        }
        if (option(words, "double") != null) {
            entry.putString(MetadataTemplateEntry.KEY_DOUBLE, Double.valueOf(option(words, "double")).toString());
        }
        if (option(words, "bool") != null) {
            entry.putInt(MetadataTemplateEntry.KEY_BOOLEAN, Boolean.parseBoolean(option(words, "bool")) ? 1 : 0);
        }
        if (option(words, "date") != null) {
            entry.putString(MetadataTemplateEntry.KEY_DATE, Long.toString(date(option(words, "date"))));
        }
        entry.putString(MetadataTemplateEntry.KEY_ENUM, option(words, "enum"));
        list(template, MetadataTemplate.KEY_ENTRIES).putPackageAt(entry);
    }

    private static int fillMode(String mode) {
        if (mode == null || mode.equals("replace")) {
            return 0;
        }
        String[] names = {"replace", "append", "prepend", "add", "remove", "clear"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(mode)) {
                return i;
            }
        }
        return Integer.parseInt(mode);
    }

    private static long date(String text) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                if (text.length() == pattern.replace("'", "").length()) {
                    return format.parse(text).getTime();
                }
            } catch (ParseException e) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    /** The list pack under the key, made if missing. */
    private static JPack list(JPack pack, int key) {
        JPack list = Preferences.child(pack, key);
        if (list == null) {
            list = JPack.newListPack();
            pack.putPackage(key, list);
        }
        return list;
    }

    private static String arg(List<Word> words, int index) {
        if (index >= words.size() || !words.get(index).isArgument()) {
            throw new IllegalArgumentException("\"" + words.get(0).text + "\" needs " + index + " argument(s)");
        }
        return words.get(index).text;
    }

    /** The value of the option key=value, or null; "shared" and other bare words give "". */
    private static String option(List<Word> words, String key) {
        for (Word word : words.subList(1, words.size())) {
            if (!word.quoted && word.text.startsWith(key + "=")) {
                return word.text.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static int intOption(List<Word> words, String key, int def) {
        String value = option(words, key);
        if (value == null) {
            return def;
        }
        return value.startsWith("0x") ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
    }

    private static final class Word {
        final String text;
        /** Started with a double quote: always an argument. */
        final boolean quoted;

        Word(String text, boolean quoted) {
            this.text = text;
            this.quoted = quoted;
        }

        boolean isArgument() {
            return quoted || text.indexOf('=') < 0;
        }
    }

    private static List<Word> words(String line) {
        List<Word> words = new ArrayList<Word>();
        StringBuilder current = null;
        boolean quotedStart = false;
        boolean inQuotes = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inQuotes) {
                if (c == '\\' && i + 1 < line.length()) {
                    current.append(line.charAt(++i));
                } else if (c == '"') {
                    inQuotes = false;
                } else {
                    current.append(c);
                }
            } else if (Character.isWhitespace(c)) {
                if (current != null) {
                    words.add(new Word(current.toString(), quotedStart));
                    current = null;
                }
            } else {
                if (current == null) {
                    current = new StringBuilder();
                    quotedStart = c == '"';
                }
                if (c == '"') {
                    inQuotes = true;
                } else {
                    current.append(c);
                }
            }
        }
        if (inQuotes) {
            throw new IllegalArgumentException("unclosed quote");
        }
        if (current != null) {
            words.add(new Word(current.toString(), quotedStart));
        }
        return words;
    }
}
