// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.Iterator;
import java.util.Set;

public class Layout implements Iterable<FieldDefinition> {

    public Catalog getCatalog() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public FieldDefinition getFieldDefinition(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public FieldDefinitions getFieldDefinitions() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Set<GUID> getFieldUIDs() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getTableName() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasFieldDefinition(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Iterator<FieldDefinition> iterator() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
