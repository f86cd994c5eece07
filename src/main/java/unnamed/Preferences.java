package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Preferences {
    public String delimiter = ""; // MORANGE.settings.delimiter
    public Preferences() { }
    public static String get(String key, String def) { return null; }
    public static void put(String key, String value) { }
}
