/*
 * Reads and writes string settings in an RMS record store named PREFS, one record per key, each
 * holding the UTF key followed by its UTF value. Both get and put go through one synchronized
 * access method. It opens the store and scans the records for the key, then either reads the value
 * or overwrites the found record, appending a new one when the key is absent. Failures are only
 * logged, so get then returns its default.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** Settings store "PREFS": one (UTF key, UTF value) record per key. */
public final class Preferences {
    public String delimiter = ""; // MORANGE.settings.delimiter

    public Preferences() { }

    public static String get(String key, String def) {
        // The one-element array lets access hand the value back; it stays def when the key is
        // missing or an error occurs.
        String[] v = {def};
        access(key, null, v);
        return v[0];
    }

    public static void put(String key, String value) { access(key, value, null); }

    // reads key into out[0], or (out == null) writes value under key
    private static synchronized void access(String key, String value, String[] out) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PREFS", true);
            // RMS record ids start at 1, so 0 means the key was not found and put appends a new
            // record.
            int id = 0;
            for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) {
                int i = e.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(i)));
                if (in.readUTF().equals(key)) {
                    id = i;
                    if (out != null) out[0] = in.readUTF();
                    break;
                }
            }
            if (out == null) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(b);
                d.writeUTF(key);
                d.writeUTF(value);
                byte[] r = b.toByteArray();
                if (id > 0) rs.setRecord(id, r, 0, r.length);
                else rs.addRecord(r, 0, r.length);
            }
        } catch (Exception e) {
            MORANGE.log("PREFS: " + e);
        } finally {
            // The store is closed on every path, including after a logged failure.
            CacheStore.close(rs);
        }
    }
}
