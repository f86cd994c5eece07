/*
 * Keeps a JSON object or array as two parallel Vectors of keys and values in insertion order, with
 * null keys for array elements. The String constructor runs a recursive-descent parser whose
 * cursor state, src and pos, is shared by skip, expect, value, container and string. Any parse
 * error resets the map to an empty object. toString writes the structure back as JSON, and static
 * helpers convert a stored value or an entry() pair to an int, text or nested map.
 */
package unnamed;

import java.util.Vector;

/** Insertion-ordered JSON object or array. */
public final class PropertyMap {
    private final Vector keys = new Vector(), values = new Vector();
    /**
     * Picks the bracket style for toString; set by the parser or by add, and put does not reset
     * it.
     */
    private boolean array;
    private String src; // parser input
    private int pos;

    public PropertyMap() { }

    // never throws; malformed/null -> empty
    public PropertyMap(String json) {
        try {
            src = json;
            // The first non-blank character picks array or object, and container then requires
            // that bracket, so a bare number or null input ends in the catch.
            container(this, skip() == '[');
            // Non-blank text after the closing bracket counts as malformed, e.g. "{} x" gives an
            // empty map.
            if (skip() >= 0) throw new RuntimeException();
        } catch (Exception e) {
            // Partial results are discarded, so a failed parse always leaves an empty object.
            keys.removeAllElements();
            values.removeAllElements();
            array = false;
        }
        src = null;
    }

    public boolean has(String key) { return keys.indexOf(key) >= 0; }

    public Object get(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : values.elementAt(i);
    }

    /**
     * An existing key is replaced in place and keeps its original position.
     */
    public void put(String key, Object value) {
        int i = keys.indexOf(key);
        if (i < 0) {
            keys.addElement(key);
            values.addElement(value);
        } else values.setElementAt(value, i);
    }

    public Object remove(String key) {
        int i = keys.indexOf(key);
        if (i < 0) return null;
        Object v = values.elementAt(i);
        keys.removeElementAt(i);
        values.removeElementAt(i);
        return v;
    }

    /**
     * Appends with a null key and switches output to array form, so toString then omits every key.
     */
    public void add(Object value) {
        array = true;
        keys.addElement(null);
        values.addElement(value);
    }

    public int size() { return values.size(); }

    /**
     * Returns a new {key, value} pair; the static converters accept it in place of a bare value.
     */
    public Object[] entry(int index) { return new Object[] {keys.elementAt(index), values.elementAt(index)}; }

    public String toString() {
        StringBuffer b = new StringBuffer().append(array ? '[' : '{');
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) b.append(',');
            if (!array) quote(b, (String) keys.elementAt(i)).append(':');
            Object v = values.elementAt(i);
            // Numbers, booleans, null and nested maps are written bare; anything else is quoted
            // via its toString.
            if (v == null || v instanceof Integer || v instanceof Long || v instanceof Boolean || v instanceof PropertyMap) b.append(v);
            else quote(b, v.toString());
        }
        return b.append(array ? ']' : '}').toString();
    }

    private static StringBuffer quote(StringBuffer b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < ' ') b.append("\\u00").append(Integer.toHexString(c >> 4)).append(Integer.toHexString(c & 15));
            else b.append(c);
        }
        return b.append('"');
    }

    private static Object value(Object v) { return v instanceof Object[] ? ((Object[]) v)[1] : v; }

    // numbers, booleans, numeric strings; an entry() pair converts its value
    public static int toInt(Object value) {
        Object v = value(value);
        if (v instanceof Integer) return ((Integer) v).intValue();
        // A Long is narrowed to its low 32 bits.
        if (v instanceof Long) return (int) ((Long) v).longValue();
        if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? 1 : 0;
        // Strings are trimmed and parsed; null, a non-numeric string or any other type ends in 0
        // through the catch.
        try {
            return Integer.parseInt(((String) v).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String toText(Object value) {
        Object v = value(value);
        return v == null ? null : v.toString();
    }

    // a String is parsed
    public static PropertyMap toMap(Object value) {
        Object v = value(value);
        // Numbers, booleans and null give null, while a malformed string gives an empty map.
        return v instanceof String ? new PropertyMap((String) v) : v instanceof PropertyMap ? (PropertyMap) v : null;
    }

    // ---- parser: reads src from pos into this map and the maps nested in it

    // next non-blank char, -1 at the end
    private int skip() {
        while (pos < src.length() && src.charAt(pos) <= ' ') pos++;
        // pos is left on the returned character, not past it; every character up to space counts
        // as blank.
        return pos < src.length() ? src.charAt(pos) : -1;
    }

    private void expect(char c) {
        if (skip() != c) throw new RuntimeException();
        pos++;
    }

    private Object value() {
        int c = skip();
        // Nested containers are new maps filled through this instance's cursor, since container
        // runs on the outer parser.
        if (c == '{' || c == '[') return container(new PropertyMap(), c == '[');
        if (c == '"') return string();
        int start = pos;
        while (pos < src.length() && ",:]} \t\r\n".indexOf(src.charAt(pos)) < 0) pos++;
        // A bare token runs up to a delimiter or whitespace, so "12}" yields "12".
        String t = src.substring(start, pos);
        if (t.equals("true")) return Boolean.TRUE;
        if (t.equals("false")) return Boolean.FALSE;
        if (t.equals("null")) return null;
        if (t.length() == 0 || "-0123456789".indexOf(t.charAt(0)) < 0) throw new RuntimeException();
        try {
            long l = Long.parseLong(t);
            // Values that fit in an int become Integer, others Long; e.g. 3000000000 stays a Long.
            return l == (int) l ? (Object) new Integer((int) l) : new Long(l);
        } catch (NumberFormatException e) {
            // Decimals such as 1.5 fail parseLong and are kept as text.
            return t;
        }
    }

    private PropertyMap container(PropertyMap m, boolean isArray) {
        char close = isArray ? ']' : '}';
        m.array = isArray;
        expect(isArray ? '[' : '{');
        // Empty containers are handled here, since the loop below reads at least one element.
        if (skip() == close) {
            pos++;
            return m;
        }
        // Each pass reads one element; the loop test consumes a comma with ++pos, which is always
        // positive, so a comma always continues the loop.
        do {
            if (isArray) m.add(value());
            else {
                if (skip() != '"') throw new RuntimeException();
                String k = string();
                expect(':');
                m.put(k, value());
            }
        } while (skip() == ',' && ++pos > 0);
        expect(close);
        return m;
    }

    private String string() {
        StringBuffer b = new StringBuffer();
        pos++;
        // Running off the end throws StringIndexOutOfBoundsException, which the constructor treats
        // as malformed input.
        for (char c; (c = src.charAt(pos++)) != '"';) {
            if (c == '\\') {
                c = src.charAt(pos++);
                // The escapes b, t, n, f and r map by position to their control characters; any
                // other escaped character, such as a quote or backslash, is kept as it is.
                int i = "btnfr".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(src.substring(pos, pos + 4), 16);
                    pos += 4;
                } else if (i >= 0) c = "\b\t\n\f\r".charAt(i);
            }
            b.append(c);
        }
        return b.toString();
    }
}
