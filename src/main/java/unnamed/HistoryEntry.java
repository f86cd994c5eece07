package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class HistoryEntry {
    public String id; // message id (packet 64 id, receipts match it)
    public String text;
    public byte type; // 0 system, 1 received, 2 sent
    public byte status; // 0 pending, 1 delivered, 2 read, 3 sent (no receipts), 4 failed, 100 seen, 101 unseen
    public long time;
    public int senderId;
    public String senderName;
    public String imageKey; // "CI_..." picture store
    public byte meta; // bit 1 = marked
    public ContactItem contact;
    public ChatWindow session; // not persisted
    public HistoryEntry(ChatWindow session, ContactItem contact, String text, String id, byte type, long time, int senderId, String senderName) { }
    public HistoryEntry(InputStream in) throws IOException { } // reads one record (format in DESIGN 1.6)
    public void writeTo(OutputStream out) throws IOException { }
    public boolean awaitsAck() { return false; } // type == 2
    public Image getStatusIcon() { return null; } // icon for status 0-4, message icon for 101, null for 100 and type 0
    public boolean isComplete() { return false; } // type == 2 && status == 0 (unsent: resent on load)
    public boolean isExpired() { return false; } // pending for more than 24 h
    public boolean isMarked() { return false; }
    public void markUnread() { } // meta |= 1
    public void release() { } // deletes the imageKey store
    public void setStatus(byte status) { } // and ((ChatSession2) session).state.refreshMessage(this)
}
