package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/** One chat row's data; persisted by Friend.saveHistory. */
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

    public HistoryEntry(ChatWindow session, ContactItem contact, String text, String id, byte type, long time, int senderId, String senderName) {
        this.session = session;
        this.contact = contact;
        this.text = text;
        this.id = id;
        this.type = type;
        this.time = time;
        this.senderId = senderId;
        this.senderName = senderName;
    }

    /**
     * Reads the fields in exactly the order writeTo writes them, so changing one side corrupts
     * every stored entry. session and contact are not restored here.
     */
    public HistoryEntry(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        type = d.readByte();
        status = d.readByte();
        meta = d.readByte();
        time = d.readLong();
        senderId = d.readInt();
        // Strings that were null when saved come back as empty strings, not null.
        id = d.readUTF();
        text = d.readUTF();
        senderName = d.readUTF();
        imageKey = d.readUTF();
    }

    public void writeTo(OutputStream out) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeByte(type);
        d.writeByte(status);
        d.writeByte(meta);
        d.writeLong(time);
        d.writeInt(senderId);
        // writeUTF cannot take null, so null strings are stored as empty.
        d.writeUTF(StringUtil.orDefault(id, ""));
        d.writeUTF(StringUtil.orDefault(text, ""));
        d.writeUTF(StringUtil.orDefault(senderName, ""));
        d.writeUTF(StringUtil.orDefault(imageKey, ""));
    }

    public boolean awaitsAck() {
        return type == 2;
    }

    /** Tick icon (Icons 10-14: pending, delivered, read, sent, failed); unseen message icon. */
    public Image getStatusIcon() {
        // System rows never show a status icon.
        if (type == 0) return null;
        switch (status) {
            // Status 0 to 4 maps to icons 10 to 14; for example, delivered (1) uses icon 11.
            // Status 100 gets no icon.
            case 0: case 1: case 2: case 3: case 4: return Icons.loadIcon(10 + status);
            case 101: return Icons.loadIcon(Icons.MESSAGE);
        }
        return null;
    }

    public boolean isPendingSend() {
        return type == 2 && status == 0;
    }

    public boolean isExpired() {
        // An entry older than 24 hours (86,400,000 ms) counts as expired.
        return System.currentTimeMillis() - time > 86400000L;
    }

    public boolean isMarked() {
        return (meta & 1) != 0;
    }

    public void markUnread() {
        meta |= 1;
    }

    public void release() {
        // Deletes the entry's stored picture; an entry without an image key touches no store.
        if (!StringUtil.isEmpty(imageKey)) CacheStore.open(imageKey).delete();
    }

    public void setStatus(byte status) {
        this.status = status;
        // Redraws only when the session has an open screen. The cast requires the session to be a
        // ChatSession.
        if (session != null && ((ChatSession) session).screen != null)
            ((ChatSession) session).screen.refreshMessage(this);
    }
}
