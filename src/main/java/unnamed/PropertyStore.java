package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class PropertyStore {
    public PropertyStore(Object owner) { }
    public void set(byte key, boolean value) { }
    public void set(byte key, byte value) { }
    public void set(byte key, int value) { }
    public void set(byte key, Object value) { } // a runtime String goes to the String slot; anything else (null clears) to the Object slot
    public boolean getBoolean(byte key) { return false; }
    public byte getByte(byte key) { return (byte) 0; }
    public int getInt(byte key) { return 0; }
    public String getString(byte key) { return null; }
    public Object get(byte key) { return null; } // Object slot
    public boolean isSet(byte key) { return false; } // int slot set
    public void clear() { }
    public void copyFrom(PropertyStore other) { } // only the slots set in other
}
