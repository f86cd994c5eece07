package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class FriendListItem extends ListItem {
    public Image icon; // right-side image
    public FriendListItem(AppContext owner, String title, String text, String rightText, int lines, Image avatar, Image icon) { }
    public void setItem(Object item) { }
    public Object getItem() { return null; } // the picked Friend
}
