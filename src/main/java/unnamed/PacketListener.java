package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public interface PacketListener {
    Packet readPacket(int channel, InputStream in) throws IOException;
    void onMessage(String requestId, Packet packet, int channel);
}
