/*
 * Decodes and handles packets for group control channel 2 and for each group's own channel through
 * one listener instance. send remembers a context under its requestId so that the matching 47
 * reply can fill in that GroupChat. A 47 creates or updates a group, registers its channel, and
 * marks and sets its members. For a group already known, a 66 acknowledges a sent message and a 46
 * posts an incoming text, ping or image into the group's chat.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Group control channel 2 and the group channels. A GroupChat's maxSize is its
 * channel number.
 */
public final class RecordDispatcher implements PacketListener {
    public static final int GROUP_CHANNEL = 2;

    private static RecordDispatcher instance;
    private final Hashtable pending = new Hashtable(); // requestId -> GroupChat awaiting its 47

    /**
     * The instance receives channel 2 packets only after getInstance has built it and registered
     * it here.
     */
    private RecordDispatcher() {
        MORANGE.connection.listeners.register(GROUP_CHANNEL, this);
    }

    public static synchronized RecordDispatcher getInstance() {
        if (instance == null) {
            instance = new RecordDispatcher();
        }
        return instance;
    }

    public void add(GroupChat group) {
        SessionState.getInstance().add(group);
    }

    public void registerChannel(Long groupId, int channel) {
        // Maps the channel to this listener; repeating this for the same channel just puts the
        // same entry again.
        MORANGE.connection.listeners.register(channel, this);
    }

    public void send(byte type, int channel, Vector args, String requestId, int flags, Object context) {
        // Only requests with both an id and a context are remembered; the entry is removed when
        // its 47 arrives.
        if (requestId != null && context != null) {
            pending.put(requestId, context);
        }
        MORANGE.connection.send(requestId, channel, flags, new Packet().build(type, args), context);
    }

    public Packet readPacket(int channel, InputStream in) throws IOException {
        return new Packet().readFrom(in);
    }

    public void onMessage(String requestId, Packet packet, int channel) {
        Vector v = packet.payload;
        // Every packet here starts with the group id as a Long, and the group is looked up before
        // the type is checked.
        long id = ((Long) v.elementAt(0)).longValue();
        GroupChat group = SessionState.getInstance().find(id);
        if (packet.type == 47) {
            // 47 [Long groupId, Integer channel, Vector<Friend> members]; a reply to 45 names the new group
            int groupChannel = ((Integer) v.elementAt(1)).intValue();
            // A reply to a tracked request takes the waiting GroupChat; otherwise an unknown id
            // gets a new group that is added to SessionState.
            if (requestId != null && pending.containsKey(requestId)) {
                group = (GroupChat) pending.remove(requestId);
            } else if (group == null) {
                add(group = new GroupChat(id, groupChannel));
            }
            group.groupId = id;
            // The channel number is kept in maxSize, then registered so that packets on it reach
            // this listener.
            group.maxSize = groupChannel;
            registerChannel(new Long(id), groupChannel);
            group.ensureChat();
            // Each member gets props.set(3, true) before the list replaces the group's members.
            Vector members = (Vector) v.elementAt(2);
            for (int i = 0; i < members.size(); i++) {
                ((Friend) members.elementAt(i)).props.set((byte) 3, true);
            }
            group.updateMembers(members);
            return;
        }
        // Packets other than 47 for a group that SessionState does not know are dropped.
        if (group == null) {
            return;
        }
        String messageId = (String) v.elementAt(1);
        if (packet.type == 66) {
            // 66 [Long groupId, String messageId, Byte 0]: the server has the message
            PacketSender.acknowledge(messageId);
            // The chat may not exist yet, and in that case only the acknowledgement is recorded.
            if (group.getChat() != null) {
                group.getChat().updateStatus(messageId, Constants.deliveredAck[0]);
            }
        } else if (packet.type == 46) {
            // 46 [Long groupId, String messageId, Byte kind, MessageParams, Integer senderId]
            group.ensureChat();
            ChatSession chat = group.getChat();
            // A messageId already in the chat is a repeated delivery and is ignored.
            if (chat.hasEntry(messageId, null)) {
                return;
            }
            byte kind = ((Byte) v.elementAt(2)).byteValue();
            MessageParams params = (MessageParams) v.elementAt(3);
            int senderId = ((Integer) v.elementAt(4)).intValue();
            Friend sender = null;
            // Linear search in which the last matching member wins; with no match, the numeric id
            // is used as the name.
            for (int i = 0; i < group.members.size(); i++) {
                Friend f = (Friend) group.members.elementAt(i);
                if (f.getId() == senderId) {
                    sender = f;
                }
            }
            String name = sender != null ? sender.getName() : String.valueOf(senderId);
            byte[] data = params.get(0);
            // Kinds 0, 5 and 2 become text, ping and image entries; any other kind is dropped
            // after the duplicate check.
            if (kind == 0) {
                byte[] colour = params.get(2);
                byte[] flags = params.get(3);
                // Field 2 holds a colour; without it, bit 0 of field 3 selects the default
                // highlight, e.g. flags {1} with no colour gives Highlight.DEFAULT.
                int color = colour == null ? -1 : StreamUtil.parseInt(colour);
                if (color < 0 && flags != null && (flags[0] & 1) != 0) {
                    color = Highlight.DEFAULT;
                }
                // Field 1 holds seconds, converted here to milliseconds.
                long time = 1000L * StreamUtil.parseInt(params.get(1));
                chat.postMessage(name, StringUtil.fromUtf8(data), sender == null ? null : sender.getAvatar(),
                        null, time, messageId, (byte) 0, color, senderId);
            } else if (kind == 5) {
                chat.postPing(messageId, name, null, senderId);
            } else if (kind == 2) {
                chat.addImage(ImageCodec.decode(data, 0, data.length), data, messageId, name, senderId, null, (byte) 0);
            }
        }
    }
}
