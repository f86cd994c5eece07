/*
 * Null-tolerant string helpers: UTF-8 conversion with a platform-default fallback,
 * percent-encoding, case-insensitive comparison, one-line cleaning and KEY=VALUE parsing. The
 * device language is worked out once, when the class loads, from the microedition.locale property.
 */
package unnamed;

import java.util.Hashtable;

public final class StringUtil {
    public static String language; // lower-case language of microedition.locale, default "en"

    static {
        // "en-US" gives "en" and "de_DE" gives "de"; a value with neither separator is used whole,
        // then lower-cased.
        String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            int i = locale.indexOf('-');
            if (i < 0) i = locale.indexOf('_');
            language = (i < 0 ? locale : locale.substring(0, i)).toLowerCase();
        }
        // A missing property or an empty language part falls back to "en".
        if (isEmpty(language)) language = "en";
    }

    public static boolean isEmpty(String s) { return s == null || s.length() == 0; }

    // null never equals null (ContactController matches a 102 reply to sessionToken by it)
    public static boolean areEqual(String a, String b) { return a != null && a.equals(b); }

    public static String replace(String s, String from, String to) {
        StringBuffer b = new StringBuffer();
        int p = 0, i;
        // from must be non-empty, because an empty match never advances p; s must be non-null. For
        // example, replace("a-b-c", "-", "+") gives "a+b+c".
        while ((i = s.indexOf(from, p)) >= 0) {
            b.append(s.substring(p, i)).append(to);
            p = i + from.length();
        }
        return b.append(s.substring(p)).toString();
    }

    public static int indexOf(String s, String sub, int from) { return s == null ? -1 : s.indexOf(sub, from); }

    public static boolean startsWith(String s, String prefix) { return s != null && s.startsWith(prefix); }

    public static String orDefault(String s, String def) { return isEmpty(s) ? def : s; }

    /**
     * Returns null only when both arguments are null; otherwise a null side is ignored.
     */
    public static String concat(String a, String b) { return a == null ? b : b == null ? a : a + b; }

    // one-line preview: drops NUL, CR/LF/TAB become spaces
    public static String clean(String s) {
        if (s == null) return "";
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != 0) b.append(c == '\r' || c == '\n' || c == '\t' ? ' ' : c);
        }
        return b.toString();
    }

    // case-insensitive, nulls first
    public static int compare(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        // Lower-cases both strings first, so compare("b", "A") is positive.
        return b == null ? 1 : a.toLowerCase().compareTo(b.toLowerCase());
    }

    public static String normalize(String s) { return s == null ? null : s.trim(); }

    // percent-encodes UTF-8 except A-Z a-z 0-9 - _ . ~
    public static String encode(String s) {
        // null becomes an empty array, so encode(null) returns "".
        byte[] d = toBytes(s);
        StringBuffer b = new StringBuffer(d.length);
        for (int i = 0; i < d.length; i++) {
            int c = d[i] & 255;
            // Works on UTF-8 bytes, so a space becomes %20 and é becomes %C3%A9.
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0) b.append((char) c);
            else b.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
        }
        return b.toString();
    }

    public static String fromUtf8(byte[] data) {
        if (data == null) return null;
        try {
            // If UTF-8 is not supported, falls back to the platform's default charset.
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    public static byte[] toBytes(String s) {
        if (s == null) return new byte[0];
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            return s.getBytes();
        }
    }

    // KEY=VALUE pairs split on separator; parts without '=' are skipped
    public static void parseInto(String text, Hashtable out, String separator, boolean trim) {
        int p = 0, end;
        // Uses <= so that a trailing separator yields one last empty part; separator must be
        // non-empty, or p never advances. "a=1;b=2" with ";" puts a→1 and b→2.
        while (p <= text.length()) {
            if ((end = text.indexOf(separator, p)) < 0) end = text.length();
            String part = text.substring(p, end);
            int eq = part.indexOf('=');
            // eq > 0 also skips parts that begin with '=' (empty key); a repeated key keeps its
            // last value.
            if (eq > 0) {
                String k = part.substring(0, eq), v = part.substring(eq + 1);
                out.put(trim ? k.trim() : k, trim ? v.trim() : v);
            }
            p = end + separator.length();
        }
    }
}
