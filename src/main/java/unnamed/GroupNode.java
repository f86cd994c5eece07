package unnamed;

import javax.microedition.lcdui.Image;

/** A built-in group (Groups, Contacts, Chats) as a pseudo-account. */
public class GroupNode extends AccountInfo {
    public GroupNode(ContactItem own, String title, Image icon, GroupHeader header) {
        super(own, header);
        // The title and icon are kept on the header row, not on the node.
        header.setTitle(title);
        header.setIcon(icon);
    }
}
