package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class CacheStore {
    public static byte[] load(String key) { return null; } // null when absent or on error
    public static void save(String key, byte[] data) { } // creates or overwrites record 1; logs failures, throws nothing checked
    public static CacheStore open(String key) { return null; } // does not create
    public void delete() { } // deleteRecordStore, errors ignored
}
