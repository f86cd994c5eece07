package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Selection {
    public static void draw(Graphics g, int x, int y, int width, int height, int start, int end, boolean caret) { } // caret: 1-px line at x+start; else fills [min, max) in 0xB5D5FF
}
