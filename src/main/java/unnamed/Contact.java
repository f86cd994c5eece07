package unnamed;

/** Third chat-target kind, routed through Transport; nothing creates one. */
public class Contact {
    public int id;
    /**
     * Typed Object because buildUrl returns either a new StringBuffer or the old base object.
     */
    public Object homeUrl; // holds Config.buildUrl's result
}
