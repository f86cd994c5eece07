/*
 * Owns one socket to the server: connect starts a reader thread that opens it, sends a type-1
 * login packet on channel 0, then loops over length-prefixed frames. Channel-0 frames go to
 * signIn; others go to dispatch, where a one-shot callback registered under the request id takes
 * precedence over the channel's listener. send writes at once when signed in or, with flag 2,
 * queues the frame until signIn flushes it. When the reader ends the socket is closed and, if it
 * had signed in, ConnectionListeners save state and are told of the disconnect.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The one socket connection to app property Server-Address. Frames are
 * int length, int channel, UTF requestId, packet bytes. Channel 0 carries the sign-in.
 */
public class PacketConnection implements Runnable {
    /**
     * Channel numbers, as Integer keys, map to PacketListeners; those that are also
     * ConnectionListeners receive the sign-in and disconnect events.
     */
    public final Registry listeners = new Registry();
    /**
     * Request ids map to PacketHandlers; dispatch removes an entry when its reply arrives, and
     * complete drops it early.
     */
    public final Registry callbacks = new Registry();
    public String sessionToken;

    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * Set only by signIn on an OK reply, cleared by disconnect and at the end of run; send uses it
     * to choose between writing and queueing.
     */
    private boolean loggedIn;
    /**
     * Frames held back while signed out; signIn writes them in order and empties the vector under
     * the same lock.
     */
    private final Vector queue = new Vector();
    private String user;
    private String password;
    /**
     * The newest reader thread; a reader that is no longer this one skips all cleanup when it
     * ends.
     */
    private Thread reader;

    public boolean isConnected() {
        return out != null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Sign-in stand-in: signs in with the given name and password in a thread of its own. */
    public void connect(String user, String password) {
        this.user = user;
        this.password = password;
        (reader = new Thread(this)).start();
    }

    public void disconnect() {
        loggedIn = false; // the caller (destroyApp) saved before logout cleared the groups: the reader must not save again
        // Closing the socket makes the blocked read in run throw; with loggedIn already false that
        // reader then skips saveState and onDisconnect.
        close();
    }

    public void saveState() {
        Vector v = connectionListeners();
        for (int i = 0; i < v.size(); i++) {
            ((ConnectionListener) v.elementAt(i)).saveState();
        }
    }

    public void send(String requestId, int channel, int flags, Packet packet, Object context) {
        try {
            byte[] frame = encode(requestId, channel, packet);
            synchronized (this) {
                // Read under the lock that signIn holds while flushing, so a frame queued here is
                // always included in the flush.
                if (loggedIn) {
                    write(frame);
                } else if ((flags & 2) != 0) {
                    // Only frames with flag 2 wait for sign-in; others sent while signed out are
                    // dropped.
                    queue.addElement(frame);
                }
            }
        } catch (Exception e) {
            // a write on a socket being closed: the reader handles the loss
            MORANGE.log("PC.S: " + e);
        }
    }

    public void complete(String requestId) {
        if (requestId != null) {
            // With the callback gone, a late reply for this id falls through to the channel
            // listener.
            callbacks.remove(requestId);
        }
    }

    public void run() {
        String address = MORANGE.app.getProperty("Server-Address", null);
        boolean failed = false;
        StatusBar.setText("Connecting...");
        try {
            socket = (StreamConnection) Connector.open("socket://" + address);
            in = socket.openDataInputStream();
            out = socket.openDataOutputStream();
            Vector login = new Vector();
            login.addElement(user);
            login.addElement(password);
            login.addElement(new Integer(MORANGE.capabilities));
            // Every socket write goes through this lock, so frames from different threads never
            // interleave.
            synchronized (this) {
                write(encode(null, 0, new Packet().build((byte) 1, login)));
            }
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                DataInputStream d = new DataInputStream(new ByteArrayInputStream(frame));
                int channel = d.readInt();
                String id = d.readUTF();
                // An empty id on the wire means no request id, mirroring encode's null-to-empty
                // mapping.
                if (id.length() == 0) {
                    id = null;
                }
                try {
                    if (channel == 0) {
                        // Records whether the server refused sign-in, so the status text after the
                        // loop does not overwrite the refusal reason.
                        failed = signIn(new Packet().readFrom(d));
                    } else {
                        dispatch(id, channel, d);
                    }
                } catch (Exception e) {
                    // a bad packet is dropped; the frame was read whole, so the stream stays in step
                    MORANGE.log("PC.D: " + e);
                }
            }
        } catch (Exception e) {
            MORANGE.log("PC.R: " + e);
        }
        if (Thread.currentThread() != reader) {
            return; // a later connect() owns the socket now
        }
        // Captured before clearing so only a session that had signed in triggers saveState and
        // onDisconnect.
        boolean wasLoggedIn = loggedIn;
        loggedIn = false;
        close();
        if (wasLoggedIn) {
            saveState();
            Vector v = connectionListeners();
            for (int i = 0; i < v.size(); i++) {
                ((ConnectionListener) v.elementAt(i)).onDisconnect();
            }
            StatusBar.setText("Disconnected");
        } else if (!failed) {
            // Reached only when sign-in neither succeeded nor was refused, such as when the socket
            // could not be opened.
            StatusBar.setText(address == null ? "Connection failed: no Server-Address" : "Connection failed");
        }
    }

    /** LOGIN reply: 1 OK [userId, accountKey, sessionToken, maxMembers] or 2 FAIL [reason]. True on FAIL. */
    private boolean signIn(Packet p) throws IOException {
        Vector v = p.payload;
        if (p.type != 1) {
            StatusBar.setText("Sign-in failed: " + (v.isEmpty() ? "" : v.elementAt(0)));
            return true;
        }
        MORANGE.app.userId = String.valueOf(v.elementAt(0));
        sessionToken = (String) v.elementAt(2);
        SessionState.getInstance().maxMembers = ((Integer) v.elementAt(3)).intValue();
        StatusBar.clearText();
        loggedIn = true;
        Vector l = connectionListeners();
        for (int i = 0; i < l.size(); i++)
            ((ConnectionListener) l.elementAt(i)).setAddress((String) v.elementAt(1));
        FriendList.getInstance().refresh(); // FLS_ and the CF_/CFD_ cache come back before onConnected loads the groups
        for (int i = 0; i < l.size(); i++)
            ((ConnectionListener) l.elementAt(i)).onConnected();
        synchronized (this) {
            for (int i = 0; i < queue.size(); i++) {
                write((byte[]) queue.elementAt(i));
            }
            queue.removeAllElements();
        }
        return false;
    }

    /** Decodes one packet with its channel's listener; a callback registered for the id takes it once. */
    private void dispatch(String id, int channel, DataInputStream d) throws IOException {
        PacketListener l = (PacketListener) listeners.get(new Integer(channel));
        Packet p = l != null ? l.readPacket(channel, d) : new Packet().readFrom(d);
        // A packet without an id never reaches a callback; one whose id has no callback goes to
        // the listener, and with neither it is discarded after decoding.
        PacketHandler h = id == null ? null : (PacketHandler) callbacks.remove(id);
        if (h != null) {
            h.handleEvent(p);
        } else if (l != null) {
            l.onMessage(id, p, channel);
        }
    }

    private Vector connectionListeners() {
        Vector v = new Vector();
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            // contains skips an object registered on several channels again, so each listener gets
            // each event once.
            if (o instanceof ConnectionListener && !v.contains(o)) {
                v.addElement(o);
            }
        }
        return v;
    }

    private static byte[] encode(String requestId, int channel, Packet packet) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(channel);
        d.writeUTF(requestId == null ? "" : requestId);
        packet.writeTo(d);
        d.flush();
        return b.toByteArray();
    }

    private void write(byte[] frame) throws IOException {
        out.writeInt(frame.length);
        out.write(frame);
        out.flush();
    }

    private void close() {
        // out is cleared first so isConnected turns false at once; each close is guarded
        // separately because any stream may be null or already closed.
        DataOutputStream o = out;
        out = null;
        try { o.close(); } catch (Exception e) { }
        try { in.close(); } catch (Exception e) { }
        try { socket.close(); } catch (Exception e) { }
    }
}
