package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Palette {
    public static int markedColor = 0xCC0000;
    public static int terminatedColor = 0x808080;
}
