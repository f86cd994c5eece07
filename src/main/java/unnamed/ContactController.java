/*
 * Keeps the contact channel's client state in one shared instance. On connect it brings up the
 * home screen and friend list, then sends the start-up requests; onMessage later dispatches each
 * reply by type to handlers that merge friends, fill chat histories and update menus. Every
 * outgoing request in this class is wrapped by sendMessage in a Constants packet, and readPacket
 * parses incoming ones the same way. The sessionToken pairs the contact-list request sent in
 * onConnected with its 102 reply. initialSyncDone, stored under the HFCS preference that the
 * constructor reads back, lets the 115 request go out only on the first full sync.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Singleton that owns the contact channel: it listens for connection events and for packets on
 * Constants.channelId, and turns replies into friend list and chat updates.
 */
public final class ContactController implements ConnectionListener,
                                                              PacketListener {
	public static ContactController INSTANCE;
	/**
	 * True once a matched full sync has sent the 115 request; read from the HFCS preference at
	 * construction.
	 */
	private boolean initialSyncDone = false;
	/**
	 * Request id of the pending 101 contact-list request. A 102 reply with this id is the full
	 * sync, and any other 102 is a partial update; it is reset to null once matched.
	 */
	private String sessionToken = null;
	/**
	 * Profile of the signed-in user, updated by 106 replies; its props slot 5 supplies the
	 * start-screen image.
	 */
	public Friend localUser = new Friend(-1, Localizer.get("Me"));
	/**
	 * Set when the matched full sync completes, and reset on disconnect.
	 */
	public boolean contactsLoaded = false;

	/**
	 * INSTANCE is assigned first, so a getInstance call made on this thread while the other
	 * singletons start up returns this object instead of building a second one, because the static
	 * lock is reentrant. The HFCS preference defaults to "0", which means no initial sync yet.
	 */
	private ContactController() {
		INSTANCE = this;
		FriendList.getInstance();
		Transport.getInstance();
		HomeScreen.getInstance();
		MORANGE.app.connection.listeners.register(Constants.channelId, this);
		initialSyncDone = "1".equals(Preferences.get("HFCS", "0"));
	}

	/**
	 * Lazily creates the singleton; being synchronized, two threads cannot both see null and
	 * construct twice.
	 */
	public synchronized static ContactController getInstance() {
		if (INSTANCE == null) {
			new ContactController();
		}
		return INSTANCE;
	}

	/**
	 * Shows a screen holding the image from the user's props slot 5, sized to the default avatar
	 * width. Confirming it stores the holder's image into slot 0, marks chats read and then runs
	 * the normal OK handling. It is used when the user has no avatar, both on connect and after a
	 * 106 reply.
	 */
	private void showStartScreen() {
		ImageHolder imageHolder = new ImageHolder(null, null);
		imageHolder.setImage((Image) this.localUser.props.get((byte) 5));
		imageHolder.setBounds(0, 0, Avatars.defaultWidth(), 0);
		AlertManager queue = new AlertManager();
		AppContext screen = new AppContext(queue) {
			public void handleOk() {
				ContactController.this.localUser.props.set((byte) 0, imageHolder.image);
				HomeScreen.getInstance().markChatsRead();
				super.handleOk();
			}
		};
		imageHolder.setOwner(screen);
		screen.insertItem(imageHolder);
		queue.add(screen);
		queue.show(screen);
	}

	/**
	 * Local setup (home screen, transport start, friend list fetch, saved session) happens before
	 * any of the requests below is sent.
	 */
	public void onConnected() {
		HomeScreen.getInstance().queue
				.show(HomeScreen.getInstance());
		Transport.getInstance().start();
		FriendList.getInstance().fetchAll();
		SessionState.getInstance().load();
		if (this.localUser.getAvatar() == null) {
			this.showStartScreen();
		}
		// The 104 request goes out before the contact request; the later 111 and 114 requests
		// carry no token, so their replies are matched by type only.
		sendMessage((byte) 104, null, null, 0, null);
		// A fresh id marks the 101 request, so onMessage can tell its 102 reply, the full sync,
		// from other 102 updates.
		this.sessionToken = StreamUtil.newId();
		Vector args = new Vector();
		args.addElement(new Byte((byte) 3));
		sendMessage((byte) 101, args, this.sessionToken, 0, null);
		sendMessage((byte) 111, null, null, 0, null);
		sendMessage((byte) 114, null, null, 0, null);
	}

	/**
	 * A name already in the friend list only gets a message. Otherwise a Processing alert is
	 * shown, and it stays up until the 105 reply dismisses it in onMessage.
	 */
	public void addFriend(String name) {
		Friend existing = FriendList.getInstance().findFriendByName(name);
		if (existing != null) {
			AppContext.host.current
					.showMessage(Localizer.get("This friend is already in your list."), 1);
		} else {
			Vector args = new Vector();
			args.addElement(name);
			AppContext.host.current
					.showAlert(Localizer.get("Processing") + "...", 32, null, null);
			sendMessage((byte) 105, args, null, 2, null);
		}
	}

	/**
	 * Approval 1 sends type 107 and every other value sends 108; both carry the friend id as their
	 * only argument.
	 */
	public void setFriendApproved(Friend friend, byte approval) {
		Vector args = new Vector();
		args.addElement(new Integer(friend.getId()));
		sendMessage(approval == 1 ? ((byte) 107) : ((byte) 108), args, null, 2, null);
	}

	/**
	 * Removal uses type 8 with the friend id as the only argument.
	 */
	public void removeFriend(Friend friend) {
		Vector args = new Vector();
		args.addElement(new Integer(friend.getId()));
		sendMessage((byte) 8, args, null, 2, null);
	}

	/**
	 * Sends type 110, whose single argument is the byte record built by encodeStatus.
	 */
	public void sendStatus(byte status) {
		Vector args = new Vector();
		args.addElement(ContactController.encodeStatus(status));
		sendMessage((byte) 110, args, null, 2, null);
	}

	// fixed record header followed by the status character
	private static byte[] encodeStatus(byte status) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(8);
            StreamUtil.writeInt(stream, 0);
            stream.write(0);
            stream.write(1);
            stream.write(3);
            StreamUtil.writeShort(stream, 1);
            // Statuses 0 to 3 each append one distinct byte after the header; any other value
            // returns the header alone.
            switch (status) {
                case 0: {
                    stream.write(52);
                    return StreamUtil.toByteArray(stream);
                }
                case 1: {
                    stream.write(49);
                    return StreamUtil.toByteArray(stream);
                }
                case 2: {
                    stream.write(50);
                    return StreamUtil.toByteArray(stream);
                }
                case 3: {
                    stream.write(51);
                    return StreamUtil.toByteArray(stream);
                }
                default: {
                    return StreamUtil.toByteArray(stream);
                }
            }
        }
        catch (Exception ex) {
            MORANGE.log("F.GCSB: " + ex);
            return null;
        }
    }

	/**
	 * Resends queued packets, refreshes the friend list and saves session state, in that order.
	 */
	public void saveState() {
		PacketSender.resendAll();
		FriendList.getInstance().refresh();
		SessionState.getInstance().save();
	}

	/**
	 * Since contactsLoaded is cleared, it stays false until the next matched 102 full sync after
	 * reconnecting.
	 */
	public void onDisconnect() {
		HomeScreen.getInstance().clearUnreadChats();
		this.contactsLoaded = false;
	}

	public void setAddress(String accountKey) {
		FriendList.getInstance().accountKey = accountKey;
	}

	/**
	 * Builds a new Constants packet from the type and args and sends it on Constants.channelId.
	 * requestId is null except for the 101 contact request, whose token lets the reply be matched.
	 */
	public static void sendMessage(byte type, Vector args, String requestId, int flags,
			Object context) {
		MORANGE.app.connection.send(requestId,
				Constants.channelId, flags, new Constants().build(type, args), context);
	}

	/**
	 * The 112 request is sent first; then user props and pending packets are cleared, the friend
	 * list is saved and session state is cleared.
	 */
	public void logout() {
		sendMessage((byte) 112, null, null, 0, null);
		this.localUser.props.clear();
		PacketSender.clearAll();
		FriendList.getInstance().saveFriends();
		SessionState.getInstance().clear();
	}

	/**
	 * Every packet on this channel is parsed by a new Constants instance, which onMessage later
	 * casts back.
	 */
	public Packet readPacket(int channel, InputStream stream) throws IOException {
		return new Constants().readFrom(stream);
	}

	/**
	 * Handles a live chat item whose args are friend id, kind and data. Kind 3 is a friend
	 * request: a Friend is built from the UTF-8 data with props slot 1 set to 1, then added, or
	 * merged into the known friend. For other kinds the chat is opened if needed, kinds 0, 2 and 5
	 * are acknowledged through sendAction, and the item is shown. The time is 0 for type 1 and the
	 * server time for type 113.
	 */
	private static void handleIncomingMessage(Vector args, String messageId, long time) {
        if (args.isEmpty()) {
            return;
        }
        Friend friend = FriendList.getInstance().getFriend(((Integer) args.elementAt(0)).intValue());
        byte kind = ((Byte) args.elementAt(1)).byteValue();
        byte[] data = (byte[]) args.elementAt(2);
        // Kinds 0, 2, 3 and 5 pass from anyone; others need an open chat. Example: kind 4 from a
        // friend without a chat returns here, while kind 0 from the same friend passes and opens
        // one below.
        if (kind != 3 && kind != 2 && kind != 5 && kind != 0 && (friend == null || friend.getChat() == null)) {
            return;
        }
        if (kind == 3) {
            Friend request = new Friend(StringUtil.fromUtf8(data));
            request.props.set((byte) 1, (byte) 1);
            if (friend == null) {
                FriendList.getInstance().addFriend(request);
            } else {
                friend.updateFrom(request);
            }
        } else if (friend != null) {
            if (friend.getChat() == null) {
                FriendList.getInstance().openChat(friend.getId(), false, false);
            }
            // This second check covers openChat leaving the chat null.
            if (friend.getChat() != null) {
                if (kind == 0 || kind == 2 || kind == 5) {
                    friend.sendAction(messageId);
                }
                if (kind == 0) {
                    String text = StringUtil.fromUtf8(data);
                    friend.getChat().appendText(text, -1, time, messageId, (byte) 0);
                } else if (kind == 2) {
                    Image image = ImageCodec.decode(data, 0, data.length);
                    friend.getChat().addImage(image, data, messageId, "", -1, null, (byte) 0);
                } else if (kind == 4) {
                    // Status and receipt kinds use only the first data byte and ignore empty data;
                    // a nudge is shown only when that byte is 1.
                    if (data != null && data.length > 0) {
                        friend.getChat().setStatusByte(data[0]);
                    }
                } else if (kind == 5) {
                    if (data != null && data.length > 0 && data[0] == 1) {
                        friend.getChat().addNudge(messageId, (byte) 0, 0L);
                    }
                } else if (kind == 6 && data != null && data.length > 0) {
                    friend.getChat().updateStatus(messageId, data[0]);
                }
            }
        }
    }

	/**
	 * Args are friend id, message id and status byte. The status is forwarded to FriendList by id
	 * even when the friend is unknown, while a chat entry is updated only if the friend has an
	 * open chat.
	 */
	private static void handleStatusChange(Vector args) {
		if (args.isEmpty()) {
			return;
		}
		Integer friendId = (Integer) args.elementAt(0);
		Friend friend = FriendList.getInstance().getFriend(friendId.intValue());
		String messageId = (String) args.elementAt(1);
		byte status = ((Byte) args.elementAt(2)).byteValue();
		FriendList.sendFriendActionById(friendId, messageId,
				status);
		if ((friend != null) && (friend.getChat() != null)) {
			friend.getChat().updateStatus(messageId, status);
		}
	}

	/**
	 * Only element 1, a string, is used; it is handed to PacketSender.acknowledge.
	 */
	private static void handleBroadcast(Vector args) {
		if (args.isEmpty()) {
			return;
		}
		String text = (String) args.elementAt(1);
		PacketSender.acknowledge(text);
	}

	/**
	 * Adds one chat item whose args are friend id, message id, kind and MessageParams (param 0
	 * data, 1 time in seconds, 2 colour, 3 flags). fromHistory is true only for the 115 replay:
	 * such items are not acknowledged, get entry flags 28 and are forced to status 100.
	 */
	private static void handleFriendUpdate(Vector args, boolean fromHistory) {
		if (args.isEmpty()) {
			return;
		}
		Integer friendId = (Integer) args.elementAt(0);
		Friend friend = FriendList.getInstance().getFriend(friendId.intValue());
		String messageId = (String) args.elementAt(1);
		byte kind = ((Byte) args.elementAt(2)).byteValue();
		MessageParams params = (MessageParams) args.elementAt(3);
		// Live text, image and nudge items are acknowledged with status 0 before any filtering,
		// even when the friend is unknown or the item turns out to be a duplicate.
		if (!fromHistory && (kind == 0 || kind == 2 || kind == 5)) {
			FriendList.sendFriendActionById(friendId, messageId, (byte) 0);
		}
		// Kinds other than 0, 2 and 5 need an open chat; the next check then drops unknown friends
		// for every kind.
		if (kind != 2 && kind != 5 && kind != 0
				&& (friend == null || friend.getChat() == null)) {
			return;
		}
		if (friend == null) {
			return;
		}
		if (friend.getChat() == null) {
			FriendList.getInstance().openChat(friend.getId(), false,
					false);
		}
		if (friend.getChat() != null) {
			byte[] data = params.get(0);
			int entryFlags = 0;
			if (fromHistory) {
				// 12 + 16 = 28; a history text item with flags byte 1 is stored with flags 1 | 28
				// = 29.
				entryFlags = 12 + 16;
			}
			if (kind == 0) {
				String text = StringUtil.fromUtf8(data);
				// Seconds become milliseconds: a param of 90 gives 90000.
				long time = 1000L * StreamUtil.parseInt(params.get(1));
				byte[] colorBytes = params.get(2);
				int color = colorBytes == null ? -1 : StreamUtil.parseInt(colorBytes);
				byte[] flagBytes = params.get(3);
				byte flags = flagBytes == null ? 0 : flagBytes[0];
				// With no colour sent and flag bit 0 set, the default highlight colour is used; a
				// non-negative sent colour is kept.
				if ((color < 0) && ((flags & 1) != 0)) {
					color = Highlight.DEFAULT;
				}
				ChatSession chat = friend.getChat();
				// Items already in the chat are skipped, so a repeated delivery adds nothing.
				if (!chat.hasEntry(messageId, text)) {
					chat.setStatusByte((byte) 2);
					HistoryEntry entry = chat.appendText(text, color,
							time, messageId, (byte) (flags | entryFlags));
					if (fromHistory) {
						entry.setStatus((byte) 100);
					}
					// A live entry that comes back with status 100 from appendText or addImage is
					// acknowledged by id.
					if (!fromHistory && (entry.status == 100)) {
						friend.acknowledge(messageId);
					}
				}
			} else if (kind == 2) {
				ChatSession chat = friend.getChat();
				// Images are matched by message id alone.
				if (!chat.hasEntry(messageId, null)) {
					Image image = ImageCodec.decode(data,
							0, data.length);
					HistoryEntry entry = friend.getChat().addImage(image,
							data, messageId, "", -1, null,
							(byte) entryFlags);
					if (fromHistory) {
						entry.setStatus((byte) 100);
					}
					if (!fromHistory && (entry.status == 100)) {
						friend.acknowledge(messageId);
					}
				}
			} else if (kind == 4) {
				if (data != null) {
					if (data.length > 0) {
						friend.getChat().setStatusByte(data[0]);
					}
				}
			} else if (kind == 5) {
				ChatSession chat = friend.getChat();
				if (!chat.hasEntry(messageId, null)) {
					if (data != null) {
						// A nudge is added only when its first data byte is 1; its time comes from
						// param 1, as for text.
						if ((data.length > 0)
								&& (data[0] == 1)) {
							HistoryEntry entry = chat.addNudge(messageId,
									(byte) entryFlags,
									1000L * StreamUtil.parseInt(params.get(1)));
							if (fromHistory) {
								entry.setStatus((byte) 100);
							}
							if (!fromHistory && (entry.status == 100)) {
								friend.acknowledge(messageId);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Merges received friends into FriendList. New ids are added and load their stored history.
	 * Known ids are updated in place, and their vector slot is replaced by the existing object, so
	 * afterwards the vector holds the list's own instances. On a partial update the hasPinFlag
	 * value from before updateFrom is written back to props slot 3. An open chat becomes active
	 * when the received props slot 1 is non-zero.
	 */
	public static void mergeFriends(Vector friends, boolean fullSync) {
		for (int i = 0; i < friends.size(); ++i) {
			Friend received = (Friend) friends
					.elementAt(i);
			Friend existing = FriendList.getInstance()
					.getFriend(received.getId());
			if (existing == null) {
				FriendList.getInstance().addFriend(received);
				received.loadHistory();
			} else {
				friends.setElementAt(existing, i);
				boolean pinFlag = existing.hasPinFlag();
				existing.updateFrom(received);
				if (!fullSync) {
					existing.props.set((byte) 3, pinFlag);
				}
				ChatSession chat = existing.getChat();
				if (chat != null) {
					chat.setActive(received.props.getInt((byte) 1) != 0);
				}
			}
		}
		HomeScreen.getInstance().queue
				.show(HomeScreen.getInstance());
	}

	/**
	 * Packets failing StreamUtil.checkResponse are dropped. Every other one marks its request
	 * complete before dispatch, even types with no case here. Any exception, such as a cast
	 * failing on an unexpected payload, is logged and the packet is ignored.
	 */
	public void onMessage(String messageId, Packet packet, int channel) {
		if (!StreamUtil.checkResponse(packet, AppContext.host.current)) {
			return;
		}
		try {
			Constants response = (Constants) packet;
			MORANGE.app.connection.complete(messageId);
			Vector args = response.payload;
            switch (response.type) {
                case 1: {
                    ContactController.handleIncomingMessage(args, messageId, 0L);
                    break;
                }
                // Only a reply carrying the onConnected token is a full sync: friends missing from
                // args are removed, then all are merged with fullSync true. Any other 102 merges
                // without removal and keeps pin flags.
                case 102: {
                    if (StringUtil.areEqual(this.sessionToken, messageId)) {
                        this.sessionToken = null;
                        FriendList.getInstance().removeMissing(args);
                        ContactController.mergeFriends(args, true);
                        this.contactsLoaded = true;
                        HomeScreen.getInstance().refreshList();
                        // The 115 offline-history request goes out only on the first full sync;
                        // the flag and the HFCS preference stop it being sent again after a
                        // restart.
                        if (!this.initialSyncDone) {
                            ContactController.sendMessage((byte) 115, null, null, 0, null);
                            this.initialSyncDone = true;
                            Preferences.put("HFCS", "1");
                        }
                        break;
                    }
                    ContactController.mergeFriends(args, false);
                    break;
                }
                // Args are the ids of friends to remove, one Integer each.
                case 103: {
                    FriendList friendList = FriendList.getInstance();
                    for (int i = 0; i < args.size(); ++i) {
                        friendList.removeFriend(friendList.getFriend(((Integer)args.elementAt(i)).intValue()));
                    }
                    break;
                }
                case 65: {
                    ContactController.handleStatusChange(args);
                    break;
                }
                // Reply to addFriend: the Processing alert is closed, and results 1, 2 and 3 map
                // to fixed messages. Any other result shows the optional server text in element 2,
                // and no text means nothing is shown.
                case 105: {
                    AppContext.host.current.dismissAlert();
                    byte result = ((Byte)args.elementAt(0)).byteValue();
                    Friend friend = (Friend)args.elementAt(1);
                    String text = null;
                    if (result == 1) {
                        text = Localizer.get("Request has been sent to") + " " + friend.getPin();
                    } else if (result == 2) {
                        text = StringUtil.replace(Localizer.get("%1 is not a valid PIN"), "%1", friend.getPin());
                    } else if (result == 3) {
                        text = Localizer.get("This friend is already in your list.");
                    } else if (args.size() > 2) {
                        text = (String) args.elementAt(2);
                    }
                    if (StringUtil.isEmpty(text)) break;
                    AppContext.host.current.showMessage(text, 1);
                    break;
                }
                case 64: {
                    ContactController.handleFriendUpdate(args, false);
                    break;
                }
                // Profile of the signed-in user; the start screen appears again while it still has
                // no avatar.
                case 106: {
                    this.localUser.updateFrom((Friend)args.elementAt(0));
                    FriendActions.getInstance().refreshView();
                    if (this.localUser.getAvatar() == null) {
                        this.showStartScreen();
                    }
                    ServerClient.getClient().refreshProfile();
                    break;
                }
                // Same as type 1 but with the server time at index 1. Removing it turns [id, time,
                // kind, data] into [id, kind, data].
                case 113: {
                    long time = ((Long) args.elementAt(1)).longValue();
                    args.removeElementAt(1);
                    ContactController.handleIncomingMessage(args, messageId, time);
                    break;
                }
                case 115: {
                    // pairs of friend id and stored entries, replayed into chats not yet open
                    Vector replay = new Vector();
                    // Friends that already have a chat are skipped, so history only fills chats
                    // opened here.
                    for (int i = 0; i < args.size(); i += 2) {
                        int friendId = ((Integer) args.elementAt(i)).intValue();
                        Vector history = (Vector) args.elementAt(i + 1);
                        Friend friend = FriendList.getInstance().getFriend(friendId);
                        if (friend != null && friend.getChat() == null) {
                            FriendList.getInstance().openChat(friendId, false, false);
                            ChatSession chat = friend.getChat();
                            // Entries are walked from last to first, and the single replay vector
                            // is cleared and refilled for each one. Direction 1 entries go through
                            // handleFriendUpdate as history. Direction 0 entries become system
                            // text for kind 0 and a ping for kind 5, each set to status 1; other
                            // kinds and directions are skipped.
                            for (int j = history.size() - 1; j >= 0; j--) {
                                OfflineMessage message = (OfflineMessage) history.elementAt(j);
                                if (message.direction == 1) {
                                    replay.removeAllElements();
                                    replay.addElement(new Integer(friendId));
                                    replay.addElement(message.messageId);
                                    replay.addElement(new Byte(message.kind));
                                    replay.addElement(message.params);
                                    ContactController.handleFriendUpdate(replay, true);
                                } else if (message.direction == 0) {
                                    HistoryEntry entry;
                                    if (message.kind == 0) {
                                        String text = StringUtil.fromUtf8(message.params.get(0));
                                        long time = 1000L * StreamUtil.parseInt(message.params.get(1));
                                        entry = chat.appendSystem(text, -1, message.messageId, time);
                                    } else {
                                        if (message.kind != 5) {
                                            continue;
                                        }
                                        entry = chat.ping(1000L * StreamUtil.parseInt(message.params.get(1)));
                                    }
                                    entry.setStatus((byte) 1);
                                }
                            }
                        }
                    }
                    break;
                }
                case 66: {
                    ContactController.handleBroadcast(args);
                    break;
                }
                case 111: {
                    // A non-empty list gets a separator command with priority one above the last
                    // entry (last priority 5 gives 6); an empty list clears the commands.
                    if (!args.isEmpty()) {
                        args.addElement(new MenuCommand(0, "-", Command.SCREEN, ((MenuCommand)args.lastElement()).priority + 1, null));
                        HomeScreen.getInstance().setCommands(args);
                        break;
                    }
                    HomeScreen.getInstance().setCommands(null);
                    break;
                }
                case 114: {
                    HomeScreen.getInstance().setPlaceholders(args);
                    break;
                }
                // Unknown types are ignored; their request was already completed above.
                default: {
                    return;
                }
            }
        }
        catch (Exception ex) {
            MORANGE.log("PF: " + ex);
        }
    }
}
