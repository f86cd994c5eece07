/*
 * Checks the chat model with no network: in() encodes a packet with the wire codec, decodes it
 * again and hands it to ContactController.onMessage on channel 1, and the tests then inspect the
 * rows a ChatSession's screen holds. rows, texts and icon reduce the screen's items to their
 * HistoryEntry data, a '|'-joined text string or a row's status image. Other tests round-trip
 * Friend and GroupChat records and check how mergeFriends keeps or clears the pin flag.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chat model through ContactController, Friend and GroupChat, with no server. */
public class ChatModelTest {
    @BeforeClass
    public static void app() throws Exception {
        ScreenRulesTest.app();
    }

    /** Passes a server packet on the contact channel through the wire codec to onMessage. */
    static void in(int type, String id, Object... values) throws Exception {
        // Writing the packet out and reading it back means onMessage gets what the codec rebuilds
        // from bytes, not the objects given here.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new Constants().build((byte) type, Peer.vector(values)).writeTo(b);
        ContactController.getInstance().onMessage(id, new Constants().readFrom(new ByteArrayInputStream(b.toByteArray())), 1);
    }

    static MessageParams params(byte[] data) {
        // Key 0 holds the data and key 1 the current time in whole seconds as four bytes.
        return new MessageParams(new byte[] {0, 1}, new Object[] {data, StreamUtil.intToBytes((int) (System.currentTimeMillis() / 1000))});
    }

    static Friend friend(int id, String name) {
        return ScreenRulesTest.friend(id, name, 1);
    }

    /** The chat's rows: their entries, in order. */
    static Vector rows(ChatSession chat) {
        Vector v = new Vector();
        // Only items whose data is a HistoryEntry count, so rows without an entry are skipped.
        for (int i = 0; i < chat.screen.items.size(); i++) {
            Object d = ((Item) chat.screen.items.elementAt(i)).getData();
            if (d instanceof HistoryEntry)
                v.addElement(d);
        }
        return v;
    }

    static String texts(ChatSession chat) {
        StringBuffer s = new StringBuffer();
        Vector v = rows(chat);
        for (int i = 0; i < v.size(); i++)
            s.append(((HistoryEntry) v.elementAt(i)).text).append('|');
        return s.toString();
    }

    @Test
    public void receivedTextPictureAndNudgeOpenTheChat() throws Exception {
        Friend bob = friend(7, "Bob");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, 1), "png", png);
        in(64, null, 7, "m1", (byte) 0, params(StringUtil.toBytes("hi")));
        in(64, null, 7, "m2", (byte) 2, params(png.toByteArray()));
        in(1, "m3", 7, (byte) 5, new byte[] {1});
        // The repeated id m1 adds no row: the expected texts hold "hi" once.
        in(64, null, 7, "m1", (byte) 0, params(StringUtil.toBytes("hi"))); // duplicate id
        ChatSession chat = bob.getChat();
        assertNotNull(chat);
        assertEquals("hi|Received picture:|PING!!!|", texts(chat));
        assertNotNull(chat.screen.getImageSource(((HistoryEntry) rows(chat).elementAt(1)).imageKey));
        assertTrue(HomeScreen.getInstance().items.contains(chat));
    }

    @Test
    public void receiptsTickTheRightRow() throws Exception {
        Friend cy = friend(8, "Cy");
        FriendList.getInstance().openChat(8, false, false);
        ChatSession chat = cy.getChat();
        chat.sendAndDeliver("one");
        chat.sendAndDeliver("two");
        HistoryEntry one = (HistoryEntry) rows(chat).elementAt(0), two = (HistoryEntry) rows(chat).elementAt(1);
        // A delivered receipt for one moves only that row to status 1; two, sent with it, stays at
        // 0.
        in(65, null, 8, one.id, new Byte(Constants.deliveredAck[0]));
        assertEquals(1, one.status);
        assertEquals(0, two.status);
        in(65, null, 8, one.id, new Byte(Constants.readAck[0]));
        assertEquals(2, one.status);
        // The image drawn in the row is the one the entry reports, and the row with no receipt
        // shows icon 10.
        assertSame(one.getStatusIcon(), icon(chat, one));
        assertSame(Icons.loadIcon(10), icon(chat, two));
    }

    /**
     * Finds the item whose data is e and returns the image of the first ImageHolder among its
     * children; null when neither exists.
     */
    static javax.microedition.lcdui.Image icon(ChatSession chat, HistoryEntry e) {
        for (int i = 0; i < chat.screen.items.size(); i++) {
            Item item = (Item) chat.screen.items.elementAt(i);
            if (item.getData() == e) {
                Vector c = ((BaseItem) item).children;
                for (int j = 0; j < c.size(); j++)
                    if (c.elementAt(j) instanceof ImageHolder)
                        return ((ImageHolder) c.elementAt(j)).image;
            }
        }
        return null;
    }

    @Test
    public void historyReloadsResendsAndFailsExpired() throws Exception {
        Friend dee = friend(9, "Dee");
        FriendList.getInstance().openChat(9, false, false);
        ChatSession chat = dee.getChat();
        chat.sendAndDeliver("fresh");
        // Appended as sent, with a timestamp two days (172,800,000 ms) old and status -1; after
        // the reload it comes back with status 4.
        chat.screen.appendMessage("", "stale", -1, null, null, "s1", System.currentTimeMillis() - 2 * 86400000L, (byte) -1, true, -1);
        chat.appendText("got", -1, 0L, "r1", (byte) 0);
        Friend.saveHistory(chat, dee.getCacheKey());
        chat.dispose();
        assertNull(dee.getChat());
        Vector sent = ScreenRulesTest.sent;
        sent.removeAllElements();
        dee.loadHistory();
        ChatSession back = dee.getChat();
        assertNotSame(chat, back);
        assertEquals("fresh|stale|got|", texts(back));
        assertEquals(0, ((HistoryEntry) rows(back).elementAt(0)).status);
        assertEquals(4, ((HistoryEntry) rows(back).elementAt(1)).status);
        // One packet only: the 64 carrying "fresh", so the reloaded unacknowledged message is sent
        // again while the stale one is not.
        assertEquals(1, sent.size());
        Packet p = (Packet) sent.elementAt(0);
        assertEquals(64, p.type);
        assertEquals("fresh", StringUtil.fromUtf8(((MessageParams) p.args.elementAt(3)).get(0)));
    }

    @Test
    public void friendAndStatusRecordsRoundTrip() throws Exception {
        Friend f = new Friend(12, "Nick");
        f.props.set((byte) 0, "eve");
        f.props.set((byte) 1, (byte) 3);
        f.props.set((byte) 3, "pin12");
        f.props.set((byte) 4, "tag");
        // Key 1 is also set as a boolean and an int; the asserts read byte 3, true and 4367 back
        // from it, so each type keeps its own value per key.
        f.props.set((byte) 1, true);
        f.props.set((byte) 1, 4367);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        f.writeTo(b);
        Friend back = new Friend(new ByteArrayInputStream(b.toByteArray()));
        assertEquals(12, back.getId());
        assertEquals("eve", back.props.getString((byte) 0));
        assertEquals("Nick", back.getName());
        assertEquals("pin12", back.getPin());
        assertEquals(3, back.props.getByte((byte) 1));
        assertEquals("tag", back.props.getString((byte) 4));
        assertTrue(back.props.getBoolean((byte) 1));
        assertEquals(4367, back.props.getInt((byte) 1));
        assertEquals(3, PropertyMap.toInt(back.toMap().get("status")));
        // encodeStatus is private; its bytes parse as a Friend record whose key 1 byte is the
        // status passed in.
        java.lang.reflect.Method m = ContactController.class.getDeclaredMethod("encodeStatus", byte.class);
        m.setAccessible(true);
        Friend status = new Friend(new ByteArrayInputStream((byte[]) m.invoke(null, (byte) 2)));
        assertEquals(2, status.props.getByte((byte) 1));
    }

    @Test
    public void groupRecordAndMemberNotices() throws Exception {
        Friend fay = friend(20, "Fay"), gus = friend(21, "Gus");
        GroupChat g = new GroupChat(5L, 100);
        g.ensureChat();
        // The first update adds one notice naming both; the second, without Fay, adds "Fay left.".
        g.updateMembers(Peer.vector(fay, gus));
        g.updateMembers(Peer.vector(gus));
        assertEquals("Fay, Gus entered.|Fay left.|", texts(g.getChat()));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        g.writeTo(b);
        GroupChat back = new GroupChat(new ByteArrayInputStream(b.toByteArray()));
        assertEquals(5L, back.groupId);
        assertEquals(100, back.maxSize);
        assertEquals(1, back.members.size());
        // The read record resolves its member to the existing Friend object, not a copy.
        assertSame(gus, back.members.elementAt(0));
    }

    @Test
    public void partialSyncKeepsThePinFlag() {
        Friend hal = friend(30, "Hal");
        hal.props.set((byte) 3, true);
        Friend update = new Friend(30, "Hal2");
        Vector v = Peer.vector(update);
        // With false the update's slot is replaced by the existing hal, which takes the new name
        // but keeps its pin flag; with true the flag is cleared.
        ContactController.mergeFriends(v, false);
        assertSame(hal, v.elementAt(0));
        assertEquals("Hal2", hal.getName());
        assertTrue(hal.hasPinFlag());
        ContactController.mergeFriends(Peer.vector(new Friend(30, "Hal3")), true);
        assertFalse(hal.hasPinFlag());
    }
}
