package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public abstract class Item {
    public static boolean rightToLeft; // mirror x (default false)
    public static int layoutFlags; // global prefs; bit 8 = small time labels
    public AppContext owner; // stored only
    public BaseItem group; // header row a list row belongs to
    public short x, y, width, height; // set by layout / the container
    public short pinnedX = -32768, pinnedY = -32768; // -32768 = not pinned
    protected Item(AppContext owner) { }
    public void setOwner(AppContext owner) { }
    public void pin(short x, short y) { } // a pinned item is painted last at (x, y) in screen coordinates
    public Item setLayout(int flags) { return null; } // 1024 = full content width; returns this
    public void setBounds(int x, int y, int width, int height) { } // width/height > 0 fix the size, 0 = natural
    public boolean isFocusable() { return false; }
    public void setFocusable(boolean focusable) { }
    public Object getData() { return null; } // backing object (HistoryEntry, date marker, Friend, GroupChat, PendingRequest...)
    public Item setData(Object data) { return null; } // returns this
    public String getTag() { return null; }
    public void setTag(String tag) { } // e.g. the "CI_<id>" picture key
    public int layout(int availWidth) { return 0; } // sets width/height for this content width, returns height
    public abstract void paint(Graphics g, int x, int y, boolean focused);
    public int getHeight() { return 0; } // height from the last layout
    public void handleDefault() { } // no-op
    protected static Vector wrap(String text, Font font, int firstX, int width, int maxLines) { return null; } // Vector of TextBounds: breaks at spaces, per character for over-long words
}
