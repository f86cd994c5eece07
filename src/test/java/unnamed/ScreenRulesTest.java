/*
 * Tests the chat screen and the home list through key presses, with no server. The connection is
 * replaced by one that only records packets in sent, so each check reads the last packet the app
 * produced. Friends, chats and the home list are shared singletons across tests, whose order is
 * not fixed, so each test adds friends under ids of its own. HomeJobsTest reuses the static
 * helpers key, shown, menu, options, choose, home and command.
 */
package unnamed;

import static org.junit.Assert.*;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/** Menus, command dispatch, dialogs and list rules of the chat screen and the home list, by keys. */
public class ScreenRulesTest {
    /**
     * Every packet the app sends is appended here, and last() reads the newest one.
     */
    static final Vector sent = new Vector(); // packets the app sends
    /**
     * Key codes as passed to keyPressed.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5;

    @BeforeClass
    public static void app() throws Exception {
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        Emulator.start();
        // Replaces the display registry, and replaces the connection so that send only records the
        // packet.
        MORANGE.display = new ScreenRegistry(new AlertManager());
        MORANGE.connection = new PacketConnection() {
            public void send(String id, int channel, int flags, Packet p, Object context) {
                sent.addElement(p);
            }
        };
        // Both singletons are created before the first navigate.
        RecordDispatcher.getInstance();
        ContactController.getInstance();
        // Screen 0 is the home list, which later tests navigate back to the same way.
        MORANGE.display.queue.navigate((byte) 0, false);
        for (long t = System.currentTimeMillis(); !AppContext.host.isShown() && Emulator.waitStep(t);)
            ; // the Display takes the Canvas asynchronously
    }

    /** A key press on the event thread, as the device delivers it (serialized with painting). */
    static void key(final int code) {
        // A one-element array, because the anonymous Runnable can only capture final locals.
        final boolean[] done = {false};
        Display.getDisplay(MORANGE.app).callSerially(new Runnable() {
            public void run() {
                try {
                    AppContext.host.keyPressed(code);
                } finally {
                    // Set in finally so that a throwing key handler still ends the wait; the
                    // exception itself is not rethrown on the test thread.
                    done[0] = true;
                }
            }
        });
        // Waits at most 5 s, then returns whether or not the key was handled.
        for (long t = System.currentTimeMillis(); !done[0] && System.currentTimeMillis() - t < 5000;)
            Thread.yield();
    }

    static AppContext shown() {
        return AlertManager.current;
    }

    /** Labels of the open menu or dialog. */
    static String menu() {
        // Each label is followed by '|' and separators appear as "-", so a confirmation reads
        // "Yes|No|".
        Vector menu = (Vector) shown().dialogCommands;
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < menu.size(); i++)
            s.append(((Command) menu.elementAt(i)).getLabel()).append('|');
        return s.toString();
    }

    static String options() {
        // Key -6 opens the options menu of the front screen.
        key(-6);
        return menu();
    }

    /** Moves the selection of the open menu down to the label and answers with FIRE. */
    static void choose(String label) {
        Vector menu = (Vector) shown().dialogCommands;
        // Separators are not selectable, so only other labels cost a DOWN. Ping in the chat menu
        // takes 5: Write, Smileys, Common Phrases, Send a Picture, Send a File. A label that is
        // not in the menu runs past its end and throws.
        for (int i = 0; !label.equals(((Command) menu.elementAt(i)).getLabel()); i++)
            if (!"-".equals(((Command) menu.elementAt(i)).getLabel()))
                key(DOWN);
        key(FIRE);
    }

    static Packet last() {
        // Throws NoSuchElementException if nothing has been sent.
        return (Packet) sent.lastElement();
    }

    static Friend friend(int id, String name, int status) {
        Friend f = new Friend(id, name);
        // Key 1 is set first with an int of flags, then with the status as a byte.
        f.props.set((byte) 1, 4 | 8 | 256 | 4096);
        f.props.set((byte) 1, (byte) status);
        // Adding the friend also puts its row on the home list.
        FriendList.getInstance().addFriend(f);
        return f;
    }

    static HomeScreen home() {
        return HomeScreen.getInstance();
    }

    /**
     * Returns -1 when the item is not listed.
     */
    static int at(Object item) {
        return home().items.indexOf(item);
    }

    @Test
    public void chatScreenMenuAndCommands() {
        Friend bob = friend(7, "Bob", 1);
        // With true, the chat is shown at once.
        FriendList.getInstance().openChat(7, true, false);
        assertSame(bob.getChat().screen, shown());
        assertEquals("Write|-|Smileys|Common Phrases|Send a Picture|Send a File|Ping|-|History|Profile|Close|-|Exit|", options());
        choose("Ping");
        assertEquals("PING!!!", bob.getChat().screen.lastMessage.text);
        // The ping packet carries byte 5 as argument 2.
        assertEquals(5, ((Byte) last().args.elementAt(2)).byteValue());
        // After the ping the chat menu gains End Chat.
        assertEquals("Write|-|Smileys|Common Phrases|Send a Picture|Send a File|Ping|-|History|Profile|Close|-|End Chat|Exit|", options());
        choose("End Chat");
        assertEquals("Yes|No|", menu());
        // No leaves the chat open; the second attempt answers Yes.
        choose("No");
        assertNotNull(bob.getChat());
        options();
        choose("End Chat");
        choose("Yes");
        assertNull(bob.getChat());
        assertSame(home(), shown());
    }

    @Test
    public void homeMenuAndCommands() {
        Friend cy = friend(8, "Cy", 1);
        ContactItem row = home().findFriendItem(cy);
        // Opens the header so that the row can be focused.
        GroupHeader.contactsNode.node.setAttribute("isOpen", 1);
        MORANGE.display.queue.navigate((byte) 0, false); // back to the home list
        home().focusItem(row);
        assertEquals("Jump to Top|Broadcast|-|View Friend Profile|Delete Friend|Block Friend|-|Add Friend|Manage Accounts|-|Online|Busy|Away|Invisible|", options());
        choose("Busy");
        assertEquals(110, last().type);
        options();
        choose("Block Friend");
        assertEquals(107, last().type);
        options();
        choose("Add Friend");
        assertSame(FriendActions.getInstance(), shown());
        MORANGE.display.queue.navigate((byte) 0, false);
        options();
        choose("Jump to Top");
        // With a contact row focused, Jump to Top lands on the contacts header.
        assertSame(GroupHeader.contactsNode.node, home().getFocused());
        home().focusItem(row);
        options();
        choose("Delete Friend");
        assertEquals("Yes|No|", menu());
        choose("Yes");
        // Delete sends a type 8, and the row and the friend are gone at once.
        assertEquals(8, last().type);
        assertEquals(-1, at(row));
        assertNull(FriendList.getInstance().getFriend(8));
    }

    @Test
    public void rowsSortUnderTheirGroupHeaders() {
        Friend zed = friend(30, "zed", 0), amy = friend(31, "amy", 1), ben = friend(32, "Ben", 0);
        // Opening zed's chat puts a row under the chats header.
        FriendList.getInstance().openChat(30, false, false);
        int contacts = at(GroupHeader.contactsNode.node), chats = at(GroupHeader.chatsNode.node);
        assertEquals(0, at(home().defaultGroup));
        // The expected order is amy, Ben, zed, although plain String order would put "Ben" before
        // "amy".
        assertTrue(contacts < at(home().findFriendItem(amy)));
        assertTrue(at(home().findFriendItem(amy)) < at(home().findFriendItem(ben)));
        assertTrue(at(home().findFriendItem(ben)) < at(home().findFriendItem(zed)));
        assertTrue(at(home().findFriendItem(zed)) < chats);
        assertTrue(chats < at(zed.getChat()));
    }

    @Test
    public void closedGroupIsSkippedAndFireOpensIt() {
        Friend dee = friend(40, "Dee", 1);
        GroupHeader header = GroupHeader.contactsNode.node;
        header.setAttribute("isOpen", 0);
        MORANGE.display.queue.navigate((byte) 0, false); // back to the home list
        home().focusItem(header);
        // With the header closed, DOWN skips its collapsed rows and lands on the chats header.
        key(DOWN);
        assertSame(GroupHeader.chatsNode.node, home().getFocused());
        key(UP);
        // FIRE on a closed header opens it.
        key(FIRE);
        assertTrue(header.isOpen());
        assertFalse(home().findFriendItem(dee).isCollapsed());
        // Now DOWN reaches the first row under the header, and FIRE on it opens that friend's
        // chat.
        key(DOWN);
        assertNotSame(GroupHeader.chatsNode.node, home().getFocused());
        assertSame(header, home().getFocused().group);
        Friend first = (Friend) home().getFocused().getData();
        key(FIRE);
        assertSame(first.getChat().screen, shown());
    }

    @Test
    public void newMessageBringsItsChatToTheFront() {
        friend(50, "Eve", 1);
        friend(51, "Fay", 1);
        FriendList.getInstance().openChat(50, false, false);
        FriendList.getInstance().openChat(51, false, false);
        ChatSession eve = FriendList.getInstance().getFriend(50).getChat();
        ChatSession fay = FriendList.getInstance().getFriend(51).getChat();
        int chats = at(GroupHeader.chatsNode.node);
        // New text moves a chat to just under the chats header, so fay's later message pushes eve
        // one row down.
        eve.appendText("hi", -1, 0L, "e1", (byte) 0);
        assertEquals(chats + 1, at(eve));
        fay.appendText("hi", -1, 0L, "f1", (byte) 0);
        assertEquals(chats + 1, at(fay));
        assertEquals(chats + 2, at(eve));
        home().focusItem(eve);
        options();
        // With a chat focused, Jump to Top lands on the chats header instead.
        choose("Jump to Top");
        assertSame(GroupHeader.chatsNode.node, home().getFocused());
    }

    @Test
    public void imContactIsListedOnce() {
        ContactItem own = new ContactItem();
        own.setField(0, "me@im");
        AccountInfo account = new AccountInfo(own);
        MORANGE.display.queue.navigate((byte) 0, false); // back to the home list
        home().onAccountAdded(account); // its header is listed, as once it connects
        // The first add sends a request and shows a message that FIRE then closes.
        home().addFriend(account, "joe@im");
        key(FIRE); // closes "Request has been sent to joe@im"
        int before = sent.size();
        // The address differs only in case, so it is treated as the same contact: nothing is sent
        // and a message is shown instead.
        home().addFriend(account, "JOE@im");
        assertEquals(before, sent.size());
        assertTrue(home().getOverlayHeight() > 0); // "This friend is already in your list."
        key(FIRE);
        assertEquals(0, home().getOverlayHeight());
        ContactItem probe = new ContactItem();
        probe.setAccount(account);
        probe.setField(0, "Joe@IM");
        // The lookup ignores case and matches the contact under the same account.
        ContactItem joe = (ContactItem) home().findItem(probe);
        assertNotNull(joe);
        // Creating a chat for the contact does not list it a second time.
        new ChatSession(joe);
        assertSame(joe, home().findItem(probe));
        // A second AccountInfo built from the same own contact counts as another account, so
        // nothing is found.
        probe.setAccount(new AccountInfo(own));
        assertNull(home().findItem(probe));
    }

    @Test
    public void writeDialogPastesACopiedMessage() throws Exception {
        Friend gus = friend(60, "Gus", 1);
        FriendList.getInstance().openChat(60, true, false);
        ChatScreen chat = gus.getChat().screen;
        gus.getChat().appendText("copy me", -1, 0L, "g1", (byte) 0);
        // UP at most 9 times, until the focus is on the history entry of the appended text.
        for (int i = 0; i < 9 && !(chat.getFocused().getData() instanceof HistoryEntry); i++)
            key(UP);
        key(FIRE);
        // FIRE on a history entry opens its menu.
        assertTrue(menu().endsWith("Copy|Delete|Write|Cancel|"));
        choose("Copy");
        assertEquals("copy me", InputDialog.clipboard);
        // DOWN at most 9 times, until the focus is on the text input row, whose FIRE opens the
        // write dialog.
        for (int i = 0; i < 9 && !(chat.getFocused() instanceof TextInputItem); i++)
            key(DOWN);
        key(FIRE);
        // The dialog reaches the Display asynchronously.
        for (long t = System.currentTimeMillis(); !(Display.getDisplay(MORANGE.app).getCurrent() instanceof InputDialog) && Emulator.waitStep(t);)
            ;
        InputDialog dialog = (InputDialog) Display.getDisplay(MORANGE.app).getCurrent();
        dialog.commandAction(command(dialog, "pasteCommand"), dialog);
        dialog.commandAction(command(dialog, "okCommand"), dialog);
        assertEquals("copy me", chat.lastMessage.text);
        assertEquals(2, chat.lastMessage.type);
        // The text sits in params field 0 of argument 3, the same place bo reads in
        // j_broadcastReachesOnlineFriends.
        assertEquals("copy me", StringUtil.fromUtf8(((MessageParams) last().args.elementAt(3)).get(0)));
    }

    static Command command(InputDialog dialog, String name) throws Exception {
        // The dialog's commands are private fields, so they are read through reflection.
        java.lang.reflect.Field f = InputDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Command) f.get(dialog);
    }
}
