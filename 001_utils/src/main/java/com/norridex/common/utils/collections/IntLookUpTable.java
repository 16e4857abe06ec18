package com.norridex.common.utils.collections;

/**
 * Keys are spread over a power-of-two number of clusters by their low bits. Slot 0 of each cluster
 * holds its entry count, and slots 1..count hold its keys sorted ascending, with values at
 * matching indexes.
 */
public class IntLookUpTable {

  private int[][] lutKeys;
  private int[][] lutValues;
  private int CLUSTERMASK = 1;
  private int notAvailableValue = -1;

  public IntLookUpTable(int clusterSize) {
    // Rounds clusterSize down to a power of two: 256 gives mask 255 and 100 gives mask 127. A
    // clusterSize of 2 or less leaves two clusters.
    while (clusterSize > 2) {
      clusterSize = clusterSize >> 1;
      CLUSTERMASK = CLUSTERMASK << 1;
      CLUSTERMASK ++;
    }
    lutKeys = new int[CLUSTERMASK+1][4];
    lutValues = new int[CLUSTERMASK+1][4];
    for (int i=0; i<lutKeys.length; i++) {
      lutKeys[i][0] = 0;  // [0] holds the number of entries in the respective cluster
    }
  }

  public IntLookUpTable() {
    this(256);
  }


  public void put(int key, int value) {
    int clusterIndex = (key & CLUSTERMASK);
    int[] keys;
    int[] values;
    synchronized(lutKeys) {
      keys = lutKeys[clusterIndex];
      values = lutValues[clusterIndex];
    }
    synchronized(keys) {
      // If another thread swapped in bigger arrays in the meantime, store into those instead.
      boolean stale;
      synchronized(lutKeys) {
        stale = lutKeys[clusterIndex] != keys;
      }
      if (stale) {
        put(key, value);
        return;
      }
      int keyIndex = findIndex(keys, key);
      if (keyIndex==-1) {
        // key not found create new entry
        int newLength = ++ keys[0];
        // Slot 0 holds the count, so a count equal to the array length no longer fits and both
        // arrays double.
        boolean resizeArray = newLength>=keys.length;
        int[] newKeys;
        int[] newValues;
        if (resizeArray) {
          // create bigger arrays
          newKeys = new int[keys.length<<1];
          newValues = new int[values.length<<1];
        } else {
          // key array long enough, insert in this array
          newKeys = keys;
          newValues = values;
        }
        // find position where to insert (linear search due to low cluster)
        int i=newLength;
        // Shifts larger keys up one slot, reading from the old arrays, so this works whether or
        // not they were replaced.
        while (i>1) {
          int tmpKey = keys[i-1];
          if (key>tmpKey) break;
          newKeys[i] = tmpKey;
          newValues[i] = values[i-1];
          i--;
        }
        // insert into array
        newKeys[i] = key;
        newValues[i] = value;

        // The copy loop below runs from the insertion point down to index 0, so the incremented
        // count in slot 0 is carried over too.
        if (resizeArray) {
          // copy contents before value to new arrays, new value inserted => i-1
          for (i--; i>=0; i--) {
            newKeys[i] = keys[i];
            newValues[i] = values[i];
          }
          // The new arrays are published under the table lock, which get and put also hold while
          // fetching a cluster.
          synchronized(lutKeys) {
            lutKeys[clusterIndex] = newKeys;
            lutValues[clusterIndex] = newValues;
          }
        }
      } else { // store value in found array
        values[keyIndex] = value;
      }
    }
  }

  public int get(int key) {
    int clusterIndex = (key & CLUSTERMASK);
    int[] keys;
    int[] values;
    synchronized(lutKeys) {
      keys = lutKeys[clusterIndex];
      values = lutValues[clusterIndex];
    }
    synchronized(keys) {
      int keyIndex = findIndex(keys, key);
      // A stored -1 cannot be told apart from an absent key.
      if (keyIndex==-1) return notAvailableValue;
      else return values[keyIndex];
    }
  }

  private int findIndex(int[] keys, int key) {
    int length = keys[0];
    if (length==0) return -1;
    // binary search over the entries [1..length]
    int index = keys.length >> 1;
    // Bisects from the middle of the power-of-two array. Slots beyond the count are treated as
    // larger than any key.
    for (int stride = index>>1; stride != 0; stride >>= 1) {
      if (index <= length && key >= keys[index]) {
        if (key==keys[index]) return index;
        index += stride;
      } else {
        index -= stride;
      }
    }

    // verify if last index checked is also valid
    if (index>length || keys[index] != key) return -1;
    return index;
  }

  public int size() {
    int size = 0;
    for (int i=0; i<lutKeys.length; i++) {
      size+=lutKeys[i][0];
    }
    return size;
  }

  public static void main(String[] args) {
    IntLookUpTable lut = new IntLookUpTable();
    lut.put(42,13);
    lut.put(0x02,0x01);
    lut.put(0x0302,0x04);
    lut.put(0x0102,0x02);
    lut.put(0x0202,0x03);
    // Replaces the value of an existing key, so size stays 5. The four keys ending in 0x02 share
    // cluster 2, and the fourth of them forces one resize.
    lut.put(0x0102,0x05);
    System.out.println("size = "+lut.size());
  }
}
