package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class DefaultGroup extends ContactItem {
    public DefaultGroup() { }
    public void onItemClicked(int count) { } // stores n, title "Friend Requests (n)"; zero height and not focusable while n == 0
    public void open() { } // FriendActions.getInstance().show()
}
