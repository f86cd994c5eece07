package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class SoftKeyBar {
    public static int height() { return 0; } // font height + 4
    public static void paint(Graphics g, String left, String right) { }
}
