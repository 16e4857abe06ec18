// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The field definitions of one table of a catalog ("AssetRecords" or "Categories"), in the catalog's order. */
public class Layout implements Iterable<FieldDefinition> {

    private final Catalog catalog;
    private final String tableName;
    private final Map<GUID, FieldDefinition> definitions = new LinkedHashMap<>();

    Layout(Catalog catalog, String tableName) {
        this.catalog = catalog;
        this.tableName = tableName;
        for (CatalogStore.FieldSpec spec : catalog.store().fields(tableName)) {
            definitions.put(spec.uid, new FieldDefinition(this, spec));
        }
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public FieldDefinition getFieldDefinition(GUID guid) {
        FieldDefinition definition = definitions.get(guid);
        if (definition == null) {
            throw new CumulusException("Table \"" + tableName + "\" of catalog \"" + catalog.getName() + "\" has no field " + guid);
        }
        return definition;
    }

    public FieldDefinitions getFieldDefinitions() {
        return new FieldDefinitions(new ArrayList<>(definitions.values()));
    }

    public Set<GUID> getFieldUIDs() {
        return new LinkedHashSet<>(definitions.keySet());
    }

    public String getTableName() {
        return tableName;
    }

    public boolean hasFieldDefinition(GUID guid) {
        return guid != null && definitions.containsKey(guid);
    }

    public Iterator<FieldDefinition> iterator() {
        List<FieldDefinition> copy = new ArrayList<>(definitions.values());
        return copy.iterator();
    }
}
