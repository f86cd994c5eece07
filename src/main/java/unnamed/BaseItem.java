package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class BaseItem extends Item {
    public Vector children = new Vector();
    public int styleFlags; // 1 same sender as above, 8 icon column, 256 flowing body (text-only: centred grey date), 512 full width
    public boolean editable; // draws a check box
    public boolean checked;
    public BaseItem(AppContext owner) { super(owner); }
    public void setChildren(Vector children) { }
    public void addStyle(int style) { } // styleFlags |= style
    public void setAttribute(String key, int value) { } // "xMargin" (default 2), "maxLines", "minLines", "isOpen"
    public int getAttribute(String key, int def) { return 0; }
    public void setTitle(String title) { }
    public void setText(String text) { }
    public String getText() { return null; }
    public void setIcon(Image icon) { }
    public Image getIcon() { return null; } // not final: InputItem overrides it
    public void setIconWidth(short width) { }
    public void setChecked(boolean checked) { }
    public boolean isGroupable() { return false; } // false (true in GroupHeader)
    public int layout(int availWidth) { return 0; } // icon column, wrapped title/text, then children as an inline flow
    public void paint(Graphics g, int x, int y, boolean focused) { } // focused -> light-blue background
}
