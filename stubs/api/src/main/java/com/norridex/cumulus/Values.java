// Stand-in of the host's Java API (the host cannot be had): internal value conversions, not part of the host's API.
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Field values inside the stand-in, by field type: 0 String (the categories field: Set of category IDs),
 * 1 Boolean, 2 Integer, 3 Double, 4 Date, 5 binary (asset reference: File; else byte[]), 6 picture
 * (File or byte[]), 7 Set of entry IDs, 9 Long, 10 the file text. In the catalog file: text, true/false,
 * decimal numbers, dates as "yyyy-MM-dd'T'HH:mm:ss[.SSS]" (local time), ID lists as "1,3", files as paths
 * relative to the data folder ("file:" + path for pictures), other binary data as "base64:" + data.
 */
final class Values {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private Values() {
    }

    static Map<GUID, Object> copy(Map<GUID, Object> values) {
        Map<GUID, Object> result = new LinkedHashMap<>();
        for (Map.Entry<GUID, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }

    static Object copy(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Set) {
            return new LinkedHashSet<>((Set<?>) value);
        }
        return value;
    }

    // ------------------------------------------------------------------ file text

    static Object fromText(CatalogStore.FieldSpec spec, String text, File dataFolder) {
        switch (spec.type) {
            case 0:
                return spec.isCategories() ? idSet(text) : text;
            case 1:
                if (!text.trim().equalsIgnoreCase("true") && !text.trim().equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("not true/false: " + text);
                }
                return Boolean.valueOf(text.trim());
            case 2:
                return Integer.valueOf(text.trim());
            case 3:
                return Double.valueOf(text.trim());
            case 4:
                return parseFileDate(text.trim());
            case 5:
            case 6:
                if (text.startsWith("base64:")) {
                    return Base64.getDecoder().decode(text.substring("base64:".length()).trim());
                }
                return resolve(dataFolder, text.startsWith("file:") ? text.substring("file:".length()) : text);
            case 7:
                return idSet(text);
            case 9:
                return Long.valueOf(text.trim());
            default:
                return text;
        }
    }

    static String toText(CatalogStore.FieldSpec spec, Object value, File dataFolder) {
        if (value instanceof Set) {
            StringBuilder result = new StringBuilder();
            for (Object id : (Set<?>) value) {
                if (result.length() > 0) {
                    result.append(',');
                }
                result.append(id);
            }
            return result.toString();
        }
        if (value instanceof Date) {
            Date date = (Date) value;
            String pattern = date.getTime() % 1000 != 0 ? DATE_PATTERN + ".SSS" : DATE_PATTERN;
            return new SimpleDateFormat(pattern, Locale.ROOT).format(date);
        }
        if (value instanceof File) {
            String path = relative(dataFolder, (File) value);
            return spec.type == 6 ? "file:" + path : path;
        }
        if (value instanceof byte[]) {
            return "base64:" + Base64.getEncoder().encodeToString((byte[]) value);
        }
        return String.valueOf(value);
    }

    private static Date parseFileDate(String text) {
        for (String pattern : new String[] {DATE_PATTERN + ".SSS", DATE_PATTERN, "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new IllegalArgumentException("not a date (" + DATE_PATTERN + "): " + text);
    }

    static Set<Integer> idSet(String text) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(Integer.valueOf(part.trim()));
            }
        }
        return ids;
    }

    static File resolve(File dataFolder, String path) {
        File file = new File(path.trim());
        return file.isAbsolute() ? file : new File(dataFolder, path.trim()).getAbsoluteFile();
    }

    private static String relative(File dataFolder, File file) {
        String folder = dataFolder.getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        return path.startsWith(folder) ? path.substring(folder.length()).replace(File.separatorChar, '/') : path;
    }

    /** The bytes of a binary or picture value. */
    static byte[] bytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof File) {
            try {
                return Files.readAllBytes(((File) value).toPath());
            } catch (IOException e) {
                throw new CumulusException("Cannot read " + value + ": " + e.getMessage(), e);
            }
        }
        if (value instanceof String) {
            return ((String) value).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        return null;
    }

    // ------------------------------------------------------------------ display text

    static DateFormat dateFormat(Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
    }

    /** The value as the user reads it (formulas, queries, statistics). */
    static String display(CatalogStore store, CatalogStore.FieldSpec spec, Object value, Locale locale) {
        if (value == null) {
            return "";
        }
        switch (spec.type) {
            case 0:
                if (spec.isCategories()) {
                    List<String> paths = new ArrayList<>();
                    for (Object id : (Set<?>) value) {
                        String path = store.categoryPath((Integer) id);
                        paths.add(path != null ? path : "#" + id);
                    }
                    return String.join(", ", paths);
                }
                return (String) value;
            case 1:
                return value.toString();
            case 2: {
                int number = (Integer) value;
                switch (spec.valueInterpretation) {
                    case 4:
                        return new DataSizeFieldValue(number).getDisplayString(locale);
                    case 5:
                        return new DateOnlyFieldValue(number).getDisplayString(locale);
                    case 6:
                        return new TimeOnlyFieldValue(number).getDisplayString(locale);
                    default:
                        return Integer.toString(number);
                }
            }
            case 3: {
                double number = (Double) value;
                switch (spec.valueInterpretation) {
                    case 2:
                        return new ResolutionFieldValue(number).getDisplayString(locale);
                    case 3:
                        return new LengthInInchFieldValue(null, number).getDisplayString(locale);
                    default:
                        NumberFormat format = NumberFormat.getNumberInstance(locale);
                        format.setMaximumFractionDigits(6);
                        format.setGroupingUsed(false);
                        return format.format(number);
                }
            }
            case 4:
                return dateFormat(locale).format((Date) value);
            case 5:
                return value instanceof File ? ((File) value).getAbsolutePath() : "";
            case 7: {
                List<String> names = new ArrayList<>();
                for (Object id : (Set<?>) value) {
                    String name = store.enumName(spec, (Integer) id);
                    names.add(name != null ? name : "#" + id);
                }
                return String.join(", ", names);
            }
            case 9:
                return spec.valueInterpretation == 4 ? new DataSizeFieldValue((Long) value).getDisplayString(locale) : value.toString();
            case 10:
                return "";
            default:
                return value instanceof byte[] || value instanceof File ? "" : value.toString();
        }
    }

    // ------------------------------------------------------------------ queries

    /** Whether a field value equals the text of a query ("" matches an empty field). */
    static boolean matches(CatalogStore store, CatalogStore.FieldSpec spec, Object value, String text) {
        if (value == null || (value instanceof Set && ((Set<?>) value).isEmpty())) {
            return text.isEmpty();
        }
        if (display(store, spec, value, Locale.getDefault(Locale.Category.FORMAT)).equalsIgnoreCase(text)) {
            return true;
        }
        String trimmed = text.trim();
        try {
            switch (spec.type) {
                case 0:
                    if (spec.isCategories()) {
                        for (Object id : (Set<?>) value) {
                            String path = store.categoryPath((Integer) id);
                            if (trimmed.equalsIgnoreCase(path) || trimmed.equalsIgnoreCase(store.categoryName((Integer) id))) {
                                return true;
                            }
                        }
                    }
                    return false;
                case 1:
                    return (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("yes") || trimmed.equals("1")) == (Boolean) value
                            && (trimmed.matches("(?i)true|false|yes|no|1|0"));
                case 2:
                case 9:
                    return Long.parseLong(trimmed) == ((Number) value).longValue();
                case 3:
                    return Math.abs(Double.parseDouble(trimmed.replace(',', '.')) - (Double) value) < 1e-9;
                case 4:
                    return sameDate(trimmed, (Date) value);
                case 5:
                    return value instanceof File && (trimmed.equals(((File) value).getName()) || trimmed.equals(((File) value).getPath()));
                case 7:
                    for (Object id : (Set<?>) value) {
                        String name = store.enumName(spec, (Integer) id);
                        if (trimmed.equalsIgnoreCase(name)) {
                            return true;
                        }
                    }
                    return false;
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean sameDate(String text, Date value) {
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        DateFormat[] withTime = {new SimpleDateFormat(DATE_PATTERN, Locale.ROOT), dateFormat(locale),
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)};
        for (DateFormat format : withTime) {
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date.getTime() / 1000 == value.getTime() / 1000;
            }
        }
        DateFormat[] dayOnly = {new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT), DateFormat.getDateInstance(DateFormat.SHORT, locale),
                DateFormat.getDateInstance(DateFormat.MEDIUM, locale)};
        for (DateFormat format : dayOnly) {
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                Calendar a = Calendar.getInstance();
                a.setTime(date);
                Calendar b = Calendar.getInstance();
                b.setTime(value);
                return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
            }
        }
        return false;
    }
}
