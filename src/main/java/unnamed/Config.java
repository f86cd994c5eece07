package unnamed;

/** Pending-link holder (friend homepage applied when the chat closes). Not final: FriendList compares it with a ChangeListener. */
public class Config {
    private static Config instance;

    public static Config getInstance() {
        if (instance == null) instance = new Config();
        return instance;
    }

    public void apply(Object url) {
        // A null url does nothing; any other object is opened through its toString.
        if (url != null) AppContext.openUri(url.toString());
    }

    /** A StringBuffer, not a String, so PropertyStore keeps it in the Object slot. */
    public Object buildUrl(Object base, String url, boolean replace) {
        // Example: with replace false and base "" a new buffer of url is returned; with a
        // non-empty base the same base object is returned.
        return replace || base == null || base.toString().length() == 0 ? new StringBuffer(url) : base;
    }
}
