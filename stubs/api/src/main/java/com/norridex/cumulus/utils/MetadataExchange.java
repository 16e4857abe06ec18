// Stands in for the host's API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes items' field values to the stand-in's own XML and reads such a file back into new records,
 * or into the category tree, of a catalog:
 * <pre>
 * &lt;items table="AssetRecords"&gt;
 *   &lt;item path="Places:Europe"&gt;                    (categories only; "::" is a ":" in a name)
 *     &lt;field uid="{...}" name="Notes"&gt;text&lt;/field&gt;
 *     &lt;field uid="{...}" name="Keywords"&gt;&lt;value&gt;a&lt;/value&gt;&lt;value&gt;b&lt;/value&gt;&lt;/field&gt;
 * </pre>
 * String lists give entry names, a record's categories their paths; booleans true/false, numbers in
 * Java notation, dates {@value #DATE}. Binary, picture, audio and value-table fields are not
 * exchanged. Every format is this XML (the version 5 ones in UTF-8 or the local encoding); fields
 * are matched by UID, else by name. The stand-in keeps no permissions: the template is not used.
 */
public class MetadataExchange {

    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /** Writes the items (all of the collection if ids is null) with the fields the filter accepts. */
    public static void exportItems(MultiItemCollection items, List<ItemIdentifier> ids, OutputStream out,
            Format format, FieldFilter filter, ProgressListener progress) throws Exception {
        if (ids == null) {
            ids = items.getItemIDs(0, items.getItemCount());
        }
        String encoding = format == Format.CUMULUS_5_LOCAL_ENCODING ? Charset.defaultCharset().name() : "UTF-8";
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, encoding);
        xml.writeStartDocument(encoding, "1.0");
        xml.writeCharacters("\n");
        xml.writeStartElement("items");
        xml.writeAttribute("table", items.getTableName());
        progress.progressing(0, ids.size());
        for (int i = 0; i < ids.size(); i++) {
            if (progress.isCanceled()) {
                throw new CumulusException("The export was canceled after " + i + " of " + ids.size() + " items");
            }
            Item item = items.getItemByID(ids.get(i));
            xml.writeCharacters("\n");
            xml.writeStartElement("item");
            if (item instanceof CategoryItem) {
                xml.writeAttribute("path", path((CategoryItem) item));
            }
            for (FieldDefinition field : item.getItemCollection().getLayout()) {
                List<String> values = filter.acceptField(field) ? read(item, field) : null;
                if (values != null) {
                    xml.writeCharacters("\n  ");
                    xml.writeStartElement("field");
                    xml.writeAttribute("uid", field.getFieldUID().toString());
                    xml.writeAttribute("name", field.getName());
                    for (String value : values) {
                        if (isList(field)) {
                            xml.writeStartElement("value");
                        }
                        xml.writeCharacters(value);
                        if (isList(field)) {
                            xml.writeEndElement();
                        }
                    }
                    xml.writeEndElement();
                }
            }
            xml.writeCharacters("\n");
            xml.writeEndElement();
            progress.progressing(i + 1, ids.size());
        }
        xml.writeCharacters("\n");
        xml.writeEndDocument();
        xml.flush();
    }

    /**
     * Reads the file into new records of the target, or, for a category collection, creates each
     * category by its path and sets its fields. Stored items join the target collection. Progress
     * is the bytes read of length (unknown if length is not positive).
     */
    public static void importItems(InputStream in, long length, String permissionTemplate, ItemCollection target,
            Format format, FieldFilter filter, ProgressListener progress) throws Exception {
        final long[] read = {0};
        XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                read[0] += b >= 0 ? 1 : 0;
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                read[0] += Math.max(n, 0);
                return n;
            }
        });
        if (length <= 0) {
            progress.setIndeterminate();
        }
        Map<FieldDefinition, List<String>> fields = new LinkedHashMap<FieldDefinition, List<String>>();
        FieldDefinition field = null;
        String path = null;
        for (int count = 0; xml.hasNext();) {
            int event = xml.next();
            String element = event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.END_ELEMENT
                    ? xml.getLocalName() : "";
            if (event == XMLStreamConstants.START_ELEMENT && element.equals("item")) {
                if (progress.isCanceled()) {
                    throw new CumulusException("The import was canceled after " + count + " items");
                }
                fields.clear();
                path = xml.getAttributeValue(null, "path");
            } else if (event == XMLStreamConstants.START_ELEMENT && element.equals("field")) {
                field = find(target.getLayout(), xml.getAttributeValue(null, "uid"), xml.getAttributeValue(null, "name"));
                field = field != null && filter.acceptField(field) ? field : null;
                if (field != null) {
                    fields.put(field, new ArrayList<String>());
                    if (!isList(field)) {
                        fields.get(field).add(xml.getElementText());
                    }
                }
            } else if (event == XMLStreamConstants.START_ELEMENT && element.equals("value") && field != null) {
                fields.get(field).add(xml.getElementText());
            } else if (event == XMLStreamConstants.END_ELEMENT && element.equals("item")) {
                store(target, path, fields);
                count++;
                if (length > 0) {
                    progress.progressing(Math.min(read[0], length), length);
                }
            }
        }
    }

    private static void store(ItemCollection target, String path, Map<FieldDefinition, List<String>> fields) throws Exception {
        Item item;
        if (target instanceof CategoryItemCollection) {
            if (path == null || path.isEmpty()) {
                throw new CumulusException("A category of the file has no path");
            }
            item = ((CategoryItemCollection) target).getCategoryItemByID(category(target, path));
        } else {
            item = target.createItem();
        }
        for (Map.Entry<FieldDefinition, List<String>> entry : fields.entrySet()) {
            write(item, entry.getKey(), entry.getValue());
        }
        item.save();
        target.addItemByID(item.getID());
    }

    /** The ID of the category with this path, made with the missing categories above it. */
    private static int category(ItemCollection collection, String path) {
        AllCategoriesItemCollection all = collection.getCatalog().getAllCategoriesItemCollection();
        all.getCategoryTreeCatalogRootCategory().createCategoryItems(path);
        return all.getCategoryTreeItemIDByPath(path);
    }

    private static String path(CategoryItem category) {
        String path = "";
        for (CategoryItem c = category; c.getParentCategoryItem() != null; c = c.getParentCategoryItem()) {
            path = c.toString().replace(":", "::") + (path.isEmpty() ? "" : ":" + path);
        }
        return path;
    }

    private static boolean isList(FieldDefinition field) {
        return field.getFieldType() == 7 || GUID.UID_REC_CATEGORIES.equals(field.getFieldUID());
    }

    private static FieldDefinition find(Layout layout, String uid, String name) {
        FieldDefinition byName = null;
        for (FieldDefinition field : layout) {
            if (field.getFieldUID().toString().equalsIgnoreCase(uid)) {
                return field;
            }
            byName = byName == null && field.getName().equals(name) ? field : byName;
        }
        return byName;
    }

    /** The value as text (one per entry of a list), null without a value or of a type not exchanged. */
    private static List<String> read(Item item, FieldDefinition field) {
        GUID uid = field.getFieldUID();
        List<String> values = new ArrayList<String>();
        if (!item.hasValue(uid)) {
            return null;
        } else if (GUID.UID_REC_CATEGORIES.equals(uid)) {
            CategoryItemCollection all = item.getItemCollection().getCatalog().getAllCategoriesItemCollection();
            for (int id : ((RecordItem) item).getCategoriesValue().getIDs()) {
                values.add(path(all.getCategoryItemByID(id)));
            }
        } else if (field.getFieldType() == 7) {
            for (int id : item.getStringEnumValue(uid).getIDs()) {
                values.add(field.getStringEnumName(id));
            }
        } else {
            switch (field.getFieldType()) {
                case 0:
                    return Collections.singletonList(item.getStringValue(uid));
                case 1:
                    return Collections.singletonList(String.valueOf(item.getBooleanValue(uid)));
                case 2:
                    return Collections.singletonList(String.valueOf(item.getIntValue(uid)));
                case 3:
                    return Collections.singletonList(String.valueOf(item.getDoubleValue(uid)));
                case 4:
                    return Collections.singletonList(new SimpleDateFormat(DATE).format(item.getDateValue(uid)));
                case 9:
                    return Collections.singletonList(String.valueOf(item.getLongValue(uid)));
                default:
                    return null;
            }
        }
        return values;
    }

    private static void write(Item item, FieldDefinition field, List<String> values) throws Exception {
        GUID uid = field.getFieldUID();
        String text = values.isEmpty() ? "" : values.get(0);
        Set<Integer> ids = new LinkedHashSet<Integer>();
        switch (field.getFieldType()) {
            case 0:
                if (GUID.UID_REC_CATEGORIES.equals(uid)) {
                    for (String path : values) {
                        ids.add(category(item.getItemCollection(), path));
                    }
                    ((RecordItem) item).setCategoriesValue(new CategoriesFieldValue(ids, null));
                } else {
                    item.setStringValue(uid, text);
                }
                break;
            case 1:
                item.setBooleanValue(uid, Boolean.parseBoolean(text.trim()));
                break;
            case 2:
                item.setIntValue(uid, Integer.parseInt(text.trim()));
                break;
            case 3:
                item.setDoubleValue(uid, Double.valueOf(text.trim()));
                break;
            case 4:
                item.setDateValue(uid, new SimpleDateFormat(DATE).parse(text.trim()));
                break;
            case 7:
                for (String name : values) {
                    Integer found = null;
                    for (Integer id : field.getStringEnumIDs()) {
                        found = found == null && field.getStringEnumName(id).equals(name) ? id : found;
                    }
                    if (found == null) {
                        throw new CumulusException("\"" + name + "\" is no entry of the string list \"" + field.getName() + "\"");
                    }
                    ids.add(found);
                }
                item.setStringEnumValue(uid, new StringEnumFieldValue(field, ids));
                break;
            case 9:
                item.setLongValue(uid, Long.parseLong(text.trim()));
                break;
            default:
                break;
        }
    }

    public interface FieldFilter {

        boolean acceptField(FieldDefinition fieldDefinition);
    }

    public enum Format {

        XML,
        CUMULUS_5_UTF8,
        CUMULUS_5_LOCAL_ENCODING,
        XMP;

        /** Only XML exports a chosen set of fields. */
        public boolean supportsFieldFilter() {
            return this == XML;
        }
    }

    public interface ProgressListener {

        boolean isCanceled();
        void progressing(long currentCount, long totalCount);
        void setIndeterminate();
    }
}
