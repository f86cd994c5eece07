package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class StringUtil {
    public static String language; // lower-case language of microedition.locale, default "en"
    public static boolean isEmpty(String s) { return false; }
    public static boolean areEqual(String a, String b) { return false; } // a != null && a.equals(b) (null never equals null: CC:466)
    public static String replace(String s, String from, String to) { return null; } // every occurrence
    public static int indexOf(String s, String sub, int from) { return 0; } // -1 for null s
    public static boolean startsWith(String s, String prefix) { return false; } // false for null s
    public static String orDefault(String s, String def) { return null; } // isEmpty(s) ? def : s
    public static String concat(String a, String b) { return null; } // null-safe
    public static String clean(String s) { return null; } // one-line preview: drops NUL, CR/LF/TAB -> space, null -> ""
    public static int compare(String a, String b) { return 0; } // case-insensitive, nulls first
    public static String normalize(String s) { return null; } // trim, null-safe
    public static String encode(String s) { return null; } // percent-encodes UTF-8 except A-Z a-z 0-9 - _ . ~
    public static String fromUtf8(byte[] data) { return null; } // null -> null
    public static byte[] toBytes(String s) { return null; } // UTF-8; null -> new byte[0]
    public static void parseInto(String text, Hashtable out, String separator, boolean trim) { } // KEY=VALUE pairs split on separator
}
