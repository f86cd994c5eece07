package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class OfflineMessage {
    public byte direction; // 1 received, 0 sent
    public byte kind;
    public String messageId;
    public MessageParams params;
    public OfflineMessage(DataInputStream in) throws IOException { } // value tag 9 body
}
