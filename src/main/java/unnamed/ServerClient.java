/*
 * Single client for the IM-gateway channel. It registers itself as that channel's listener, sends
 * MessagePacket requests, and routes each incoming packet type to a HomeScreen handler. It keeps
 * the gateway account list, adding an account when a 10 packet reports it signed in. It drops the
 * account, with its chats, when a 10 reports it signed out or the connection ends. The last status
 * byte is remembered so that refreshProfile can send it to every account again.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * IM-gateway client on the MessagePacket channel. Holds the signed-in gateway
 * accounts and hands incoming packets to HomeScreen.
 */
public final class ServerClient implements PacketListener, ConnectionListener {
    public static final int ALERT_TONE = 76;
    public static final Integer ALERT_ICON = new Integer(400);

    private static ServerClient client;
    private final Vector accounts = new Vector();
    /**
     * Last status set, null until then; refreshProfile resends it.
     */
    private Byte status;

    /** Built while HomeScreen is being constructed, so it must not touch HomeScreen. */
    private ServerClient() {
        MORANGE.connection.listeners.register(MessagePacket.channelId, this);
    }

    public static synchronized ServerClient getClient() {
        if (client == null) {
            client = new ServerClient();
        }
        return client;
    }

    public void send(byte type, Vector args, PacketHandler handler, int flags, Object context) {
        // A handler gets a new request id registered in callbacks so the reply reaches it; without
        // a handler the request goes out with a null id.
        String id = null;
        if (handler != null) {
            id = StreamUtil.newId();
            MORANGE.connection.callbacks.register(id, handler);
        }
        sendRequest(type, args, id, flags, context);
    }

    public void sendRequest(byte type, Vector args, String requestId, int flags, Object context) {
        MORANGE.connection.send(requestId, MessagePacket.channelId, flags, new MessagePacket().build(type, args), context);
    }

    public AccountInfo resolve(AccountInfo account) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo a = (AccountInfo) accounts.elementAt(i);
            // Matching is by contact ownership rather than identity, so a new AccountInfo decoded
            // from a packet finds the stored one.
            if (a.contact.isOwnedBy(account.contact)) {
                return a;
            }
        }
        return null;
    }

    public boolean isReady(boolean signedInOnly) {
        for (int i = 0; i < accounts.size(); i++) {
            // With signedInOnly false any known account counts; with true, at least one account
            // must report isConnected.
            if (!signedInOnly || ((AccountInfo) accounts.elementAt(i)).isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void setStatusByte(Byte status) {
        this.status = status;
        // A null status is stored but nothing is sent; otherwise each account gets its own type 23
        // request.
        if (status != null) {
            for (int i = 0; i < accounts.size(); i++) {
                Vector args = new Vector();
                args.addElement(accounts.elementAt(i));
                args.addElement(status);
                sendRequest((byte) 23, args, null, 2, null);
            }
        }
    }

    /** "Manage Accounts": signs every gateway account out; the 10 [account, 0] replies drop them. */
    public void disconnect() {
        for (int i = 0; i < accounts.size(); i++) {
            Vector args = new Vector();
            args.addElement(accounts.elementAt(i));
            sendRequest((byte) 4, args, null, 2, null);
        }
    }

    public void refreshProfile() {
        setStatusByte(status);
    }

    /** Device stand-in for the incoming-message alert: a tone and a vibration. */
    public static void alert(int tone, boolean sound, int volume, int repeat, Integer vibration) {
        try {
            // The sound flag is part of the loop test, so with sound off or repeat 0 no tone
            // plays; each tone lasts 200 ms.
            for (int i = 0; sound && i < repeat; i++) {
                Manager.playTone(tone, 200, volume);
            }
            // The vibration runs even without sound whenever a duration is given.
            if (vibration != null) {
                Display.getDisplay(MORANGE.app).vibrate(vibration.intValue());
            }
        } catch (Exception e) {
            MORANGE.log("SC.A: " + e);
        }
    }

    public Packet readPacket(int channel, InputStream in) throws IOException {
        return new MessagePacket().readFrom(in);
    }

    public void onMessage(String requestId, Packet packet, int channel) {
        // complete is called for the request id before dispatch, including for types that have no
        // case below.
        MORANGE.connection.complete(requestId);
        MessagePacket p = (MessagePacket) packet;
        HomeScreen screen = HomeScreen.getInstance();
        switch (p.type) {
            case 1:
                screen.onMessageReceived(p);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 26:
                screen.onBulkAdd(p);
                break;
            case 21:
                screen.onPresenceChanged(p);
                break;
            case 28:
                screen.onNudgeReceived(p);
                break;
            case 35:
                screen.onRequestAccepted(p);
                break;
            case 19:
            case 27:
                screen.onAvatarUpdated(p);
                break;
            case 10: {
                AccountInfo account = (AccountInfo) p.payload.elementAt(0);
                AccountInfo known = resolve(account);
                // A non-zero second byte signs the account in, adding it if unknown or reusing the
                // stored one; zero drops a known account and is ignored for an unknown one.
                if (((Byte) p.payload.elementAt(1)).byteValue() != 0) {
                    if (known == null) {
                        accounts.addElement(known = account);
                    }
                    screen.onAccountAdded(known);
                    screen.updateScreen();
                } else if (known != null) {
                    drop(known);
                }
                break;
            }
        }
    }

    private void drop(AccountInfo account) {
        HomeScreen screen = HomeScreen.getInstance();
        // HomeScreen is told and the account's chats are removed while it is still listed; the
        // screen is then redrawn once.
        screen.onAccountDropped(account);
        screen.removeAccountChats(account);
        accounts.removeElement(account);
        screen.updateScreen();
    }

    public void setAddress(String accountKey) {
    }

    public void onConnected() {
        // Each new connection starts with a type 6 request that has no arguments.
        sendRequest((byte) 6, null, null, 0, null);
    }

    public void saveState() {
    }

    public void onDisconnect() {
        // The loop walks backward because drop removes from the same Vector; a forward loop would
        // skip entries.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            drop((AccountInfo) accounts.elementAt(i));
        }
    }
}
