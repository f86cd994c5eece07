package unnamed;

/** Told about sign-in, state saving and connection loss by PacketConnection. */
public interface ConnectionListener {
    void setAddress(String accountKey);
    void onConnected();
    /**
     * Takes no arguments; each listener decides what state to persist.
     */
    void saveState();
    void onDisconnect();
}
