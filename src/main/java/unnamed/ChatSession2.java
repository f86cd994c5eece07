package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatSession2 extends ContactItem implements ListEntry, Selectable {
   private ContactItem chat;
   public ChatScreen state;
   public boolean selected = false;
   private static final ContactItem EMPTY_CHAT = new ContactItem();

   static {
      EMPTY_CHAT.setAccount(new AccountInfo(new ContactItem()));
   }

   public ChatSession2(ContactItem chat) {
      this.chat = chat;
      this.state = new ChatScreen(this);
      this.sortKey = GroupHeader.CONTACTS.sortKey;
      chat.setChat(this);
      if(!chat.isDisposed()) {
         ChatScreen2.getInstance().addChatItem(this);
      }

   }

   public final void setSelected(boolean active) {
      if(this.selected != active) {
         ChatScreen2.getInstance().addContactIfAbsent(this.getChat());
      }

      this.selected = active;
      ChatScreen2.getInstance().refreshList();
      if(active) {
         ChatScreen2.getInstance().onChatOpened(this);
      } else {
         ChatScreen2.getInstance().onChatClosed(this);
      }

   }

   public final void setLabel(String name) {
      this.state.myName = name;
   }

   public final void openTarget() {
      Object target;
      if((target = this.getChat().getTarget()) instanceof Friend) {
         Friend.saveHistory(this, ((Friend)target).getCacheKey());
      }

   }

   public final void dispose() {
      ChatScreen2.getInstance().removeChatItem(this);
      ChatScreen2.getInstance().onChatClosed(this);
      ChatScreen2.getInstance().forget(this);
      this.state.releaseMessages();
      if(this.getChat().isDisposed()) {
         ChatOpener.open().closeChatFor(this.getChat().getTarget());
      }

      this.getChat().setChat((ChatSession2)null);
      if(this.getChat().getTarget() != null) {
         FriendList.getInstance();
         FriendList.handleSelection(this.getChat().getTarget());
      }

      ContactItem previous = this.chat;
      this.chat = null;
      ChatScreen2.getInstance().addContactIfAbsent(previous);
   }

   public final void refresh() {
      this.state.handleOk();
   }

   public final Image getImage() {
      Object target;
      if((target = this.getChat().getTarget()) instanceof Friend) {
         return ContactController.getInstance().localUser.getAvatar();
      } else {
         AccountInfo group;
         return (group = this.getChat().getPeerGroup()) != null?group.item.getStatusIcon():null;
      }
   }

   public final ContactItem getPeer() {
      Object target;
      if((target = this.getChat().getTarget()) instanceof Friend) {
         return ((AccountInfo)GroupHeader.ACCOUNT).item;
      } else {
         AccountInfo group;
         return (group = this.getChat().getPeerGroup()) != null?group.item:null;
      }
   }

   public final void activate() {
      this.state.refreshAvatars();
   }

   public final void setActive(boolean active) {
      ContactItem current;
      if((current = this.getChat()) != null && current.getTarget() != null) {
         current.setFlags((byte)1, (byte)(active ? 1 : 0));
      }

      if(active && !this.state.active) {
         this.state.activate();
      } else if(!active && this.state.active) {
         this.state.deactivate();
      }

   }

   public final ContactItem getChat() {
      return this.chat == null?EMPTY_CHAT:this.chat;
   }

   private String getLastMessageText() {
      HistoryEntry last;
      return (last = this.state.lastMessage) != null?StringUtil.clean(last.text):"";
   }

   public final void setLastMessage(HistoryEntry last) {
      this.state.lastMessage = last;
      ChatScreen2.getInstance().notifyChanged();
   }

   public final HistoryEntry sendPing(String text, String id, ContactItem chat, int replyOffset) {
      HistoryEntry entry;
      (entry = this.sendMessage(id, Localizer.localize("PING!!!"), chat == null?null:chat.getIconImage(), chat, -1L, text, (byte)0, Highlight.DEFAULT, replyOffset)).markUnread();
      MORANGE.notifier.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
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
      if(!this.getChat().isDisposed()) {
         boolean disconnected = MORANGE.connection != null && !MORANGE.connection.isConnected();
         boolean loggedOut = MORANGE.connection != null && !MORANGE.connection.isLoggedIn();
         boolean chatVisible = this.state.isVisible();
         boolean listVisible = ChatScreen2.getInstance().isVisible();
         boolean screenVisible = ScreenManager.getInstance().getScreen().isVisible();
         if(!chatVisible && !listVisible && !screenVisible && local) {
            Popups.show(title + ": " + body, Icons.getIcon(Icons.MESSAGE), this);
         }

         if(remoteOnly || disconnected || loggedOut || !chatVisible) {
            MORANGE.notifier.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
         }
      }
   }

   public final void showAlert() {
      Popups.show(this);
      this.hide();
   }

   public final boolean matches(String id, String keyOrName) {
      return this.state.containsMessage(id, keyOrName);
   }

   public final HistoryEntry appendText(String text, int status, long timestamp, String messageId, byte flags) {
      if(status < 0) {
         status = 0;
      }

      HistoryEntry entry = this.state.appendMessage(this.getChat().getSender(), text, status, this.getChat().getStatusIcon(), this.getChat(), messageId, timestamp, (byte)-1, true, -1);
      if(!this.state.isVisible() || MORANGE.connection != null && !MORANGE.connection.isConnected()) {
         if((flags & 16) == 0) {
            this.setSelected(true);
         }
      }

      if((flags & 4) == 0) {
         this.notifyUser(this.getChat().getSender(), text, false, (flags & 8) == 0);
      }

      return entry;
   }

   public final HistoryEntry appendSystem(String text, int error, String key, long imageKey) {
      return this.state.appendMessage("", text, error < 0?0:error, this.getImage(), this.getPeer(), key, imageKey, (byte)-1, true, -1);
   }

   public final HistoryEntry ping(long timestamp) {
      HistoryEntry entry;
      (entry = this.appendSystem(Localizer.localize("PING!!!"), Highlight.DEFAULT, null, timestamp)).markUnread();
      return entry;
   }

   public final HistoryEntry sendPictureMessage(Image image, byte[] pictureData, String source, String displayName, int pictureIndex, ContactItem peer, byte flags) {
      Object none = null;
      HistoryEntry entry = StringUtil.isEmpty(displayName)?this.appendText(Localizer.localize("Received picture:"), -1, 0L, source, flags):this.sendMessage(displayName, Localizer.localize("Picture"), peer == null?null:peer.getIconImage(), peer, -1L, null, flags, -1, pictureIndex);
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

      holder.setName(key);
      this.state.insertItem(holder);
      return entry;
   }

   public final void sendAndDeliver(String key) {
      HistoryEntry entry = this.appendSystem(key, -1, null, 0L);
      this.deliver(key, entry.key, entry);
   }

   public final void hide() {
      this.setSelected(false);
      this.state.clearInput();
   }

   public final void sendCommand(byte command) {
      ContactItem current;
      if((current = this.getChat()).getTarget() != null) {
         FriendList.getInstance().sendStatus(current.getTarget(), command);
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup());
         args.addElement(new Byte(command));
         args.addElement(current);
         ServerClient.getInstance().sendRequest((byte)21, args, null, 0, null);
      }

   }

   public final void setStatusByte(byte status) {
      this.state.setTyping(status == 1);
   }

   public final HistoryEntry sendPingWith(String messageId, byte flags, long timestamp) {
      HistoryEntry entry;
      (entry = this.appendText(Localizer.localize("PING!!!"), Highlight.DEFAULT, timestamp, messageId, flags)).markUnread();
      MORANGE.notifier.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
      return entry;
   }

   public final void sendText(String text, byte profile) {
      this.state.setMessageStatus(text, profile);
   }

   public final void deliver(String text, String key, HistoryEntry reply) {
      ContactItem current;
      if((current = this.getChat()).getTarget() != null) {
         FriendList.getInstance().sendInvite(current.getTarget(), text, key, reply, text.endsWith("\u0000"));
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup().item);
         args.addElement(current);
         args.addElement(text);
         ServerClient.getInstance().sendRequest((byte)1, args, key, 2, null);
      }

   }

   public final void pingTarget() {
      ContactItem current;
      if((current = this.getChat()).getTarget() != null) {
         HistoryEntry entry;
         (entry = this.appendSystem(Localizer.localize("PING!!!"), Highlight.DEFAULT, null, 0L)).markUnread();
         FriendList.getInstance().sendPing(current.getTarget(), entry.key, entry);
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup());
         args.addElement(current);
         ServerClient.getInstance().sendRequest((byte)28, args, null, 2, null);
         HistoryEntry entry;
         (entry = this.appendSystem(Localizer.localize("PING!!!"), Highlight.DEFAULT, null, 0L)).markUnread();
      }

   }

   public final void sendPicture(byte[] pictureData, Image content) {
      ContactItem current;
      if((current = this.getChat()).getTarget() != null) {
         HistoryEntry entry = this.appendSystem(Localizer.localize("Sent picture:"), -1, null, 0L);
         FriendList.getInstance().sendPayload(current.getTarget(), pictureData, entry.key, entry);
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

         holder.setName(key);
         this.state.insertItem(holder);
      } else {
         this.showNotice(Localizer.localize("Sending picture") + "...", -1);
         String key;
         CacheStore.save(key = "CI_" + StreamUtil.newId(), pictureData);
         ImageHolder holder;
         if(this.state.isVisible()) {
            holder = this.state.createImageItem();
            holder.setImage(content);
         } else {
            holder = this.state.createImageItem();
         }

         holder.setName(key);
         this.state.insertItem(holder);
         Vector args;
         (args = new Vector()).addElement(SessionKey.get());
         args.addElement(pictureData);
         String requestId = StreamUtil.newId();
         MORANGE.notifier.network.callbacks.register(requestId, this);
         MORANGE.notifier.network.send(requestId, 18, 2, new Packet().build((byte)7, args), null);
      }

   }

   public final void sendFile(byte[] data, String path) {
      this.showNotice(Localizer.localize("Sending") + " " + path + "...", -1);
      Vector args;
      int dot;
      // file extension, or "" when there is none
      (args = new Vector()).addElement(!StringUtil.isEmpty(path) && (dot = path.lastIndexOf('.')) >= 0 && dot < path.length()?path.substring(dot + 1):"");
      args.addElement(data);
      String requestId = StreamUtil.newId();
      MORANGE.notifier.network.callbacks.register(requestId, this);
      MORANGE.notifier.network.send(requestId, 18, 2, (new Packet()).build((byte)7, args), null);
   }

   public final void handleEvent(Packet message) {
      if(message.type == 7) {
         String text = (String)message.args.elementAt(0);
         HistoryEntry entry = this.appendSystem(text, -1, null, 0L);
         this.deliver(text, entry.key, entry);
      }

   }

   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else {
         return !(other instanceof ChatSession2)?false:this.getChat().equals(((ChatSession2)other).getChat());
      }
   }

   public final int hashCode() {
      return this.getChat().hashCode();
   }

   public final String getName() {
      return this.getChat().getName();
   }

   public final boolean sameAs(ListItem other) {
      return this.equals(other);
   }

   public final boolean isGroup() {
      return true;
   }

   public final Image getIconImage() {
      return this.getChat().getIconImage();
   }

   public final byte getKind() {
      return (byte)2;
   }

   public final String getField(int field) {
      return field == 1?this.getLastMessageText():this.getChat().getField(field);
   }

   public final AccountInfo getPeerGroup() {
      return GroupHeader.CONTACTS;
   }

   public final boolean hasPeer() {
      return this.getChat().getAccount() != null;
   }

   public final Image getMessageImage() {
      HistoryEntry last;
      return (last = this.state.lastMessage) != null?last.getImage():null;
   }

   public final Image getChatImage() {
      return this.getChat().getChatImage();
   }
}
