/*
 * Implements a first-in, first-out queue of Externalizable items that survives restarts. Each item
 * is serialized to its own file in a directory, and the file is named by an increasing number. Up
 * to a fixed count of the lowest-numbered items is also held in memory. The constructor reloads
 * existing files in numeric order. addItem writes a new file and caches the item if there is room.
 * popItem removes the head, deletes its file and pulls the next numbered file into memory.
 * maxItemID and maxItemIDInMemory record the highest number written and the highest number cached.
 */
package com.norridex.common.utils.collections;

import com.norridex.common.utils.log.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class PersistentQueue {

    private static final Logger log = Logging.getLogger(PersistentQueue.class);

    /**
     * Directory holding one file per queued item, each named by its decimal sequence number.
     */
    private File persistentItemStore;
    /**
     * ItemEntry objects for the head of the queue, in file-number order; entries are added only
     * while fewer than maxMemoryStoreSize are held.
     */
    private List memoryItemStore;
    private int maxMemoryStoreSize;
    /**
     * Highest file number assigned so far; the next addItem uses this value plus one.
     */
    private long maxItemID = 0;
    /**
     * Number of the last file loaded into memory; files numbered above it, up to maxItemID, exist
     * only on disk.
     */
    private long maxItemIDInMemory = 0;
    private long queueSize = 0;

    public PersistentQueue(File persistentItemStore, int memoryItemSize) throws IOException, ClassNotFoundException {
        this.persistentItemStore = persistentItemStore;

        memoryItemStore = new ArrayList(memoryItemSize);
        maxMemoryStoreSize = memoryItemSize;
        readPersistentValues();
    }

    private void readPersistentValues() throws IOException, ClassNotFoundException {
        File[] files = persistentItemStore.listFiles();
        // Sorts numerically, so file 10 follows file 9 rather than file 1; a file name that isn't
        // a number makes parseInt throw NumberFormatException.
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                File f1 = (File) o1;
                File f2 = (File) o2;
                int i1 = Integer.parseInt(f1.getName());
                int i2 = Integer.parseInt(f2.getName());
                return i1 - i2;
            }
        });
        if (files.length > 0) {
            maxItemID = Long.parseLong(files[files.length-1].getName()); // maxItemID = highest file-number
            // With 5 files and a memory size of 3, this is the number of the third file, which is
            // the last one the loop below loads.
            maxItemIDInMemory = Long.parseLong(files[Math.min(files.length,maxMemoryStoreSize)-1].getName());
            queueSize = files.length;
            // Files beyond the memory limit are not read here; popItem reads them later, one at a
            // time.
            for (int i = 0; i<files.length && !memoryItemStoreIsFull(); i++) {
                File file = files[i];
                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                try {
                    memoryItemStore.add(new ItemEntry(ois.readObject(),file));
                } finally {
                    ois.close();
                }
            }
        }
    }


    private synchronized boolean memoryItemStoreIsFull() {
        return memoryItemStore.size()>=maxMemoryStoreSize;
    }

    public synchronized boolean hasMoreItems() {
        return !memoryItemStore.isEmpty();
    }

    /**
     * Returns the head without removing it, or null when nothing is held in memory.
     */
    public synchronized Externalizable getItem() {
        if (memoryItemStore.size()>0) {
            return (Externalizable) ((ItemEntry)memoryItemStore.get(0)).getItem();
        }
        return null;
    }

    public synchronized Externalizable popItem() throws IOException, ClassNotFoundException {
        Object result = null;
        if (memoryItemStore.size()>0) {
            ItemEntry itemEntry = (ItemEntry) memoryItemStore.remove(0);
            result = itemEntry.getItem();
            //remove corresponding persistent item
            if (!itemEntry.getPersistentStore().delete()) log.error("Couldn't delete item "+itemEntry.getItem()+" at "+itemEntry.getPersistentStore().getAbsolutePath());
            // queueSize is lowered even when the file could not be deleted.
            queueSize --;
            //now add the following value to the memory store
            if (maxItemID > maxItemIDInMemory)  {
                File file = new File(persistentItemStore, String.valueOf(maxItemIDInMemory+1));
                if (file.exists()) {
                    ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                    try {
                        if (!memoryItemStoreIsFull()) {
                            memoryItemStore.add(new ItemEntry(ois.readObject(),file));
                            maxItemIDInMemory ++;
                        }
                    } finally {
                        ois.close();
                    }
                } else {
                    log.error("Cannot find persistent item! (maxItemID:"+ maxItemID +", maxItemIDInMemory:"+maxItemIDInMemory+")");
                }
            }   else if (memoryItemStore.isEmpty()) {
                maxItemID = 0;
                maxItemIDInMemory = 0;
            }
        }
        return (Externalizable) result;
    }


    public synchronized void addItem(Externalizable item) throws IOException {
        // The new number becomes the file name, and therefore the item's position in the queue.
        maxItemID ++;
        queueSize ++;
        File fileStore = new File(persistentItemStore,String.valueOf(maxItemID));
        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileStore)));
        try {
            oos.writeObject(item);
        } finally {
            oos.close();
        }
        // When memory is full, the item stays on disk only, and popItem loads it later in number
        // order.
        if (!memoryItemStoreIsFull()) {
            memoryItemStore.add(new ItemEntry(item,fileStore));
            maxItemIDInMemory = maxItemID;
        }
    }


    /**
     * Counts the items on disk, including those not held in memory, whereas hasMoreItems checks
     * only the memory store.
     */
    public synchronized long getSize() {
        return queueSize; 
    }

    /**
     * Pairs a queued object with the file it was read from or written to, so that popItem can
     * delete that file.
     */
    private final static class ItemEntry {

        File persistentStore;
        Object item;

        public ItemEntry(Object item, File persistentStore) {
            this.item = item;
            this.persistentStore = persistentStore;
        }
        public Object getItem() {
            return item;
        }

        public File getPersistentStore() {
            return persistentStore;
        }
    }


}
