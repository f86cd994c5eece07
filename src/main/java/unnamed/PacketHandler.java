package unnamed;

/** One-shot reply handler registered by requestId in PacketConnection.callbacks. */
public interface PacketHandler {
    /**
     * Called with the reply packet whose requestId this handler was registered under.
     */
    void handleEvent(Packet packet);
}
