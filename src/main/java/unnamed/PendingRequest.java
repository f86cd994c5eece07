/*
 * Holds one friend request as a key and a display name. It is built either from a parsed JSON map
 * or from a stream that writeTo produced, and process hands it to FriendList.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A friend request from GetFriends "friends" ({"pin", "nick"}); cached in "CFD_". */
public class PendingRequest {
    public String key; // JSON "pin"
    public String name; // JSON "nick"

    public PendingRequest(PropertyMap map) {
        key = PropertyMap.toText(map.get("pin"));
        name = PropertyMap.toText(map.get("nick"));
    }

    public PendingRequest(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        key = d.readUTF();
        name = d.readUTF();
    }

    public void writeTo(OutputStream out) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        // Null fields are written as empty strings, so an object read back by the stream
        // constructor has empty fields rather than null ones.
        d.writeUTF(StringUtil.orDefault(key, ""));
        d.writeUTF(StringUtil.orDefault(name, ""));
    }

    public String getDisplayName() {
        // The display name falls back from name to FriendList's noNameTemplate, then to key.
        return StringUtil.orDefault(name, StringUtil.orDefault(FriendList.getInstance().noNameTemplate, key));
    }

    public void process() {
        FriendList.getInstance().addFriendByName(key, getDisplayName());
    }
}
