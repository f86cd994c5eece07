package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class GroupHeader extends ContactItem {
    public static GroupNode groupsNode, contactsNode, chatsNode; // set by ChatScreen2()
    public GroupHeader() { }
    public void addChild(AccountInfo account) { } // takes the group's sortKey
    public boolean isOpen() { return false; } // attribute "isOpen"
    public void open() { } // toggles isOpen, refreshView
    public boolean isGroupable() { return false; } // true
    public byte getKind() { return (byte) 0; } // 1
}
