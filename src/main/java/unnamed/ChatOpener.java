package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class ChatOpener {
    public static ChatOpener getInstance() { return null; }
    public ChatSession2 create(Friend friend) { return null; } // item = ChatScreen2.getOrCreateItem(friend); null -> null; else new ChatSession2(item)
    public void show(Object chat) { } // ((ChatSession2) chat).state shown via ChatScreen2.getInstance().queue.show(...)
}
