package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class ImageCodec {
    public static Image decode(byte[] data) { return null; } // Image.createImage; null on bad data
    public static Image decode(byte[] data, int offset, int length) { return null; }
    public static boolean isPng(byte[] data, int offset) { return false; }
}
