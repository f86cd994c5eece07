/*
 * Keeps the user's friends in a shared Vector and builds the friend-related actions on it. These
 * actions add and remove entries while keeping the home screen's contact count in step, send
 * messages, typing status and pings, open chats and a history screen, and show pickers whose
 * selections complete a Task. Friends whose hasPinFlag() is true stay in the Vector, but the
 * count, name lookup, pickers, exports and saving skip them. The list is stored under FLS_ plus
 * the user id. Server data comes from GetFriends and getReqs requests, whose replies
 * FriendsCallback and RequestsCallback apply through the static accessors at the end, which also
 * hold the retry and polling timer tasks.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendList implements ChangeListener {
    /**
     * Every constructor call sets this, so the most recently built list is the one getInstance
     * returns.
     */
    public static FriendList instance;

    /**
     * Loops and add/remove calls in this class synchronize on this Vector itself, which lets the
     * background thread started by refresh share it.
     */
    private Vector friends = new Vector();

    /**
     * One-byte values sent as param 0. sendStatus sends TYPING for status 1 and TYPING_STOPPED for
     * any other status, and sendPing sends PING_FLAG.
     */
    private static final byte[] TYPING = { 1 };
    private static final byte[] TYPING_STOPPED = { 2 };
    private static final byte[] PING_FLAG = { 1 };

    /**
     * Number of listed friends whose pin flag is clear. addFriend and removeFriend keep it in step
     * and pass it to HomeScreen.setContactCount.
     */
    private int friendCount = 0;

    /**
     * applyConfig fills this and noNameTemplate from the "template" and "no_name_template" fields
     * of a GetFriends reply or its cache.
     */
    public String template;

    public String noNameTemplate;

    /**
     * The last GetFriends reply map. fetchFriends sends its "hash" back, and FriendsCallback
     * compares that hash with a new reply to decide whether the friend entries are rewritten.
     */
    public PropertyMap friendsCache;

    /**
     * Suffix of the CF_ and CFD_ cache keys used by loadCache and FriendsCallback.
     */
    public String accountKey = null;

    /**
     * Repeating GetFriends retry task. FriendsCallback cancels it before replacing it, and when
     * the server sends retry 0.
     */
    private TimerTask refreshTask;
    /**
     * Retries left for refreshTask. fetchFriends sends isretry=1 while it is above zero.
     */
    private int retryCount;
    /**
     * Pending request count last pushed to the home screen's default group by setRequestCount.
     */
    public int requestCount = 0;

    /**
     * Hash from the last getReqs reply, which fetchRequests sends back. It is null when the reply
     * lacked one or could not be read.
     */
    private String hash;
    /**
     * One-shot task that calls fetchRequests again after the interval from the last reply.
     */
    private TimerTask pollTask;

    /**
     * Synchronized so two threads on first use cannot each create a list.
     */
    public static synchronized FriendList getInstance() {
        if (instance == null) instance = new FriendList();
        return instance;
    }

    public FriendList() {
        instance = this;

        // Registers this list as the handler for "mochat" URLs with AppContext.
        AppContext.register("mochat", this);
    }

    /**
     * Removes every unpinned friend whose id is absent from newList, and keeps pinned friends
     * whatever newList holds. removeFriend locks the same Vector again, which a Java monitor
     * allows for the thread that already holds it.
     */
    public final void removeMissing(Vector newList) {
        Friend friend;
        synchronized (friends) {
            for (int i = 0; i < friends.size(); ++i) {
                friend = (Friend)friends.elementAt(i);
                if (friend.hasPinFlag()) continue;

                if (findFriendById(newList, friend.getId()) != null) continue;

                removeFriend(friend);
                // removeElement shifts later entries down one place, so the index steps back;
                // without this the friend after each removed one would be skipped.
                --i;
            }
        }
    }

    /**
     * Linear search by id under the list's own lock. It returns the first match, or null for no
     * match or an empty list.
     */
    public static Friend findFriendById(Vector list, int id) {
        Friend friend;

        synchronized (list) {
            for (int i = 0; i < list.size(); ++i) {
                friend = (Friend)list.elementAt(i);
                if (friend.getId() == id) return friend;
            }
        }

        return null;
    }

    public final boolean hasFriends() {
        return !friends.isEmpty();
    }

    public final Friend getFriend(int id) {
        return findFriendById(friends, id);
    }

    /**
     * Compares the name with getPin() of unpinned friends only. A name that StringUtil.isEmpty
     * accepts returns null without searching.
     */
    public final Friend findFriendByName(String name) {
        Friend friend;

        if (StringUtil.isEmpty(name)) return null;

        synchronized (friends) {
            for (int i = 0; i < friends.size(); ++i) {
                friend = (Friend)friends.elementAt(i);
                if (friend.hasPinFlag()) continue;
                if (StringUtil.areEqual(friend.getPin(), name)) return friend;
            }
        }

        return null;
    }

    /**
     * Runs when a chat closes. For a Friend it clears the stored chat session in prop 1, then
     * applies and clears any value left in prop 2, which openHomepage builds with Config.buildUrl.
     * A plain Contact is removed from Transport instead.
     */
    public static void onChatClosed(Object contact) {
        Friend friend;

        if (contact instanceof Friend) {
            friend = (Friend)contact;

            friend.props.set((byte) 1, null);

            if (friend.props.get((byte) 2) != null) {
                Config.getInstance().apply(friend.props.get((byte) 2));
                friend.props.set((byte) 2, null);
            }

            // This check sits inside the Friend branch, so a group chat gets the cleanup above and
            // then goes back to RecordDispatcher with its channel registered under its group id
            // and maximum size.
            if (contact instanceof GroupChat) {
                GroupChat group = (GroupChat)contact;
                RecordDispatcher.getInstance().add(group);
                RecordDispatcher.getInstance().registerChannel(new Long(group.groupId), group.maxSize);
            }
        } else
        if (contact instanceof Contact) {
            Transport.getInstance().removeContact((Contact)contact);
        }
    }

    /**
     * Sends the bytes to the friend with message code 1 and the given request id. Group chats
     * are not routed specially here.
     */
    public static void sendRawData(Friend friend, byte submitType, byte[] data, String requestId) {
        // Args are id, submitType and data, sent with code 1 and the caller's request id. Unlike
        // sendMessage, nothing is tracked through PacketSender.
        Vector args = new Vector();
        args.addElement(new Integer(friend.getId()));
        args.addElement(new Byte(submitType));
        args.addElement(data);

        ContactController.getInstance().sendMessage((byte) 1, args, requestId, 2, null);
    }

    /**
     * A group chat is addressed by its long groupId through RecordDispatcher (code 46). Any other
     * friend is addressed by its int id through ContactController (code 64). In both cases args is
     * id, messageId, submitType, params.
     */
    private static void sendMessage(Friend friend, byte submitType, MessageParams params, String messageId, HistoryEntry entry) {
        Vector args = new Vector();
        if (friend instanceof GroupChat) {
            GroupChat group = (GroupChat)friend;
            args.addElement(new Long(group.groupId));
            args.addElement(messageId);
            args.addElement(new Byte(submitType));
            args.addElement(params);

            RecordDispatcher.getInstance().send((byte) 46, group.maxSize, args, null, 2, null);
        } else {
            args.addElement(new Integer(friend.getId()));
            args.addElement(messageId);
            args.addElement(new Byte(submitType));
            args.addElement(params);

            ContactController.getInstance().sendMessage((byte) 64, args, null, 2, null);
        }

        // Only submit types 0, 5 and 2 (invite, ping, payload) are mirrored through PacketSender.
        // Status messages (type 4) are not.
        if (submitType == 0 || submitType == 5 || submitType == 2) {
            // The args Vector built for either route is tracked under code 64, even when it went
            // out as code 46 for a group chat.
            PacketSender.track((byte) 64, args, messageId, entry);
        }
    }

    /**
     * Sends code 66 with a bare Integer id, so the caller needs no Friend object. Unlike
     * sendFriendAction, it is not tracked through PacketSender.
     */
    public static void sendFriendActionById(Integer id, String messageId, byte type) {
        Vector args = new Vector();
        args.addElement(id);
        args.addElement(messageId);
        args.addElement(new Byte(type));

        ContactController.getInstance().sendMessage((byte) 66, args, null, 2, null);
    }

    /**
     * Code 65 action, also tracked through PacketSender under the same message id with no history
     * entry.
     */
    public static void sendFriendAction(Friend friend, String messageId, byte submitType) {
        Vector args = new Vector();
        args.addElement(new Integer(friend.getId()));
        args.addElement(messageId);
        args.addElement(new Byte(submitType));

        ContactController.getInstance().sendMessage((byte) 65, args, null, 2, null);

        PacketSender.track((byte) 65, args, messageId, null);
    }

    /**
     * For a Friend, the text is sent as param 0, the current time in seconds as param 1, and the
     * highlight flag as a one-byte array in param 3. A plain Contact gets only the text bytes
     * through Transport.
     */
    public final void sendInvite(Object contact, String text, String messageId, HistoryEntry entry, boolean highlight) {
        if (contact instanceof Friend) {
            byte[] paramKeys = { 0, 1, 3 };

            // The time is whole seconds since the epoch as an int; for example, 1700000000123 ms
            // becomes 1700000000.
            Object[] paramValues = {
                StringUtil.toBytes(text),
                StreamUtil.intToBytes((int)(System.currentTimeMillis()/1000)),
                highlight ? new byte[]{1} : new byte[]{0}
            };

            sendMessage(
                (Friend)contact, (byte) 0,
                new MessageParams(paramKeys, paramValues),
                messageId, entry
            );
        } else
        if (contact instanceof Contact) Transport.getInstance().sendRaw(contact, (byte) 0, StringUtil.toBytes(text));
    }

    /**
     * Sends the payload with the send time as submit type 2. The messageId and entry are also handed on
     * to PacketSender.
     */
    public final void sendPayload(Object contact, byte[] payload, String messageId, HistoryEntry entry) {
        if (contact instanceof Friend) {
            // Unlike sendInvite there is no highlight param, so only keys 0 and 1 are sent.
            byte[] paramKeys = { 0, 1 };

            Object[] paramValues = {
                payload,
                StreamUtil.intToBytes((int)(System.currentTimeMillis()/1000))
            };

            sendMessage(
                (Friend)contact, (byte) 2,
                new MessageParams(paramKeys, paramValues),
                messageId, entry
            );
        } else
        if (contact instanceof Contact) Transport.getInstance().sendRaw(contact, (byte) 2, payload);
    }

    /**
     * Group chats receive no status message. Status 1 (writing) is sent as TYPING, any other as
     * TYPING_STOPPED.
     */
    public final void sendStatus(Object contact, byte status) {
        if (contact instanceof GroupChat) {
        } else
        if (contact instanceof Friend) {
            byte[] paramKeys = {
                0, 1
            };

            Object[] paramValues = {
                status == 1 ? FriendList.TYPING : FriendList.TYPING_STOPPED,
                StreamUtil.intToBytes((int)(System.currentTimeMillis()/1000))
            };

            // Passes a null message id and entry, so no history entry is tied to a status message.
            sendMessage(
                (Friend)contact, (byte) 4,
                new MessageParams(paramKeys, paramValues),
                null, null
            );
        }
    }

    /**
     * Ping is submit type 5 and carries PING_FLAG plus the send time.
     */
    public final void sendPing(Object contact, String messageId, HistoryEntry entry) {
        // Only a Friend is pinged; a plain Contact or any other object gets nothing.
        if (contact instanceof Friend) {
            byte[] paramKeys = {
                0, 1
            };

            Object[] paramValues = {
                FriendList.PING_FLAG,
                StreamUtil.intToBytes((int)(System.currentTimeMillis()/1000))
            };

            sendMessage(
                (Friend)contact, (byte) 5,
                new MessageParams(paramKeys, paramValues),
                messageId, entry
            );
        }
    }

    /**
     * Only the home screen item is removed. The friend stays in the Vector and friendCount is
     * unchanged.
     */
    public static void deleteFriend(Object contact) {
        if (contact instanceof Friend) HomeScreen.getInstance().removeFriendItem((Friend)contact);
    }

    /**
     * Acts by type. A GroupChat shows its member menu. A plain Contact opens its profile through
     * Transport. A Friend only has a restore URL merged into prop 2, which onChatClosed applies
     * when its chat closes.
     */
    public static void openHomepage(Object contact) {
        if (contact instanceof GroupChat) {
            ((GroupChat)contact).showMemberMenu();
        } else
        if (contact instanceof Friend) {
            Friend friend = (Friend)contact;
            // For a friend with id 42, this is "mochat:ViewFriendHomepage?userId=42".
            String restoreState = "mochat:ViewFriendHomepage?userId=" + friend.getId();
            friend.props.set((byte) 2, Config.getInstance().buildUrl( friend.props.get((byte) 2), restoreState, true ));
        } else
        if (contact instanceof Contact) {
            Transport.getInstance().showProfile((Contact)contact);
        }
    }

    /**
     * For a Contact, a url whose registered listener is the Config singleton is merged into the
     * contact's homeUrl. Otherwise the url's registration is removed from AppContext. Other
     * objects are ignored.
     */
    public static void runAction(Object contact, String url) {
        ChangeListener listener;
        if (contact instanceof Contact) {
            listener = AppContext.getListener(url);
            if (listener == Config.getInstance()) {
                ((Contact)contact).homeUrl = Config.getInstance().buildUrl(((Contact)contact).homeUrl, url, true);
            } else AppContext.unregister(url);
        }
    }

    /**
     * Only unpinned friends add to the count. The home screen item is fetched or created after the
     * lock on the Vector is released.
     */
    public final void addFriend(Friend friend) {
        synchronized (friends) {
            if (!friends.contains(friend)) friends.addElement(friend);

            if (!friend.hasPinFlag()) ++friendCount;

            HomeScreen.getInstance().setContactCount(friendCount);
        }

        HomeScreen.getInstance().getOrCreateItem(friend);
    }

    /**
     * Reverse of addFriend. It removes the friend, lowers the count for an unpinned friend,
     * updates the shown count, and drops the home screen item outside the lock.
     */
    public final void removeFriend(Friend friend) {
        synchronized (friends) {
            friends.removeElement(friend);

            if (!friend.hasPinFlag()) --friendCount;

            HomeScreen.getInstance().setContactCount(friendCount);
        }

        HomeScreen.getInstance().removeFriendItem(friend);
    }

    /**
     * Removes a friend still listed as removeFriend does (count and title), and it also clears
     * the friend's history.
     */
    public final void dropFriend(Friend friend) {
        if (friend == null) return;

        // The contains check skips removeFriend for a friend not listed, so the count is not
        // lowered for it. The history is cleared in either case.
        if (friends.contains(friend)) removeFriend(friend);
        friend.clearHistory();
    }

    /**
     * Removes only from the Vector. The count and home screen item are left as they are, unlike
     * removeFriend.
     */
    public final void removeFromList(Friend friend) {
        synchronized (friends) {
            friends.removeElement(friend);
        }
    }

    /**
     * Code 117 carries just the friend id, with 0 as the fourth argument where the chat senders
     * pass 2.
     */
    public static void sendDelete(Friend friend) {
        Vector args = new Vector();
        args.addElement(new Integer(friend.getId()));

        ContactController.getInstance().sendMessage((byte) 117, args, null, 0, null);
    }

    /**
     * An unknown id does nothing. On first open, a session is created through ChatOpener and
     * stored in prop 1, so later calls reuse it through friend.getChat().
     */
    public final void openChat(int id, boolean show, boolean inScreen) {
        Friend friend;
        ChatSession chat;
        Object session;

        if ((friend = getFriend(id)) == null) return;

        chat = friend.getChat();
        if (chat == null) {
            session = ChatOpener.getInstance().create(friend);
            friend.props.set((byte) 1, session);

            if (show) ChatOpener.getInstance().show(session);

            return;
        }

        if (show) ChatOpener.getInstance().show(chat);
    }

    /**
     * Returns false only for a URL without the "mochat:" prefix or with an empty action. Any other
     * mochat URL returns true, even when no action below matches.
     */
    public final boolean handleMochatUrl(String url) {
        if (!StringUtil.startsWith(url, "mochat:")) return false;

        String action = url.substring("mochat:".length());

        if (StringUtil.isEmpty(action)) return false;

        // The length check needs at least one character after "StartChat?". The Friend(String)
        // constructor parses that remainder to get the id, and "inScreen=1" anywhere in the action
        // sets the third argument.
        if (StringUtil.startsWith(action, "StartChat") && action.length() > "StartChat?".length()) {
            openChat(new Friend(action.substring("StartChat?".length())).getId(), true, StringUtil.indexOf(action, "inScreen=1", 0) >= 0);
        }

        if (StringUtil.startsWith(action, "ShowAddFriend")) {
            FriendActions.getInstance().show();
            return true;
        }

        if (StringUtil.startsWith(action, "ShowHistory?friendId=")) {
            // A friendId that is not a number throws NumberFormatException out of this method.
            showHistory(getFriend(Integer.parseInt(action.substring("ShowHistory?friendId=".length()))));
        }

        return true;
    }

    /**
     * A read-only "History" screen of the friend's saved messages (its FCH_ store, the open chat saved
     * first), oldest first, each row drawn as the chat draws a message; Back returns to the chat.
     */
    private static void showHistory(Friend friend) {
        // Saving the open chat first adds its latest messages to the stored history that is read
        // below.
        if (friend.getChat() != null) Friend.saveHistory(friend.getChat(), friend.getCacheKey());
        AppContext screen = new AppContext() { };
        screen.setTitle(Localizer.get("History"));
        byte[] data = CacheStore.load(friend.getCacheKey());
        try {
            // A missing store reads as an empty stream, which shows a screen with only its title.
            ByteArrayInputStream stream = new ByteArrayInputStream(data == null ? new byte[0] : data);
            // Each HistoryEntry constructor reads one record, so the loop ends when every byte is
            // used. A truncated record throws, the error is logged, and the rows already added are
            // still shown.
            while (stream.available() > 0) {
                HistoryEntry entry = new HistoryEntry(stream);
                Vector parts = new Vector();
                parts.addElement(new LabelItem(screen, DateUtil.formatDate(entry.time, true), 8, 9419492, -1));
                // Sender label: type 2 entries are the user's own, a senderId of zero or less
                // means the friend, and any other entry uses its stored sender name or a blank.
                parts.addElement(new LabelItem(screen, entry.type == 2 ? Localizer.get("Me") : entry.senderId <= 0 ? friend.getName() : StringUtil.orDefault(entry.senderName, " "), 18));
                EmoticonPicker.appendRichText(null, parts, entry.text, 0, entry.text.length(), 0, entry.type == 2 ? 0 : 3368703, -1, null, true, entry);
                BaseItem row = new BaseItem(screen);
                row.addStyle(512 | 264);
                row.setAttribute("xMargin", 0);
                row.setChildren(parts);
                screen.insertItem(row);
                // A picture is shown only when the entry has an image key and the cache still
                // holds its bytes. Its width is capped at three quarters of the content width, so
                // 240 px of content allows 180 px.
                byte[] picture = StringUtil.isEmpty(entry.imageKey) ? null : CacheStore.load(entry.imageKey);
                if (picture != null) {
                    ImageHolder holder = new ImageHolder(screen, null);
                    holder.maxWidth = screen.getContentWidth() * 3 / 4;
                    holder.setImage(ImageCodec.decode(picture));
                    screen.insertItem(holder);
                }
            }
        } catch (Exception e) { MORANGE.log("FL.SH: " + e); }
        screen.show();
    }

    /**
     * Filter 0 accepts everyone. The int in prop 1 maps 0 to bit 2, 1 to bit 1, 2 to bit 4 and 3
     * to bit 8, and other values to no bit. Bit 0x10 accepts friends whose boolean prop 1 is true,
     * and 0x20 those where it is false. For example, filter 0x12 accepts status 0 or a true
     * boolean.
     */
    private static boolean matchesFilter(Friend friend, int filter) {
        if (filter == 0) return true;

        int statusFlag = 0;
        switch (friend.props.getInt((byte) 1)) {
            case 0:
                statusFlag = 2;
                break;
            case 1:
                statusFlag = 1;
                break;
            case 2:
                statusFlag = 4;
                break;
            case 3:
                statusFlag = 8;
                break;
        }

        if ((statusFlag&filter) != 0) return true;

        if (((filter&0x10) != 0) && friend.props.getBoolean((byte) 1))
            return true;

        if (((filter&0x20) != 0) && !friend.props.getBoolean((byte) 1))
            return true;

        return false;
    }

    /**
     * Compares the friend's int prop 0 with the Integer in slot 1 of each entry. A null list
     * matches nothing.
     */
    private static boolean isInList(Friend friend, PropertyMap list) {
        if (list == null) return false;

        synchronized (list) {
            int i = 0;
            for (i = 0; i < list.size(); ++i) {
                if (friend.props.getInt((byte) 0) == ((Integer)list.entry(i)[1]).intValue())
                    return true;
            }
        }

        return false;
    }

    /**
     * Builds one row for each unpinned friend that is not in excludeFriends, passes matchesFilter
     * and, when inCapabilities is nonzero, has that capability. Rows whose id is in
     * selectedFriendIds start checked, and multiSelect sets the title.
     */
    public final void showFriendPicker(PickerCallback callback, boolean multiSelect, int filterFlags, PropertyMap selectedFriendIds, int mode, Vector excludeFriends, int inCapabilities) {
        Friend friend;
        FriendListItem item;
        Vector items = new Vector();

        synchronized (friends) {
            for (int i = 0; i < friends.size(); ++i) {
                friend = (Friend)friends.elementAt(i);
                if (friend.hasPinFlag()) continue;

                if (excludeFriends != null && excludeFriends.contains(friend)) continue;

                if (!matchesFilter(friend, filterFlags)) continue;

                if (inCapabilities != 0) {
                    if (!friend.hasCapability(inCapabilities)) continue;
                }

                item = new FriendListItem(null, friend.getName(), "", "", 1, friend.getAvatar(), null);
                item.icon = friend.getLargeIcon();
                item.setItem(friend);

                if (isInList(friend, selectedFriendIds)) item.setChecked(true);

                items.addElement(item);
            }
        }

        FriendListScreen screen = new FriendListScreen(
                callback,
                multiSelect ? Localizer.get("Select Friends") : Localizer.get("Select a Friend"),
                items,
                false,
                multiSelect,
                -1,
                false,
                false,
                mode
        );
        screen.show();
    }

    /**
     * Wraps showFriendPicker with a callback that puts the selected friends' maps into slot 0 of
     * the task's result.
     */
    public final void pickFriends(boolean multiSelect, int filterFlags, PropertyMap selectedFriendIds, final Task task, final int index, final boolean storeMaps) {
        showFriendPicker(new PickerCallback() {
            private final Task pendingTask;
            private final int resultIndex;
            private final boolean asMaps;

            {
                pendingTask = task;
                resultIndex = index;
                asMaps = storeMaps;
            }

            public void onPicked(Vector selected) {
                // When nothing is picked, the task is neither completed nor run.
                if (selected.isEmpty()) return;

                PropertyMap map = new PropertyMap();
                FriendListItem item;
                for (int i = 0; i < selected.size(); ++i) {
                    item = (FriendListItem)selected.elementAt(i);

                    map.add(((Friend)item.getItem()).toMap());
                }

                // The result index and value are written between complete() and run(), so they are
                // in place when the task runs.
                pendingTask.complete();
                pendingTask.result.index = resultIndex;
                // the selection is handed over either as a map or as its text form
                if (asMaps) pendingTask.result.values[0] = map;
                else pendingTask.result.texts[0] = map.toString();
                pendingTask.run();
            }
        }, multiSelect, filterFlags, selectedFriendIds, -1, null, 0);
    }

    /**
     * Offers only friends listed in itemList, matched by "id". Each row has its own second-line
     * and right-side texts, an optional right-side image resolved by the chat, and a preselect bit
     * in "flags". The task receives a map of the selected ids.
     */
    public final void showFriendsChooser(
        AppContext chat,
        boolean multiSelect,
        PropertyMap itemList,
        final Task task,
        final int index
        ) {

        Friend friend;
        PropertyMap map;
        Image icon;
        ImageSource img;
        FriendListItem item;
        int flags;
        PickerCallback callback;
        FriendListScreen screen;
        Vector items = new Vector();

        synchronized (friends) {
            for (int i = 0; i < friends.size(); ++i) {
                friend = (Friend)friends.elementAt(i);
                if (friend.hasPinFlag()) continue;

                // Friends absent from itemList are not offered.
                map = findInJsonList(itemList, friend.getId());
                if (map == null) continue;

                flags = 0;
                if (map.has("flags")) flags = PropertyMap.toInt(map.get("flags"));

                item = new FriendListItem(null,
                                          friend.getName(),
                                          PropertyMap.toText(map.get("secondLineText")),
                                          PropertyMap.toText(map.get("rightSideText")),
                                          2,
                                          friend.getAvatar(),
                                          null);

                // The image is used only when the chat resolves it to an ImageHolder. Otherwise
                // the friend's large icon is shown.
                img = chat.getImageSource(PropertyMap.toText(map.get("rightSideImage")));
                if (img instanceof ImageHolder) {
                    icon = ((ImageHolder)img).image;
                } else icon = friend.getLargeIcon();

                item.icon = icon;
                item.setItem(friend);

                // Bit 1 of flags preselects the row: flags 1 or 3 check it, and flags 2 leaves it
                // unchecked.
                if ((flags&1) != 0) {
                    item.setChecked(true);
                }

                items.addElement(item);
            }
        }

        callback = new PickerCallback() {
            private final Task pendingTask;
            private final int resultIndex;

            {
                pendingTask = task;
                resultIndex = index;
            }

            // Returns the chosen friends as Integer ids, where pickFriends returns full friend
            // maps.
            public void onPicked(Vector selected) {
                if (selected.isEmpty()) return;

                PropertyMap map = new PropertyMap();
                Friend friend;
                FriendListItem item;
                for (int i = 0; i < selected.size(); ++i) {
                    item = (FriendListItem)selected.elementAt(i);
                    friend = (Friend)item.getItem();

                    map.add(new Integer(friend.getId()));
                }

                pendingTask.complete();
                pendingTask.result.index = resultIndex;
                pendingTask.result.values[0] = map;
                pendingTask.run();
            }
        };

        screen = new FriendListScreen(
            callback,
            multiSelect ? Localizer.get("Select Friends") : Localizer.get("Select a Friend"),
            items, false, multiSelect, -1,
            false, false
        );
        screen.show();
    }

    /**
     * Each whole entry is turned into an int by PropertyMap.toInt before comparing.
     */
    private static boolean containsId(PropertyMap excludeList, int id) {
        int i;
        synchronized (excludeList) {
            for (i = 0; i < excludeList.size(); ++i) {
                if (PropertyMap.toInt(excludeList.entry(i)) == id) return true;
            }
        }

        return false;
    }

    /**
     * The same texts and image from itemList apply to every friend. multiSelect selects
     * multi-select mode and the title.
     */
    public final void showFilteredFriendPicker(
        AppContext chat,
        boolean multiSelect,
        PropertyMap excludeList,
        PropertyMap itemList,
        final Task task,
        final int index
        ) {

        Friend friend;
        Image icon;
        ImageSource img;
        FriendListItem item;
        PickerCallback callback;
        FriendListScreen screen;
        Vector items = new Vector();

        synchronized (friends) {
            for (int i = 0; i < friends.size(); ++i) {
                friend = (Friend)friends.elementAt(i);
                // Every unpinned friend whose id is not in excludeList is offered.
                if (friend.hasPinFlag() || containsId(excludeList, friend.getId())) continue;

                item = new FriendListItem(null,
                                          friend.getName(),
                                          PropertyMap.toText(itemList.get("secondLineText")),
                                          PropertyMap.toText(itemList.get("rightSideText")),
                                          2,
                                          friend.getAvatar(),
                                          null);

                img = chat.getImageSource(PropertyMap.toText(itemList.get("rightSideImage")));
                if (img instanceof ImageHolder) {
                    icon = ((ImageHolder)img).image;
                } else icon = friend.getLargeIcon();
                item.icon = icon;

                item.setItem(friend);
                items.addElement(item);
            }
        }

        callback = new PickerCallback() {
            private final Task pendingTask;
            private final int resultIndex;

            {
                pendingTask = task;
                resultIndex = index;
            }

            public void onPicked(Vector selected) {
                if (selected.isEmpty()) return;

                PropertyMap map = new PropertyMap();
                Friend friend;
                FriendListItem item;
                for (int i = 0; i < selected.size(); ++i) {
                    item = (FriendListItem)selected.elementAt(i);
                    friend = (Friend)item.getItem();

                    map.add(new Integer(friend.getId()));
                }

                pendingTask.complete();
                pendingTask.result.index = resultIndex;
                pendingTask.result.values[0] = map;
                pendingTask.run();
            }
        };

        screen = new FriendListScreen(
            callback,
            multiSelect ? Localizer.get("Select Friends") : Localizer.get("Select a Friend"),
            items, false, multiSelect, -1,
            false, false
        );
        screen.show();
    }

    /**
     * Each entry's slot 1 must be a PropertyMap with an "id". The method returns the first map
     * with a matching id, or null.
     */
    private static PropertyMap findInJsonList(PropertyMap list, int id) {
        PropertyMap map;

        synchronized (list) {
            for (int i = 0; i < list.size(); ++i) {
                map = (PropertyMap)list.entry(i)[1];
                if (id == PropertyMap.toInt(map.get("id"))) return map;
            }
        }

        return null;
    }

    /**
     * Maps of all unpinned friends in list order, as built by Friend.toMap.
     */
    public final PropertyMap toJsonList() {
        PropertyMap result = new PropertyMap();
        Friend friend;

        synchronized (friends) {
            for (int i = 0; i < friends.size(); ++i) {
                friend = (Friend)friends.elementAt(i);
                if (friend.hasPinFlag()) continue;

                result.add(friend.toMap());
            }
        }

        return result;
    }

    /**
     * Selects the same friends as toJsonList but returns only their Integer ids.
     */
    public final PropertyMap getFriendIds() {
        PropertyMap result = new PropertyMap();
        Friend friend;

        synchronized (friends) {
            for (int i = 0; i < friends.size(); ++i) {
                friend = (Friend)friends.elementAt(i);
                if (friend.hasPinFlag()) continue;

                result.add(new Integer(friend.getId()));
            }
        }

        return result;
    }

    /**
     * Writes a count followed by one record per unpinned friend under FLS_ plus the user id, then
     * empties the Vector and resets the count. The second block runs even if writing failed, and
     * the home screen count is not updated here.
     */
    public final void saveFriends() {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Friend friend;

            synchronized (friends) {
                // Only unpinned friends are written, so only they are counted.
                int count = 0;
                for (int i = 0; i < friends.size(); ++i) if (!((Friend)friends.elementAt(i)).hasPinFlag()) ++count;
                // The count has to equal the number of records written, because loadFriends reads
                // exactly that many.
                StreamUtil.writeInt(output, count);

                for (int i = 0; i < friends.size(); ++i) {
                    friend = (Friend)friends.elementAt(i);
                    if (friend.hasPinFlag()) continue;

                    friend.writeTo(output);
                }
            }

            CacheStore.save("FLS_" + MORANGE.app.userId, StreamUtil.toByteArray(output));
        } catch (Exception e) {
            MORANGE.log("CI.OE: " + e);
        }

        try {
            synchronized (friends) {
                friends.removeAllElements();
                friendCount = 0;
            }
        } catch (Exception e) {
            MORANGE.log("CI.OE1: " + e);
        }
    }

    /**
     * Reads the FLS_ store that saveFriends writes, and adds each friend whose id is not already
     * listed, then loads its history. A missing store or truncated data stops with a logged
     * exception, and the friends already added stay.
     */
    private static void loadFriends() {
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(CacheStore.load("FLS_" + MORANGE.app.userId));
            int cnt = StreamUtil.readInt(input);
            Friend friend;

            for(int i = 0; i < cnt; ++i) {
                friend = new Friend(input);
                if (getInstance().getFriend( friend.getId()) != null) continue;

                getInstance().addFriend(friend);
                friend.loadHistory();
            }
        } catch (Exception e) {
            MORANGE.log("CI.BFS: " + e);
        }
    }

    /**
     * Stored friends are loaded on the calling thread. The server cache is read on a new thread,
     * so the caller does not wait for it.
     */
    public final void refresh() {
        loadFriends();

        new Thread() {
            private final FriendList list;

            {
                this.list = FriendList.this;
            }

            public void run() {
                list.loadCache();
            }
        }.start();
    }

    /**
     * Submits both requests; FriendsCallback and RequestsCallback apply the replies.
     */
    public final void fetchAll() {
        fetchFriends();
        fetchRequests();
    }

    /**
     * Only fields present overwrite the templates. A null config changes nothing.
     */
    private void applyConfig(PropertyMap config) {
        if (config == null) return;

        if (config.has("no_name_template")) {
            noNameTemplate = PropertyMap.toText(config.get("no_name_template"));
        }

        if (config.has("template")) {
            template = PropertyMap.toText(config.get("template"));
        }
    }

    /**
     * Builds one PendingRequest from each entry of the "friends" field. If the field is absent,
     * the Vector is empty.
     */
    private static Vector parseFriends(PropertyMap config) {
        Vector requests = new Vector();
        PendingRequest req;
        PropertyMap entries;

        if (!config.has("friends")) return requests;

        entries = PropertyMap.toMap(config.get("friends"));
        for(int i = 0; i < entries.size(); ++i) {
            req = new PendingRequest(PropertyMap.toMap(entries.entry(i)));
            requests.addElement(req);
        }

        return requests;
    }

    /**
     * Restores the last GetFriends reply from CF_ and the pending requests from CFD_, and stops at
     * the first key that is absent. The CFD_ data is a count followed by that many PendingRequest
     * records, as FriendsCallback writes it.
     */
    public final void loadCache() {
        byte[] cached;

        cached = CacheStore.load("CF_" + accountKey);
        if (cached == null) return;

        friendsCache = new PropertyMap(StringUtil.fromUtf8(cached));
        applyConfig(friendsCache);

        cached = CacheStore.load("CFD_" + accountKey);
        if (cached == null) return;

        ByteArrayInputStream input = new ByteArrayInputStream(cached);
        try {
            int cnt = StreamUtil.readInt(input);
            int i;
            Vector requestList = new Vector();
            for (i = 0; i < cnt; ++i) {
                requestList.addElement(new PendingRequest(input));
            }

            HomeScreen.getInstance().replacePendingRequests(requestList);
        } catch (Exception e) {
            MORANGE.log("CI.LCF: " + e);
        }
    }

    public final void fetchFriends() {
        RequestQueue queue = new RequestQueue();
        queue.setHandler(queue.handler);

        // The hash of the cached reply is sent only when it is not empty. FriendsCallback rewrites
        // the friend entries only when the reply's hash differs.
        String cachedHash = "";
        PropertyMap cache = friendsCache;
        if (cache != null && cache.has("hash")) cachedHash = PropertyMap.toText(cache.get("hash"));

        // isretry is 1 while scheduled retries remain.
        queue.submit(new ServerRequest(
            "",
            "momatrix:JASONAPI/GetFriends?lang=" + StringUtil.encode(StringUtil.language) +
                "&caps=" + StringUtil.encode(String.valueOf(MORANGE.capabilities)) + "&domain=" + StringUtil.encode(MORANGE.app.domain) +
                "&isretry=" + (retryCount > 0 ? "1":"0") + "&userAgent=" + StringUtil.encode(MORANGE.app.userAgent) +
                (StringUtil.isEmpty(cachedHash) ? "" : "&hash=" + StringUtil.encode(cachedHash)),
            null,
            new FriendsCallback(this)
        ));
    }

    /**
     * Saves the reply's hash and request count. A missing count sets the count to 0, and any
     * exception sets the count to 0 and clears the hash.
     */
    private void applyFriendsMeta(PropertyMap data) {
        if (data == null) return;

        try {
            hash = data.has("hash") ? PropertyMap.toText(data.get("hash")) : null;
            if (data.has("count")) setRequestCount(PropertyMap.toInt(data.get("count")));
            else setRequestCount(0);
        } catch (Exception e) {
            setRequestCount(0);
            hash = null;
        }
    }

    /**
     * Stores the whole reply text under the preference key given in its "key" field. Without that
     * field, nothing is stored.
     */
    private static void storePushData(PropertyMap data) {
        if (!data.has("key")) return;
        try {
            Preferences.put(
                PropertyMap.toText(data.get("key")),
                data.toString()
            );
        } catch (Exception e) {
            MORANGE.log("CI.PMDFR: " + e);
        }
    }

    public final void setRequestCount(int newCount) {
        requestCount = newCount;

        HomeScreen.getInstance().defaultGroup.setCount(requestCount);
    }

    public final void fetchRequests() {
        String localHash;

        RequestQueue queue = new RequestQueue();
        queue.setHandler(queue.handler);
        // Sends the hash from the last getReqs reply, if there is one.
        localHash = hash;
        queue.submit(new ServerRequest(
            "",
            "req:getReqs?domain=" + StringUtil.encode(MORANGE.app.domain) +
                "&lan=" + StringUtil.encode(StringUtil.language) +
                "&userAgent=" + StringUtil.encode(MORANGE.app.userAgent)
                + (StringUtil.isEmpty(localHash) ? "" : "&hash=" + StringUtil.encode(localHash)),
            null,
            new RequestsCallback(this)
        ));
    }

    /**
     * Shows a processing alert, then queues the addfriendby request with the local user's id.
     * AddFriendCallback dismisses the alert when the reply arrives.
     */
    public final void addFriendByName(String uid, String displayName) {
        ServerRequest req;
        AddFriendCallback cb;

        RequestQueue queue = new RequestQueue();
        queue.setHandler(queue.handler);
        cb = new AddFriendCallback(this, uid, displayName);
        AlertManager.current.showAlert(Localizer.get("Processing") + "...", 32, null, null);
        req = new ServerRequest(
            "",
            "matrix:addfriendby?action=addfriendby&domain=" + StringUtil.encode(MORANGE.app.domain) +
                "&graphname=phone&username=" + StringUtil.encode(uid) +
                "&userAgent=" + StringUtil.encode(MORANGE.app.userAgent) +
                "&monetid=" + StringUtil.encode(String.valueOf(ContactController.getInstance().localUser.getId())),
            null,
            cb
        );
        queue.submit(req);
    }

    // Accessors used by the response callbacks.

    public static void applyConfigFrom(FriendList list, PropertyMap config) {
        list.applyConfig(config);
    }

    public static Vector parseFriendsFrom(FriendList list, PropertyMap config) {
        return parseFriends(config);
    }

    public static String getAccountKey(FriendList list) {
        return list.accountKey;
    }

    public static TimerTask getRefreshTask(FriendList list) {
        return list.refreshTask;
    }

    public static int setRetryCount(FriendList list, int count) {
        list.retryCount = count;
        return count;
    }

    public static TimerTask setRefreshTask(FriendList list, TimerTask task) {
        list.refreshTask = task;
        return task;
    }

    public static int decrementRetryCount(FriendList list) {
        // Post-decrement returns the count before lowering it: a count of 3 returns 3 and leaves
        // 2.
        return list.retryCount--;
    }

    public static int getRetryCount(FriendList list) {
        return list.retryCount;
    }

    public static void storePushDataFrom(FriendList list, PropertyMap data) {
        storePushData(data);
    }

    public static void applyFriendsMetaFrom(FriendList list, PropertyMap data) {
        list.applyFriendsMeta(data);
    }

    public static TimerTask getPollTask(FriendList list) {
        return list.pollTask;
    }

    public static TimerTask setPollTask(FriendList list, TimerTask task) {
        list.pollTask = task;
        return task;
    }
}
