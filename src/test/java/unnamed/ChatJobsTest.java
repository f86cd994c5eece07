package unnamed;

import static org.junit.Assert.*;

import Main.MORANGE;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Chats against the replacement server: the app signs in as alice, bob is a Peer. */
public class ChatJobsTest {
    static Peer bob;
    static Friend friend;
    static ChatSession chat;
    static int alice;

    @BeforeClass
    public static void signIn() throws Exception {
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        Emulator.start("TypingTimeout: 300");
        Class.forName("unnamed.ChatScreen"); // reads TypingTimeout
        Peer a = Peer.login("alice");
        bob = new Peer(Emulator.startServer()); // as Peer.login, with capabilities (files, pictures, ping)
        bob.send(0, null, new Packet().build((byte) 1, Peer.vector("bob", "pw", new Integer(0xFFFF))));
        Packet ok = bob.receive(0, 1);
        bob.userId = ((Integer) ok.payload.elementAt(0)).intValue();
        bob.send(1, (String) ok.payload.elementAt(2), new Constants().build((byte) 101, Peer.vector(new Byte((byte) 3))));
        alice = a.userId;
        a.send(1, null, new Constants().build((byte) 105, Peer.vector("bob")));
        a.receive(1, 105);
        bob.send(1, null, new Constants().build((byte) 105, Peer.vector("alice")));
        bob.receive(1, 105);
        a.close();
        send(64, "o1", (byte) 0, ChatModelTest.params(StringUtil.toBytes("off"))); // alice is offline
        Emulator.signIn("alice");
        for (long t = System.currentTimeMillis(); (friend = FriendList.getInstance().getFriend(bob.userId)) == null && Emulator.waitStep(t);)
            ;
        for (long t = System.currentTimeMillis(); (chat = friend.getChat()) == null && Emulator.waitStep(t);)
            ;
    }

    static void send(int type, Object... v) throws Exception {
        Object[] args = new Object[v.length + 1];
        args[0] = new Integer(alice);
        System.arraycopy(v, 0, args, 1, v.length);
        bob.send(1, null, new Constants().build((byte) type, Peer.vector(args)));
    }

    /** The next 64 of that kind bob receives; its text for kind 0. */
    static String next(int kind) throws Exception {
        while (true) {
            Packet p = bob.receive(1, 64);
            if (((Byte) p.payload.elementAt(2)).byteValue() == kind)
                return StringUtil.fromUtf8(((MessageParams) p.payload.elementAt(3)).get(0));
        }
    }

    static void await(HistoryEntry e, int status) throws Exception {
        for (long t = System.currentTimeMillis(); e.status != status && Emulator.waitStep(t);)
            ;
        assertEquals(status, e.status);
    }

    @Test
    public void offlineMessageArrivesOnceAtSignIn() throws Exception {
        Thread.sleep(300); // the 115 replay follows the flushed queue
        String s = ChatModelTest.texts(chat);
        assertTrue(s, s.indexOf("off|") >= 0 && s.indexOf("off|") == s.lastIndexOf("off|"));
    }

    @Test
    public void sentMessageTicksDeliveredThenRead() throws Exception {
        FriendList.getInstance().openChat(bob.userId, true, false);
        chat.screen.sendText("hello", null);
        HistoryEntry e = chat.screen.lastMessage;
        assertEquals("hello", next(0));
        send(66, e.id, new Byte((byte) 0));
        await(e, 1);
        send(65, e.id, new Byte(Constants.readAck[0]));
        await(e, 2);
    }

    @Test
    public void messageWhileAwayMarksTheChatAndPopsUp() throws Exception {
        FriendList.getInstance().openChat(bob.userId, true, false);
        ScreenRulesTest.key(-7);
        Form other = new Form("other");
        Display display = Display.getDisplay(MORANGE.app);
        display.setCurrent(other);
        for (long t = System.currentTimeMillis(); AppContext.host.isShown() && Emulator.waitStep(t);)
            ;
        send(64, "c2", (byte) 0, ChatModelTest.params(StringUtil.toBytes("psst")));
        for (long t = System.currentTimeMillis(); !(display.getCurrent() instanceof Alert) && Emulator.waitStep(t);)
            ;
        assertTrue(display.getCurrent() instanceof Alert);
        assertTrue(chat.selected);
        assertEquals(101, chat.screen.lastMessage.status);
        for (long t = System.currentTimeMillis(); display.getCurrent() instanceof Alert && Emulator.waitStep(t);)
            ;
        assertSame(other, display.getCurrent()); // the timeout returns, it does not open the chat
        assertNotSame(chat.screen, AlertManager.current);
        FriendList.getInstance().openChat(bob.userId, true, false);
        ScreenRulesTest.key(-7); // Back marks it read
        while (!"c2".equals(bob.receive(1, 65).payload.elementAt(1)))
            ;
    }

    @Test
    public void typingShowsOnBothSidesAndTimesOut() throws Exception {
        FriendList.getInstance().openChat(bob.userId, true, false);
        chat.screen.openWriteDialog();
        assertEquals("\u0001", next(4));
        chat.screen.sendText("", null);
        assertEquals("\u0002", next(4));
        send(64, "t1", (byte) 4, ChatModelTest.params(new byte[] {1}));
        for (long t = System.currentTimeMillis(); !chat.screen.isTypingShown() && Emulator.waitStep(t);)
            ;
        assertTrue(chat.screen.isTypingShown());
        Thread.sleep(350);
        assertFalse(chat.screen.isTypingShown());
    }

    @Test
    public void sentFileIsUploadedAndItsLinkDelivered() throws Exception {
        FriendList.getInstance().openChat(bob.userId, true, false);
        ScreenRulesTest.options();
        ScreenRulesTest.choose("Send a File");
        FileRequest r = new FileRequest(StringUtil.toBytes("file body"));
        r.name = "n.txt";
        chat.screen.onFileReceived(r);
        String url = next(0);
        assertTrue(url, url.startsWith("http://") && url.endsWith(".txt"));
        byte[] b = new byte[64];
        int n = new java.net.URL(url).openStream().read(b);
        assertEquals("file body", new String(b, 0, n, "UTF-8"));
        assertEquals(url, chat.screen.lastMessage.text);
    }
}
