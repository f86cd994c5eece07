package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** Byte-keyed typed slots: boolean, byte, int, String and Object slots are separate. */
public final class PropertyStore {
    private final Hashtable slots = new Hashtable();

    /**
     * owner is not stored.
     */
    public PropertyStore(Object owner) { }

    private void put(int type, byte key, Object value) {
        // Type goes in bits 8 and up, key as its unsigned byte: type 2, key -1 gives 0x2FF.
        Integer k = new Integer(type << 8 | key & 255);
        // null removes the slot, so the Hashtable never gets a null value.
        if (value == null) slots.remove(k);
        else slots.put(k, value);
    }

    private Object at(int type, byte key) { return slots.get(new Integer(type << 8 | key & 255)); }

    public void set(byte key, boolean value) { put(0, key, value ? Boolean.TRUE : Boolean.FALSE); }
    public void set(byte key, byte value) { put(1, key, new Byte(value)); }
    public void set(byte key, int value) { put(2, key, new Integer(value)); }

    // a runtime String goes to the String slot; anything else (null clears) to the Object slot
    public void set(byte key, Object value) { put(value instanceof String ? 3 : 4, key, value); }

    /**
     * Unset reads false; getByte and getInt read 0, so only isSet tells an int 0 from unset.
     */
    public boolean getBoolean(byte key) { return Boolean.TRUE.equals(at(0, key)); }

    public byte getByte(byte key) {
        Object v = at(1, key);
        return v == null ? 0 : ((Byte) v).byteValue();
    }

    public int getInt(byte key) {
        Object v = at(2, key);
        return v == null ? 0 : ((Integer) v).intValue();
    }

    public String getString(byte key) { return (String) at(3, key); }

    public Object get(byte key) { return at(4, key); }

    // int slot set
    public boolean isSet(byte key) { return at(2, key) != null; }

    public void clear() { slots.clear(); }

    // only the slots set in other
    public void copyFrom(PropertyStore other) {
        for (Enumeration e = other.slots.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            slots.put(k, other.slots.get(k));
        }
    }
}
