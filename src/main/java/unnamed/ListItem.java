package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public abstract class ListItem extends BaseItem implements Sortable {
    public int sortKey; // group order (ChatSession2:22 assigns it)
    protected ListItem() { super(null); } // owner null
    protected ListItem(AppContext owner) { super(owner); }
    public void open() { } // no-op
    public boolean sameAs(ListItem other) { return false; } // identity
    public byte getKind() { return (byte) 0; } // 0 row, 1 header, 2 chat
    public boolean isCollapsed() { return false; } // false
    public int compareWith(Sortable other) { return 0; } // sortKey, then headers first, online first, name (case-insensitive)
}
