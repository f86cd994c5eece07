package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class PendingRequest {
    public String key; // JSON "pin"
    public String name; // JSON "nick"
    public PendingRequest(PropertyMap map) { }
    public PendingRequest(InputStream in) throws IOException { } // UTF key, UTF name
    public void writeTo(OutputStream out) throws IOException { }
    public String getDisplayName() { return null; } // name, else FriendList.noNameTemplate, else key
    public void process() { } // FriendList.getInstance().addFriendByName(key, getDisplayName())
}
