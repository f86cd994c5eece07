package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class LabelItem extends Item {
    public LabelItem(AppContext owner, String text) { super(owner); }
    public LabelItem(AppContext owner, String text, int flags) { super(owner); } // flags: 2 bold, 8 right-aligned, 16 line break after
    public LabelItem(AppContext owner, String text, int flags, int color, int background) { super(owner); } // color/background -1 = default/none
    public void setFontStyle(int style) { } // Font STYLE|SIZE bits
    public int layoutInline(int cursorX, int width) { return 0; } // cuts the text into TextBounds from the cursor; returns the end cursor
    public void paint(Graphics g, int x, int y, boolean focused) { } // each piece through TextBounds.drawTextAt
}
