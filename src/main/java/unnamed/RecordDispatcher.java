package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class RecordDispatcher implements PacketListener {
    public static final int GROUP_CHANNEL = 2; // group control channel
    public static RecordDispatcher getInstance() { return null; } // constructor registers on GROUP_CHANNEL
    public void add(GroupChat group) { } // SessionState.getInstance().add(group)
    public void put(Long groupId, int channel) { } // listeners.register(channel, this)
    public void send(byte type, int channel, Vector args, String requestId, int flags, Object context) { } // remembers context (a GroupChat) under requestId; MORANGE.connection.send(requestId, channel, flags, new Packet().build(type, args), context)
    public Packet readPacket(int channel, InputStream in) throws IOException { return null; } // new Packet().readFrom(in)
    public void onMessage(String requestId, Packet packet, int channel) { } // 47: group = pending[requestId] or SessionState.find(id) or new GroupChat(id, channel) (added); sets groupId/maxSize, put, hasStatus(), sets each member's pin flag (as GroupChat:56), updateMembers(members). 46: hasStatus(), skips chat.hasEntry(id), adds text/ping/picture with the sender's name (from group.members) and id. 66: PacketSender.showBroadcast(id), chat.updateStatus(id, deliveredAck[0])
}
