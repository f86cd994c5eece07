package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/** Test helper: a second user on a raw socket to the replacement server, framing and decoding with the
 * client's own codecs (Packet, Constants, MessagePacket). */
public final class Peer {
    public final Socket socket;
    public final DataInputStream in;
    public final DataOutputStream out;
    public int userId;
    public String token;
    public String requestId;

    public Peer(String address) throws IOException {
        // The address must be host:port. Without a colon, substring throws
        // StringIndexOutOfBoundsException.
        int colon = address.indexOf(':');
        socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        // A receive waiting for a packet that never comes fails after 5 s with
        // SocketTimeoutException instead of hanging.
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** LOGIN, then the tokened 101 that flushes the offline queue. */
    public static Peer login(String user) throws Exception {
        Peer p = new Peer(Emulator.startServer());
        p.send(0, null, new Packet().build((byte) 1, vector(user, "pw", new Integer(0))));
        Packet ok = p.receive(0, 1);
        // The login reply holds the user id at index 0 and the token at index 2.
        p.userId = ((Integer) ok.payload.elementAt(0)).intValue();
        p.token = (String) ok.payload.elementAt(2);
        p.send(1, p.token, new Constants().build((byte) 101, vector(new Byte((byte) 3))));
        return p;
    }

    public void send(int channel, String requestId, Packet packet) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Frame: an int length, then the channel, the request id as UTF ("" for null), then the
        // packet.
        d.writeInt(channel);
        d.writeUTF(requestId == null ? "" : requestId);
        packet.writeTo(d);
        out.writeInt(b.size());
        out.write(b.toByteArray());
        out.flush();
    }

    /** Reads frames until one of the given type arrives on the channel; requestId holds its id. */
    public Packet receive(int channel, int type) throws IOException {
        // Frames of any other channel or type are read and dropped, not kept for a later call.
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(frame));
            int ch = d.readInt();
            String id = d.readUTF();
            // The channel decides which codec decodes the packet.
            Packet p = ch == MessagePacket.channelId ? new MessagePacket().readFrom(d) : new Packet().readFrom(d);
            if (ch == channel && p.type == type) {
                requestId = id;
                return p;
            }
        }
    }

    /** Signs in the app user's peers and befriends each of them with that user by mutual PIN requests. */
    public static Peer[] friendsOf(String user, String... names) throws Exception {
        Peer me = login(user);
        Peer[] peers = new Peer[names.length];
        for (int i = 0; i < names.length; i++) {
            peers[i] = login(names[i]);
            // Each side sends a 105 naming the other and waits for its own 105 back.
            peers[i].send(1, null, new Constants().build((byte) 105, vector(user)));
            peers[i].receive(1, 105);
            me.send(1, null, new Constants().build((byte) 105, vector(names[i])));
            me.receive(1, 105);
        }
        // The user's own session is closed so the app can sign in as that user.
        me.close();
        return peers;
    }

    public void close() throws IOException {
        socket.close();
    }

    public static Vector vector(Object... values) {
        Vector v = new Vector();
        for (int i = 0; i < values.length; i++) {
            v.addElement(values[i]);
        }
        return v;
    }
}
