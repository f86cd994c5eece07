package unnamed;

/**
 * Device stand-in for the camera: "taking a picture" picks an image file with the file chooser.
 * The caller sets ChatScreen.pendingAction = 1 first, so ChatScreen.onFileReceived sends the result
 * as a picture.
 */
public final class CameraPicker {
    public static boolean isAvailable() {
        // True when video capture is reported or when file access exists at all.
        return "true".equals(System.getProperty("supports.video.capture")) || FileConnectionFactory.isSupported();
    }

    public static void open(ChatScreen screen) {
        FileConnectionManager files = FileConnectionFactory.initFileConnection(true);
        // Does nothing when no file connection can be made; browsing starts in the photos folder.
        if (files != null) files.browse(screen, System.getProperty("fileconn.dir.photos"), 0);
    }
}
