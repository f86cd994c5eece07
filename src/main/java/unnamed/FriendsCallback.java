/*
 * Applies a GetFriends reply to its FriendList. Templates are applied whenever "ret" is present.
 * On ret 0 the reply becomes the friends cache; if it carries "friends" and a hash that differs
 * from the cached one, those entries become pending requests, which are saved under CFD_ and shown
 * before the map is saved under CF_. On a failure, "retry" and "retry_interval" drive a repeating
 * timer that calls fetchFriends until the retry count runs out, and retry 0 cancels that timer.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.util.TimerTask;
import java.util.Vector;

public final class FriendsCallback implements ResponseListener {
    private final FriendList owner;

    public FriendsCallback(FriendList owner) {
        this.owner = owner;
    }

    public void onResponse(final String responseText) {
        int retryInterval;
        PropertyMap data;
        PropertyMap response;
        TimerTask task;

        data = new PropertyMap(responseText);
        if (!data.has("ret")) return;

        FriendList.applyConfigFrom(owner, data);

        if (PropertyMap.toInt(data.get("ret")) == 0) {
            String hash = null;
            // The old hash has to be read before friendsCache is replaced just below.
            response = owner.friendsCache;
            if (response != null && response.has("hash")) {
                hash = StringUtil.normalize(PropertyMap.toText(response.get("hash")));
            }

            owner.friendsCache = data;

            if (data.has("hash") && (hash == null || !hash.equals(PropertyMap.toText(data.get("hash")))) && data.has("friends")) {
                Vector requestList = FriendList.parseFriendsFrom(owner, data);
                // The entries are removed so the CF_ copy saved below does not repeat what is
                // stored under CFD_.
                data.remove("friends");
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    int i;
                    StreamUtil.writeInt(out, requestList.size());
                    for (i = 0; i < requestList.size(); ++i) {
                        ((PendingRequest)requestList.elementAt(i)).writeTo(out);
                    }

                    byte[] bytes = StreamUtil.toByteArray(out);
                    CacheStore.save("CFD_" + FriendList.getAccountKey(owner), bytes);
                } catch (Exception e) {
                    MORANGE.log("CI.LCFS: " + e);
                }
                HomeScreen.getInstance().replacePendingRequests(requestList);
            }

            CacheStore.save("CF_" + FriendList.getAccountKey(owner), StringUtil.toBytes(data.toString()));

            return;
        }

        if (!data.has("retry_interval") || !data.has("retry")) return;

        int retry = PropertyMap.toInt(data.get("retry"));
        // A negative retry leaves any scheduled task running.
        if (retry < 0) return;

        if (retry == 0) {
            task = FriendList.getRefreshTask(owner);
            if (task != null) task.cancel();
            return;
        }

        if (retry <= 0 || (retryInterval = PropertyMap.toInt(data.get("retry_interval"))) <= 0) return;

        // A retry still scheduled is cancelled before the new one replaces it.
        task = FriendList.getRefreshTask(owner);
        if (task != null) task.cancel();
        FriendList.setRetryCount(owner, retry);
        FriendList.setRefreshTask(owner, new TimerTask() {
            private final FriendsCallback callback;

            {
                this.callback = FriendsCallback.this;
            }

            public void run() {
                if (!MORANGE.app.paused) FriendsCallback.getOwner(callback).fetchFriends();
                FriendList.decrementRetryCount(FriendsCallback.getOwner(callback));
                // With retry 3, the task fetches after one, two and three intervals; the count
                // then reaches 0 and the task cancels itself. Ticks while paused still count down.
                if (FriendList.getRetryCount(FriendsCallback.getOwner(callback)) <= 0) {
                    FriendList.setRetryCount(FriendsCallback.getOwner(callback), 0);
                    cancel();
                }
            }
        });


        // The interval is in seconds, so 30 gives a first fetch after 30000 ms and a repeat every
        // 30000 ms.
        MORANGE.app.timer.schedule(FriendList.getRefreshTask(owner), retryInterval * 1000, retryInterval * 1000);
    }

    public static FriendList getOwner(FriendsCallback callback) {
        return callback.owner;
    }
}
