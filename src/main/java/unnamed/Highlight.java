package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Highlight {
    public static int DEFAULT = 0xFF0000; // message colour, > 0
    public static int color = 0x3366CC; // selection frame in TextBounds
}
