package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class PacketConnection implements Runnable {
    public final Registry listeners = new Registry(); // channel -> PacketListener
    public final Registry callbacks = new Registry(); // requestId -> PacketHandler (one reply each)
    public String sessionToken; // from LOGIN OK; ServerRequest appends it as sid
    public PacketConnection() { }
    public boolean isConnected() { return false; } // socket open
    public boolean isLoggedIn() { return false; } // LOGIN OK received
    public void connect(String user, String password) { } // own thread: StatusBar "Connecting..."; socket:// + app property Server-Address; LOGIN on channel 0; on OK sets app.userId, sessionToken, SessionState.maxMembers, clears StatusBar, calls setAddress(accountKey) then onConnected() on every ConnectionListener in listeners, flushes queued frames; on FAIL/IO error StatusBar shows the reason
    public void disconnect() { } // closes the socket (loss handling follows)
    public void saveState() { } // saveState() on every ConnectionListener (also from destroyApp)
    public void send(String requestId, int channel, int flags, Packet packet, Object context) { } // encodes now; writes when logged in, else queues when flags & 2, else drops; remembers requestId
    public void complete(String requestId) { } // forgets requestId in the in-flight table and callbacks
    public void run() { } // reader: per frame, decode with listeners.get(channel).readPacket over exactly the packet bytes (new Packet() when none); a registered callback gets handleEvent, else listener.onMessage(requestId, packet, channel). On loss: saveState, onDisconnect on listeners, StatusBar "Disconnected"
}
