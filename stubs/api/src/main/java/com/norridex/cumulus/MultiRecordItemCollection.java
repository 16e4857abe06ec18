// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import java.util.EnumSet;
import java.util.Locale;

/** Record collections of several catalogs. */
public class MultiRecordItemCollection extends MultiItemCollection {

    MultiRecordItemCollection(Server server, CumulusSession session) {
        super(server, session, CatalogStore.RECORDS);
    }

    public void addItemCollection(RecordItemCollection recordItemCollection) {
        add(recordItemCollection);
    }

    public synchronized void close() {
        for (ItemCollection collection : collections()) {
            collection.close();
        }
        collections.clear();
    }

    /** Finds in every catalog's collection (see ItemCollection.find). */
    public void find(String query, EnumSet<FindFlag> findFlags, CombineMode combineMode, Locale locale) {
        for (ItemCollection collection : collections()) {
            collection.find(query, findFlags, combineMode, locale);
        }
    }

    public void findAll() {
        for (ItemCollection collection : collections()) {
            ((RecordItemCollection) collection).findAll();
        }
    }

    /** An independent copy with copies of the catalogs' collections; the flag is not used. */
    public MultiRecordItemCollection clone(boolean unused) {
        MultiRecordItemCollection copy = new MultiRecordItemCollection(getServer(), getCumulusSession());
        for (ItemCollection collection : collections()) {
            copy.add(collection.clone());
        }
        return copy;
    }
}
