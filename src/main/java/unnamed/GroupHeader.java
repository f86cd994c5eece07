package unnamed;

import javax.microedition.lcdui.Graphics;

/** Collapsible header row of a group (Contacts, Chats) or an IM account. */
public class GroupHeader extends ContactItem {
    public static GroupNode groupsNode, contactsNode, chatsNode;  // set by HomeScreen()

    public GroupHeader() { setAttribute("maxLines", 1); }

    /** The header carries its account and sorts with the group's rows. */
    public void addChild(AccountInfo account) { setAccount(account); }

    public boolean isOpen() { return getAttribute("isOpen", 1) != 0; }

    public void open() {
        // This toggles, so calling it on an open header closes it.
        setAttribute("isOpen", isOpen() ? 0 : 1);
        HomeScreen.getInstance().refreshView();
    }

    public boolean isGroupable() { return true; }

    public byte getKind() { return 1; }

    public int layout(int availWidth) {
        // 10 pixels are kept free for the arrow drawn in paint, and then the full width is
        // claimed.
        super.layout(availWidth - 10);
        width = (short) availWidth;
        return height;
    }

    /** A grey band with an open/closed arrow before the icon and title. */
    public void paint(Graphics g, int x, int y, boolean focused) {
        g.setColor(focused ? 0xCCE5FF : 0xE4E4E4);
        g.fillRect(x, y, width, height);
        g.setColor(0x555555);
        int cy = y + height / 2;
        if (isOpen()) {
            g.fillTriangle(x + 2, cy - 2, x + 9, cy - 2, x + 5, cy + 2);
        } else {
            g.fillTriangle(x + 3, cy - 4, x + 3, cy + 4, x + 7, cy);
        }
        // The content is drawn past the 10-pixel arrow area and always unfocused, because the band
        // colour already shows focus.
        super.paint(g, x + 10, y, false);
    }
}
