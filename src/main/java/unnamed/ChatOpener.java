/*
 * Builds a ChatSession around a friend's home-list row and shows a chat's screen through the home
 * screen's queue.
 */
package unnamed;

/** Creates a friend's chat session and shows its screen. */
public final class ChatOpener {
    private static ChatOpener instance;

    public static ChatOpener getInstance() {
        if (instance == null) instance = new ChatOpener();
        return instance;
    }

    public ChatSession create(Friend friend) {
        ContactItem item = HomeScreen.getInstance().getOrCreateItem(friend);
        // Returns null when the home screen gives no row.
        return item == null ? null : new ChatSession(item);
    }

    /**
     * The argument must be a ChatSession, or the cast throws.
     */
    public void show(Object chat) {
        HomeScreen.getInstance().queue.show(((ChatSession) chat).screen);
    }
}
