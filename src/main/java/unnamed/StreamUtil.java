/*
 * Big-endian binary helpers for records: fixed-width ints, shorts and longs, one-byte counts, byte
 * arrays with a one- or two-byte length prefix, and tagged field lists passed to a FieldRecord.
 * Every read throws EOFException at the end of the stream instead of yielding -1, so a truncated
 * record fails instead of decoding garbage. It also hands out increasing ids and strips JPEG
 * metadata segments to fit a size limit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {
    /**
     * The last value newId returned; only newId reads or changes it.
     */
    private static long lastId;

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        // Loops because read may return fewer bytes than requested.
        for (int o = 0, r; o < n; o += r)
            if ((r = in.read(b, o, n - o)) < 0) throw new EOFException();
        return b;
    }

    // length prefix of size bytes (1 or 2), then the data
    private static void write(OutputStream out, byte[] data, int size) throws IOException {
        int n = data == null ? 0 : data.length;
        // Size 1 allows lengths up to 255 and size 2 up to 65535; for example, 300 bytes with size
        // 1 gives 300 >> 8 = 1 and throws. A null array is written as length 0.
        if (n >> (8 * size) != 0) throw new IOException("too long");
        if (size == 2) out.write(n >> 8);
        out.write(n);
        if (n > 0) out.write(data);
    }

    private static int parse(byte[] data, int max) {
        int v = 0;
        // Folds at most the first max bytes big-endian; & 255 stops sign extension. {0x01, 0x02}
        // gives 258, and a null or empty array gives 0.
        for (int i = 0; data != null && i < data.length && i < max; i++) v = v << 8 | data[i] & 255;
        return v;
    }

    public static int readInt(InputStream in) throws IOException {
        return read(in) << 24 | read(in) << 16 | read(in) << 8 | read(in);
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static int readShort(InputStream in) throws IOException { return read(in) << 8 | read(in); }

    public static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value >>> 8);
        out.write(value);
    }

    public static long readLong(InputStream in) throws IOException {
        // The mask stops the low word's sign bit from filling the high 32 bits.
        return (long) readInt(in) << 32 | readInt(in) & 0xFFFFFFFFL;
    }

    public static void writeLong(OutputStream out, long value) throws IOException {
        writeInt(out, (int) (value >>> 32));
        writeInt(out, (int) value);
    }

    public static int readCount(InputStream in) throws IOException { return read(in); }

    public static void writeCount(OutputStream out, int count) throws IOException { out.write(count); }

    public static byte[] readBytes(InputStream in) throws IOException { return read(in, read(in)); }

    public static void writeBytes(OutputStream out, byte[] data) throws IOException { write(out, data, 1); }

    public static byte[] readBlock(InputStream in) throws IOException { return read(in, readShort(in)); }

    public static void writeBlock(OutputStream out, byte[] data) throws IOException { write(out, data, 2); }

    public static void readFields(InputStream in, FieldRecord record) throws IOException {
        // A one-byte field count, then for each field a tag byte and a block with a 2-byte length.
        for (int n = read(in); n > 0; n--) record.setField((byte) read(in), readBlock(in));
    }

    public static byte[] toByteArray(ByteArrayOutputStream out) { return out.toByteArray(); }

    public static int parseInt(byte[] data) { return parse(data, 4); }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int parseShort(byte[] data) { return parse(data, 2); }

    public static byte[] shortToBytes(short value) { return new byte[] {(byte) (value >> 8), (byte) value}; }

    // unique across restarts and usable in RMS names
    public static synchronized String newId() {
        // Strictly increasing even for two calls in the same millisecond or after the clock moves
        // back; base 36 keeps the id short and limited to digits and lower-case letters.
        lastId = Math.max(System.currentTimeMillis(), lastId + 1);
        return Long.toString(lastId, 36);
    }

    // Lossless: drops JPEG APPn (except Adobe APP14) and COM segments before the scan while the
    // picture is over limit; -1 drops them all.
    public static void shrink(FileRequest request, int limit) {
        byte[] d = request.data;
        int n = d.length, size = n, p = 2;
        // Data that is shorter than 4 bytes, lacks the FF D8 start marker, or is already within a
        // non-negative limit is left untouched.
        if (n < 4 || d[0] != (byte) 0xFF || d[1] != (byte) 0xD8 || limit >= 0 && n <= limit) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream(n);
        out.write(d, 0, 2);
        while (p + 4 <= n && d[p] == (byte) 0xFF) {
            // The 2-byte segment length counts itself but not the FF and marker bytes, hence the
            // extra 2.
            int m = d[p + 1] & 255, len = 2 + ((d[p + 2] & 255) << 8 | d[p + 3] & 255);
            // Stops at the start of scan (DA) or at a segment that runs past the end; everything
            // from there on is copied unchanged.
            if (m == 0xDA || p + len > n) break;
            // Drops APP0–APP15 except APP14 (EE), plus COM (FE), while still over the limit; for
            // example, with limit 1000 and 1200 bytes, a 300-byte APP1 is dropped (size 900) and
            // later segments are kept.
            if ((m >= 0xE0 && m <= 0xEF && m != 0xEE || m == 0xFE) && (limit < 0 || size > limit)) size -= len;
            else out.write(d, p, len);
            p += len;
        }
        out.write(d, p, n - p);
        request.data = out.toByteArray();
    }

    // false for null (NullListener.readPacket)
    public static boolean checkResponse(Packet packet, AppContext screen) { return packet != null; }
}
