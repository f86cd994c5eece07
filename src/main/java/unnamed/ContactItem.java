package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class ContactItem extends ListItem implements FieldRecord {
    public ContactItem() { }
    public ContactItem(InputStream in) throws IOException { } // StreamUtil.readFields(in, this)
    public ContactItem setData(Object data) { return null; } // covariant; returns this
    public void setAccount(AccountInfo account) { } // also sets the peer group to account and copies account.sortKey
    public AccountInfo getAccount() { return null; } // null for Friend, PendingRequest and group rows
    public void setGroup(GroupNode group) { } // peer group and sortKey only
    public AccountInfo getPeerGroup() { return null; }
    public String getField(int id) { return null; }
    public void setField(int id, String value) { }
    public void setField(byte id, byte[] value) { } // FieldRecord: 0 id, 1 name, 2 tag line (UTF-8); 3 account type, 4 presence (1 byte); 5 feature mask (int); 6 flag bits
    public String getName() { return null; } // field 1, else the Friend's name, else field 0
    public String getSubtitle() { return null; } // getField(1) for kind 2 (last message), else getTagLine()
    public String getTagLine() { return null; } // field 2, else getTag()
    public static String normalizeName(String name) { return null; } // trimmed, "" for null
    public Image getIconImage() { return null; } // request flag / blocked / Friend status / presence icon
    public Image getAvatar() { return null; } // setImage image, else Friend avatar, else Icons DEFAULT_AVATAR
    public Image getChatImage() { return null; } // message icon while a chat is attached
    public void setImage(Image image) { }
    public ChatSession2 getChatItem() { return null; } // attached session; a ChatSession2 returns itself
    public void setChat(ChatSession2 chat) { }
    public void setFlag(int flag, boolean on) { } // 0 pending request, 1 blocked, 2 muted, 3 locked, 4 disposed, 5 temporary, 6 chat room
    public boolean checkFlag(int flag) { return false; }
    public boolean hasFeature(int mask) { return false; } // 4 picture, 8 file, 256 ping, 512 block, 1024 delete, 4096 history; Friend rows ask Friend.hasCapability
    public void setStatus(int slot, int value) { } // slot 0 account type, 1 presence
    public int getAccountType(int slot) { return 0; }
    public boolean isOnline() { return false; } // presence != 0
    public boolean isMuted() { return false; }
    public boolean isLocked() { return false; }
    public boolean isDisposed() { return false; } // flag 4 (nothing in the first commit sets it)
    public boolean isTemporary() { return false; } // flag 5 (nothing in the first commit sets it)
    public boolean isChatRoom() { return false; }
    public boolean isGroup() { return false; } // getData() instanceof GroupChat
    public void mergeFrom(ContactItem other) { } // copies non-null fields, states, flags, features, image
    public boolean isOwnedBy(ContactItem account) { return false; } // field 0 equal ignoring case
    public boolean sameAs(ListItem other) { return false; } // ContactItem (not ChatSession2), same account, field 0 ignoring case, same group when both set
    public boolean isCollapsed() { return false; } // peer group's header is closed
    public void writeTo(OutputStream out, int skipMask) throws IOException { } // count byte, then id byte + StreamUtil block per present field
    public void writeId(OutputStream out) throws IOException { } // count 1 + field 0
    public void paint(Graphics g, int x, int y, boolean focused) { } // icon, bold name (grey offline), chat icon, grey subtitle
}
