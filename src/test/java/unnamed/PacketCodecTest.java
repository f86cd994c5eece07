/*
 * Checks that the client's codecs read back what they write: Packet and Constants for tagged
 * values, and MessagePacket for account packets whose layout depends on the type byte. Most cases
 * write a packet to a byte array, decode it, check the values and check that every byte was
 * consumed. Other cases read the written bytes field by field, or decode bytes written by hand.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Peer.vector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PacketCodecTest {
    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    /**
     * Serializes the packet with writeTo and reopens the bytes for reading, so a test can read
     * them field by field.
     */
    static ByteArrayInputStream bytes(Packet p) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        p.writeTo(b);
        return new ByteArrayInputStream(b.toByteArray());
    }

    /**
     * A two-entry MessageParams: key 0 holds the text as StringUtil.toBytes gives it, key 1 a
     * fixed four-byte array.
     */
    static MessageParams params(String text) {
        return new MessageParams(new byte[] {0, 1}, new Object[] {StringUtil.toBytes(text), new byte[] {0, 0, 1, 2}});
    }

    @Test
    public void valueTagsRoundTrip() throws Exception {
        Friend f = new Friend(7, "bob");
        f.props.set((byte) 3, "bobpin");
        // One value of each kind, including null, a negative byte, a long above the int range, a
        // non-ASCII string, a nested Vector, MessageParams and a Friend.
        ByteArrayInputStream in = bytes(new Constants().build((byte) 64, vector(null, (byte) -3, -9,
                1L << 40, "h\u00e9", new byte[] {5, 6}, vector(1, vector("x")), params("hi"), f)));
        Vector v = new Constants().readFrom(in).payload;
        // Nothing left in the stream means each value was read to its exact length.
        assertEquals(0, in.available());
        assertNull(v.elementAt(0));
        // Vector.equals compares elements with equals, so each value must come back as the same
        // boxed type; a Byte -3 does not equal an Integer -3.
        assertEquals(vector((byte) -3, -9, 1L << 40, "h\u00e9"), new Vector(v.subList(1, 5)));
        assertArrayEquals(new byte[] {5, 6}, (byte[]) v.elementAt(5));
        assertEquals(vector(1, vector("x")), v.elementAt(6));
        MessageParams p = (MessageParams) v.elementAt(7);
        assertEquals("hi", StringUtil.fromUtf8(p.get(0)));
        assertArrayEquals(new byte[] {0, 0, 1, 2}, p.get(1));
        // The decoded Friend keeps its id and the pin set under props key 3.
        Friend g = (Friend) v.elementAt(8);
        assertEquals(7, g.getId());
        assertEquals("bobpin", g.getPin());

        ByteArrayOutputStream b = new ByteArrayOutputStream(); // tag 9: sent by the server only
        DataOutputStream d = new DataOutputStream(b);
        // The frame is assembled by hand and decoded with a plain Packet. Its first value becomes
        // an OfflineMessage, followed by the int 3.
        d.write(new byte[] {115, 0, 2, 9, 1, 5});
        d.writeUTF("m1");
        params("yo").writeTo(d);
        d.write(2);
        d.writeInt(3);
        v = new Packet().readFrom(new ByteArrayInputStream(b.toByteArray())).payload;
        assertEquals(3, v.elementAt(1));
        OfflineMessage m = (OfflineMessage) v.elementAt(0);
        assertEquals("1 5 m1 yo", m.direction + " " + m.kind + " " + m.messageId + " " + StringUtil.fromUtf8(m.params.get(0)));
    }

    /**
     * A contact record with the address in field 0, an upper-case copy in field 1 (read back as
     * the name) and a one-byte field 4.
     */
    static ContactItem item(String address) {
        ContactItem c = new ContactItem();
        c.setField(0, address);
        c.setField(1, address.toUpperCase());
        c.setField((byte) 4, new byte[] {1});
        return c;
    }

    /** Integer = a byte, ContactItem = its record, Packet = its writeTo bytes. */
    static Vector read(Object... parts) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object o : parts) {
            if (o instanceof Integer) b.write((Integer) o);
            else if (o instanceof ContactItem) ((ContactItem) o).writeTo(b, 0);
            else ((Packet) o).writeTo(b);
        }
        ByteArrayInputStream in = new ByteArrayInputStream(b.toByteArray());
        // MessagePacket takes the first byte as the type, so read(2, ...) decodes a type 2
        // followed by the two records.
        Vector v = new MessagePacket().readFrom(in).payload;
        assertEquals(0, in.available());
        return v;
    }

    @Test
    public void imPacketsRoundTrip() throws Exception {
        ContactItem bob = item("bob@im");
        AccountInfo ann = new AccountInfo(item("ann@im"));
        Vector v = read(new MessagePacket().build((byte) 1, vector(ann.contact, bob, "h\u00e9")));
        assertEquals("ann@im", ((ContactItem) v.elementAt(0)).getField(0));
        assertEquals("BOB@IM", ((ContactItem) v.elementAt(1)).getName());
        assertEquals("h\u00e9", v.elementAt(2));
        // Type 21 keeps all four elements, including the repeated bob.
        v = read(new MessagePacket().build((byte) 21, vector(ann, (byte) 1, bob, bob)));
        assertEquals("ann@im", ((AccountInfo) v.elementAt(0)).contact.getField(0));
        assertEquals((byte) 1, v.elementAt(1));
        assertEquals(4, v.size());
        v = read(new MessagePacket().build((byte) 28, vector(ann, bob)));
        assertTrue(((ContactItem) v.elementAt(1)).isOnline());
        // Two records written after a bare type byte decode to two elements.
        assertEquals(2, read(2, ann.contact, bob).size());
        v = read(10, ann.contact, 1);
        assertEquals("ANN@IM", ((AccountInfo) v.elementAt(0)).contact.getName());
        assertEquals((byte) 1, v.elementAt(1));
        assertTrue(((ContactItem) read(35, ann.contact, bob).elementAt(1)).checkFlag(0));
        // For these types the bytes are the type, the account's contact record, the address as
        // length-prefixed bytes, and a trailing byte for 33 only. For the others, read returns -1
        // at the end of the stream.
        for (int type : new int[] {12, 13, 29, 30, 33}) {
            ByteArrayInputStream in = bytes(new MessagePacket().build((byte) type, vector(ann, "bob@im", (byte) 1)));
            assertEquals(type, in.read());
            assertEquals("ann@im", new ContactItem(in).getField(0));
            assertEquals("bob@im", StringUtil.fromUtf8(StreamUtil.readBytes(in)));
            assertEquals(type == 33 ? 1 : -1, in.read());
        }
        // Type 23 writes the account's contact record and then the byte; the type byte is skipped
        // first.
        ByteArrayInputStream in = bytes(new MessagePacket().build((byte) 23, vector(ann, (byte) 3)));
        in.read();
        assertEquals("ANN@IM", new ContactItem(in).getName());
        assertEquals(3, in.read());
        in = bytes(new MessagePacket().build((byte) 4, vector(ann)));
        assertEquals(4, in.read());
        assertEquals("ann@im", new ContactItem(in).getField(0));
        assertEquals(0, in.available());
    }
}
