package unnamed;

/** A row of a list screen: ordering and grouping. */
public abstract class ListItem extends BaseItem implements Sortable {
    public int sortKey;  // group order

    protected ListItem() { super(null); }

    protected ListItem(AppContext owner) { super(owner); }

    public void open() { }

    public boolean sameAs(ListItem other) { return other == this; }

    /** 0 row, 1 header, 2 chat. */
    public byte getKind() { return 0; }

    public boolean isCollapsed() { return false; }

    /**
     * sortKey (group order) first; within a group the header comes first. Chats compare equal, so
     * a stable sort keeps the order HomeScreen.bringChatToFront gives them (newest on top). Other
     * rows: online first, then by name ignoring case.
     */
    public int compareWith(Sortable other) {
        if (!(other instanceof ListItem)) {
            return 0;
        }
        ListItem o = (ListItem) other;
        if (sortKey != o.sortKey) {
            return sortKey < o.sortKey ? -1 : 1;
        }
        int k = getKind(), ok = o.getKind();
        // Two headers of the same group tie.
        if (k == 1 || ok == 1) {
            return k == ok ? 0 : k == 1 ? -1 : 1;
        }
        // A chat also ties with any non-header row, so under a stable sort only the input order
        // places them.
        if (k == 2 || ok == 2) {
            return 0;
        }
        // Only a ContactItem can rank as online; any other row counts as offline.
        boolean on = this instanceof ContactItem && ((ContactItem) this).isOnline();
        if (on != (o instanceof ContactItem && ((ContactItem) o).isOnline())) {
            return on ? -1 : 1;
        }
        return StringUtil.compare(titleText(), o.titleText());
    }
}
