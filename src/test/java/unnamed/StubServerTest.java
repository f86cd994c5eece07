package unnamed;

import static org.junit.Assert.*;
import static unnamed.Peer.vector;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stub server against the app and peers on the client's own codecs. */
public class StubServerTest {
    @BeforeClass
    public static void signIn() throws Exception {
        Emulator.signIn("ann");
    }

    @Test
    public void signInRepliesReachTheClient() throws Exception {
        long t = System.currentTimeMillis();
        while (!(ServerClient.getClient().isReady(true) && "ann".equals(ContactController.getInstance().localUser.getPin()))
                && Emulator.waitStep(t));
        assertTrue(ServerClient.getClient().isReady(true));               // IM 6 -> 10 [account, 1]
        assertEquals("ann", ContactController.getInstance().localUser.getPin()); // 104 -> 106 [me]
    }

    @Test
    public void messageRelayedWithTicks() throws Exception {
        Peer bob = Peer.login("bob"), cy = Peer.login("cy");
        MessageParams text = new MessageParams(new byte[] {0}, new Object[] {StringUtil.toBytes("hi")});
        bob.send(1, null, new Constants().build((byte) 64, vector(cy.userId, "m1", (byte) 0, text)));
        Vector v = cy.receive(1, 64).payload;
        assertEquals(vector(bob.userId, "m1", (byte) 0), new Vector(v.subList(0, 3)));
        assertEquals("hi", StringUtil.fromUtf8(((MessageParams) v.elementAt(3)).get(0)));
        cy.send(1, null, new Constants().build((byte) 66, vector(bob.userId, "m1", (byte) 0)));
        assertEquals(vector(cy.userId, "m1", (byte) 0), bob.receive(1, 66).payload);
        assertEquals(vector(cy.userId, "m1", (byte) 1), bob.receive(1, 65).payload);
        cy.send(1, null, new Constants().build((byte) 65, vector(bob.userId, "m1", (byte) 2)));
        assertEquals(vector(cy.userId, "m1", (byte) 2), bob.receive(1, 65).payload);
        bob.close();
        cy.close();
    }

    @Test
    public void httpRepliesReachTheCallbacks() throws Exception {
        Peer bo = Peer.login("bo"), dan = Peer.login("dan");
        bo.send(1, null, new Constants().build((byte) 105, vector("ann")));
        bo.receive(1, 105);
        FriendList list = FriendList.getInstance();
        list.fetchRequests();                      // getReqs -> RequestsCallback
        list.fetchFriends();                       // GetFriends -> FriendsCallback
        list.addFriendByName("dan", "dan");        // addfriendby -> AddFriendCallback
        long t = System.currentTimeMillis();
        Object alert = null;
        byte[] pending = null;
        while (!(list.requestCount == 1 && (pending = CacheStore.load("CFD_" + list.accountKey)) != null && pending.length > 4
                && "Request has been sent to dan".equals(alert = ConnectionTest.field(AppContext.class, AlertManager.current, "overlayText")))
                && Emulator.waitStep(t));
        assertEquals(1, list.requestCount);
        assertEquals("Request has been sent to dan", alert);
        assertEquals("bo", new PendingRequest(new ByteArrayInputStream(pending, 4, pending.length)).key);
        assertEquals((byte) 3, dan.receive(1, 1).payload.elementAt(1));
        bo.close();
        dan.close();
    }
}
