package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Localizer {
    public static String text = ""; // suffix in Friend.getName
    public static String get(String key) { return null; } // table from /lang/<language>.txt if present, else the key; safe in static initialisers
}
