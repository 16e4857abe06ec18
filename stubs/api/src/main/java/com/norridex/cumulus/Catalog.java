// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A catalog opened on a server connection: its layouts, collections and settings. */
public class Catalog {

    private final Server server;
    private final CatalogStore store;
    private final Layout recordLayout;
    private final Layout categoryLayout;

    Catalog(Server server, CatalogStore store) {
        this.server = server;
        this.store = store;
        this.recordLayout = new Layout(this, CatalogStore.RECORDS);
        this.categoryLayout = new Layout(this, CatalogStore.CATEGORIES);
    }

    CatalogStore store() {
        return store;
    }

    /** All categories of the catalog (a new collection on each call). */
    public AllCategoriesItemCollection getAllCategoriesItemCollection() {
        AllCategoriesItemCollection collection = new AllCategoriesItemCollection(this);
        collection.setIDs(store.ids(CatalogStore.CATEGORIES));
        return collection;
    }

    public Layout getCategoryLayout() {
        return categoryLayout;
    }

    public CumulusSession getCumulusSession() {
        return server.getCumulusSession();
    }

    /** The catalog's name (the stand-in has one name for all languages). */
    public String getDisplayName(int languageID) {
        return store.name;
    }

    public int getID() {
        return store.id;
    }

    /** Catalogs of the stand-in all live on the server. */
    public boolean getIsRemoteCatalog() {
        return true;
    }

    /** The layout of a table: "AssetRecords" or "Categories". */
    public Layout getLayout(String tableName) {
        if (CatalogStore.RECORDS.equals(tableName)) {
            return recordLayout;
        }
        if (CatalogStore.CATEGORIES.equals(tableName)) {
            return categoryLayout;
        }
        throw new CumulusException("Catalog \"" + store.name + "\" has no table \"" + tableName + "\"");
    }

    public String getName() {
        return store.name;
    }

    /**
     * The catalog's field definitions as settings (a new snapshot on each call); entries added to
     * string lists are stored into the catalog and its file by CatalogSettingsRoot.save().
     */
    public CatalogSettingsRoot getProperties() {
        return new CatalogSettingsRoot(fieldList(CatalogStore.RECORDS), fieldList(CatalogStore.CATEGORIES), this::saveProperties);
    }

    private CatalogFieldList fieldList(String table) {
        List<CatalogField> fields = new ArrayList<>();
        for (CatalogStore.FieldSpec spec : store.fields(table)) {
            LinkedHashMap<Integer, String> entries = new LinkedHashMap<>();
            for (Integer id : store.enumIDs(spec)) {
                entries.put(id, store.enumName(spec, id));
            }
            fields.add(new CatalogField(spec.uid, spec.type, spec.formula != null ? 1 : 0, spec.valueInterpretation,
                    new CatalogFieldEnumListValueContainer(spec.name, spec.type == 7, entries)));
        }
        return new CatalogFieldList(fields);
    }

    private void saveProperties(CatalogSettingsRoot root) {
        Map<CatalogStore.FieldSpec, LinkedHashMap<Integer, String>> changes = new LinkedHashMap<>();
        for (String table : new String[] {CatalogStore.RECORDS, CatalogStore.CATEGORIES}) {
            CatalogFieldList list = CatalogStore.RECORDS.equals(table) ? root.getCatalogRecordFieldList() : root.getCatalogCategoryFieldList();
            for (CatalogStore.FieldSpec spec : store.fields(table)) {
                CatalogField field = list.getCatalogField(spec.uid.toString());
                if (spec.type != 7 || field == null) {
                    continue;
                }
                CatalogFieldEnumListValueContainer container = field.getCatalogFieldEnumListValueContainer();
                LinkedHashMap<Integer, String> entries = new LinkedHashMap<>();
                for (Integer key : container.getEnumKeys()) {
                    entries.put(key, container.getEnumName(key, 0));
                }
                changes.put(spec, entries);
            }
        }
        store.replaceEnums(changes);
    }

    public Layout getRecordLayout() {
        return recordLayout;
    }

    public Server getServer() {
        return server;
    }

    /** A new, empty collection of the catalog's categories. */
    public CategoryItemCollection newCategoryItemCollection() {
        return new CategoryItemCollection(this);
    }

    /** A new, empty collection of the catalog's records (fill it with find/findAll); the flag is not used. */
    public RecordItemCollection newRecordItemCollection(boolean unused) {
        return new RecordItemCollection(this);
    }

    @Override
    public String toString() {
        return store.name;
    }
}
