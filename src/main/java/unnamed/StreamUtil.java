package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class StreamUtil {
    public static int readInt(InputStream in) throws IOException { return 0; } // 4 bytes big-endian; EOFException at end
    public static void writeInt(OutputStream out, int value) throws IOException { }
    public static int readShort(InputStream in) throws IOException { return 0; } // u16
    public static void writeShort(OutputStream out, int value) throws IOException { }
    public static long readLong(InputStream in) throws IOException { return 0; }
    public static void writeLong(OutputStream out, long value) throws IOException { }
    public static int readCount(InputStream in) throws IOException { return 0; } // u8
    public static void writeCount(OutputStream out, int count) throws IOException { }
    public static byte[] readBytes(InputStream in) throws IOException { return null; } // u8 length + bytes
    public static void writeBytes(OutputStream out, byte[] data) throws IOException { } // null = length 0; > 255 throws
    public static byte[] readBlock(InputStream in) throws IOException { return null; } // u16 length + bytes
    public static void writeBlock(OutputStream out, byte[] data) throws IOException { } // null = length 0; > 65535 throws
    public static void readFields(InputStream in, FieldRecord record) throws IOException { } // count byte, then count x (id byte, block) -> record.setField
    public static byte[] toByteArray(ByteArrayOutputStream out) { return null; }
    public static int parseInt(byte[] data) { return 0; } // big-endian value of the first min(4, length) bytes; null/empty 0
    public static byte[] encodeTime(int value) { return null; } // 4 bytes big-endian
    public static int parseShort(byte[] data) { return 0; }
    public static byte[] shortToBytes(short value) { return null; }
    public static synchronized String newId() { return null; } // Long.toString(max(now, last + 1), 36): unique across restarts, RMS-name safe
    public static void shrink(FileRequest request, int limit) { } // lossless: drops JPEG APPn/COM segments while over limit; -1 = as small as possible
    public static boolean checkResponse(Packet packet, AppContext screen) { return false; } // false for null (NullListener.readPacket), else true
}
