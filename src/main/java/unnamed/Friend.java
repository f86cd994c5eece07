/*
 * Holds one contact's data in a PropertyStore whose slots are addressed by small byte indexes per
 * value type. It can be built from a tab-separated text record, from a tagged binary stream, or
 * from an id and name. writeTo emits the same layout that the stream constructor reads, so the two
 * must change together. Display code reads the name, status and icons from these slots. Chat
 * history is cached under a per-id key: saveHistory writes it, and loadHistory replays it through
 * processEntry into the chat session held in object slot 1.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Friend implements Storable, Sortable {

	public PropertyStore props = new PropertyStore(this);

	public final byte constantSix() { return 0x06; }
	public final byte constantTwo() { return 0x02; }
	public final byte constantZero() { return 0x00; }
	public final byte constantTwoAlt() { return 0x02; }
	public final byte constantFour() { return 0x04; }
	public final byte constantThree() { return 0x03; }
	/**
	 * Tests bit 0x02 of the caps int directly, without the fallback that hasCapability applies
	 * when caps are unset.
	 */
	public final boolean canOfferFile() { return (props.getInt((byte) 1) & 0x02) != 0; }
	public final boolean hasPinFlag() { return props.getBoolean((byte) 3); }
	// Without stored capabilities only flags 1 and 2 are assumed.
	public final boolean hasCapability(int mask) { return !props.isSet((byte) 1) ? (mask == 1 || mask == 2) : (props.getInt((byte) 1) & mask) != 0; }

	/**
	 * Only the pin flag (boolean slot 3) is cleared; the id, names and status stay unset until
	 * updateFrom or a caller fills them.
	 */
	public Friend() {
		props.set((byte) 3, false);
	}

	/**
	 * Stores the given name in string slot 1, the slot getName prefers, rather than in slot 0
	 * where the other constructors keep the username.
	 */
	public Friend(int id, String username) {
		props.set((byte) 2, false);
		props.set((byte) 0, id);
		props.set((byte) 1, username);
		props.set((byte) 3, false);
	}

	/**
	 * Parses a tab-separated record into a Hashtable. Id, gender and status are set only when
	 * their keys are present, while username and nickname are stored as whatever get returns. A
	 * non-numeric FRIENDID or FRIENDGENDER throws NumberFormatException out of the constructor.
	 */
	public Friend(String text) {						
		props.set((byte) 3, false);
		props.set((byte) 2, false);
		
		Hashtable data = new Hashtable();
		StringUtil.parseInto(text, data, "\t", true);
		
		if (data.containsKey("FRIENDID")) props.set((byte) 0, Integer.parseInt((String) data.get("FRIENDID")));
		
		props.set((byte) 0, (String) data.get("FRIENDUSERNAME"));
		props.set((byte) 1, (String) data.get("FRIENDNICKNAME"));
		
		if (data.containsKey("FRIENDGENDER")) props.set((byte) 0, Byte.parseByte((String) data.get("FRIENDGENDER")));
		if (data.containsKey("FRIENDSTATUS")) props.set((byte) 1, Byte.parseByte((String) data.get("FRIENDSTATUS")));
	}

	/**
	 * Reads the layout writeTo produces: a marker byte that is skipped, the id, the username, a
	 * field count, then that many tag-and-block pairs. Each block is read before its tag is
	 * checked, so unknown tags are skipped without losing position. Any exception is logged, and
	 * the object keeps the fields read so far.
	 */
	public Friend(InputStream in) {
		props.set((byte) 3, false);
		props.set((byte) 2, false);
		
		try {
			in.read();
			props.set((byte) 0, StreamUtil.readInt(in));
			props.set((byte) 0, StringUtil.fromUtf8(StreamUtil.readBytes(in)));
			
			// count comes from read(), so at end of stream it is -1 and the loop does not run.
			int count = in.read(), i = 0;
			
			for (; i < count; ++i) {
				byte tag = (byte) in.read();
				byte[] bytes = StreamUtil.readBlock(in);
				
				switch (tag) {
					case 2: props.set((byte) 2, StringUtil.fromUtf8(bytes)); break;
					case 3:
						// Status travels as decimal text: status 3 is written as "3" and parsed
						// back to byte 3.
						props.set((byte) 1, Byte.parseByte(StringUtil.fromUtf8(bytes)));
						break;
					case 4: props.set((byte) 1, StringUtil.fromUtf8(bytes)); break;
					case 26: props.set((byte) 1, StreamUtil.parseInt(bytes)); break;
					case 27: props.set((byte) 3, StringUtil.fromUtf8(bytes)); break;
					// Blocking is a one-byte block in which only the value 1 means true.
					case 28: props.set((byte) 1, bytes[0] == 1); break;
					case 29: props.set((byte) 4, StringUtil.fromUtf8(bytes)); break;
					case 30: props.set((byte) 5, StringUtil.fromUtf8(bytes)); break;
				}
			}
		} catch(Exception e) { MORANGE.log("F.FB: " + e); }
	}

	/**
	 * Emits eight tagged fields. Each tag written here needs a matching case in the stream
	 * constructor, and the count byte must equal the number of tags written.
	 */
	public void writeTo(OutputStream out) throws IOException {
		out.write(0x08);
		StreamUtil.writeInt(out, getId());
		StreamUtil.writeBytes(out, StringUtil.toBytes(props.getString((byte) 0)));
		// number of tagged fields that follow
		out.write(0x08);
		out.write(3);
		StreamUtil.writeBlock(out, StringUtil.toBytes(String.valueOf(props.getByte((byte) 1))));
		out.write(4);
		StreamUtil.writeBlock(out, StringUtil.toBytes(props.getString((byte) 1)));
		out.write(26);
		StreamUtil.writeBlock(out, StreamUtil.intToBytes(props.getInt((byte) 1)));
		out.write(2);
		StreamUtil.writeBlock(out, StringUtil.toBytes(props.getString((byte) 2)));
		out.write(27);
		StreamUtil.writeBlock(out, StringUtil.toBytes(props.getString((byte) 3)));
		out.write(28);
		StreamUtil.writeBlock(out, new byte[] {(byte) (props.getBoolean((byte) 1) ? 1 : 0)});
		out.write(29);
		StreamUtil.writeBlock(out, StringUtil.toBytes(props.getString((byte) 4)));
		out.write(30);
		StreamUtil.writeBlock(out, StringUtil.toBytes(props.getString((byte) 5)));
	}

	/**
	 * The name is captured before copyFrom so that a rename can be detected; only a rename
	 * refreshes the open chat view. HomeScreen is notified on every call, whether or not anything
	 * changed.
	 */
	public final void updateFrom(Friend source) {
		String oldName = getName();
		props.copyFrom(source.props);
		
		if (!StringUtil.areEqual(oldName, getName())) {
			ChatSession chat = getChat();
			
			if (chat != null) {
				chat.screen.refreshView();
			}
		}
		
		HomeScreen.getInstance().onRecordUpdated(this);
	}

	public static boolean isSupported() { return true; }

	public final String getNameKey() { return ContactItem.normalizeName(getName()); }
	/**
	 * Prefers the nickname (string slot 1). Otherwise StringUtil.orDefault yields the username
	 * joined with the settings delimiter and Localizer.nameSuffix.
	 */
	public String getName() {
		return StringUtil.orDefault(props.getString((byte) 1), StringUtil.concat(StringUtil.concat(props.getString((byte) 0), MORANGE.settings.delimiter), Localizer.nameSuffix));
	}
	public final int getId() { return props.getInt((byte) 0); }
	public final String getPin() { return props.getString((byte) 3); }
	public final ChatSession getChat() {
		return (ChatSession) props.get((byte) 1);
	}
	public Image getAvatar() { return (Image) props.get((byte) 0); }
	/**
	 * Blocking (boolean slot 1) takes precedence over status, so a blocked friend with status 2
	 * still shows BLOCKED. Status 2 is busy and 3 is away. Any other status shows the account-flag
	 * icon when boolean slot 0 is set, and Icons.DEFAULT otherwise.
	 */
	public final Image getStatusIcon() {
		if (props.getBoolean((byte) 1)) {
			return Icons.loadIcon(Icons.BLOCKED);
		}
		
		switch (props.getByte((byte) 1)) {
			case 2: return Icons.loadIcon(Icons.BUSY);
			case 3: return Icons.loadIcon(Icons.AWAY);
			default: return props.getBoolean((byte) 0) ? Icons.loadIcon(Icons.ACCOUNT_FLAG) : Icons.DEFAULT;
		}
	}

	/**
	 * Hashes by id, so friends that are equal, which requires sharing an id, hash alike.
	 */
	public int hashCode() { return props.getInt((byte) 0); }

	/**
	 * Two friends are equal only when both have an id set and the ids match, so a friend without
	 * an id is never equal to anything, not even itself.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Friend)) {
			return super.equals(obj);
		}
		
		return props.isSet((byte) 0) && ((Friend) obj).props.isSet((byte) 0) && ((Friend) obj).props.getInt((byte) 0) == props.getInt((byte) 0);
	}

	private boolean hasStatus() {
		return props.getByte((byte) 1) != 0;
	}

	public Image getLargeIcon() {
		return hasStatus() ? Icons.loadAltIcon(Icons.LARGE) : Icons.loadIcon(Icons.LARGE);
	}

	/**
	 * Empty ids are dropped; otherwise a read acknowledgement using the first readAck entry is
	 * sent through FriendList.
	 */
	public final void acknowledge(String messageId) {
		if (!StringUtil.isEmpty(messageId)) {
			FriendList.getInstance().sendFriendAction(this, messageId, Constants.readAck[0]);
		}
	}

	/**
	 * Delivery acknowledgements go out only when capability bit 8 is present, which the no-caps
	 * default in hasCapability never grants.
	 */
	public final void sendAction(String messageId) {
		if (hasCapability(8)) {
			FriendList.getInstance().sendRawData(this, (byte) 6, Constants.deliveredAck, messageId);
		}
	}

	/**
	 * clearHistory builds the same key inline, so the prefix must stay identical in both places.
	 */
	public String getCacheKey() {
		return "FCH_" + getId();
	}

	/**
	 * Serializes the chat screen's history entries back to back, skipping type 0 entries, and
	 * saves them under key; loadHistory reads them back until the stream is exhausted. The loop
	 * holds the items vector's lock, so other code synchronizing on it cannot change the vector
	 * mid-loop. Any Throwable, including OutOfMemoryError, triggers a collection and is logged
	 * instead of propagated.
	 */
	public static void saveHistory(ChatSession chat, String key) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Vector itemsFromChat = chat.screen.items;
			
			Object data;
			synchronized(itemsFromChat) {
				for (int i = 0; i < itemsFromChat.size(); ++i) {
					data = ((Item) itemsFromChat.elementAt(i)).getData();
					
					if (data instanceof HistoryEntry) {
						HistoryEntry entry = (HistoryEntry) data;
						
						if (entry.type != 0) {
							entry.writeTo(baos);
						}
					}
				}
			}
			
			CacheStore.save(key, StreamUtil.toByteArray(baos));
		} catch(Throwable t) { System.gc(); MORANGE.log("F.SCH: " + t); }
	}

	/**
	 * Only entries still pending send are touched. Expired ones get status 4 and are not resent;
	 * the rest are re-sent through sendInvite, with the final flag true when the text ends in a
	 * NUL character.
	 */
	public static void processEntry(Friend friend, HistoryEntry entry) {
		if (!entry.isPendingSend()) {
			return;
		}
		
		if (entry.isExpired()) {
			entry.setStatus((byte) 4);
			return;
		}
		
		FriendList.getInstance().sendInvite(friend, entry.text, entry.id, entry, entry.text.endsWith("\0"));
	}

	/**
	 * Ids of zero or below, or missing cache data, end the call early. openChat is called before
	 * getChat reads the session from object slot 1. Each stored entry passes through processEntry
	 * before being added, and the chat is marked read once all entries are in.
	 */
	public void loadHistory() {
		int id = getId();
		if (id <= 0) return;
		
		try {
			byte[] data = CacheStore.load(getCacheKey());
			
			if (data == null) return;
			
			FriendList.getInstance().openChat(getId(), false, false);
			ChatSession chat = getChat();
			
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			
			while (stream.available() > 0) {
				HistoryEntry entry = new HistoryEntry(stream);
				Friend.processEntry(this, entry);
				
				chat.screen.addEntry(entry);
			}
			
			stream.close();
			chat.screen.markRead();
		} catch(Throwable t) { System.gc(); MORANGE.log("F.RCIA: " + t); }
	}

	public final void clearHistory() {
		int id = getId();
		if (id <= 0) return;
		
		CacheStore.open("FCH_" + id).delete();
	}

	/**
	 * Blocking is exported as 1 or 0 and status is widened to an Integer, so map consumers see
	 * only integers and strings.
	 */
	public final PropertyMap toMap() {
		PropertyMap m = new PropertyMap();
		m.put("id", new Integer(props.getInt((byte) 0)));
		m.put("pin", props.getString((byte) 3));
		m.put("status", new Integer(props.getByte((byte) 1)));
		m.put("blocking", new Integer(props.getBoolean((byte) 1) ? 1 : 0));
		m.put("caps", new Integer(props.getInt((byte) 1)));
		m.put("tagline", props.getString((byte) 4));
		m.put("nick", props.getString((byte) 1));
		return m;
	}	
	/**
	 * Orders friends by display name; a non-Friend compares as equal (0).
	 */
	public final int compareWith(Sortable other) {
		if (!(other instanceof Friend)) {
			return 0;
		}
		
		return StringUtil.compare(getName(), ((Friend) other).getName());
	}

	/**
	 * Group chats are skipped, as are ids of zero or below. Otherwise the chat is opened with the
	 * first flag true, whereas loadHistory passes false.
	 */
	public final void refreshHistory() {
		if (this instanceof GroupChat) {
			return;
		}
		
		int id = getId();
		if (id <= 0) return;
		
		FriendList.getInstance().openChat(getId(), true, false);
	}

}
