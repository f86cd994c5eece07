/*
 * Holds channel-to-listener and requestId-to-handler entries in one Hashtable; channels are boxed
 * as Integer, so they never equal a String request id.
 */
package unnamed;

import java.util.Hashtable;

/**
 * PacketConnection's tables: channel (Integer) -> PacketListener, requestId -> PacketHandler.
 */
public class Registry extends Hashtable {
    public void register(int channel, PacketListener listener) {
        put(new Integer(channel), listener);
    }

    public void register(String requestId, PacketHandler handler) {
        put(requestId, handler);
    }
}
