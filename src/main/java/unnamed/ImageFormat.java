package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class ImageFormat {
    public static String extension() { return null; } // "png" when video.snapshot.encodings starts with PNG, else "jpg"
}
