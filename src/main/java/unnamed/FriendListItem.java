package unnamed;

import javax.microedition.lcdui.Image;

/** Row of the friend pickers and the member menu: avatar, title, text, right text and right icon. */
public class FriendListItem extends ListItem {
    public Image icon;  // right-side image

    public FriendListItem(AppContext owner, String title, String text, String rightText, int lines, Image avatar, Image icon) {
        super(owner);
        setTitle(title);
        setText(text);
        this.rightText = rightText;
        // The lines argument caps the text lines the row shows.
        setAttribute("maxLines", lines);
        setIcon(avatar);
        this.icon = icon;
    }

    /**
     * The item is kept as the row's data, and getItem reads it back.
     */
    public void setItem(Object item) { setData(item); }

    /** The picked Friend. */
    public Object getItem() { return getData(); }

    Image rightIcon() { return icon; }
}
