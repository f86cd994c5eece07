package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class DateUtil {
    public static String formatTime(long ms) { return null; } // "HH:mm"
    public static boolean isSameDay(long a, long b) { return false; }
    public static String formatDate(long ms, boolean withTime) { return null; } // "yyyy-MM-dd" [+ " HH:mm"]
}
