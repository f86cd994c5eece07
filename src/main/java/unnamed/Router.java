package unnamed;

/** The chat-style panel ChatScreen extends: keeps the end of the content in view while it is in view. */
public abstract class Router extends AppContext {
    public boolean stickToBottom;

    public void insertAt(Item item, int index) {
        // Checked before inserting, since the insert can push the end out of view.
        boolean atEnd = stickToBottom && isEndInView();
        super.insertAt(item, index);
        if (atEnd)
            scrollToBottom();
    }
}
