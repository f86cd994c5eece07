package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class Registry extends java.util.Hashtable {
    public void register(int channel, PacketListener listener) { }
    public void register(String requestId, PacketHandler handler) { }
}
