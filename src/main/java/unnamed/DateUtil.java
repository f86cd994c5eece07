/*
 * Turns millisecond timestamps into zero-padded date and time strings and tests whether two fall
 * on the same calendar day; every public method goes through fields, and formatDate with time
 * calls it twice.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {
    // year, month (1-12), day, hour, minute in the local time zone
    private static int[] fields(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(ms));
        // Calendar months count from 0, so the +1 makes January 1.
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    /**
     * Pads values below 10: 7 gives "07", while 12 stays "12".
     */
    private static String two(int v) { return v < 10 ? "0" + v : String.valueOf(v); }

    // "HH:mm"
    public static String formatTime(long ms) {
        int[] f = fields(ms);
        return two(f[3]) + ":" + two(f[4]);
    }

    public static boolean isSameDay(long a, long b) {
        int[] x = fields(a), y = fields(b);
        return x[0] == y[0] && x[1] == y[1] && x[2] == y[2];
    }

    // "yyyy-MM-dd" [+ " HH:mm"]
    public static String formatDate(long ms, boolean withTime) {
        int[] f = fields(ms);
        return f[0] + "-" + two(f[1]) + "-" + two(f[2]) + (withTime ? " " + formatTime(ms) : "");
    }
}
