package unnamed;

/**
 * Reads the width from the loaded default avatar icon on every call.
 */
public final class Avatars {
    /** Width of the default avatar: the icon column of chat messages. */
    public static int defaultWidth() { return Icons.loadIcon(Icons.DEFAULT_AVATAR).getWidth(); }
}
