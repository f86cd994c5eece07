package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Icons {
    public static final int CONTACTS_ICON = 1, CHATS_ICON = 2, MESSAGE = 3, BLOCKED = 4, STATUS_TWO = 5, STATUS_THREE = 6, ACCOUNT_FLAG = 7, LARGE = 8, DEFAULT_AVATAR = 9;
    public static Image GROUPS_ICON, DEFAULT, placeholder, statusBarImage; // statusBarImage is a 640x1 strip
    public static Font font; // proportional, plain, medium
    public static int lineHeight, textOffset, baselineOffset;
    public static Image loadIcon(int id) { return null; } // cached by id
    public static Image loadAltIcon(int id) { return null; } // grey variant
    public static boolean isMissing(Image image) { return false; } // image == null
}
