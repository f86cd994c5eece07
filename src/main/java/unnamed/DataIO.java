package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class DataIO {
    public static void drawRect(Graphics g, int x, int y, int width, int height, int fill, int shadow, int color) { } // 1-px frame in color; fill/shadow -1 = none
}
