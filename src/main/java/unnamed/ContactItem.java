package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An IM-gateway contact record (fields 0 address, 1 name, 2 tag line, 3 account
 * type, 4 presence, 5 feature mask, 6 flag bits) and a home-list row. Its data is the Friend,
 * GroupChat or PendingRequest it shows, or null for an IM contact.
 */
public class ContactItem extends ListItem implements FieldRecord {
    /**
     * Ids 0..2 are kept here as strings; ids 3..6 are kept in values[id - 3].
     */
    private final String[] fields = new String[3];
    private final int[] values = new int[4];  // fields 3..6: account type, presence, features, flags
    /**
     * Bit i covers field id i (0..6); writeTo and mergeFrom only touch fields whose bit is set.
     */
    private int present;                      // bit per field that is set
    private Image image;
    private ChatSession chat;
    private AccountInfo account, peer;

    public ContactItem() { setAttribute("maxLines", 2); }

    public ContactItem(InputStream in) throws IOException {
        this();
        StreamUtil.readFields(in, this);
    }

    public ContactItem setData(Object data) {
        super.setData(data);
        return this;
    }

    /** Also makes the account the peer group and takes its sortKey. */
    public void setAccount(AccountInfo account) {
        // The account must be non-null, because setPeer reads its sortKey.
        this.account = account;
        setPeer(account);
    }

    public AccountInfo getAccount() { return account; }

    public void setGroup(GroupNode group) { setPeer(group); }

    private void setPeer(AccountInfo group) {
        peer = group;
        // The int is copied now, so later changes to the group's sortKey are not followed.
        sortKey = group.sortKey;
    }

    public AccountInfo getPeerGroup() { return peer; }

    /**
     * Ids 3..6 are ints, so this returns null for them.
     */
    public String getField(int id) { return id < 3 ? fields[id] : null; }

    public void setField(int id, String value) {
        fields[id] = value;
        // Setting null clears the bit, so writeTo skips the field and mergeFrom no longer copies
        // it.
        present = value == null ? present & ~(1 << id) : present | 1 << id;
    }

    public void setField(byte id, byte[] value) {
        if (id < 3) {
            setField(id, StringUtil.fromUtf8(value));
        } else if (id < 7) {
            // Field 5 is parsed as a whole int; the others keep only the first byte, 0..255.
            // Example: block {0x12} for id 4 gives 18.
            values[id - 3] = id == 5 ? StreamUtil.parseInt(value) : value[0] & 255;
            present |= 1 << id;
        }
    }

    public String getName() {
        // Fallback order: field 1, then the Friend's name, then the address in field 0.
        if (!StringUtil.isEmpty(fields[1])) {
            return fields[1];
        }
        Object d = getData();
        return d instanceof Friend ? ((Friend) d).getName() : fields[0];
    }

    /** The last message for a chat row, else the tag line. */
    public String getSubtitle() { return getKind() == 2 ? getField(1) : getTagLine(); }

    public String getTagLine() { return StringUtil.isEmpty(fields[2]) ? getTag() : fields[2]; }

    public static String normalizeName(String name) { return name == null ? "" : name.trim(); }

    /** Request flag / blocked / Friend status / presence icon. */
    public Image getIconImage() {
        Object d = getData();
        // The request icon wins over all others; the blocked flag is only checked for rows that
        // are neither Friend nor group.
        if (getKind() == 1 || checkFlag(0) || d instanceof PendingRequest) {
            return Icons.loadIcon(Icons.ACCOUNT_FLAG);
        }
        if (d instanceof GroupChat) {
            return Icons.GROUPS_ICON;
        }
        if (d instanceof Friend) {
            Friend f = (Friend) d;
            return f.props.getBoolean((byte) 1) || isOnline() ? f.getStatusIcon() : Icons.loadAltIcon(0);
        }
        if (checkFlag(1)) {
            return Icons.loadIcon(Icons.BLOCKED);
        }
        int p = values[1];
        // Presence 0 gives the offline icon, 2 busy, 3 away, and any other value the default icon.
        return p == 0 ? Icons.loadAltIcon(0) : p == 2 ? Icons.loadIcon(Icons.BUSY) : p == 3 ? Icons.loadIcon(Icons.AWAY) : Icons.DEFAULT;
    }

    public Image getAvatar() {
        Image a = image;
        Object d = getData();
        if (a == null && d instanceof Friend) {
            a = ((Friend) d).getAvatar();
        }
        return a != null ? a : Icons.loadIcon(Icons.DEFAULT_AVATAR);
    }

    /** The message icon while a chat is attached. */
    public Image getChatImage() { return chat != null ? Icons.loadIcon(Icons.MESSAGE) : null; }

    public void setImage(Image image) { this.image = image; }

    /**
     * A ChatSession is its own chat item; a plain row returns its attached chat, which may be
     * null.
     */
    public ChatSession getChatItem() { return this instanceof ChatSession ? (ChatSession) this : chat; }

    public void setChat(ChatSession chat) { this.chat = chat; }

    /** 0 pending request, 1 blocked, 2 muted, 3 locked, 4 disposed, 5 temporary, 6 chat room. */
    public void setFlag(int flag, boolean on) {
        // Flags are bits of values[3], which is field 6. Example: setFlag(1, true) on 0 gives 2.
        values[3] = on ? values[3] | 1 << flag : values[3] & ~(1 << flag);
        // Marking field 6 present makes writeTo and mergeFrom carry the flags.
        present |= 1 << 6;
    }

    public boolean checkFlag(int flag) { return (values[3] >> flag & 1) != 0; }

    /** 4 picture, 8 file, 256 ping, 512 block, 1024 delete, 4096 history. */
    public boolean hasFeature(int mask) {
        Object d = getData();
        // For a Friend, the friend's capabilities replace the stored mask.
        return d instanceof Friend ? ((Friend) d).hasCapability(mask) : (values[2] & mask) != 0;
    }

    /** Slot 0 account type, 1 presence. */
    public void setStatus(int slot, int value) {
        values[slot] = value;
        // Slot n is field id 3 + n. Example: setStatus(1, 2) sets presence to busy and sets bit 4.
        present |= 1 << (3 + slot);
    }

    /**
     * Reads values[slot] directly; slots 0..3 are fields 3..6.
     */
    public int getAccountType(int slot) { return values[slot]; }

    /** Presence != 0; a friend row follows the friend's status, a group is always online. */
    public boolean isOnline() {
        Object d = getData();
        if (d instanceof GroupChat) {
            return true;
        }
        return d instanceof Friend ? ((Friend) d).props.getByte((byte) 1) != 0 : values[1] != 0;
    }

    public boolean isMuted() { return checkFlag(2); }

    public boolean isLocked() { return checkFlag(3); }

    public boolean isDisposed() { return checkFlag(4); }

    public boolean isTemporary() { return checkFlag(5); }

    public boolean isChatRoom() { return checkFlag(6); }

    public boolean isGroup() { return getData() instanceof GroupChat; }

    /** Copies the fields set in other, and its image. */
    public void mergeFrom(ContactItem other) {
        // Only fields present in other are copied; the others keep their current values.
        for (int i = 0; i < 7; i++) {
            if ((other.present >> i & 1) != 0) {
                if (i < 3) {
                    fields[i] = other.fields[i];
                } else {
                    values[i - 3] = other.values[i - 3];
                }
            }
        }
        present |= other.present;
        if (other.image != null) {
            image = other.image;
        }
    }

    public boolean isOwnedBy(ContactItem account) { return account != null && same(fields[0], account.fields[0]); }

    private static boolean same(String a, String b) { return a != null && b != null && a.equalsIgnoreCase(b); }

    /** Same account and address (ignoring case), and same group when both have one; never a chat. */
    public boolean sameAs(ListItem other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ContactItem) || other instanceof ChatSession) {
            return false;
        }
        ContactItem o = (ContactItem) other;
        // Accounts are compared by reference; if either group is null, the groups are not
        // compared.
        return o.account == account && same(fields[0], o.fields[0]) && (group == null || o.group == null || group == o.group);
    }

    /** The peer group's header is closed. */
    public boolean isCollapsed() {
        AccountInfo g = getPeerGroup();
        // The header row itself never counts as collapsed.
        return g != null && g.node != this && !g.node.isOpen();
    }

    /** Count byte, then id byte + block for each present field not in skipMask. */
    public void writeTo(OutputStream out, int skipMask) throws IOException {
        // Example: present 0b1000011 with skipMask 1 gives mask 0b1000010, so n is 2 and ids 1 and
        // 6 are written.
        int mask = present & ~skipMask, n = 0;
        for (int i = 0; i < 7; i++) {
            n += mask >> i & 1;
        }
        out.write(n);
        for (int i = 0; i < 7; i++) {
            if ((mask >> i & 1) != 0) {
                out.write(i);
                // Field 5 is written through intToBytes and fields 3, 4 and 6 as one byte,
                // matching how setField(byte, byte[]) reads them.
                StreamUtil.writeBlock(out, i < 3 ? StringUtil.toBytes(fields[i]) : i == 5 ? StreamUtil.intToBytes(values[2]) : new byte[] {(byte) values[i - 3]});
            }
        }
    }

    public void writeId(OutputStream out) throws IOException {
        // Same layout as writeTo with only field 0: count 1, id 0, then the address block.
        out.write(1);
        out.write(0);
        StreamUtil.writeBlock(out, StringUtil.toBytes(fields[0]));
    }

    // row look: icon, bold name (grey while offline), grey subtitle, chat icon on the right
    public Image getIcon() { return icon != null ? icon : getIconImage(); }

    String titleText() { return title != null ? title : getName(); }

    String bodyText() { return text != null ? text : getSubtitle(); }

    int titleColor() {
        ContactItem c = this instanceof ChatSession ? ((ChatSession) this).getContact() : this;
        // Only exact ContactItem instances grey out; subclass rows keep black. For a chat row the
        // wrapped contact is checked.
        return c.getClass() == ContactItem.class && !c.isOnline() ? 0x808080 : 0;
    }

    Image rightIcon() {
        return this instanceof ChatSession ? ((ChatSession) this).getMessageImage() : getChatImage();
    }

    /** A chat row with unread messages gets an orange mark on the left. */
    public void paint(Graphics g, int x, int y, boolean focused) {
        super.paint(g, x, y, focused);
        if (this instanceof ChatSession && ((ChatSession) this).selected) {
            g.setColor(0xFF8800);
            // A 2-px strip down the full row height.
            g.fillRect(x, y, 2, height);
        }
    }
}
