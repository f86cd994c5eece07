/*
 * Returns the translation for a key from a table loaded once from /lang/<language>.txt, or the key
 * itself when there is none.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localizer {
    public static String nameSuffix = ""; // suffix in Friend.getName
    private static Hashtable table;

    // KEY=VALUE lines of /lang/<language>.txt if present, else the key
    public static synchronized String get(String key) {
        // The table is assigned before loading, so a missing or unreadable resource leaves it
        // empty and loading is never retried.
        if (table == null) {
            table = new Hashtable();
            try {
                InputStream in = Localizer.class.getResourceAsStream("/lang/" + StringUtil.language + ".txt");
                if (in != null) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    for (int c; (c = in.read()) >= 0;) b.write(c);
                    in.close();
                    StringUtil.parseInto(StringUtil.fromUtf8(b.toByteArray()), table, "\n", true);
                }
            } catch (Exception e) { }
        }
        String v = (String) table.get(key);
        return v == null ? key : v;
    }
}
