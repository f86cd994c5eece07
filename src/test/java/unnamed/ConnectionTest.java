/*
 * Plays the server against the running app: startApp is invoked by reflection with an unreachable
 * address, and later tests point the app at a ServerSocket the test owns and read and write frames
 * by hand. A frame is a length int, a channel int, a UTF request id and the packet, with channel 5
 * read as a MessagePacket. Tests run in name order and share the static socket, stream and last
 * frame, so c_ reuses the connection that b_ accepted.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Peer.vector;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The app against a server played by the test (and the stub server for a wrong password). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest {
    static ServerSocket fake;
    static Socket socket;
    static DataInputStream in;
    static String id;
    /**
     * id and packet hold the request id and packet of the last frame read.
     */
    static Packet packet;

    @BeforeClass
    public static void startApp() throws Exception {
        fake = new ServerSocket(0);
        // Port 1 on the loopback address, so the first sign-in attempt fails as a_ expects.
        Emulator.start("Server-Address: 127.0.0.1:1");
        Method m = MORANGE.class.getDeclaredMethod("startApp");
        m.setAccessible(true);
        m.invoke(MORANGE.app);
    }

    static Object field(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Polls the static statusText for up to 5 s; the assert then fails with the last text seen.
     */
    static void waitStatus(String text) throws Exception {
        long t = System.currentTimeMillis();
        Object s;
        while (!text.equals(s = field(StatusBar.class, null, "statusText")) && Emulator.waitStep(t));
        assertEquals(text, s);
    }

    static String frame() throws Exception {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(b));
        int channel = d.readInt();
        id = d.readUTF();
        packet = channel == 5 ? new MessagePacket().readFrom(d) : new Packet().readFrom(d);
        return channel + ":" + packet.type;
    }

    static void frame(DataOutputStream out, int channel, String id, Packet p) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        p.writeTo(b);
        // The length covers 4 channel bytes, 2 UTF length bytes and the id, so for id "r1" and a
        // 10-byte packet it is 18; it matches writeUTF only for ASCII ids.
        out.writeInt(b.size() + 6 + id.length());
        out.writeInt(channel);
        out.writeUTF(id);
        b.writeTo(out);
    }

    @Test
    public void a_noServerAndWrongPasswordShowInStatusBar() throws Exception {
        waitStatus("Connection failed");
        Peer.login("bob").close();
        Emulator.start("Server-Address: " + Emulator.startServer());
        MORANGE.connection.connect("bob", "bad");
        waitStatus("Sign-in failed: Wrong password");
    }

    @Test
    public void b_signInSendsSessionRequestsAndFlushesQueue() throws Exception {
        Emulator.start("Server-Address: 127.0.0.1:" + fake.getLocalPort());
        MORANGE.connection.connect("ann", "pw");
        socket = fake.accept();
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        assertEquals("0:1", frame());
        assertEquals(vector("ann", "pw", MORANGE.capabilities), packet.payload);
        // Both are queued before the sign-in reply; only the 8 is expected later, and the asserts
        // below show the 112 is never sent.
        MORANGE.connection.send(null, 1, 2, new Constants().build((byte) 8, vector(5)), null);
        MORANGE.connection.send(null, 1, 0, new Constants().build((byte) 112, null), null);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The reply's user id 7 becomes the app's userId, as the last assert checks.
        frame(out, 0, "", new Packet().build((byte) 1, vector(7, "u7", "tok", 4)));
        Vector sent = new Vector();
        // Every frame read is collected, up to and including the queued 1:8; containsAll below
        // does not check order.
        for (String f = ""; !f.equals("1:8"); sent.addElement(f)) {
            f = frame();
            if (f.equals("1:101")) {
                // The 101 request carries the session token as its request id.
                assertEquals(field(ContactController.class, ContactController.getInstance(), "sessionToken"), id);
                assertEquals(vector((byte) 3), packet.payload);
            }
        }
        assertTrue(sent.containsAll(vector("1:104", "1:101", "1:111", "1:114", "5:6")));
        assertFalse(sent.contains("1:112"));
        assertEquals("7", MORANGE.app.userId);
    }

    @Test
    public void c_framesSplitAndReplyReachesHandlerOnce() throws Exception {
        final Vector got = new Vector();
        MORANGE.connection.listeners.register(77, new PacketListener() {
            public Packet readPacket(int channel, InputStream s) throws java.io.IOException {
                got.addElement(s.available());
                return new Packet().readFrom(s);
            }

            public void onMessage(String requestId, Packet p, int channel) {
                got.addElement(p.type + "/" + requestId);
            }
        });
        MORANGE.connection.callbacks.register("r1", new PacketHandler() {
            public void handleEvent(Packet p) {
                got.addElement("handler " + p.type);
            }
        });
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Three frames go out in one write, so the app must split them itself.
        frame(d, 77, "", new Packet().build((byte) 3, vector("abc")));
        frame(d, 77, "r1", new Packet().build((byte) 4, null));
        frame(d, 77, "r1", new Packet().build((byte) 5, vector(1)));
        socket.getOutputStream().write(b.toByteArray());
        long t = System.currentTimeMillis();
        while (got.size() < 6 && Emulator.waitStep(t));
        // The counts 9, 3 and 8 do not fall as the buffer drains, so each readPacket sees only its
        // own frame; the empty id arrives as null, the first r1 reply goes to the handler only,
        // and the second reaches the listener.
        assertEquals(vector(9, "3/null", 3, "handler 4", 8, "5/r1"), got);
    }
}
