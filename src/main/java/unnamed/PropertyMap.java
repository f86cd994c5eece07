package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class PropertyMap {
    public PropertyMap() { }
    public PropertyMap(String json) { } // never throws; malformed/null -> empty
    public boolean has(String key) { return false; }
    public Object get(String key) { return null; }
    public void put(String key, Object value) { }
    public Object remove(String key) { return null; }
    public void add(Object value) { } // array append; serialises as [...] afterwards
    public int size() { return 0; }
    public Object[] entry(int index) { return null; } // {key, value}; key null for array elements
    public String toString() { return null; } // JSON; round-trips through the constructor
    public static int toInt(Object value) { return 0; } // numbers, booleans, numeric strings; an entry() pair converts its value
    public static String toText(Object value) { return null; } // same pair rule
    public static PropertyMap toMap(Object value) { return null; } // same pair rule; a String is parsed
}
