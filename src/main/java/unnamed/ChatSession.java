package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatSession extends ContactItem implements PacketHandler, Selectable, ChatWindow {
   private ContactItem chat;
   public ChatScreen state;
   public boolean selected = false;
   private static final ContactItem EMPTY_CHAT = new ContactItem();

   static {
      EMPTY_CHAT.setAccount(new AccountInfo(new ContactItem()));
   }

   public ChatSession(ContactItem chat) {
      this.chat = chat;
      this.state = new ChatScreen(this);
      this.sortKey = GroupHeader.chatsNode.sortKey;
      chat.setChat(this);
      if(!chat.isDisposed()) {
         HomeScreen.getInstance().addChatItem(this);
      }

   }

   public final void setSelected(boolean active) {
      if(this.selected != active) {
         HomeScreen.getInstance().addContactIfAbsent(this.getContact());
      }

      this.selected = active;
      HomeScreen.getInstance().refreshList();
      if(active) {
         HomeScreen.getInstance().addUnreadChat(this);
      } else {
         HomeScreen.getInstance().removeUnreadChat(this);
      }

   }

   public final void setLabel(String name) {
      this.state.myName = name;
   }

   public final void openTarget() {
      Object target;
      if((target = this.getContact().getData()) instanceof Friend) {
         Friend.saveHistory(this, ((Friend)target).getCacheKey());
      }

   }

   public final void dispose() {
      HomeScreen.getInstance().removeChatItem(this);
      HomeScreen.getInstance().removeUnreadChat(this);
      HomeScreen.getInstance().forget(this);
      this.state.releaseMessages();
      if(this.getContact().isDisposed()) {
         FriendList.getInstance().removeFromList((Friend)this.getContact().getData());
      }

      this.getContact().setChat((ChatSession)null);
      if(this.getContact().getData() != null) {
         FriendList.getInstance();
         FriendList.handleSelection(this.getContact().getData());
      }

      ContactItem previous = this.chat;
      this.chat = null;
      HomeScreen.getInstance().addContactIfAbsent(previous);
   }

   public final void refresh() {
      this.state.handleOk();
   }

   public final Image getOwnAvatar() {
      Object target;
      if((target = this.getContact().getData()) instanceof Friend) {
         return ContactController.getInstance().localUser.getAvatar();
      } else {
         AccountInfo group;
         return (group = this.getContact().getPeerGroup()) != null?group.contact.getAvatar():null;
      }
   }

   public final ContactItem getOwnContact() {
      Object target;
      if((target = this.getContact().getData()) instanceof Friend) {
         return ((AccountInfo)GroupHeader.contactsNode).contact;
      } else {
         AccountInfo group;
         return (group = this.getContact().getPeerGroup()) != null?group.contact:null;
      }
   }

   public final void activate() {
      this.state.refreshAvatars();
   }

   public final void setActive(boolean active) {
      ContactItem current;
      if((current = this.getContact()) != null && current.getData() != null) {
         current.setStatus((byte)1, (byte)(active ? 1 : 0));
      }

      if(active && !this.state.active) {
         this.state.activate();
      } else if(!active && this.state.active) {
         this.state.deactivate();
      }

   }

   public final ContactItem getContact() {
      return this.chat == null?EMPTY_CHAT:this.chat;
   }

   private String getLastMessageText() {
      HistoryEntry last;
      return (last = this.state.lastMessage) != null?StringUtil.clean(last.text):"";
   }

   public final void setLastMessage(HistoryEntry last) {
      this.state.lastMessage = last;
      HomeScreen.getInstance().refreshView();
   }

   public final HistoryEntry sendPing(String text, String id, ContactItem chat, int replyOffset) {
      HistoryEntry entry;
      (entry = this.sendMessage(id, Localizer.get("PING!!!"), chat == null?null:chat.getIconImage(), chat, -1L, text, (byte)0, Highlight.DEFAULT, replyOffset)).markUnread();
      ServerClient.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
      return entry;
   }

   public final HistoryEntry sendMessage(String text, String messageId, Image image, ContactItem sender, long replyTo, String messageKey, byte flags, int length, int highlight) {
      HistoryEntry entry = this.state.postMessage(text, messageId, image, sender, replyTo, messageKey, length, highlight);
      // flag 0x10 keeps the chat unselected, 0x04 skips notifying, 0x08 skips the popup
      if(!this.state.isVisible() || MORANGE.connection != null && !MORANGE.connection.isConnected()) {
         if((flags & 16) == 0) {
            this.setSelected(true);
         }
      }

      if((flags & 4) == 0) {
         this.notifyUser(text, messageId, false, (flags & 8) == 0);
      }

      return entry;
   }

   public final void showNotice(String text, int offset) {
      this.state.appendMessage(ChatScreen.systemSender, text, offset, null, null, null, 0L, (byte)-1, true, -1);
   }

   public final void notifyUser(String title, String body, boolean remoteOnly, boolean local) {
      if(!this.getContact().isDisposed()) {
         boolean disconnected = MORANGE.connection != null && !MORANGE.connection.isConnected();
         boolean loggedOut = MORANGE.connection != null && !MORANGE.connection.isLoggedIn();
         boolean chatVisible = this.state.isVisible();
         boolean listVisible = HomeScreen.getInstance().isVisible();
         boolean screenVisible = AlertManager.current.isVisible();
         if(!chatVisible && !listVisible && !screenVisible && local) {
            Popups.show(title + ": " + body, Icons.loadIcon(Icons.MESSAGE), this);
         }

         if(remoteOnly || disconnected || loggedOut || !chatVisible) {
            ServerClient.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
         }
      }
   }

   public final void open() {
      ChatOpener.getInstance().show(this);
      this.hide();
   }

   public final boolean hasEntry(String id, String keyOrName) {
      return this.state.containsMessage(id, keyOrName);
   }

   public final HistoryEntry appendText(String text, int status, long timestamp, String messageId, byte flags) {
      if(status < 0) {
         status = 0;
      }

      HistoryEntry entry = this.state.appendMessage(this.getContact().getName(), text, status, this.getContact().getAvatar(), this.getContact(), messageId, timestamp, (byte)-1, true, -1);
      if(!this.state.isVisible() || MORANGE.connection != null && !MORANGE.connection.isConnected()) {
         if((flags & 16) == 0) {
            this.setSelected(true);
         }
      }

      if((flags & 4) == 0) {
         this.notifyUser(this.getContact().getName(), text, false, (flags & 8) == 0);
      }

      return entry;
   }

   public final HistoryEntry appendSystem(String text, int error, String key, long imageKey) {
      return this.state.appendMessage("", text, error < 0?0:error, this.getOwnAvatar(), this.getOwnContact(), key, imageKey, (byte)-1, true, -1);
   }

   public final HistoryEntry ping(long timestamp) {
      HistoryEntry entry;
      (entry = this.appendSystem(Localizer.get("PING!!!"), Highlight.DEFAULT, null, timestamp)).markUnread();
      return entry;
   }

   public final HistoryEntry addImage(Image image, byte[] pictureData, String source, String displayName, int pictureIndex, ContactItem peer, byte flags) {
      Object none = null;
      HistoryEntry entry = StringUtil.isEmpty(displayName)?this.appendText(Localizer.get("Received picture:"), -1, 0L, source, flags):this.sendMessage(displayName, Localizer.get("Picture"), peer == null?null:peer.getIconImage(), peer, -1L, null, flags, -1, pictureIndex);
      String key;
      CacheStore.save(key = "CI_" + StreamUtil.newId(), pictureData);
      entry.imageKey = key;
      ImageHolder holder;
      if(this.state.isVisible()) {
         holder = this.state.createImageItem();
         holder.setImage(image);
      } else {
         holder = this.state.createImageItem();
      }

      holder.setTag(key);
      this.state.insertItem(holder);
      return entry;
   }

   public final void sendAndDeliver(String key) {
      HistoryEntry entry = this.appendSystem(key, -1, null, 0L);
      this.deliver(key, entry.id, entry);
   }

   public final void hide() {
      this.setSelected(false);
      this.state.hideDialog();
   }

   public final void setInputState(byte command) {
      ContactItem current;
      if((current = this.getContact()).getData() != null) {
         FriendList.getInstance().sendStatus(current.getData(), command);
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup());
         args.addElement(new Byte(command));
         args.addElement(current);
         ServerClient.getClient().sendRequest((byte)21, args, null, 0, null);
      }

   }

   public final void setStatusByte(byte status) {
      this.state.setTyping(status == 1);
   }

   public final HistoryEntry addNudge(String messageId, byte flags, long timestamp) {
      HistoryEntry entry;
      (entry = this.appendText(Localizer.get("PING!!!"), Highlight.DEFAULT, timestamp, messageId, flags)).markUnread();
      ServerClient.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
      return entry;
   }

   public final void updateStatus(String text, byte profile) {
      this.state.setMessageStatus(text, profile);
   }

   public final void deliver(String text, String key, HistoryEntry reply) {
      ContactItem current;
      if((current = this.getContact()).getData() != null) {
         FriendList.getInstance().sendInvite(current.getData(), text, key, reply, text.endsWith("\u0000"));
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup().contact);
         args.addElement(current);
         args.addElement(text);
         ServerClient.getClient().sendRequest((byte)1, args, key, 2, null);
      }

   }

   public final void pingTarget() {
      ContactItem current;
      if((current = this.getContact()).getData() != null) {
         HistoryEntry entry;
         (entry = this.appendSystem(Localizer.get("PING!!!"), Highlight.DEFAULT, null, 0L)).markUnread();
         FriendList.getInstance().sendPing(current.getData(), entry.id, entry);
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup());
         args.addElement(current);
         ServerClient.getClient().sendRequest((byte)28, args, null, 2, null);
         HistoryEntry entry;
         (entry = this.appendSystem(Localizer.get("PING!!!"), Highlight.DEFAULT, null, 0L)).markUnread();
      }

   }

   public final void sendPicture(byte[] pictureData, Image content) {
      ContactItem current;
      if((current = this.getContact()).getData() != null) {
         HistoryEntry entry = this.appendSystem(Localizer.get("Sent picture:"), -1, null, 0L);
         FriendList.getInstance().sendPayload(current.getData(), pictureData, entry.id, entry);
         String key;
         entry.imageKey = key = "CI_" + StreamUtil.newId();
         CacheStore.save(key, pictureData);
         ImageHolder holder;
         if(this.state.isVisible()) {
            holder = this.state.createImageItem();
            holder.setImage(content);
         } else {
            holder = this.state.createImageItem();
         }

         holder.setTag(key);
         this.state.insertItem(holder);
      } else {
         this.showNotice(Localizer.get("Sending picture") + "...", -1);
         String key;
         CacheStore.save(key = "CI_" + StreamUtil.newId(), pictureData);
         ImageHolder holder;
         if(this.state.isVisible()) {
            holder = this.state.createImageItem();
            holder.setImage(content);
         } else {
            holder = this.state.createImageItem();
         }

         holder.setTag(key);
         this.state.insertItem(holder);
         Vector args;
         (args = new Vector()).addElement(ImageFormat.extension());
         args.addElement(pictureData);
         String requestId = StreamUtil.newId();
         MORANGE.connection.callbacks.register(requestId, this);
         MORANGE.connection.send(requestId, 18, 2, new Packet().build((byte)7, args), null);
      }

   }

   public final void sendFile(byte[] data, String path) {
      this.showNotice(Localizer.get("Sending") + " " + path + "...", -1);
      Vector args;
      int dot;
      // file extension, or "" when there is none
      (args = new Vector()).addElement(!StringUtil.isEmpty(path) && (dot = path.lastIndexOf('.')) >= 0 && dot < path.length()?path.substring(dot + 1):"");
      args.addElement(data);
      String requestId = StreamUtil.newId();
      MORANGE.connection.callbacks.register(requestId, this);
      MORANGE.connection.send(requestId, 18, 2, (new Packet()).build((byte)7, args), null);
   }

   public final void handleEvent(Packet message) {
      if(message.type == 7) {
         String text = (String)message.payload.elementAt(0);
         HistoryEntry entry = this.appendSystem(text, -1, null, 0L);
         this.deliver(text, entry.id, entry);
      }

   }

   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else {
         return !(other instanceof ChatSession)?false:this.getContact().equals(((ChatSession)other).getContact());
      }
   }

   public final int hashCode() {
      return this.getContact().hashCode();
   }

   public final String getName() {
      return this.getContact().getName();
   }

   public final boolean sameAs(ListItem other) {
      return this.equals(other);
   }

   public final boolean isGroup() {
      return true;
   }

   public final Image getIconImage() {
      return this.getContact().getIconImage();
   }

   public final byte getKind() {
      return (byte)2;
   }

   public final String getField(int field) {
      return field == 1?this.getLastMessageText():this.getContact().getField(field);
   }

   public final AccountInfo getPeerGroup() {
      return GroupHeader.chatsNode;
   }

   public final boolean hasPeer() {
      return this.getContact().getAccount() != null;
   }

   public final Image getMessageImage() {
      HistoryEntry last;
      return (last = this.state.lastMessage) != null?last.getStatusIcon():null;
   }

   public final Image getChatImage() {
      return this.getContact().getChatImage();
   }
}
