package unnamed;

/**
 * Packet class of the contact channel (ContactController) and its constants.
 */
public class Constants extends Packet {
    public static final int channelId = 1;
    /**
     * These are shared static arrays, so callers must not change their bytes.
     */
    public static final byte[] deliveredAck = {1};
    public static final byte[] readAck = {2};
}
