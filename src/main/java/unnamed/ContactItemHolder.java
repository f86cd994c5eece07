/*
 * Exposes a ContactItem's avatar, name, tag line and icon image to the inherited BaseItem drawing,
 * capped at two lines, and lays a light grey fill under it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The contact header at the top of a ChatScreen: avatar, name, tag line, status icon. */
public class ContactItemHolder extends BaseItem {
    private final ContactItem contact;

    public ContactItemHolder(AppContext owner, ContactItem contact) {
        super(owner);
        this.contact = contact;
        setAttribute("maxLines", 2);
    }

    public Image getIcon() { return contact.getAvatar(); }

    String titleText() { return contact.getName(); }

    String bodyText() { return contact.getTagLine(); }

    Image rightIcon() { return contact.getIconImage(); }

    public void paint(Graphics g, int x, int y, boolean focused) {
        g.setColor(0xEEEEEE);
        // The fill must come before super.paint, which draws the row content over it.
        g.fillRect(x, y, width, height);
        super.paint(g, x, y, focused);
    }
}
