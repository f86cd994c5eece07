/*
 * Drives the signed-in app, user al, against the stub server with peers bo and cy (dy joins
 * later): group chats on channel 2, the IM gateway on channel 5, and the home screen through key,
 * menu and choose helpers from the static imports. Tests run in name order and build on each
 * other: a_ leaves the group id and channel in statics for b_, c_ makes bo an IM contact that d_
 * chats with, and f_ checks the rows c_ and d_ created.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.HomeJobsTest.*;
import static unnamed.Peer.vector;
import static unnamed.ScreenRulesTest.*;

import Main.MORANGE;

import java.util.Timer;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Group chats, the IM gateway and the file API, the app signed in as al; bo, cy, dy are peers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupImJobsTest {
    static Peer bo, cy, dy;
    static long id;
    /**
     * Group id and channel from the 47 reply in a_, read by every later group test.
     */
    static int ch;

    /**
     * Null before a_ creates the group and after Exit.
     */
    static GroupChat group() {
        return SessionState.getInstance().find(id);
    }

    static String texts() {
        return ChatModelTest.texts(group().getChat());
    }

    static Packet g(int type, Object... v) {
        return new Packet().build((byte) type, vector(v));
    }

    static Packet im(int type, Object... v) {
        return new MessagePacket().build((byte) type, vector(v));
    }

    static ContactItem item(String address) {
        ContactItem c = new ContactItem();
        c.setField(0, address);
        return c;
    }

    /**
     * Sends p's 6 on channel 5 and waits for its 2 reply before building the account for p's
     * "name@im" address.
     */
    static AccountInfo acc(Peer p) throws Exception {
        p.send(5, null, im(6));
        p.receive(5, 2);
        return new AccountInfo(item(name(p) + "@im"));
    }

    static String name(Peer p) {
        // Any other peer, including null, counts as dy.
        return p == bo ? "bo" : p == cy ? "cy" : "dy";
    }

    /** The home row of an IM address, or null. */
    static ContactItem row(String address) {
        // Scans under the items' lock, skipping chat sessions and rows without an account; the
        // first row whose field 0 equals the address wins.
        synchronized (home().items) {
            for (Object r : home().items)
                if (!(r instanceof ChatSession) && ((ContactItem) r).getAccount() != null && address.equals(((ContactItem) r).getField(0)))
                    return (ContactItem) r;
        }
        return null;
    }

    /** An IM friend request from p, answered on its row as the user does. */
    static void answer(Peer p, String choice) throws Exception {
        // p sends request 12 from its account to al@im; the row then offers the four choices on
        // FIRE.
        p.send(5, null, im(12, acc(p), "al@im"));
        until(() -> row(name(p) + "@im") != null);
        open(row(name(p) + "@im"));
        key(FIRE);
        assertEquals("Accept|Ignore|Reject|Cancel|", menu());
        choose(choice);
    }

    @BeforeClass
    public static void signIn() throws Exception {
        Emulator.start();
        // Peers are created as friends of al before the app signs in.
        Peer[] peers = Peer.friendsOf("al", "bo", "cy");
        bo = peers[0];
        cy = peers[1];
        Emulator.signIn("al");
    }

    @Test
    public void a_groupMessagesReachEveryMemberWithNotices() throws Exception {
        // Group id 0 asks for a new group; the 47 reply carries its id and channel as the first
        // two values.
        bo.send(2, "g1", g(45, new Long(0), vector(new Integer(ann())))); // bo starts a group with al
        Packet info = bo.receive(2, 47);
        id = ((Long) info.payload.elementAt(0)).longValue();
        ch = ((Integer) info.payload.elementAt(1)).intValue();
        until(() -> group() != null && group().getChat() != null && texts().equals("bo entered.|"));
        bo.send(2, null, g(45, new Long(id), vector(new Integer(cy.userId)))); // invite
        until(() -> texts().equals("bo entered.|cy entered.|"));
        group().getChat().screen.sendText("hi all", null);
        // Each other member gets the text as a 46 on the group channel, text in parameter 0.
        for (Peer p : new Peer[] {bo, cy})
            assertEquals("hi all", StringUtil.fromUtf8(((MessageParams) p.receive(ch, 46).payload.elementAt(3)).get(0)));
        cy.send(ch, null, g(46, new Long(id), "c1", new Byte((byte) 0), ChatModelTest.params(StringUtil.toBytes("yo"))));
        until(() -> texts().endsWith("|hi all|yo|"));
        Packet shrunk = new Packet(); // no leave request exists: the server's smaller member list
        shrunk.type = 47;
        shrunk.payload = vector(new Long(id), new Integer(ch), vector(new Friend(bo.userId, "bo")));
        // Fed straight to the dispatcher on channel 2: cy's absence from the list yields the "cy
        // left." notice.
        RecordDispatcher.getInstance().onMessage(null, shrunk, 2);
        assertTrue(texts().endsWith("|yo|cy left.|"));
    }

    @Test
    public void b_groupAndHistoryComeBackAfterExit() throws Exception {
        MORANGE.app.destroyApp(true); // Exit
        // Exit drops the group from the session state; it must come back from storage and the
        // server.
        assertNull(group());
        MORANGE.app.timer = new Timer();
        Thread.sleep(300); // the old reader's close() must not hit the next socket
        MORANGE.connection.connect("al", "pw");
        until(() -> group() != null && group().members.size() == 2); // stored [bo], then the server's [bo, cy]
        // The stored history survives, and the restored member list adds cy's entry notice after
        // it.
        assertTrue(texts(), texts().contains("hi all|yo|") && texts().endsWith("|cy entered.|"));
    }

    @Test
    public void c_imRequestsAcceptedIgnoredRejectedAndAdded() throws Exception {
        until(() -> ServerClient.getClient().isReady(true));
        answer(bo, "Accept");
        // Accepting sends bo a 2 on channel 5, consumed here.
        bo.receive(5, 2);
        until(() -> row("bo@im").isOnline() && !row("bo@im").checkFlag(0));
        home().focusItem(row("bo@im"));
        options();
        choose("Jump to Top");
        // Jump to Top focuses the account's node row.
        assertSame(row("bo@im").getAccount().node, home().getFocused());
        answer(cy, "Ignore");
        assertNull(row("cy@im"));
        dy = Peer.login("dy");
        answer(dy, "Reject");
        assertNull(row("dy@im"));
        home().show();
        options();
        choose("Add Friend");
        options();
        choose("Add IM Contact");
        type("dy@im");
        assertEquals("al@im", ((ContactItem) dy.receive(5, 35).payload.elementAt(1)).getField(0)); // anew: Reject dropped dy's
        assertNotNull(row("dy@im"));
    }

    @Test
    public void d_imChatTypingPingAvatarAndPresence() throws Exception {
        AccountInfo mine = acc(bo);
        bo.send(5, "m1", im(1, mine.contact, item("al@im"), "hey al"));
        until(() -> row("bo@im").getChatItem() != null);
        ChatSession chat = row("bo@im").getChatItem();
        until(() -> ChatModelTest.texts(chat).equals("hey al|"));
        chat.screen.sendText("hey bo", null);
        assertEquals("hey bo", bo.receive(5, 1).payload.elementAt(2));
        // 21 with byte 1 shows typing; the 28 below adds a PING!!! row.
        bo.send(5, null, im(21, mine, new Byte((byte) 1), item("al@im")));
        until(() -> chat.screen.isTypingShown());
        bo.send(5, null, im(28, mine, item("al@im")));
        until(() -> ChatModelTest.texts(chat).endsWith("|PING!!!|"));
        MessagePacket avatar = new MessagePacket(); // the stub never sends 19
        Image image = Image.createImage(4, 4);
        avatar.type = 19;
        avatar.payload = vector(new AccountInfo(item("al@im")), item("bo@im"), image);
        // Delivered straight to the IM client on channel 5; the row then holds that exact Image.
        ServerClient.getClient().onMessage(null, avatar, 5);
        assertSame(image, row("bo@im").getAvatar());
        // Closing bo's socket takes its row offline.
        bo.close();
        until(() -> !row("bo@im").isOnline());
    }

    @Test
    public void e_selectAllRowAndFileApi() throws Exception {
        MORANGE.display.queue.navigate((byte) 0, false); // home
        options();
        choose("Start Group Chat");
        FriendListScreen picker = (FriendListScreen) shown();
        // FIRE on this first row checks every row of the picker.
        assertTrue(picker.getFocused() instanceof InputItem); // "Select All" first
        key(FIRE);
        for (Object r : picker.items)
            assertTrue(((BaseItem) r).checked);
        key(-7);
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        assertTrue(FileConnectionFactory.isSupported());
        assertEquals("bj", FileConnectionFactory.getInstance().getClass().getName());
    }

    @Test
    public void f_lossWithImChatShownClosesItAndShowsDisconnected() throws Exception {
        answer(cy, "Accept");
        until(() -> row("cy@im").isOnline() && !row("cy@im").checkFlag(0));
        open(row("cy@im"));
        key(FIRE); // a chat with nothing sent: its close disposes it
        assertTrue(shown() instanceof ChatScreen);
        java.lang.reflect.Method close = PacketConnection.class.getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(MORANGE.connection); // the server's end, as the reader sees it
        ConnectionTest.waitStatus("Disconnected");
        // Afterwards both IM rows are gone and the home screen is shown again instead of the chat.
        assertNull(row("cy@im"));
        assertNull(row("bo@im")); // listed after cy's, whose chat row went too
        assertSame(home(), shown());
    }
}
