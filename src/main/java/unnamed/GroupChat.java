/*
 * Models a group conversation as a Friend keyed by a numeric group id, holding a member list and a
 * display name that is computed rather than stored. The stream constructor and writeTo share one
 * layout (id, size, an empty block, member count, then each member), so a change to one must be
 * matched in the other. Membership changes go through updateMembers, which posts entered and left
 * notices to the chat and then rebuilds the name in updateStatus; getName returns that text.
 * ensureChat creates the ChatSession only when none exists and then replays cached history through
 * loadHistory, keyed by getCacheKey.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GroupChat extends Friend {
   /**
    * Sole basis of equals, hashCode and the cache key; zero or less means the group has no id yet,
    * and updateStatus then shows the creating text.
    */
   public long groupId;
   /**
    * Saved and restored with the stream; zero or less also keeps the creating text, though hasRoom
    * does not read it.
    */
   public int maxSize;
   private static final byte[] EMPTY_BYTES = new byte[0];
   /**
    * Holds Friend objects; reading from the stream, writeTo, updateMembers, updateStatus and the
    * menu loop all synchronize on this vector.
    */
   public Vector members;
   public Vector pendingMembers;
   /**
    * When set, and both id and size are positive, updateStatus shows the failure text instead of
    * member names.
    */
   public boolean creationFailed;
   private String statusText;

   public GroupChat() {
      this.members = new Vector();
      this.pendingMembers = null;
      this.creationFailed = false;
      this.init();
      this.updateStatus();
   }

   public GroupChat(long groupId, int maxSize) {
      this.members = new Vector();
      this.pendingMembers = null;
      this.creationFailed = false;
      this.init();
      this.groupId = groupId;
      this.maxSize = maxSize;
      this.updateStatus();
   }

   /**
    * Reads fields in the order writeTo writes them; the block after maxSize is read and dropped.
    * Each member gets props slot 3 set before all of them are merged through ContactController.
    */
   public GroupChat(InputStream in) throws IOException {
      this.members = new Vector();
      this.pendingMembers = null;
      this.creationFailed = false;
      this.init();
      this.groupId = StreamUtil.readLong(in);
      this.maxSize = StreamUtil.readInt(in);
      StreamUtil.readBlock(in);
      int count = StreamUtil.readCount(in);
      synchronized(this.members) {
         for(int i = 0; i < count; ++i) {
            Friend member = new Friend(in);
            member.props.set((byte)3, true);
            this.members.addElement(member);
         }
      }

      ContactController.getInstance();
      ContactController.mergeFriends(this.members, false);
      this.updateStatus();
   }

   private void init() {
      this.props.set((byte)1, 21);
   }

   /**
    * Returns at once if a chat exists. Otherwise the new ChatSession registers itself on the item
    * and, unless the item is disposed, on the home screen; history is loaded only after the chat
    * is stored in props.
    */
   public final void ensureChat() {
      ChatSession chat = this.getChat();
      if(chat != null) {
         return;
      }

      ContactItem item = new ContactItem();
      item.setField((byte)0, String.valueOf(this.groupId));
      item.setData(this);
      item.setGroup(GroupHeader.groupsNode);
      chat = new ChatSession(item);
      this.props.set((byte)1, chat);
      this.loadHistory();
   }

   public final void writeTo(OutputStream out) throws IOException {
      StreamUtil.writeLong(out, this.groupId);
      StreamUtil.writeInt(out, this.maxSize);
      // Always an empty block, matching the one the stream constructor skips.
      StreamUtil.writeBlock(out, EMPTY_BYTES);
      synchronized(this.members) {
         StreamUtil.writeCount(out, this.members.size());

         for(int i = 0; i < this.members.size(); ++i) {
            ((Friend)this.members.elementAt(i)).writeTo(out);
         }
      }
   }

   public final Image getAvatar() {
      return Icons.loadIcon(Icons.DEFAULT_AVATAR);
   }

   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof GroupChat)) {
         return false;
      } else {
         return this.groupId == ((GroupChat)other).groupId;
      }
   }

   public final int hashCode() {
      // Folds the 64-bit id into 32 bits by XOR of its halves, consistent with equals; id
      // 0x100000002 gives 1 ^ 2 = 3.
      return (int)(this.groupId >> 32) ^ (int)this.groupId;
   }

   /**
    * Expects the full current membership. Members missing from it are dropped and new ones
    * appended, and the local user is left out of both notices.
    */
   public final void updateMembers(Vector current) {
      ContactController.getInstance();
      ContactController.mergeFriends(current, false);
      StringBuffer entered = new StringBuffer();
      StringBuffer left = new StringBuffer();
      Friend localUser = ContactController.getInstance().localUser;
      synchronized(this.members) {
         for(int i = 0; i < this.members.size(); ++i) {
            Friend member = (Friend)this.members.elementAt(i);
            if(!current.contains(member)) {
               this.members.removeElementAt(i);
               // Stepping back after a removal keeps the element that slid into this slot from
               // being skipped.
               --i;
               if(!localUser.equals(member)) {
                  left.append(member.getName()).append(", ");
               }
            }
         }

         for(int i = 0; i < current.size(); ++i) {
            Friend member = (Friend)current.elementAt(i);
            if(!this.members.contains(member)) {
               this.members.addElement(member);
               if(!localUser.equals(member)) {
                  entered.append(member.getName()).append(", ");
               }
            }
         }

         // strip the trailing ", "
         if(left.length() > 0) {
            left.deleteCharAt(left.length() - 1);
            left.deleteCharAt(left.length() - 1);
            // Calls showNotice on getChat(), so a chat session must exist whenever someone left or
            // entered.
            this.getChat().showNotice(StringUtil.replace(Localizer.get("%1 left."), "%1", left.toString()), -1);
         }

         if(entered.length() > 0) {
            entered.deleteCharAt(entered.length() - 1);
            entered.deleteCharAt(entered.length() - 1);
            this.getChat().showNotice(StringUtil.replace(Localizer.get("%1 entered."), "%1", entered.toString()), -1);
         }

         this.updateStatus();
      }
   }

   /**
    * Chooses among three texts: a creating notice until both groupId and maxSize are positive, a
    * failure notice when creationFailed is set, otherwise the other members' name keys joined by
    * commas. With members Ann, the local user and Bob the name is "Ann,Bob"; with no other members
    * it falls back to the Empty Group string. Every branch refreshes the home screen.
    */
   public final void updateStatus() {
      if(this.groupId > 0L && this.maxSize > 0) {
         if(this.creationFailed) {
            this.statusText = Localizer.get("Failed to create group");
            HomeScreen.getInstance().refreshView();
         } else {
            Friend localUser = ContactController.getInstance().localUser;
            StringBuffer names = new StringBuffer();
            synchronized(this.members) {
               for(int i = 0; i < this.members.size(); ++i) {
                  Friend member = (Friend)this.members.elementAt(i);
                  if(!localUser.equals(member)) {
                     names.append(member.getNameKey()).append(",");
                  }
               }
            }

            if(names.length() > 0) {
               // Only one character to remove here, since the separator is a bare comma.
               names.deleteCharAt(names.length() - 1);
            }

            this.statusText = StringUtil.orDefault(names.toString(), Localizer.get("Empty Group"));
            HomeScreen.getInstance().refreshView();
         }
      } else {
         this.statusText = Localizer.get("Creating group") + "...";
         HomeScreen.getInstance().refreshView();
      }

   }

   public final String getName() {
      return this.statusText;
   }

   public final String getCacheKey() {
      // Group 42 gives the key "GCH_42".
      return new StringBuffer().append("GCH_").append(this.groupId).toString();
   }

   /**
    * Does nothing without a positive id or cached bytes. Records are read back to back until the
    * stream is empty, each passed through processEntry before it is added to the chat screen. Any
    * Throwable ends the replay, keeps the entries already added, skips markRead and is logged
    * after a gc.
    */
   public final void loadHistory() {
      if(this.groupId > 0L) {
         try {
            byte[] data = CacheStore.load(this.getCacheKey());
            if(data == null) {
               return;
            }

            ChatSession chat = this.getChat();
            ByteArrayInputStream stream = new ByteArrayInputStream(data);

            while(stream.available() > 0) {
               HistoryEntry entry = new HistoryEntry(stream);
               processEntry(this, entry);
               chat.screen.addEntry(entry);
            }

            stream.close();
            chat.screen.markRead();
         } catch (Throwable e) {
            System.gc();
            MORANGE.log("GCS.RCIA: " + e);
         }

      }
   }

   public final boolean hasRoom() {
      // Compares against the SessionState limit, not this group's maxSize.
      return this.members.size() < SessionState.getInstance().maxMembers;
   }

   public final void showMemberMenu() {
      Friend localUser = ContactController.getInstance().localUser;
      // A list holding only the local user counts as empty, because the menu lists other members
      // only.
      if(!this.members.isEmpty() && (this.members.size() != 1 || !this.members.contains(localUser))) {
         MemberMenu menu = new MemberMenu();
         synchronized(this.members) {
            for(int i = 0; i < this.members.size(); ++i) {
               Friend member = (Friend)this.members.elementAt(i);
               if(!localUser.equals(member)) {
                  FriendListItem item;
                  (item = new FriendListItem(menu, member.getName(), null, null, 1, member.getAvatar(), null)).icon = member.getLargeIcon();
                  item.setItem(member);
                  menu.addItem(item);
               }
            }
         }

         menu.show();
      } else {
         AlertManager.current.showMessage(Localizer.get("Empty Group"), 1);
      }

   }

   public final Image getLargeIcon() {
      return null;
   }
}
