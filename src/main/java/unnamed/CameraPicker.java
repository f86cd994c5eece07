package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class CameraPicker {
    public static boolean isAvailable() { return false; } // supports.video.capture is "true" or the file API is present
    public static void open(ChatScreen screen) { } // FileConnectionFactory.initFileConnection(true).browse(screen, fileconn.dir.photos, 0) -> onFileReceived (pendingAction 1)
}
