package unnamed;

import javax.microedition.lcdui.Image;

/** A server-sent row (reply 114), listed last; selecting it opens its URI. */
public class PlaceholderItem extends ContactItem {
    private final String uri;

    public PlaceholderItem(String title, String text, String uri) {
        setTitle(title);
        setText(text);
        this.uri = uri;
        // The largest possible sortKey keeps it after every row with a smaller key.
        sortKey = Integer.MAX_VALUE;
    }

    public void open() { AppContext.openUri(uri); }

    public Image getIconImage() { return null; }
}
