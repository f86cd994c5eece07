package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class ServerClient implements PacketListener, ConnectionListener {
    public static final int ALERT_TONE = 76; // MIDI note
    public static final Integer ALERT_ICON = new Integer(400); // vibration ms
    public static ServerClient getClient() { return null; } // constructor registers on MessagePacket.messageTypeId; touches no ChatScreen2
    public void send(byte type, Vector args, PacketHandler handler, int flags, Object context) { } // non-null handler -> callbacks under a fresh id, then sendRequest
    public void sendRequest(byte type, Vector args, String requestId, int flags, Object context) { } // MORANGE.connection.send(requestId, MessagePacket.messageTypeId, flags, new MessagePacket().build(type, args), context)
    public AccountInfo resolve(AccountInfo account) { return null; } // registered account whose contact.isOwnedBy(account.contact), or null
    public boolean isReady(boolean signedInOnly) { return false; } // an account is registered (and connected)
    public void setStatusByte(Byte status) { } // stores it; non-null sends 23 [account, status] per account
    public void disconnect() { } // sends 4 [account] per account; the 10 [account, 0] replies drop them
    public void refreshProfile() { } // re-sends 23 with the stored status
    public static void alert(int tone, boolean sound, int volume, int repeat, Integer vibration) { } // stand-in: Manager.playTone repeat times; Display.vibrate
    public Packet readPacket(int channel, InputStream in) throws IOException { return null; } // new MessagePacket().readFrom(in)
    public void onMessage(String requestId, Packet packet, int channel) { } // complete(id); 1 -> onContactAdded; 2,3,6,7,26 -> onBulkAdd; 21 -> onPresenceChanged; 28 -> onChatCleared; 35 -> onRequestAccepted; 19,27 -> onAvatarUpdated; 10 -> account table
    public void setAddress(String accountKey) { }
    public void onConnected() { } // sends IM 6 (flags 0)
    public void saveState() { }
    public void onDisconnect() { } // drops every account as for 10 state 0
}
