/*
 * Serialises a packet as one type byte and a short-counted list of tagged values, recursing for
 * nested vectors and handing tags 7, 8 and 9 to MessageParams, Friend and OfflineMessage. A sender
 * sets type and args with build and then calls writeTo; a receiver calls readFrom, which sets type
 * and replaces payload. The outgoing and incoming vectors are separate fields, so one instance can
 * be built for sending and also read into.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Generic tagged-value packet: byte type, short n, n tagged values.
 * Outgoing values are in args, incoming ones in payload.
 */
public class Packet {
    public byte type;
    public Vector args;
    public Vector payload;

    /**
     * Returns this so a packet can be built and passed on in one expression, as PacketConnection
     * does with new Packet().build(...).
     */
    public Packet build(byte type, Vector args) {
        this.type = type;
        this.args = args;
        return this;
    }

    public Packet readFrom(InputStream in) throws IOException {
        DataInputStream d = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
        type = d.readByte();
        payload = readValues(d);
        return this;
    }

    public void writeTo(OutputStream out) throws IOException {
        DataOutputStream d = out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);
        d.writeByte(type);
        // A packet with no args writes a count of 0 instead of failing on null.
        writeValues(d, args == null ? new Vector() : args);
        d.flush();
    }

    private static Vector readValues(DataInputStream in) throws IOException {
        int n = in.readShort();
        Vector v = new Vector(n);
        for (int i = 0; i < n; i++) {
            v.addElement(readValue(in));
        }
        return v;
    }

    private static Object readValue(DataInputStream in) throws IOException {
        // Each value begins with a one-byte tag choosing its layout; tag 0, which writeValues
        // emits for null, and any other unknown tag give null after consuming only the tag byte.
        switch (in.readByte()) {
            case 1: return new Byte(in.readByte());
            case 2: return new Integer(in.readInt());
            case 3: return new Long(in.readLong());
            case 4: return in.readUTF();
            case 5: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return b;
            }
            // Tag 6 holds a whole counted list, so vectors can nest to any depth.
            case 6: return readValues(in);
            case 7: return new MessageParams(in);
            case 8: return new Friend(in);
            case 9: return new OfflineMessage(in);
            default: return null;
        }
    }

    private static void writeValues(DataOutputStream out, Vector v) throws IOException {
        // The if-chain below must use the same tag numbers as readValue, or values written here
        // would not read back.
        out.writeShort(v.size());
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof Byte) {
                out.writeByte(1);
                out.writeByte(((Byte) o).byteValue());
            } else if (o instanceof Integer) {
                out.writeByte(2);
                out.writeInt(((Integer) o).intValue());
            } else if (o instanceof Long) {
                out.writeByte(3);
                out.writeLong(((Long) o).longValue());
            } else if (o instanceof String) {
                out.writeByte(4);
                out.writeUTF((String) o);
            } else if (o instanceof byte[]) {
                out.writeByte(5);
                out.writeInt(((byte[]) o).length);
                out.write((byte[]) o);
            } else if (o instanceof Vector) {
                out.writeByte(6);
                writeValues(out, (Vector) o);
            } else if (o instanceof MessageParams) {
                out.writeByte(7);
                ((MessageParams) o).writeTo(out);
            } else if (o instanceof Friend) {
                out.writeByte(8);
                ((Friend) o).writeTo(out);
            } else {
                // null (and OfflineMessage, which the client never sends)
                out.writeByte(0);
            }
        }
    }
}
