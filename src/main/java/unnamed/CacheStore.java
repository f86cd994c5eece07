package unnamed;

import Main.MORANGE;

import javax.microedition.rms.RecordStore;

/** One record store per key; the data is record 1. */
public final class CacheStore {
    private final String name;

    private CacheStore(String key) {
        // RMS names hold at most 32 characters
        name = key.length() > 32 ? key.substring(0, 23) + "~" + Integer.toHexString(key.hashCode()) : key;
    }

    // null when absent or on error
    public static byte[] load(String key) {
        RecordStore rs = null;
        try {
            // Any failure, including a missing store or record, yields null.
            return (rs = RecordStore.openRecordStore(new CacheStore(key).name, false)).getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    // creates or overwrites record 1
    public static void save(String key, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(new CacheStore(key).name, true);
            // In an empty store the first record added gets id 1, which load reads.
            if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
            else rs.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            MORANGE.log("CS.S: " + key + " " + e);
        } finally {
            close(rs);
        }
    }

    static void close(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e) { }
    }

    // does not create the store
    public static CacheStore open(String key) { return new CacheStore(key); }

    public void delete() {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) { }
    }
}
