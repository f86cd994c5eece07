package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Broadcaster extends AppContext {
    public static Broadcaster getInstance() { return null; }
    public void broadcast(String text) { } // InputDialog("Broadcast", text, 500), multiline, listener this
    public void sendText(String text, Object context) { } // to every row ChatScreen2.hasPendingMessages counts: Friend -> FriendList.sendInvite(f, text, newId, null, false); IM -> ServerClient.sendRequest(1, ...)
}
