package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatSession extends ContactItem implements PacketHandler, Selectable, ChatWindow {
   private ContactItem contact;
   public ChatScreen screen;
   public boolean selected = false;
   private static final ContactItem EMPTY_CHAT = new ContactItem();

   static {
      EMPTY_CHAT.setAccount(new AccountInfo(new ContactItem()));
   }

   public ChatSession(ContactItem contact) {
      this.contact = contact;
      this.screen = new ChatScreen(this);
      this.sortKey = GroupHeader.chatsNode.sortKey;
      contact.setChat(this);
      if(!contact.isDisposed()) {
         HomeScreen.getInstance().addChatItem(this);
      }

   }

   public final void setSelected(boolean selected) {
      if(this.selected != selected) {
         HomeScreen.getInstance().addContactIfAbsent(this.getContact());
      }

      this.selected = selected;
      HomeScreen.getInstance().refreshList();
      if(selected) {
         HomeScreen.getInstance().addUnreadChat(this);
      } else {
         HomeScreen.getInstance().removeUnreadChat(this);
      }

   }

   public final void setLabel(String name) {
      this.screen.myName = name;
   }

   public final void saveHistory() {
      Object target;
      if((target = this.getContact().getData()) instanceof Friend) {
         Friend.saveHistory(this, ((Friend)target).getCacheKey());
      }

   }

   public final void dispose() {
      HomeScreen.getInstance().removeChatItem(this);
      HomeScreen.getInstance().removeUnreadChat(this);
      HomeScreen.getInstance().forget(this);
      this.screen.releaseMessages();
      if(this.getContact().isDisposed()) {
         FriendList.getInstance().removeFromList((Friend)this.getContact().getData());
      }

      this.getContact().setChat(null);
      if(this.getContact().getData() != null) {
         FriendList.onChatClosed(this.getContact().getData());
      }

      ContactItem previous = this.contact;
      this.contact = null;
      HomeScreen.getInstance().addContactIfAbsent(previous);
   }

   public final void refresh() {
      this.screen.handleOk();
   }

   public final Image getOwnAvatar() {
      if(this.getContact().getData() instanceof Friend) {
         return ContactController.getInstance().localUser.getAvatar();
      } else {
         AccountInfo group;
         return (group = this.getContact().getPeerGroup()) != null?group.contact.getAvatar():null;
      }
   }

   public final ContactItem getOwnContact() {
      if(this.getContact().getData() instanceof Friend) {
         return GroupHeader.contactsNode.contact;
      } else {
         AccountInfo group;
         return (group = this.getContact().getPeerGroup()) != null?group.contact:null;
      }
   }

   public final void activate() {
      this.screen.refreshAvatars();
   }

   public final void setActive(boolean active) {
      ContactItem current;
      if((current = this.getContact()) != null && current.getData() != null) {
         current.setStatus(1, active ? 1 : 0);
      }

      if(active && !this.screen.active) {
         this.screen.activate();
      } else if(!active && this.screen.active) {
         this.screen.deactivate();
      }

   }

   public final ContactItem getContact() {
      return this.contact == null?EMPTY_CHAT:this.contact;
   }

   private String getLastMessageText() {
      HistoryEntry last;
      return (last = this.screen.lastMessage) != null?StringUtil.clean(last.text):"";
   }

   public final void setLastMessage(HistoryEntry last) {
      this.screen.lastMessage = last;
      HomeScreen.getInstance().refreshView();
   }

   public final HistoryEntry postPing(String messageId, String senderName, ContactItem sender, int senderId) {
      HistoryEntry entry;
      (entry = this.postMessage(senderName, Localizer.get("PING!!!"), sender == null?null:sender.getIconImage(), sender, -1L, messageId, (byte)0, Highlight.DEFAULT, senderId)).markUnread();
      ServerClient.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
      return entry;
   }

   public final HistoryEntry postMessage(String senderName, String text, Image avatar, ContactItem sender, long time, String messageId, byte flags, int color, int senderId) {
      HistoryEntry entry = this.screen.postMessage(senderName, text, avatar, sender, time, messageId, color, senderId);
      // flag 0x10 keeps the chat unselected, 0x04 skips notifying, 0x08 skips the popup
      if(!this.screen.isVisible() || MORANGE.connection != null && !MORANGE.connection.isConnected()) {
         if((flags & 16) == 0) {
            this.setSelected(true);
         }
      }

      if((flags & 4) == 0) {
         this.notifyUser(senderName, text, false, (flags & 8) == 0);
      }

      return entry;
   }

   public final void showNotice(String text, int color) {
      this.screen.appendMessage(ChatScreen.systemSender, text, color, null, null, null, 0L, (byte)-1, true, -1);
   }

   public final void notifyUser(String title, String body, boolean forceAlert, boolean showPopup) {
      if(!this.getContact().isDisposed()) {
         boolean disconnected = MORANGE.connection != null && !MORANGE.connection.isConnected();
         boolean loggedOut = MORANGE.connection != null && !MORANGE.connection.isLoggedIn();
         boolean chatVisible = this.screen.isVisible();
         boolean listVisible = HomeScreen.getInstance().isVisible();
         boolean screenVisible = AlertManager.current.isVisible();
         if(!chatVisible && !listVisible && !screenVisible && showPopup) {
            Popups.show(title + ": " + body, Icons.loadIcon(Icons.MESSAGE), this);
         }

         if(forceAlert || disconnected || loggedOut || !chatVisible) {
            ServerClient.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
         }
      }
   }

   public final void open() {
      ChatOpener.getInstance().show(this);
      this.hide();
   }

   public final boolean hasEntry(String id, String text) {
      return this.screen.containsMessage(id, text);
   }

   public final HistoryEntry appendText(String text, int color, long timestamp, String messageId, byte flags) {
      if(color < 0) {
         color = 0;
      }

      HistoryEntry entry = this.screen.appendMessage(this.getContact().getName(), text, color, this.getContact().getAvatar(), this.getContact(), messageId, timestamp, (byte)-1, true, -1);
      if(!this.screen.isVisible() || MORANGE.connection != null && !MORANGE.connection.isConnected()) {
         if((flags & 16) == 0) {
            this.setSelected(true);
         }
      }

      if((flags & 4) == 0) {
         this.notifyUser(this.getContact().getName(), text, false, (flags & 8) == 0);
      }

      return entry;
   }

   public final HistoryEntry appendSystem(String text, int color, String messageId, long time) {
      return this.screen.appendMessage("", text, color < 0?0:color, this.getOwnAvatar(), this.getOwnContact(), messageId, time, (byte)-1, true, -1);
   }

   public final HistoryEntry ping(long timestamp) {
      HistoryEntry entry;
      (entry = this.appendSystem(Localizer.get("PING!!!"), Highlight.DEFAULT, null, timestamp)).markUnread();
      return entry;
   }

   public final HistoryEntry addImage(Image image, byte[] pictureData, String messageId, String senderName, int senderId, ContactItem sender, byte flags) {
      HistoryEntry entry = StringUtil.isEmpty(senderName)?this.appendText(Localizer.get("Received picture:"), -1, 0L, messageId, flags):this.postMessage(senderName, Localizer.get("Picture"), sender == null?null:sender.getIconImage(), sender, -1L, null, flags, -1, senderId);
      String key;
      CacheStore.save(key = "CI_" + StreamUtil.newId(), pictureData);
      entry.imageKey = key;
      ImageHolder holder;
      if(this.screen.isVisible()) {
         holder = this.screen.createImageItem();
         holder.setImage(image);
      } else {
         holder = this.screen.createImageItem();
      }

      holder.setTag(key);
      this.screen.insertItem(holder);
      return entry;
   }

   public final void sendAndDeliver(String text) {
      HistoryEntry entry = this.appendSystem(text, -1, null, 0L);
      this.deliver(text, entry.id, entry);
   }

   public final void hide() {
      this.setSelected(false);
      this.screen.hideDialog();
   }

   public final void setInputState(byte typingState) {
      ContactItem current;
      if((current = this.getContact()).getData() != null) {
         FriendList.getInstance().sendStatus(current.getData(), typingState);
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup());
         args.addElement(new Byte(typingState));
         args.addElement(current);
         ServerClient.getClient().sendRequest((byte)21, args, null, 0, null);
      }

   }

   public final void setStatusByte(byte status) {
      this.screen.setTyping(status == 1);
   }

   public final HistoryEntry addNudge(String messageId, byte flags, long timestamp) {
      HistoryEntry entry;
      (entry = this.appendText(Localizer.get("PING!!!"), Highlight.DEFAULT, timestamp, messageId, flags)).markUnread();
      ServerClient.alert(ServerClient.ALERT_TONE, MORANGE.sound, MORANGE.volume, MORANGE.repeat, MORANGE.vibrate?ServerClient.ALERT_ICON:null);
      return entry;
   }

   public final void updateStatus(String messageId, byte ack) {
      this.screen.setMessageStatus(messageId, ack);
   }

   public final void deliver(String text, String id, HistoryEntry entry) {
      ContactItem current;
      if((current = this.getContact()).getData() != null) {
         FriendList.getInstance().sendInvite(current.getData(), text, id, entry, text.endsWith("\u0000"));
      } else {
         Vector args;
         (args = new Vector()).addElement(current.getPeerGroup().contact);
         args.addElement(current);
         args.addElement(text);
         ServerClient.getClient().sendRequest((byte)1, args, id, 2, null);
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
         if(this.screen.isVisible()) {
            holder = this.screen.createImageItem();
            holder.setImage(content);
         } else {
            holder = this.screen.createImageItem();
         }

         holder.setTag(key);
         this.screen.insertItem(holder);
      } else {
         this.showNotice(Localizer.get("Sending picture") + "...", -1);
         String key;
         CacheStore.save(key = "CI_" + StreamUtil.newId(), pictureData);
         ImageHolder holder;
         if(this.screen.isVisible()) {
            holder = this.screen.createImageItem();
            holder.setImage(content);
         } else {
            holder = this.screen.createImageItem();
         }

         holder.setTag(key);
         this.screen.insertItem(holder);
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
         return other instanceof ChatSession && this.getContact().equals(((ChatSession)other).getContact());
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
      return 2;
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
      return (last = this.screen.lastMessage) != null?last.getStatusIcon():null;
   }

   public final Image getChatImage() {
      return this.getContact().getChatImage();
   }
}
