package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Value tag 9 (reply 115): byte direction, byte kind, UTF messageId, then a tag-7 body. */
public class OfflineMessage {
    public byte direction; // 1 received, 0 sent
    public byte kind;
    public String messageId;
    public MessageParams params;

    /**
     * Fields are read in wire order; a stream that ends early throws EOFException.
     */
    public OfflineMessage(DataInputStream in) throws IOException {
        direction = in.readByte();
        kind = in.readByte();
        messageId = in.readUTF();
        params = new MessageParams(in);
    }
}
