package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Chat packets not yet acknowledged by the peer's 66, keyed by message id. */
public final class PacketSender {
    private static final Hashtable records = new Hashtable(); // id -> {Byte type, Vector args, HistoryEntry entry}

    /**
     * A null key records nothing, so that packet is never re-sent.
     */
    public static void track(byte type, Vector args, String key, HistoryEntry entry) {
        if (key != null) records.put(key, new Object[] { new Byte(type), args, entry });
    }

    public static void acknowledge(String key) {
        if (key != null) records.remove(key);
    }

    /** Re-sends every record on the contact channel (queued until the next sign-in). */
    public static void resendAll() {
        // Hashtable order: records go out in no set order, not in send order.
        for (Enumeration e = records.elements(); e.hasMoreElements();) {
            Object[] r = (Object[]) e.nextElement();
            // Records are kept after re-sending, so each call sends them again until acknowledged.
            ContactController.sendMessage(((Byte) r[0]).byteValue(), (Vector) r[1], null, 2, null);
        }
    }

    public static void clearAll() {
        records.clear();
    }
}
