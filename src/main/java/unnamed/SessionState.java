/*
 * Keeps one shared list of GroupChat objects, stores the ones that have a server id under a
 * per-user CacheStore key, and starts or extends group chats through the friend picker. find and
 * add lock on the list. load merges stored groups into it without replacing any id already held,
 * and save writes a count followed by each group's own record. pick turns the chosen friends into
 * a type-45 record on the group channel; for a new chat it first adds and opens a GroupChat with
 * id 0.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/** The group chats held (Start Group Chat, Invite, "GCS_" store). */
public final class SessionState {
    public int maxMembers; // from LOGIN OK; 0 hides Start Group Chat
    private static SessionState instance;
    private final Vector groups = new Vector();

    public static SessionState getInstance() {
        // Created on first use; every caller shares this instance and its list.
        if (instance == null) instance = new SessionState();
        return instance;
    }

    public boolean isEnabled() {
        return maxMembers > 0;
    }

    public int groupCount() {
        return groups.size();
    }

    public GroupChat find(long groupId) {
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                GroupChat g = (GroupChat) groups.elementAt(i);
                // Returns the first match, so while started groups still have id 0, find(0)
                // returns the earliest of them.
                if (g.groupId == groupId) return g;
            }
        }
        return null;
    }

    public void add(GroupChat group) {
        synchronized (groups) {
            // Duplicates are judged by equals through contains; load calls find first to skip an
            // id that is already held.
            if (!groups.contains(group)) groups.addElement(group);
        }
    }

    private static String storeKey() {
        return "GCS_" + MORANGE.app.userId;
    }

    /** Reads the stored groups; groups already held (reconnect) are kept as they are. */
    public void load() {
        byte[] data = CacheStore.load(storeKey());
        if (data == null) return;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            // Layout: a 4-byte big-endian count, then that many GroupChat records; a zero or
            // negative count reads nothing.
            for (int n = StreamUtil.readInt(in); n > 0; n--) {
                GroupChat g = new GroupChat(in);
                // The constructor has already consumed this record, so skipping it keeps the next
                // record aligned, and the held group stays as it is.
                if (find(g.groupId) != null) continue;
                add(g);
                RecordDispatcher.getInstance().registerChannel(new Long(g.groupId), g.maxSize);
                g.ensureChat();
            }
        } catch (Throwable t) {
            MORANGE.log("SS.L: " + t);
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Vector saved = new Vector();
            synchronized (groups) {
                for (int i = 0; i < groups.size(); i++) {
                    GroupChat g = (GroupChat) groups.elementAt(i);
                    // Groups still at id 0 (started by pick and waiting for their 47) are left out
                    // of the store.
                    if (g.groupId > 0) saved.addElement(g);
                }
            }
            StreamUtil.writeInt(out, saved.size());
            for (int i = 0; i < saved.size(); i++) ((GroupChat) saved.elementAt(i)).writeTo(out);
            CacheStore.save(storeKey(), StreamUtil.toByteArray(out));
        } catch (Throwable t) {
            MORANGE.log("SS.S: " + t);
        }
    }

    public void clear() {
        // Only empties the in-memory list; the stored copy is unchanged until the next save.
        groups.removeAllElements();
    }

    public void startGroupChat() {
        pick(null, null);
    }

    public void invite(GroupChat group) {
        pick(group, group.members);
    }

    /** Multi-select friend picker; the picked ids go out as 45 [Long groupId, Vector ids]. */
    private void pick(final GroupChat target, Vector exclude) {
        FriendList.getInstance().showFriendPicker(new PickerCallback() {
            public void onPicked(Vector selected) {
                // An empty pick sends nothing and, for Start Group Chat, creates no group.
                if (selected.isEmpty()) return;
                Vector ids = new Vector();
                for (int i = 0; i < selected.size(); i++)
                    ids.addElement(new Integer(((Friend) ((FriendListItem) selected.elementAt(i)).getItem()).getId()));
                GroupChat group = target;
                String requestId = null;
                if (group == null) { // Start Group Chat: groupId 0, the new group waits for its 47
                    group = new GroupChat();
                    add(group);
                    group.ensureChat();
                    group.getChat().open();
                    requestId = StreamUtil.newId();
                }
                Vector args = new Vector();
                args.addElement(new Long(group.groupId));
                args.addElement(ids);
                // Args are [Long groupId, Vector of Integer ids]; inviting friend 74 to group 6
                // gives [6, [74]]. Only a new chat passes a request id and itself as the last
                // argument.
                RecordDispatcher.getInstance().send((byte) 45, RecordDispatcher.GROUP_CHANNEL, args, requestId, 2, target == null ? group : null);
            }
        }, true, 0, null, -1, exclude, 0);
    }
}
