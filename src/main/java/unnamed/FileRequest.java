package unnamed;

/** A picked file or picture. */
public class FileRequest {
    public byte[] data;
    public String name;
    public String contentType; // image/jpeg, image/png, image/gif, else null

    /**
     * Only the bytes are set here; name and contentType stay null until assigned.
     */
    public FileRequest(byte[] data) { this.data = data; }
}
