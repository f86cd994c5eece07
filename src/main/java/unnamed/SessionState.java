package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class SessionState {
    public int maxMembers; // from LOGIN OK ; 0 hides Start Group Chat
    public static SessionState getInstance() { return null; }
    public boolean isEnabled() { return false; } // maxMembers > 0
    public int pendingCount() { return 0; } // number of groups held
    public GroupChat find(long groupId) { return null; }
    public void add(GroupChat group) { } // no duplicates (GroupChat.equals compares ids)
    public void load() { } // store "GCS_"+userId: int count + GroupChat records; add each, RecordDispatcher.put(groupId, maxSize), g.hasStatus()
    public void save() { } // groups with groupId > 0
    public void clear() { }
    public void startGroupChat() { } // picker (multi); new GroupChat(), add, hasStatus(), getChat().open(); RecordDispatcher.send(45, GROUP_CHANNEL, [Long 0, Vector ids], newId, 2, group)
    public void invite(GroupChat group) { } // picker excluding members; RecordDispatcher.send(45, GROUP_CHANNEL, [Long groupId, Vector ids], null, 2, null)
}
