package unnamed;

/** Creates a friend's chat session and shows its screen. */
public final class ChatOpener {
    private static ChatOpener instance;

    public static ChatOpener getInstance() {
        if (instance == null) instance = new ChatOpener();
        return instance;
    }

    public ChatSession2 create(Friend friend) {
        ContactItem item = ChatScreen2.getInstance().getOrCreateItem(friend);
        return item == null ? null : new ChatSession2(item);
    }

    public void show(Object chat) {
        ChatScreen2.getInstance().queue.show(((ChatSession2) chat).state);
    }
}
