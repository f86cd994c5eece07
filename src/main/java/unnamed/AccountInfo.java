package unnamed;

/** An IM-gateway account (or a built-in group) with its header row. */
public class AccountInfo {
    public static final Byte STATUS_ONLINE = new Byte((byte) 1);
    public static final Byte STATUS_BUSY = new Byte((byte) 2);
    public static final Byte STATUS_AWAY = new Byte((byte) 3);
    public static final Byte STATUS_HIDDEN = new Byte((byte) 0);
    private static int counter = 1;
    public ContactItem contact;       // the account's own record
    public GroupHeader node;          // header row; never null
    public GroupHeader secondaryNode;
    public int sortKey;               // creation order: groups, contacts, chats, then IM accounts
    public boolean connected = true;

    public AccountInfo(ContactItem own) {
        // The public form builds its own header, titled with the contact's name, and lists itself
        // under it.
        this(own, new GroupHeader());
        node.setTitle(own.getName());
        node.addChild(this);
    }

    protected AccountInfo(ContactItem own, GroupHeader node) {
        contact = own;
        this.node = node;
        // counter is shared by all instances; the lock keeps two accounts from getting the same
        // sortKey.
        synchronized (AccountInfo.class) {
            sortKey = counter++;
        }
    }

    public boolean isConnected() { return connected; }
}
