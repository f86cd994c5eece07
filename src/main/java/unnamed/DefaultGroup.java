package unnamed;

/** The "Friend Requests (n)" row at the top of the home list; hidden while n is 0. */
public class DefaultGroup extends ContactItem {
    private int count;

    public DefaultGroup() {
        // The lowest possible key, so this row sorts ahead of every group.
        sortKey = Integer.MIN_VALUE;
        setFocusable(false);
        setIcon(Icons.loadIcon(Icons.ACCOUNT_FLAG));
    }

    public void setCount(int count) {
        this.count = count;
        setTitle(Localizer.get("Friend Requests") + " (" + count + ")");
        // While empty it cannot take focus, so it cannot be opened.
        setFocusable(count > 0);
        HomeScreen.getInstance().refreshView();
    }

    public void open() { FriendActions.getInstance().show(); }

    public int layout(int availWidth) {
        if (count == 0) {
            width = (short) availWidth;
            // Zero height hides the row but keeps its width.
            return height = 0;
        }
        return super.layout(availWidth);
    }
}
