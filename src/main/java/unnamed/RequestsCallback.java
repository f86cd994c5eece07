/*
 * Applies a getReqs reply and schedules the next poll. On ret 0 it stores push data, updates the
 * hash and request count, and refreshes the home screen, unless the reply has omitted set to 1.
 * The old poll task is then cancelled, and an interval above 60 seconds schedules one more
 * fetchRequests.
 */
package unnamed;

import Main.MORANGE;

import java.util.TimerTask;

public final class RequestsCallback implements ResponseListener {
    private final FriendList owner;

    public RequestsCallback(FriendList owner) {
        this.owner = owner;
    }

    public void onResponse(String responseText) {
        PropertyMap data;
        TimerTask task;
        int interval;

        data = new PropertyMap(responseText);
        if (!data.has("ret")) return;

        if (PropertyMap.toInt(data.get("ret")) == 0) {
            // Returning here skips the update and the rescheduling, so any existing poll task is
            // left in place.
            if (data.has("omitted") && PropertyMap.toInt(data.get("omitted")) == 1) return;

            FriendList.storePushDataFrom(owner, data);
            FriendList.applyFriendsMetaFrom(owner, data);
            HomeScreen.getInstance().updateScreen();
        }

        task = FriendList.getPollTask(owner);
        if (task != null) task.cancel();

        if (!data.has("interval")) return;
        interval = PropertyMap.toInt(data.get("interval"));
        // An interval of 60 or less schedules nothing, so polling stops with the task just
        // cancelled.
        if (interval <= 60) return;

        FriendList.setPollTask(owner, new TimerTask() {
            private final RequestsCallback callback;

            {
                this.callback = RequestsCallback.this;
            }

            public void run() {
                if (MORANGE.app.paused) return;

                RequestsCallback.getOwner(callback).fetchRequests();
            }
        });

        // One-shot: an interval of 120 fires once after 120000 ms, and the next reply schedules
        // the following poll. A run while paused fetches nothing, so no later poll is scheduled.
        MORANGE.app.timer.schedule(FriendList.getPollTask(owner), interval * 1000);
    }

    public static FriendList getOwner(RequestsCallback callback) {
        return callback.owner;
    }
}
