/*
 * Lends single catalog records by borrowing a catalog collection from a pool obtained through
 * CatalogProvider and loading the record into it. The map remembers which collection and pool each
 * record came from, so checkinRecord can give the collection back to that pool. Every
 * checkoutRecord should be paired with a checkinRecord on the same Record object, and all methods
 * synchronize on the single instance.
 */
package com.norridex.common.utils.pools.record;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.catalog.CatalogProvider;
import com.norridex.common.utils.pools.exceptions.PoolException;
import com.norridex.common.utils.server.CatalogDescriptor;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinitions;
import com.norridex.cumulus.Record;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RecordProvider {

    private static final Logger log = Logging.getLogger(RecordProvider.class);
    /**
     * Maps each checked-out Record to its RecordSourceDescriptor; lookups depend on the equality
     * rules of Record.
     */
    private Map records = null;
    private CatalogProvider catalogProvider = null;
    /**
     * Created eagerly when the class loads, which also fetches the CatalogProvider instance.
     */
    private static RecordProvider ourInstance = new RecordProvider();

    public static RecordProvider getInstance() {
        return ourInstance;
    }

    private RecordProvider() {
        records = new HashMap();
        catalogProvider = CatalogProvider.getInstance();
    }

    /**
     * Borrows a collection, adds the record by ID, reads it back and records where it came from;
     * the collection stays borrowed until checkinRecord. CumulusException becomes a PoolException.
     */
    public synchronized Record checkoutRecord(CatalogDescriptor catalogDescriptor, int recordID) throws PoolException {
        try {
            ObjectPool connectionPool = catalogProvider.getConnectionPool(catalogDescriptor);
            CatalogCollection catalogCollection = (CatalogCollection) connectionPool.borrowObject();
            boolean stored = false;
            try {
                catalogCollection.addRecordByID(recordID);
                Record resultRecord = catalogCollection.getRecords().getRecordByID(recordID);
                RecordSourceDescriptor sourceDescriptor = new RecordSourceDescriptor(catalogCollection, connectionPool);
                records.put(resultRecord, sourceDescriptor);
                stored = true;
                return resultRecord;
            } finally {
                // If adding or reading the record failed, the collection goes straight back to the
                // pool so it is not held with no record to release it.
                if (!stored) {
                    connectionPool.returnObject(catalogCollection);
                }
            }
        } catch (CumulusException e) {
            throw new PoolException("Unable to get record: " + e.getMessage(), e);
        }
    }

    /**
     * Returns null for records not checked out through this provider, or already checked in.
     */
    public synchronized FieldDefinitions getFieldDefinitions(Record coRecord) {
        if (records.containsKey(coRecord)) {
            RecordSourceDescriptor sourceDescriptor = (RecordSourceDescriptor) records.get(coRecord);
            return sourceDescriptor.getCatalogCollection().getCatalog().getRecordLayout().getFieldDefinitions();
        } else {
            return null;
        }
    }


    /**
     * Unknown records are ignored; for known ones the collection is returned before the entry is
     * removed.
     */
    public synchronized void checkinRecord(Record record) {
        RecordSourceDescriptor sourceDescriptor = (RecordSourceDescriptor) records.get(record);
        if (sourceDescriptor != null) {
            sourceDescriptor.getConnectionPool().returnObject(sourceDescriptor.getCatalogCollection());
            records.remove(record);
        }
    }


    /**
     * Pairs a borrowed collection with the pool it must be returned to.
     */
    static class RecordSourceDescriptor {
        private CatalogCollection catalogCollection = null;
        private ObjectPool connectionPool = null;

        public RecordSourceDescriptor(CatalogCollection catalogCollection, ObjectPool connectionPool) {
            this.catalogCollection = catalogCollection;
            this.connectionPool = connectionPool;
        }

        public CatalogCollection getCatalogCollection() {
            return catalogCollection;
        }

        public ObjectPool getConnectionPool() {
            return connectionPool;
        }
    }
}
