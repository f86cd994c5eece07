/*
 * Sends one text to the home list's contacts. broadcast opens a multiline InputDialog with this
 * object as listener, and the dialog hands the entered text to sendText. sendText walks the home
 * rows under the list's lock.
 */
package unnamed;

import java.util.Vector;

/** Sends one text to every online, unmuted contact; an AppContext only to receive the InputDialog text. */
public final class Broadcaster extends AppContext {
    private static Broadcaster instance;

    /**
     * Created on first call and kept for later calls.
     */
    public static Broadcaster getInstance() {
        if (instance == null) instance = new Broadcaster();
        return instance;
    }

    public void broadcast(String text) {
        new InputDialog(Localizer.get("Broadcast"), text, 500).setMultiline(true).setListener(this);
    }

    /** The rows HomeScreen.canBroadcast counts: Friends (id > 0) and IM contacts (no data). */
    public void sendText(String text, Object context) {
        // Empty text sends nothing.
        if (StringUtil.isEmpty(text)) return;
        Vector items = HomeScreen.getInstance().items;
        synchronized (items) {
            for (int j = 0; j < items.size(); j++) {
                // Each home row is cast to ContactItem.
                ContactItem row = (ContactItem) items.elementAt(j);
                Object data = row.getData();
                if (row.isMuted() || !row.isOnline()) continue;
                // Friends with a positive id get an invite, and rows with no data get a request
                // type 1 with [contact, row, text].
                if (data instanceof Friend && ((Friend) data).getId() > 0) {
                    FriendList.getInstance().sendInvite(data, text, StreamUtil.newId(), null, false);
                } else if (data == null) {
                    Vector args = new Vector();
                    args.addElement(row.getPeerGroup().contact);
                    args.addElement(row);
                    args.addElement(text);
                    ServerClient.getClient().sendRequest((byte) 1, args, StreamUtil.newId(), 2, null);
                }
            }
        }
    }
}
