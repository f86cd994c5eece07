package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class AccountInfo {
    public static final Byte STATUS_ONLINE = new Byte((byte) 1);
    public static final Byte STATUS_BUSY = new Byte((byte) 2);
    public static final Byte STATUS_AWAY = new Byte((byte) 3);
    public static final Byte STATUS_HIDDEN = new Byte((byte) 0);
    public ContactItem contact; // the account's own record
    public GroupHeader node; // header row; never null
    public GroupHeader secondaryNode;
    public int sortKey; // from a static counter
    public boolean connected = true;
    public AccountInfo(ContactItem own) { } // node = new GroupHeader() titled own.getName(); node.addChild(this)
    protected AccountInfo(ContactItem own, GroupHeader node) { }
    public boolean isConnected() { return false; }
}
