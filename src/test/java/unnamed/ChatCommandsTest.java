/*
 * JUnit tests that drive a ChatScreen in the emulator through simulated keys and menu choices,
 * using ScreenRulesTest's helpers (key, options, choose, shown, last, sent) and checking the
 * recorded packets the app sends. The helpers open a friend's chat from the home list, find rows
 * by data and tag, move focus to a row and fire it, and read the private overlay text through
 * reflection. File tests run on a microemu JSR-75 file system rooted at target/jc_fs and answer
 * the native List chooser directly.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ScreenRulesTest.*;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chat screen's commands by keys, with the sent packets recorded (no server). */
public class ChatCommandsTest {
    @BeforeClass
    public static void app() throws Exception {
        // The c directory becomes the "c/" root the chooser lists; fsRoot maps JSR-75 roots onto
        // target/jc_fs.
        new java.io.File("target/jc_fs/c").mkdirs();
        java.util.Map m = new java.util.HashMap();
        m.put("fsRoot", "target/jc_fs");
        new org.microemu.cldc.file.FileSystem().registerImplementation(m); // the JSR-75 roots
        ScreenRulesTest.app();
        home().show(); // the home list under the chats, as at start
    }

    static ChatScreen open(int id) {
        // Adds the friend with name "F" + id, so id 72 shows as "F72" in history rows.
        friend(id, "F" + id, 1);
        home().queue.navigate((byte) 0, false); // from the home list
        FriendList.getInstance().openChat(id, true, false);
        // The cast fails if opening the chat showed some other screen.
        return (ChatScreen) shown();
    }

    static String sentText() {
        // The fourth argument of the last sent packet is a MessageParams; its field 0, decoded as
        // UTF-8, is the message text.
        return StringUtil.fromUtf8(((MessageParams) last().args.elementAt(3)).get(0));
    }

    /** The text of the open message box or dialog. */
    static String text() throws Exception {
        java.lang.reflect.Field f = AppContext.class.getDeclaredField("overlayText");
        f.setAccessible(true);
        // Returns null when the current screen has no box or dialog open.
        return (String) f.get(shown());
    }

    static Item row(ChatScreen c, Object data, String tag) {
        for (int i = 0; i < c.items.size(); i++) {
            Item item = (Item) c.items.elementAt(i);
            // Data is matched by identity; a null tag matches any row, otherwise the row's tag
            // must start with it. The first match is returned.
            if (item.getData() == data && (tag == null || item.getTag() != null && item.getTag().startsWith(tag)))
                return item;
        }
        return null;
    }

    /** UP until the row has the focus, as a user reaches it, then FIRE. */
    static void fire(ChatScreen c, Item item) {
        key(DOWN); // lays out first: a new row moves the focus to the end
        // At most 50 UP presses; if the row is never reached, FIRE still goes to whatever has the
        // focus.
        for (int i = 0; i < 50 && c.getFocused() != item; i++)
            key(UP);
        key(FIRE);
    }

    static byte[] image(int size) throws Exception {
        // Type 1 is TYPE_INT_RGB; random pixels resist compression, so size 400 gives a large JPEG
        // and size 8 a small PNG.
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(size, size, 1);
        for (int i = 0; i < size * size; i++)
            im.setRGB(i % size, i / size, (int) (Math.random() * 0xFFFFFF));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(im, size > 100 ? "jpg" : "png", b);
        return b.toByteArray();
    }

    @Test
    public void smileyAndPhraseAreSent() {
        open(70);
        options();
        choose("Smileys");
        choose(":(  Sad");
        assertEquals(":(", sentText());
        options();
        choose("Common Phrases");
        choose("Thanks!");
        assertEquals("Thanks!", sentText());
    }

    /** Chooses the entry in the JSR-75 file chooser (bj's native List), as FIRE on it does. */
    static void pick(String name) throws Exception {
        Display d = Display.getDisplay(MORANGE.app);
        // Polls until Emulator.waitStep ends the loop, then fails with the missing name; the
        // chosen row is passed to the chooser's listener as a SELECT_COMMAND.
        for (long t = System.currentTimeMillis(); Emulator.waitStep(t);) {
            if (d.getCurrent() instanceof List) {
                List l = (List) d.getCurrent();
                for (int i = 0; i < l.size(); i++)
                    if (l.getString(i).equals(name)) {
                        l.setSelectedIndex(i, true);
                        ((javax.microedition.lcdui.CommandListener) FileConnectionFactory.getInstance()).commandAction(List.SELECT_COMMAND, l);
                        return;
                    }
            }
        }
        fail(name);
    }

    @Test
    public void pictureIsSentAndOneTooBigRefused() throws Exception {
        java.nio.file.Files.write(new java.io.File("target/jc_fs/c/s.png").toPath(), image(8));
        // s.png should be accepted and b.jpg refused as too big.
        java.nio.file.Files.write(new java.io.File("target/jc_fs/c/b.jpg").toPath(), image(400));
        ChatScreen c = open(71);
        options();
        choose("Send a Picture");
        // The chooser opens at the roots, so the c/ folder is entered first.
        pick("c/");
        pick("s.png");
        // Waits for the picture row, tagged CI_, to appear before checking the sent packet.
        for (long t = System.currentTimeMillis(); row(c, null, "CI_") == null && Emulator.waitStep(t);)
            ;
        assertEquals(2, ((Byte) last().args.elementAt(2)).byteValue());
        // Records the packet count, so the refusal can be checked as no new packet.
        int n = sent.size();
        options();
        choose("Send a Picture");
        pick("c/");
        pick("b.jpg");
        for (long t = System.currentTimeMillis(); !"Picture is too big.".equals(text()) && Emulator.waitStep(t);)
            ;
        assertEquals("Picture is too big.", text());
        assertEquals(n, sent.size());
    }

    /** Each History row's writer and text (its time label left out); a picture reads "image". */
    static String history() {
        StringBuffer b = new StringBuffer();
        Vector items = shown().items;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            // Pictures add "image|" and are then skipped unless they are also BaseItems.
            if (item instanceof ImageHolder) b.append("image|");
            if (!(item instanceof BaseItem)) continue;
            Vector parts = ((BaseItem) item).children;
            // Child 0, the time label, is skipped; child 1 is the writer and is followed by ": ".
            for (int j = 1; j < parts.size(); j++)
                if (parts.elementAt(j) instanceof LabelItem) b.append(((LabelItem) parts.elementAt(j)).text).append(j == 1 ? ": " : "");
            b.append('|');
        }
        return b.toString();
    }

    @Test
    public void historyListsTheSavedChatAndEndChatEmptiesIt() throws Exception {
        ChatScreen c = open(72);
        ChatSession chat = FriendList.getInstance().getFriend(72).getChat();
        c.sendText("hi", null);
        // Adds an incoming text and then a picture, which show as "F72: yo" and then a "Received
        // picture:" row plus the image row.
        chat.appendText("yo", -1, 0L, "h1", (byte) 0);
        byte[] png = image(8);
        chat.addImage(ImageCodec.decode(png), png, "p1", "", -1, null, (byte) 0);
        options();
        choose("History");
        assertEquals("Me: hi|F72: yo|F72: Received picture:|image|", history());
        key(-7); // Back
        assertSame(c, shown());
        options();
        choose("End Chat");
        choose("Yes");
        // Reopening after End Chat gives a chat with no saved history, so History lists nothing.
        FriendList.getInstance().openChat(72, true, false);
        options();
        choose("History");
        assertEquals("", history());
    }

    @Test
    public void participantsAndInviteInAGroup() {
        Friend a = friend(73, "Amy", 1), b = friend(74, "Ben", 1);
        // A positive maxMembers enables the group entries in the options menu.
        SessionState.getInstance().maxMembers = 5;
        GroupChat g = new GroupChat(6L, 101);
        g.ensureChat();
        // Amy becomes a member, so Invite must leave her out of the picker.
        g.updateMembers(Peer.vector(a));
        g.getChat().open();
        options();
        choose("Participants");
        assertTrue(shown() instanceof MemberMenu);
        key(-7);
        options();
        choose("Invite");
        BaseListScreen picker = (BaseListScreen) shown();
        ListItem amy = null, ben = null;
        for (int i = 0; i < picker.items.size(); i++) {
            Object d = ((Item) picker.items.elementAt(i)).getData();
            if (d == a) amy = (ListItem) picker.items.elementAt(i);
            if (d == b) ben = (ListItem) picker.items.elementAt(i);
        }
        assertNull(amy); // members are not offered
        picker.focusItem(ben);
        key(FIRE);
        options();
        choose("Done");
        assertEquals(45, last().type);
        // Matches pick's argument layout: group id 6 and the one picked id, 74.
        assertEquals(Peer.vector(new Long(6), Peer.vector(new Integer(74))), last().args);
    }

    @Test
    public void goBackKeepsTheChatAndEndChatAsksAboutATransfer() throws Exception {
        ChatScreen c = open(75);
        ChatSession chat = FriendList.getInstance().getFriend(75).getChat();
        c.sendText("x", null);
        key(-7); // Go Back
        assertSame(home(), shown());
        assertTrue(home().items.contains(chat));
        // Go Back keeps the chat in the home list and saves its history under FCH_75.
        assertNotNull(CacheStore.load("FCH_75"));
        chat.open();
        BaseItem t = new BaseItem(c);
        FileTransfer transfer = new FileTransfer();
        t.setData(transfer);
        // A row holding a FileTransfer makes End Chat ask about the unfinished transfer first.
        c.insertItem(t);
        options();
        choose("End Chat");
        assertTrue(text().startsWith("You have unfinished file transfer."));
        c.handleCommand((javax.microedition.lcdui.Command) ((Vector) shown().dialogCommands).elementAt(0), null); // Yes
        assertSame(home(), shown());
        // Confirming ends the transfer and removes the chat from the friend.
        assertFalse(transfer.isActive());
        assertNull(FriendList.getInstance().getFriend(75).getChat());
    }

    @Test
    public void jumpToBottom() {
        ChatScreen c = open(76);
        // Thirty lines make the content taller than the screen, so moving up can take the end out
        // of view.
        for (int i = 0; i < 30; i++)
            c.postMessage("", "line " + i, null, null, -1L, null, -1, -1);
        while (c.isEndInView())
            key(UP);
        // Jump to Bottom is offered only while the end is out of view.
        assertTrue(options().indexOf("Jump to Bottom|") >= 0);
        choose("Jump to Bottom");
        assertTrue(c.isEndInView());
    }

    @Test
    public void messageMenuResendsAndDeletes() {
        ChatScreen c = open(77);
        // The text contains a URL, so the message menu also offers Open URL.
        HistoryEntry e = c.appendMessage("", "see http://x.org", -1, null, null, "f1", 0L, (byte) 4, false, -1);
        fire(c, row(c, e, null));
        assertEquals("Resend|Broadcast|Copy|Delete|Open URL|Write|Cancel|", menu());
        choose("Resend");
        assertEquals("see http://x.org", sentText());
        fire(c, row(c, e, null));
        choose("Delete");
        assertNull(row(c, e, null));
    }

    @Test
    public void dateRowDeletesItsDay() throws Exception {
        ChatScreen c = open(78);
        ChatSession chat = FriendList.getInstance().getFriend(78).getChat();
        chat.appendText("a", -1, 0L, "d1", (byte) 0);
        chat.appendText("b", -1, 0L, "d2", (byte) 0);
        Item date = null;
        // Loops without a bound, so a chat with no DATE row fails here with an index error.
        for (int i = 0; date == null; i++)
            if ("DATE".equals(((Item) c.items.elementAt(i)).getTag()))
                date = (Item) c.items.elementAt(i);
        fire(c, date);
        // The first FIRE opens the date row's menu and this one chooses its first entry, which
        // asks for confirmation; the next FIRE confirms.
        key(FIRE);
        assertEquals("Confirm to delete?", text());
        key(FIRE);
        assertTrue(ChatModelTest.rows(chat).isEmpty());
        assertFalse(c.items.contains(date));
        // Deleting the only day also clears the screen's lastMessage.
        assertNull(c.lastMessage);
    }

    @Test
    public void savedImageGoesToTheChosenFolderAndDeleteRemovesIt() throws Exception {
        ChatScreen c = open(79);
        ChatSession chat = FriendList.getInstance().getFriend(79).getChat();
        byte[] png = image(8);
        HistoryEntry e = chat.addImage(ImageCodec.decode(png), png, "p1", "", -1, null, (byte) 0);
        Item picture = row(c, null, "CI_");
        fire(c, picture);
        choose("Save Image");
        Display d = Display.getDisplay(MORANGE.app);
        for (long t = System.currentTimeMillis(); !(d.getCurrent() instanceof List) && Emulator.waitStep(t);)
            ;
        assertTrue(d.getCurrent() instanceof List); // the folder chooser: no folder was used yet
        Object files = FileConnectionFactory.getInstance();
        java.lang.reflect.Field save = files.getClass().getDeclaredField("save");
        // The private save command accepts the folder shown in the List.
        save.setAccessible(true);
        ((javax.microedition.lcdui.CommandListener) files).commandAction((javax.microedition.lcdui.Command) save.get(files), d.getCurrent());
        for (long t = System.currentTimeMillis(); !String.valueOf(text()).startsWith("Saved at: ") && Emulator.waitStep(t);)
            ;
        String at = text();
        assertTrue(at, at.startsWith("Saved at: file:///c/"));
        assertArrayEquals(png, java.nio.file.Files.readAllBytes(new java.io.File("target/jc_fs" + at.substring(17)).toPath()));
        key(FIRE);
        final boolean[] closed = {false};
        java.lang.reflect.Field impl = FileConnectionFactory.class.getDeclaredField("fileConnectionImpl");
        impl.setAccessible(true);
        // Swaps the static connection factory for a stub whose output stream throws on every write
        // and records close.
        impl.set(null, new FileConnectionManager() { // the chosen file refuses the bytes
            public void open(String name, Object[] out) {
                out[0] = new javax.microedition.io.StreamConnection() {
                    public java.io.InputStream openInputStream() { return null; }
                    public java.io.DataInputStream openDataInputStream() { return null; }
                    public java.io.OutputStream openOutputStream() { return null; }
                    public java.io.DataOutputStream openDataOutputStream() {
                        return new java.io.DataOutputStream(new java.io.OutputStream() {
                            public void write(int b) throws java.io.IOException { throw new java.io.IOException("full"); }
                        });
                    }
                    public void close() { closed[0] = true; }
                };
                // out[0] is the connection and out[1] its URL.
                out[1] = "file:///c/" + name;
            }
            public void requestLocation(TransferListener listener, String name, int size, Object[] out) { }
            public void browse(TransferListener listener, String directory, int mode) { }
        });
        fire(c, picture);
        choose("Save Image");
        for (long t = System.currentTimeMillis(); !closed[0] && Emulator.waitStep(t);)
            ;
        // The pause leaves time for any later message to replace the failure text before the real
        // factory is restored.
        Thread.sleep(300);
        impl.set(null, files);
        assertEquals("Saving failed.", text()); // and not "Saved at: ..." after it
        key(FIRE);
        fire(c, picture);
        choose("Delete");
        // Delete removes the picture row, and no row remains for its history entry.
        assertFalse(c.items.contains(picture));
        assertNull(row(c, e, null));
    }
}
