package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class PacketSender {
    public static void send(byte type, Vector args, String key, HistoryEntry entry) { } // stores {type, args, entry} under the message id (null key ignored)
    public static void showBroadcast(String key) { } // peer's 66: drops the record
    public static void saveAll() { } // re-sends every record through ContactController.sendMessage(type, args, null, 2, null)
    public static void clearAll() { }
}
