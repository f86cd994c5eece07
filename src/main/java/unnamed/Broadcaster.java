package unnamed;

import java.util.Vector;

/** Sends one text to every online, unmuted contact (BroadcastManager); an AppContext only to receive the InputDialog text. */
public final class Broadcaster extends AppContext {
    private static Broadcaster instance;

    public static Broadcaster getInstance() {
        if (instance == null) instance = new Broadcaster();
        return instance;
    }

    public void broadcast(String text) {
        new InputDialog(Localizer.get("Broadcast"), text, 500).setMultiline(true).setListener(this);
    }

    /** The rows HomeScreen.hasPendingMessages counts: Friends (id > 0) and IM contacts (no data). */
    public void sendText(String text, Object context) {
        if (StringUtil.isEmpty(text)) return;
        Vector items = HomeScreen.getInstance().items;
        synchronized (items) {
            for (int j = 0; j < items.size(); j++) {
                ContactItem i = (ContactItem) items.elementAt(j);
                Object obj = i.getData();
                if (i.isMuted() || !i.isOnline()) continue;
                if (obj instanceof Friend && ((Friend) obj).getId() > 0) {
                    FriendList.getInstance().sendInvite(obj, text, StreamUtil.newId(), null, false);
                } else if (obj == null) {
                    Vector args = new Vector();
                    args.addElement(i.getPeerGroup().contact);
                    args.addElement(i);
                    args.addElement(text);
                    ServerClient.getClient().sendRequest((byte) 1, args, StreamUtil.newId(), 2, null);
                }
            }
        }
    }
}
