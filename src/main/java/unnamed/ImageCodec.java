/*
 * Wraps lcdui image creation so undecodable bytes give null instead of an exception, and checks
 * for the PNG signature at an offset.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCodec {
    // null on bad data
    public static Image decode(byte[] data) { return decode(data, 0, data == null ? 0 : data.length); }

    public static Image decode(byte[] data, int offset, int length) {
        try {
            return Image.createImage(data, offset, length);
        } catch (Throwable t) {
            // Catching Throwable also turns bad offsets and out-of-memory errors into null.
            return null;
        }
    }

    public static boolean isPng(byte[] data, int offset) {
        // Needs at least offset + 4 bytes, so a short array gives false instead of an index error.
        return data.length > offset + 3 && data[offset] == (byte) 0x89 && data[offset + 1] == 'P' && data[offset + 2] == 'N' && data[offset + 3] == 'G';
    }
}
