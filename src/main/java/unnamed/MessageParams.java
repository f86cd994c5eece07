/*
 * Holds parallel arrays of one-byte keys and byte-array values, and reads or writes them in one
 * counted stream layout, so writeTo output can be read back by the stream constructor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Keyed byte[] parameters of packets 64/46 (0 data, 1 time s, 2 colour, 3 flags); value tag 7. */
public class MessageParams {
    private final byte[] keys;
    private final Object[] values; // byte[] each

    public MessageParams(byte[] keys, Object[] values) {
        this.keys = keys;
        this.values = values;
    }

    /** byte n + n x (byte key, int length + bytes). */
    public MessageParams(DataInputStream in) throws IOException {
        // The count is unsigned, so up to 255 entries; writeTo writes it back as one byte.
        int n = in.readUnsignedByte();
        keys = new byte[n];
        values = new Object[n];
        for (int i = 0; i < n; i++) {
            keys[i] = in.readByte();
            byte[] v = new byte[in.readInt()];
            in.readFully(v);
            values[i] = v;
        }
    }

    /**
     * Linear scan: with duplicate keys the first match wins, and an absent key returns null.
     */
    public byte[] get(int key) {
        for (int i = 0; i < keys.length; i++)
            if (keys[i] == key) return (byte[]) values[i];
        return null;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(keys.length);
        for (int i = 0; i < keys.length; i++) {
            byte[] v = (byte[]) values[i];
            out.writeByte(keys[i]);
            out.writeInt(v.length);
            out.write(v);
        }
    }
}
