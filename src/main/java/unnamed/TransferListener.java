/*
 * A callback contract whose single method is handed a FileRequest.
 */
package unnamed;

public interface TransferListener {
    void onFileReceived(FileRequest request);
}
