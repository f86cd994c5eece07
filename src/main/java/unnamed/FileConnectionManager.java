package unnamed;

public interface FileConnectionManager {
    void open(String name, Object[] out); // out[0] = FileConnection, out[1] = URL in the last/photos folder, else nulls
    /**
     * Callers wait on out, synchronized on it, until it is filled and notified.
     */
    void requestLocation(TransferListener listener, String name, int size, Object[] out); // folder chooser; fills out, then notifyAll on out from another thread
    void browse(TransferListener listener, String directory, int mode); // file chooser; listener.onFileReceived(new FileRequest(bytes) with name, contentType)
}
