package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class InputBar {
    public int height;
    public static int getHeight() { return 0; } // 0 when MORANGE.touchKeyboard is null, else its height
    public boolean isCollapsed() { return false; }
}
