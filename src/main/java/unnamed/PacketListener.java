package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Channel listener: decodes the packets of its channel and handles them. */
public interface PacketListener {
    Packet readPacket(int channel, InputStream in) throws IOException;
    /**
     * requestId may be null; the implementations here test it before using it.
     */
    void onMessage(String requestId, Packet packet, int channel);
}
