package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Avatars {
    public static int defaultWidth() { return 0; } // width of Icons.loadIcon(DEFAULT_AVATAR)
}
