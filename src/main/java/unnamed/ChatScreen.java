package unnamed;

import Main.MORANGE;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen
   extends Router
   implements CommandHandler, PickerCallback, ScreenListener,
              TransferListener {
    private ChatWindow session;
    public boolean active;
    private boolean messagesExchanged;
    private byte pendingAction;
    public String myName;
    public boolean disposeOnLeave;
    public static final Object systemSender = new Object();
    public static final String directionArrow = Item.rightToLeft ? " < " : " > ";
    private static Command writeCommand = new MenuCommand("Write", Command.SCREEN, 0);
    private static MenuCommand separatorCommand = new MenuCommand("-", Command.SCREEN, 10);
    private static Command smileysCommand =
      new MenuCommand("Smileys", Command.SCREEN, 11);
    private static Command commonPhrasesCommand =
      new MenuCommand("Common Phrases", Command.SCREEN, 12);
    private static Command sendPictureCommand =
      new MenuCommand("Send a Picture", Command.SCREEN, 13);
    private static Command cameraSettingsCommand =
      new MenuCommand(0, "Camera Settings", Command.SCREEN, 0, null);
    private static Command sendFileCommand =
      new MenuCommand("Send a File", Command.SCREEN, 14);
    private static Command pingCommand =
      new MenuCommand("Ping", Command.SCREEN, 15);
    private static MenuCommand bottomSeparatorCommand = new MenuCommand("-", Command.SCREEN, 20);
    private static Command historyCommand =
      new MenuCommand("History", Command.SCREEN, 21);
    private Command profileCommand;
    private static MenuCommand inviteCommand =
      new MenuCommand(0, "Invite", Command.SCREEN, 30, null);
    private static Command trailingSeparatorCommand = new MenuCommand("-", Command.SCREEN, 500);
    private Vector extraCommands = new Vector();
    private static Command optionsSeparatorCommand =
      new MenuCommand("-", Command.SCREEN, exitCommand.getPriority() - 4);
    private static Command jumpToBottomCommand =
      new MenuCommand("Jump to Bottom", Command.SCREEN, exitCommand.getPriority() - 3);
    private static Command endChatCommand =
      new MenuCommand("End Chat", Command.SCREEN, exitCommand.getPriority() - 1);
    private MenuCommand yesCommand = new MenuCommand(0, "Yes", Command.SCREEN, 1, null);
    private MenuCommand noCommand = new MenuCommand(0, "No", Command.SCREEN, 2, null);
    private static Command endChatConfirmCommand =
      new MenuCommand("End Chat", Command.SCREEN, 1);
    private static Command goBackCommand =
      new MenuCommand("Go Back", Command.SCREEN, 2);
    public String typingText;
    private int typingTextWidth;
    private Item anchorItem;
    private Item inputField;
    private Item endSpacer;
    private static final Image transparentImage =
      Image.createRGBImage(new int[1], 1, 1, true);
    private long lastReadTime;
    private long latestMessageTime;
    private static final Object dateMarker = new Object();
    public HistoryEntry lastMessage;
    private long lastDateMillis;
    public long lastActivityTime;
    private String lastSender;
    private String lastTimeText;
    private static final MenuCommand resendCommand =
      new MenuCommand(0, "Resend", Command.SCREEN, -2, null);
    private static final MenuCommand openUrlCommand =
      new MenuCommand(0, "Open URL", Command.SCREEN, -1, null);
    private static final MenuCommand saveImageCommand =
      new MenuCommand(0, "Save Image", Command.SCREEN, 0, null);
    private static final MenuCommand broadcastCommand =
      new MenuCommand(0, "Broadcast", Command.SCREEN, 0, null);
    private static final MenuCommand copyCommand =
      new MenuCommand(0, "Copy", Command.SCREEN, 1, null);
    private static final MenuCommand deleteCommand =
      new MenuCommand(0, "Delete", Command.SCREEN, 2, null);
    private static final MenuCommand writeMenuCommand =
      new MenuCommand("Write", Command.SCREEN, 2);
    private static final MenuCommand cancelCommand =
      new MenuCommand(0, "Cancel", Command.SCREEN, 3, null);
    private InputDialog writeForm;
    private static final int typingTimeout;
    private long typingStartTime;
    private static final TaskQueue typingTimer;
    private static final Font typingFont;
    
    public ChatScreen(ChatWindow owner) {
        super();
        this.active = true;
        this.lastReadTime = 0L;
        this.latestMessageTime = 0L;
        this.lastDateMillis = -1L;
        this.lastActivityTime = System.currentTimeMillis();
        this.pendingAction = (byte) 0;
        this.typingStartTime = 0L;
        super.stickToBottom = true;
        super.wrapAround = false;
        this.session = owner;
        this.updateTypingText();
        super.insertItem
          (new ContactItemHolder(this, this.session.getContact())).
          setLayout(1024);
        this.anchorItem = super.insertItem(new SpacerItem(this, 5));
        super.insertItem(new LabelItem(this, " "));
        if (MORANGE.touchKeyboard == null) {
            this.inputField =
              new TextInputItem(this, null, null, null, 30000, 0, true, -1);
            ((TextInputItem) this.inputField).setStyle("bgGradientStart", "FFFFFF");
            ((TextInputItem) this.inputField).setStyle("bgGradientEnd", "EEEEEE");
            ((TextInputItem) this.inputField).setStyle("textOnEmpty", Localizer.get("Write"));
        } else {
            this.inputField = new ImageHolder(this, null);
            ((ImageHolder) this.inputField).fillWidth = true;
            this.inputField.setTag("sleep(0)");
        }
        super.insertItem(this.inputField);
        this.endSpacer = super.insertItem(new SpacerItem(this, 5));
        this.profileCommand =
          this.session.getContact().isChatRoom() ? new MenuCommand("Participants", Command.SCREEN, 50) :
          this.session.getContact().isGroup() ? new MenuCommand("Participants", Command.SCREEN, 50) :
          this.session.getContact().getData() != null ? new MenuCommand("Profile", Command.SCREEN, 50) :
          new MenuCommand("Profile", Command.SCREEN, 50);
        this.updateActiveState();
    }
    
    public final void updateTypingText() {
        String name = this.session.getContact().getName();
        this.typingText =
          StringUtil.replace(Localizer.get("%NAME% is typing..."), "%NAME%",
                             name);
        this.typingTextWidth = typingFont.stringWidth(this.typingText);
    }
    
    private boolean isInputIdle() {
        Item item = this.getFocused();
        if (item != null && this.isFocusable(item) &&
            (item != this.inputField || !this.isFocusable(this.inputField)))
            return false;
        else
            return true;
    }
    
    public final synchronized void setCommands(Vector newCommands) {
        if (newCommands != null) {
            synchronized (this.extraCommands) {
                this.extraCommands.removeAllElements();
                for (int i = 0; i < newCommands.size(); i++) {
                    MenuCommand menucommand =
                      (MenuCommand) newCommands.elementAt(i);
                    menucommand.priority = trailingSeparatorCommand.getPriority() + i;
                    this.extraCommands.addElement(menucommand);
                }
            }
        }
    }
    
    private void updateActiveState() {
        if (HomeScreen.getInstance().
              findItem(this.session.getContact()) != null ||
              this.session.getContact().isOnline())
            this.enableInput();
        else
            this.disableInput();
    }
    
    private boolean hasConversation() {
        return this.messagesExchanged || this.hasUnfinishedTransfer(false);
    }
    
    private void disconnectSession() {
        HomeScreen.getInstance().removeChatItem((ChatSession) this.session);
        this.session.dispose();
    }
    
    private static void updateItemImage(BaseItem item, Image image) {
        Vector children = item.children;
        synchronized (children) {
            for (int i = 0; i < children.size(); i++) {
                Item child = (Item) children.elementAt(i);
                if (child instanceof ImageHolder) {
                    ((ImageHolder) child).setImage(image);
                    break;
                }
            }
        }
    }
    
    public final boolean containsMessage(String messageId,
                                         String text) {
        if (StringUtil.isEmpty(messageId) && StringUtil.isEmpty(text))
            return false;
        synchronized (this.items) {
            this.invalidateLayout();
            for (int i = this.items.size() - 1; i >= 0; i--) {
                Item item = (Item) this.items.elementAt(i);
                if (StringUtil.areEqual(messageId, getMessageId(item)) &&
                    item instanceof BaseItem) {
                    Object data = item.getData();
                    if (data instanceof HistoryEntry) {
                        HistoryEntry historyentry = (HistoryEntry) data;
                        if (StringUtil.isEmpty(text) ||
                            StringUtil.areEqual(text, historyentry.text))
                            return true;
                    }
                }
            }
            return false;
        }
    }
    
    private static String getMessageId(Item item) {
        Object data = item.getData();
        if (data instanceof HistoryEntry) {
            HistoryEntry historyentry = (HistoryEntry) data;
            return historyentry.id;
        }
        return null;
    }
    
    public final void setMessageStatus(String messageId, byte ack) {
        this.setAllowed(false);
        synchronized (this.items) {
            this.invalidateLayout();
            int status = -1;
            if (ack == Constants.deliveredAck[0])
                status = 1;
            else if (ack == Constants.readAck[0])
                status = 2;
            for (int index = this.items.size() - 1; index >= 0; index--) {
                Item item = (Item) this.items.elementAt(index);
                if (StringUtil.areEqual(messageId, getMessageId(item)) &&
                    item instanceof BaseItem) {
                    Object data = item.getData();
                    if (data instanceof HistoryEntry) {
                        HistoryEntry historyentry = (HistoryEntry) data;
                        if (historyentry.awaitsAck()) {
                            if (historyentry.status != 2) {
                                historyentry.status = (byte) status;
                                updateItemImage((BaseItem) item,
                                                historyentry.getStatusIcon());
                                this.latestMessageTime = System.currentTimeMillis();
                            }
                            break;
                        }
                    }
                }
            }
        }
        this.setAllowed(true);
        if (HomeScreen.getInstance().isVisible())
            HomeScreen.getInstance().refreshList();
    }
    
    public final void markRead() {
        this.lastReadTime = this.latestMessageTime;
    }
    
    private void finishSession() {
        this.clearImages();
        this.navigateBack();
        if (this.disposeOnLeave ||
            (!this.hasConversation() && !this.session.getContact().isTemporary() &&
             !this.session.getContact().isChatRoom() &&
             !this.session.getContact().isGroup()))
            this.disconnectSession();
        if (this.lastReadTime != this.latestMessageTime) {
            this.session.saveHistory();
            this.lastReadTime = this.latestMessageTime;
        }
    }

    public final void handleOk() {
        if (this.isVisible()) {
            if (this.session.getContact().isChatRoom()) {
                Vector commands = new Vector();
                commands.addElement(endChatConfirmCommand);
                commands.addElement(goBackCommand);
                commands.addElement(dismissCommand);
                this.showDialog(Localizer.get("Select an action"), null,
                                commands, 0);
            } else
                this.finishSession();
        }
    }
    
    private void markMessagesExchanged() {
        if (!this.messagesExchanged)
            this.messagesExchanged = true;
    }
    
    private void updateMessageState(BaseItem item,
                                    HistoryEntry historyentry) {
        if (historyentry == null)
            return;
        if (historyentry.type == 1 && historyentry.status != 100) {
            ContactItem contactitem = this.session.getContact();
            Object data;
            if (contactitem != null && (data = contactitem.getData()) instanceof Friend) {
                Friend friend = (Friend) data;
                friend.acknowledge(historyentry.id);
            }
            historyentry.status = (byte) 100;
            if (item != null)
                updateItemImage(item, historyentry.getStatusIcon());
        }
    }
    
    public final void refreshMessage(HistoryEntry historyentry) {
        this.setAllowed(false);
        synchronized (this.items) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                Item item = (Item) this.items.elementAt(i);
                if (item instanceof BaseItem &&
                    item.getData() == historyentry) {
                    updateItemImage((BaseItem) item,
                                    historyentry.getStatusIcon());
                    break;
                }
            }
        }
        this.setAllowed(true);
    }
    
    public final void onPause() {
        if (this.session == null) // End Chat: closeChat has disposed the session
            return;
        if (this.writeForm != null) {
            this.session.setInputState((byte) 2);
            this.writeForm = null;
        }
        this.session.setSelected(false);
        synchronized (this.items) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                Item item = (Item) this.items.elementAt(i);
                if (item instanceof BaseItem) {
                    Object data = item.getData();
                    if (data instanceof HistoryEntry)
                        this.updateMessageState((BaseItem) item,
                                                (HistoryEntry) data);
                }
            }
        }
        super.focusItem(this.inputField);
        super.onPause();
    }
    
    public final void deactivate() {
        this.disableInput();
    }
    
    public final void activate() {
        this.enableInput();
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); i++) {
                Item item = (Item) this.items.elementAt(i);
                Object data = item.getData();
                if (data instanceof Openable)
                    ((Openable) data).refresh();
            }
        }
    }
    
    private void disableInput() {
        this.active = false;
        AlertManager.refresh();
    }
    
    private void enableInput() {
        this.active = true;
        AlertManager.refresh();
    }
    
    // new items go above the anchor, keeping the input field at the end
    public final Item insertItem(Item item) {
        if (this.anchorItem == null)
            return super.insertItem(item);
        synchronized (this.items) {
            this.setAllowed(false);
            Item focused = this.getFocused();
            super.insertAt(item,
                           this.items.indexOf(this.anchorItem));
            if (focused == this.inputField)
                this.focusItem(this.inputField);
            this.setAllowed(true);
        }
        return item;
    }
    
    private static HistoryEntry addMessage
      (ChatScreen chatscreen, String sender, String text, int color,
       Image image, ContactItem contactitem, boolean outgoing,
       String messageId, long time, byte status, boolean notify,
       int senderId) {
        if (time <= 0L)
            time = System.currentTimeMillis();
        String timeText = DateUtil.formatTime(time);
        BaseItem dateItem = null;
        if (chatscreen.lastDateMillis <= 0L ||
            (time > chatscreen.lastDateMillis &&
             !DateUtil.isSameDay(time, chatscreen.lastDateMillis))) {
            chatscreen.lastDateMillis = time;
            dateItem = new BaseItem(chatscreen);
            dateItem.addStyle(512);
            dateItem.setAttribute("xMargin", 0);
            dateItem.addStyle(256);
            dateItem.setText(DateUtil.formatDate(time, false));
            dateItem.setData(dateMarker);
            dateItem.setTag("DATE");
        }
        boolean newSender =
          !(dateItem == null && chatscreen.lastSender != null &&
            StringUtil.areEqual(sender, chatscreen.lastSender));
        if (newSender)
            chatscreen.lastSender = sender;
        boolean newTime =
          !(!newSender && chatscreen.lastTimeText != null &&
            StringUtil.areEqual(timeText, chatscreen.lastTimeText));
        if (newTime)
            chatscreen.lastTimeText = timeText;
        if (StringUtil.isEmpty(messageId) && outgoing &&
            chatscreen.session.getContact().getData() instanceof Friend)
            messageId = StreamUtil.newId();
        chatscreen.setAllowed(false);
        Vector items = chatscreen.items;
        String body = text;
        if (text != null && body.length() > 1 &&
            body.endsWith("\u0000"))
            body = body.substring(0, text.length() - 1);
        BaseItem messageItem = new BaseItem(chatscreen);
        messageItem.addStyle(512);
        messageItem.setAttribute("xMargin", 0);
        messageItem.addStyle(264);
        if (!newSender)
            messageItem.styleFlags |= 1;
        int type = outgoing ? 2 : StringUtil.isEmpty(sender) ? 0 : 1;
        Image avatar;
        if (chatscreen.session.getContact().isChatRoom())
            avatar = image;
        else if (newSender)
            avatar = image;
        else
            avatar = transparentImage;
        messageItem.setIcon(avatar);
        if (!chatscreen.session.getContact().isChatRoom() && type != 0)
            messageItem.setIconWidth
              ((short) (Icons.isMissing(image) ? Avatars.defaultWidth() :
                        image.getWidth()));
        HistoryEntry historyentry =
          new HistoryEntry(chatscreen.session, contactitem, text, messageId,
                           (byte) type, time, senderId, sender);
        if (status >= 0)
            historyentry.status = status;
        else if (historyentry.type == 1)
            historyentry.status =
              chatscreen.isVisible() && (MORANGE.touchKeyboard == null ||
                                          MORANGE.touchKeyboard.isCollapsed()) ?
              (byte) 100 : (byte) 101;
        else if (historyentry.type == 2)
            historyentry.status =
              chatscreen.session.getContact().getData() instanceof Friend ?
              (byte) 0 : (byte) 3;
        Vector parts = new Vector();
        if (newTime) {
            LabelItem labelitem =
              new LabelItem(chatscreen, timeText, 8, 9419492, -1);
            if ((Item.layoutFlags & 8) != 0)
                labelitem.setFontStyle(8);
            parts.addElement(labelitem);
        }
        if (newSender && !StringUtil.isEmpty(sender))
            parts.addElement(new LabelItem(chatscreen, sender, 18));
        ImageHolder imageholder =
          new ImageHolder(chatscreen, historyentry.getStatusIcon(), 0);
        imageholder.setFocusable(false);
        imageholder.inline = true;
        parts.addElement(imageholder);
        EmoticonPicker.appendRichText
          (chatscreen, parts, body, 0, body.length(), 0, color, -1, null,
           true, historyentry);
        messageItem.setChildren(parts);
        messageItem.setTag("url");
        messageItem.setData(historyentry);
        chatscreen.lastMessage = historyentry;
        if (time > chatscreen.latestMessageTime)
            chatscreen.latestMessageTime = time;
        if (dateItem != null)
            chatscreen.insertItem(dateItem);
        chatscreen.insertItem(messageItem);
        if (notify) {
            chatscreen.lastActivityTime = System.currentTimeMillis();
            HomeScreen.getInstance().bringChatToFront((ChatSession) chatscreen.session);
        }
        // keep at most 500 items, never dropping file transfer rows
        synchronized (items) {
            chatscreen.invalidateLayout();
            int index = 1; // the contact row at 0 stays
            while (index < items.size() && items.size() > 500) {
                for (/**/;
                     index < items.size() &&
                     isFileTransferItem((Item) items.elementAt(index));
                     index++)
                    /**/;
                if (index < items.size()) {
                    Object data = ((Item) items.elementAt(index)).getData();
                    if (data instanceof HistoryEntry)
                        ((HistoryEntry) data).release();
                    items.removeElementAt(index);
                }
            }
        }
        chatscreen.setAllowed(true);
        AlertManager.refresh();
        return historyentry;
    }
    
    private void showMessageMenu(final BaseItem item) {
        String messageText = null;
        Object data = item.getData();
        HistoryEntry historyentry = null;
        if (data instanceof HistoryEntry)
            messageText = (historyentry = (HistoryEntry) data).text;
        final HistoryEntry entry = historyentry;
        if (StringUtil.isEmpty(messageText))
            return;
        final String text = messageText;
        Vector commands = new Vector();
        if (historyentry != null && historyentry.status == 4 &&
            !StringUtil.isEmpty(historyentry.text))
            commands.addElement(resendCommand);
        if (HomeScreen.getInstance().canBroadcast())
            commands.addElement(broadcastCommand);
        commands.addElement(copyCommand);
        commands.addElement(deleteCommand);
        if (StringUtil.indexOf(text, "http://", 0) >= 0 ||
            StringUtil.indexOf(text, "https://", 0) >= 0)
            commands.addElement(openUrlCommand);
        if (MORANGE.touchKeyboard == null)
            commands.addElement(writeMenuCommand);
        commands.addElement(cancelCommand);
        CommandListener commandlistener = new CommandListener() {
            public final void commandAction
              (Command command, Displayable displayable) {
                if (command == broadcastCommand) {
                    Broadcaster.getInstance().broadcast(text);
                    return;
                }
                if (command == deleteCommand) {
                    if (entry == ChatScreen.this.lastMessage)
                        ChatScreen.this.lastMessage = null;
                    ChatScreen.this.removeItem(item);
                    return;
                }
                if (command == resendCommand) {
                    ChatScreen.this.sendText(entry.text, null);
                    return;
                }
                if (command == writeMenuCommand) {
                    ChatScreen.this.openWriteDialog();
                    return;
                }
                if (command == copyCommand) {
                    InputDialog.clipboard = text;
                    if (MORANGE.touchKeyboard != null)
                        return;
                } else if (command == openUrlCommand) {
                    int index = StringUtil.indexOf(text, "http://", 0);
                    if (index < 0)
                        index = StringUtil.indexOf(text, "https://", 0);
                    if (index >= 0)
                        MORANGE.openUrl(text.substring(index));
                }
            }
        };
        this.showDialog(Localizer.get("Select an action"),
                        commandlistener, commands, 0);
    }
    
    private void showDeleteMenu(final BaseItem item) {
        final MenuCommand confirmCommand =
          new MenuCommand(0, "Delete", Command.SCREEN, 2, null);
        confirmCommand.setLabel(new StringBuffer().append
                                  (Localizer.get("Delete")).append
                                  (" ").append
                                  (item.getText()).toString());
        final Vector commands = new Vector();
        commands.addElement(confirmCommand);
        commands.addElement(cancelCommand);
        CommandListener commandlistener = new CommandListener() {
            public final void commandAction
              (Command command, Displayable displayable) {
                ChatScreen.this.hideDialog();
                if (command == confirmCommand) {
                    if (confirmCommand.stage == 2) {
                        Vector items = ChatScreen.this.items;
                        synchronized (items) {
                            int index = items.indexOf(item);
                            ChatScreen.this.removeItem(item);
                            // removes the day's messages up to the next date or the anchor;
                            // each removal moves the next item to the same index
                            Item next;
                            for (int i = index;
                                 i < items.size() &&
                                 (next = (Item) items.elementAt(i)) != ChatScreen.this.anchorItem &&
                                 next.getData() != dateMarker;
                                 /**/) {
                                if (next.getData() == ChatScreen.this.lastMessage)
                                    ChatScreen.this.lastMessage = null;
                                ChatScreen.this.removeItem(next);
                            }
                        }
                    } else {
                        confirmCommand.stage = 2;
                        ChatScreen.this.showDialog
                          (Localizer.get("Confirm to delete?"), this,
                           commands, 0);
                    }
                }
            }
        };
        this.showDialog(Localizer.get("Select an action"), commandlistener,
                        commands, 0);
    }
    
    private void saveImageData(String imageKey) {
        final byte[] data = CacheStore.load(imageKey);
        if (data == null)
            return;
        final TransferListener listener = new TransferListener() {
            public final byte[] readBytes
              (int i, int length, Object object, int [] is) {
                return null;
            }
            
            public final void onFileReceived(FileRequest filerequest) {
            }
            
            public final void onFileStatus
              (String string, String status, byte b) {
            }
            
            public final byte onFileRequest
              (String string, String name, String type,
               int i, int length, byte[] bs, Object object) {
                return (byte) 0;
            }
            
            public final void onFileComplete
              (FileRequest filerequest) {
            }
            
            public final boolean isBlocked() {
                return false;
            }
        };
        new Thread() {
            public final void run() {
                String fileName = (new StringBuffer()).append(StreamUtil.newId()).append(ImageCodec.isPng(data, 0) ? ".png" : ".jpg").toString();
                Object[] objects = new Object[2];
                FileConnectionFactory.getInstance().open(fileName, objects);
                if (objects[0] == null || objects[1] == null) {
                    // wait until a save location has been chosen
                    synchronized (objects) {
                        FileConnectionFactory.getInstance().requestLocation(listener,
                                                                            fileName, data.length,
                                                                            objects);
                        try {
                            objects.wait();
                        } catch (Exception exception) {
                            /* empty */
                        }
                    }
                }
                Connection connection = (Connection) objects[0];
                String path = (String) objects[1];
                if (!(connection instanceof StreamConnection)) {
                    MORANGE
                      .log((new StringBuffer
                              ()).append("VC.SI1: ").append
                        (path).append
                        (" ").append
                        (connection).toString());
                    try {
                        if (connection != null)
                            connection.close();
                    } catch (Exception exception) {
                        /* empty */
                    }
                    ChatScreen.this.showMessage(Localizer.get("Saving failed."), 1);
                } else {
                    DataOutputStream dataoutputstream = null;
                    try {
                        dataoutputstream =
                          ((StreamConnection) connection)
                            .openDataOutputStream();
                    } catch (Exception exception) {
                        MORANGE
                          .log((new StringBuffer
                                  ()).append("VC.SI2: ").append
                            (path).append
                            (" ").append
                            (connection).append
                            (" ").append
                            (exception).toString());
                        try {
                            if (dataoutputstream != null)
                                dataoutputstream.close();
                        } catch (Exception closeException) {
                            /* empty */
                        }
                        try {
                            if (connection != null)
                                connection.close();
                        } catch (Exception closeException) {
                            /* empty */
                        }
                        ChatScreen.this.showMessage(Localizer.get("Saving failed."), 1);
                        return;
                    }
                    boolean written = false;
                    try {
                        dataoutputstream.write(data);
                        written = true;
                    } catch (Exception exception) {
                        MORANGE
                          .log((new StringBuffer
                                  ()).append("VC.SI3: ").append
                            (path).append
                            (" ").append
                            (connection).append
                            (" ").append
                            (exception).toString());
                        ChatScreen.this.showMessage(Localizer.get("Saving failed."), 1);
                    }
                    try {
                        if (dataoutputstream != null)
                            dataoutputstream.close();
                    } catch (Exception exception) {
                        /* empty */
                    }
                    try {
                        if (connection != null)
                            connection.close();
                    } catch (Exception exception) {
                        /* empty */
                    }
                    if (written)
                        ChatScreen.this.showMessage
                          (StringUtil.replace
                             (Localizer.get("Saved at: %s"), "%s", path),
                           1);
                }
            }
        }.start();
    }
    
    private void showImageMenu(final ImageHolder imageholder) {
        final String imageKey = imageholder.getTag();
        if (!StringUtil.isEmpty(imageKey) && imageKey.startsWith("CI_")) {
            CommandListener commandlistener = new CommandListener() {
                public final void commandAction
                  (Command command, Displayable displayable) {
                    if (command == saveImageCommand) {
                        ChatScreen.this.saveImageData(imageKey);
                        return;
                    }
                    if (command == deleteCommand) {
                        Vector items = ChatScreen.this.items;
                        synchronized (items) {
                            int index = items.indexOf(imageholder);
                            Object previous;
                            // the message row above the image goes with it
                            if (index >= 1 && index < items.size() &&
                                (previous = items.elementAt(index - 1)) instanceof BaseItem)
                                ChatScreen.this.removeItem((Item) previous);
                            ChatScreen.this.removeItem(imageholder);
                        }
                    }
                }
            };
            Vector commands = new Vector();
            commands.addElement(saveImageCommand);
            commands.addElement(deleteCommand);
            commands.addElement(cancelCommand);
            this.showDialog((new StringBuffer
                               ()).append(Localizer.get("Select an action")).append
                              (":").toString(),
                            commandlistener, commands, 0);
        }
    }
    
    public final void onItemSelected(Item item) {
        if (item == this.inputField) {
            if (MORANGE.touchKeyboard == null)
                this.openWriteDialog();
        } else if (item.getData() instanceof Openable)
            ((Openable) item.getData()).open();
        else if (item.getData() instanceof Clickable)
            ((Clickable) item.getData()).click();
        else if (item instanceof ContactItemHolder)
            HomeScreen.showContactInfo(this.session.getContact());
        else if (item instanceof BaseItem) {
            if (item.getData() == dateMarker)
                this.showDeleteMenu((BaseItem) item);
            else
                this.showMessageMenu((BaseItem) item);
        } else if (item instanceof ImageHolder)
            this.showImageMenu((ImageHolder) item);
        else
            item.handleDefault();
    }
    
    public final ImageHolder createImageItem() {
        ImageHolder imageholder =
          new ImageHolder(this, null);
        imageholder.maxWidth = this.getContentWidth() * 3 / 4;
        return imageholder;
    }
    
    public final void addEntry
      (HistoryEntry historyentry) {
        int color = -1;
        if (historyentry.isMarked())
            color = Palette.markedColor;
        HistoryEntry restored = null;
        if (historyentry.type == 2)
            restored =
              this.appendMessage("", historyentry.text, color,
                                 this.session.getOwnAvatar(),
                                 this.session.getOwnContact(),
                                 historyentry.id, historyentry.time,
                                 historyentry.status, false,
                                 historyentry.senderId);
        else if (historyentry.type == 1) {
            ContactItem contactitem =
              historyentry.senderId <= 0 ? this.session.getContact() :
              HomeScreen.getInstance().findFriendItem
                (FriendList.getInstance().getFriend(historyentry.senderId));
            restored =
              this.appendMessage(historyentry.senderId <= 0 ?
                                 this.session.getContact().getName() :
                                 StringUtil.orDefault(historyentry.senderName, " "),
                                 historyentry.text, color,
                                 (contactitem == null ?
                                  this.session.getContact() :
                                  contactitem).getAvatar(),
                                 contactitem,
                                 historyentry.id, historyentry.time,
                                 historyentry.status, false,
                                 historyentry.senderId);
        } else if (historyentry.type == 0)
            restored =
              this.appendMessage(systemSender, historyentry.text, -1, null, null,
                                 historyentry.id, historyentry.time,
                                 historyentry.status, false,
                                 historyentry.senderId);
        restored.meta = historyentry.meta;
        restored.imageKey = historyentry.imageKey;
        String imageKey;
        byte[] imageData;
        if (!StringUtil.isEmpty(imageKey = historyentry.imageKey) &&
            (imageData = CacheStore.load(imageKey)) != null) {
            ImageHolder imageholder = this.createImageItem();
            imageholder.setTag(imageKey);
            if (this.isVisible())
                imageholder.setImage(ImageCodec.decode(imageData));
            this.insertItem(imageholder);
        }
    }
    
    private void clearImages() {
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); i++) {
                Object item = this.items.elementAt(i);
                if (item instanceof ImageHolder) {
                    ImageHolder imageholder = (ImageHolder) item;
                    String imageKey = imageholder.getTag();
                    if (!StringUtil.isEmpty(imageKey))
                        imageholder.setImage(null);
                }
            }
        }
    }
    
    private void reloadImages() {
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); i++) {
                Object item = this.items.elementAt(i);
                if (item instanceof ImageHolder) {
                    ImageHolder imageholder = (ImageHolder) item;
                    String imageKey = imageholder.getTag();
                    if (!StringUtil.isEmpty(imageKey)) {
                        byte[] imageData = CacheStore.load(imageKey);
                        if (imageData != null)
                            imageholder.setImage(ImageCodec.decode(imageData));
                    }
                }
            }
        }
    }
    
    public final HistoryEntry postMessage
      (Object from, String text, Image image, ContactItem contactitem,
       long time, String messageId, int color, int senderId) {
        return this.appendMessage(from, text, color, image, contactitem,
                                  messageId, time, (byte) -1, true, senderId);
    }
    
    public final HistoryEntry appendMessage
      (Object from, String text, int color, Image image,
       ContactItem contactitem, String messageId, long time, byte status,
       boolean notify, int senderId) {
        if (text != null && text.endsWith("\u0000"))
            color = Palette.terminatedColor;
        String sender = "";
        boolean outgoing = false;
        int textColor = color;
        if (from != null) {
            if (from == systemSender) {
                if (color < 0 || color == 0)
                    textColor = 34816;
            } else if (from == "") {
                if (color < 0 || color == 0)
                    textColor = 0;
                sender =
                  !StringUtil.isEmpty(this.myName) ? this.myName : Localizer.get("Me");
                outgoing = true;
            } else if (from instanceof String) {
                sender = (String) from;
                if (color < 0 || color == 0)
                    textColor = 3368703;
            } else {
                sender = directionArrow;
                if (color < 0 || color == 0)
                    textColor = 3368703;
            }
        }
        HistoryEntry historyentry =
          addMessage(this, sender, text, textColor, image, contactitem,
                     outgoing, messageId, time, status, notify, senderId);
        String line = (new StringBuffer()).append(sender).append(text).toString();
        InputDialog inputdialog;
        if ((inputdialog = this.writeForm) != null)
            inputdialog.appendLine(line);
        if (from != null && from != systemSender)
            this.markMessagesExchanged();
        return historyentry;
    }
    
    public final void refreshAvatars() {
        this.setAllowed(false);
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); i++) {
                Item item = (Item) this.items.elementAt(i);
                Object data = item.getData();
                ContactItem contactitem;
                if (item instanceof BaseItem &&
                    data instanceof HistoryEntry &&
                    ((BaseItem) item).getIcon() != transparentImage &&
                    (contactitem = ((HistoryEntry) data).contact) != null)
                    ((BaseItem) item).setIcon(contactitem.getAvatar());
            }
        }
        this.setAllowed(true);
    }
    
    private static boolean isFileTransferItem(Item item) {
        return item instanceof BaseItem &&
            item.getData() instanceof FileTransfer;
    }
    
    private boolean hasUnfinishedTransfer(boolean activeOnly) {
        synchronized (this.items) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                Item item = (Item) this.items.elementAt(i);
                if (isFileTransferItem(item) &&
                    (!activeOnly || ((FileTransfer) item.getData()).isActive()))
                    return true;
            }
            return false;
        }
    }
    
    public final void releaseMessages() {
        try {
            synchronized (this.items) {
                for (int i = 0; i < this.items.size(); i++) {
                    Item item = (Item) this.items.elementAt(i);
                    Object data = item.getData();
                    if (data instanceof HistoryEntry) {
                        HistoryEntry historyentry = (HistoryEntry) data;
                        historyentry.release();
                    }
                }
            }
        } catch (Exception exception) {
            MORANGE.log((new StringBuffer()).append("VC.RA: ")
                            .append(exception)
                            .toString());
        }
        super.releaseMessages();
    }
    
    private void clearPeerHistory() {
        Object data = this.session.getContact().getData();
        if (data instanceof Friend) {
            Friend friend = (Friend) data;
            friend.clearHistory();
        }
    }
    
    private void closeChat() {
        if (this.session.getContact().isTemporary())
            FriendList.getInstance().removeFromList
              ((Friend) this.session.getContact().getData());
        this.clearPeerHistory();
        synchronized (this.items) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                Item item = (Item) this.items.elementAt(i);
                if (isFileTransferItem(item))
                    ((FileTransfer) item.getData()).cancel();
            }
        }
        this.disconnectSession();
        this.session = null;
        super.handleOk();
    }
    
    public final boolean handleCommand
      (Command command, Displayable displayable) {
        boolean handled = false;
        this.hideDialog();
        if (command == writeCommand) {
            this.openWriteDialog();
            handled = true;
        } else if (command == endChatCommand) {
            if (this.hasUnfinishedTransfer(true)) {
                this.yesCommand.payload = endChatCommand;
                Vector commands = new Vector();
                commands.addElement(this.yesCommand);
                commands.addElement(this.noCommand);
                this.showDialog((new StringBuffer
                                   ()).append(Localizer.get("You have unfinished file transfer.")).append
                                  ("\n").append
                                  (Localizer.get("Confirm to exit?")).toString(),
                                null, commands, 0);
            } else if (this.session.getContact().getData() instanceof Friend) {
                this.yesCommand.payload = endChatCommand;
                Vector commands = new Vector();
                commands.addElement(this.yesCommand);
                commands.addElement(this.noCommand);
                this.showDialog((new StringBuffer
                                   ()).append(Localizer.get("End Chat")).append
                                  ("?").toString(),
                                null, commands, 0);
            } else
                this.closeChat();
            handled = true;
        } else if (command == smileysCommand) {
            EmoticonPicker.show(this);
            handled = true;
        } else if (command == commonPhrasesCommand) {
            PhrasePicker.show(this);
            handled = true;
        } else if (command == sendPictureCommand) {
            this.pendingAction = 1;
            CameraPicker.open(this);
            handled = true;
        } else if (command == sendFileCommand) {
            this.pendingAction = 2;
            Friend friend = this.getChatPartner();
            if (friend != null && friend.canOfferFile())
                FileConnectionFactory.getInstance().browse(this, null, 0);
            else
                FileConnectionFactory.getInstance().browse(this, null, 0);
            handled = true;
        } else if (command == pingCommand) {
            this.session.pingTarget();
            handled = true;
        } else if (command == jumpToBottomCommand) {
            this.scrollToBottom();
            handled = true;
        } else if (command == inviteCommand) {
            Object data = this.session.getContact().getData();
            if (data instanceof GroupChat)
                SessionState.getInstance().invite((GroupChat) data);
            handled = true;
        } else if (command == historyCommand) {
            ChatWindow chatwindow = this.session;
            if (chatwindow != null) {
                ContactItem contactitem = chatwindow.getContact();
                if (contactitem != null &&
                    contactitem.getData() instanceof Friend)
                    Router.openUri(new StringBuffer().append
                                     ("moapp:mochat:ShowHistory?friendId=").
                                     append
                                     (((Friend) contactitem.getData())
                                       .getId()).toString());
                else if (contactitem != null &&
                         contactitem.getData() == null)
                    Router.openUri(new StringBuffer
                                     ().append
                                     ("moapp:moim:ShowHistory?myAccountType=").append
                                     (StringUtil.encode
                                        (String.valueOf
                                           (chatwindow.getContact()
                                              .getAccount()
                                              .contact
                                              .getAccountType((byte) 0))))
                                     .append
                                     ("&myAccountId=").append
                                     (StringUtil.encode
                                        (chatwindow.getContact().
                                          getAccount().
                                          contact.
                                          getField((byte) 0)))
                                     .append
                                     ("&friendAccountId=").append
                                     (StringUtil.encode
                                        (chatwindow.getContact().
                                          getField((byte) 0)))
                                     .toString());
            }
            handled = true;
        } else if (command == profileCommand) {
            ChatWindow chatwindow = this.session;
            if (chatwindow != null &&
                chatwindow.getContact() != null)
                HomeScreen
                  .showContactInfo(chatwindow.getContact());
            handled = true;
        } else if (command == yesCommand) {
            if (this.yesCommand.payload == endChatCommand)
                this.closeChat();
        } else if (command == goBackCommand)
            this.finishSession();
        else if (command == endChatConfirmCommand)
            this.closeChat();
        else if (command == cameraSettingsCommand)
            MORANGE.app.openSetting("$:CAMERA_RESOLUTION");
        else if ((command instanceof MenuCommand) &&
                   this.session != null &&
                   this.session.getContact() != null &&
                   this.session.getContact().isChatRoom() &&
                   ((MenuCommand) command).payload instanceof String) {
            MenuCommand menucommand = (MenuCommand) command;
            String route = (String) menucommand.payload;
            if (StringUtil.startsWith(route, "mochatroom:SendPicture")) {
                this.pendingAction = 1;
                CameraPicker.open(this);
            }
            FriendList.getInstance().runAction(this.session.getContact()
                                                 .getData(),
                                               route);
            handled = true;
        }
        return handled;
    }
    
    public final void openWriteDialog() {
        if (this.session != null && this.session.getContact() != null &&
            this.session.getContact().getAccount() != null &&
            !this.session.getContact().getAccount().isConnected()) {
            this.showMessage(Localizer.get("You are offline."), 1);
            return;
        }
        this.writeForm
          = (new InputDialog
               (((new StringBuffer ()).append
                   (Localizer.get("Write to")) .append
                   (" ") .append
                   (this.session.getContact().getName())).toString(),
                null, 500)).setMultiline(true);
        this.writeForm.setListener(this);
        this.session.setInputState((byte) 1);
    }
    
    public final void buildMenu(Vector menu) {
        boolean showsInputGroup = false;
        boolean showsHistoryGroup = false;
        if (CameraPicker.isAvailable() && !this.session.getContact().isChatRoom() &&
            this.session.getContact().hasFeature(4)) {
            this.addCommand(menu, sendPictureCommand);
            showsInputGroup = true;
        }
        if (FileConnectionFactory.isSupported() &&
            !this.session.getContact().isChatRoom() &&
            !this.session.getContact().isGroup() &&
            this.session.getContact().hasFeature(8)) {
            this.addCommand(menu, sendFileCommand);
            showsInputGroup = true;
        }
        if (!this.session.getContact().isChatRoom() &&
            this.session.getContact().hasFeature(256))
            this.addCommand(menu, pingCommand);
        if (!this.session.getContact().isChatRoom() &&
            !this.session.getContact().isGroup() &&
            this.session.getContact().hasFeature(4096)) {
            this.addCommand(menu, historyCommand);
            showsHistoryGroup = true;
        }
        this.addCommand(menu, closeCommand);
        if (!this.isEndInView())
            this.addCommand(menu, jumpToBottomCommand);
        if (this.hasConversation() || this.session.getContact().isTemporary() ||
            this.session.getContact().isChatRoom() ||
            this.session.getContact().isGroup())
            this.addCommand(menu, endChatCommand);
        if (this.session.getContact().isGroup()) {
            if (((GroupChat) this.session.getContact().getData())
                  .hasRoom())
                this.addCommand(menu, inviteCommand);
            this.addCommand(menu, this.profileCommand);
        }
        if (MORANGE.touchKeyboard == null) {
            this.addCommand(menu, writeCommand);
            this.addCommand(menu, smileysCommand);
            showsInputGroup = true;
        }
        if (PhrasePicker.isEnabled()) {
            this.addCommand(menu, commonPhrasesCommand);
            showsInputGroup = true;
        }
        this.addCommand(menu, optionsSeparatorCommand);
        if (this.session.getContact().getData() == null ||
            this.extraCommands.isEmpty()) {
            this.addCommand(menu, this.profileCommand);
            showsHistoryGroup = true;
        }
        synchronized (this.extraCommands) {
            for (int i = 0; i < this.extraCommands.size(); i++)
                this.addCommand(menu,
                                (Command) this.extraCommands.elementAt(i));
        }
        if (showsInputGroup)
            this.addCommand(menu, separatorCommand);
        if (showsHistoryGroup && !this.session.getContact().isGroup())
            this.addCommand(menu, bottomSeparatorCommand);
    }
    
    public final void sendPicture
      (byte[] pictureData, Image image, String string) {
        if (pictureData != null && image != null) {
            FileRequest filerequest;
            StreamUtil.shrink(filerequest = new FileRequest(pictureData),
                              (this.session.getContact().getData() == null ?
                               -1 :
                               65535));
            byte[] data;
            if ((data = filerequest.data).length > 65535) {
                Vector commands = new Vector();
                commands.addElement(cameraSettingsCommand);
                commands.addElement(MenuCommand.ok);
                this.showDialog
                  (Localizer.get("Picture is too big. Please change camera setting."),
                   null, commands, 0);
            } else {
                ChatWindow chatwindow = this.session;
                new StringBuffer
                  ().append(StreamUtil.newId()).append
                  (".").append
                  (ImageFormat.extension()).toString();
                chatwindow.sendPicture(data, image);
            }
        }
    }
    
    public final boolean isBlocked() {
        return false;
    }
    
    public final void onFileReceived(FileRequest filerequest) {
        ChatWindow chatwindow = this.session;
        if (chatwindow == null)
            return;
        if (this.pendingAction == 1) {
            StreamUtil.shrink(filerequest, (this.session.getContact().getData() == null ?
                                            -1 :
                                            65535));
            Image image = ImageCodec.decode(filerequest.data);
            if (filerequest.data != null &&
                filerequest.contentType != null) {
                if (filerequest.data.length > 65535)
                    this.showMessage(Localizer.get("Picture is too big."), 1);
                else
                    chatwindow.sendPicture(filerequest.data, image);
            }
        } else if (this.pendingAction == 2)
            chatwindow.sendFile(filerequest.data, filerequest.name);
    }
    
    public final byte[] readBytes
      (int i, int length, Object object, int [] is) {
        return null;
    }
    
    private Friend getChatPartner() {
        ChatWindow chatwindow = this.session;
        if (chatwindow == null)
            return null;
        ContactItem contactitem = chatwindow.getContact();
        if (contactitem == null)
            return null;
        Object data = contactitem.getData();
        if (!(data instanceof Friend))
            return null;
        else {
            Friend friend = (Friend) data;
            return friend;
        }
    }
    
    public final void onFileComplete(FileRequest filerequest) {
        /* empty */
    }
    
    public final void onFileStatus
      (String string, String status, byte b) {
        /* empty */
    }
    
    public final byte onFileRequest
      (String string, String name, String type, int i, int length,
       byte[] bs, Object object) {
        return (byte) 0;
    }
    
    public final boolean handleKeyPressed(int keyCode) {
        int action = this.toKeyAction(keyCode);
        if (action == Canvas.FIRE && this.isInputIdle() && MORANGE.touchKeyboard == null) {
            this.openWriteDialog();
            return true;
        } else
            return super.handleKeyPressed(keyCode);
    }
    
    public final void sendText(String text, Object context) {
        if (this.writeForm != null) {
            this.writeForm = null;
            this.session.setInputState((byte) 2);
        }
        if (!StringUtil.isEmpty(text)) {
            this.markMessagesExchanged();
            HistoryEntry historyentry =
              this.postMessage("", text,
                               this.session.getOwnAvatar(), this.session.getOwnContact(),
                               -1L, null, -1, -1);
            this.session.deliver(text, historyentry.id,
                                     historyentry);
            super.scrollToBottom();
        }
    }
    
    public final void onPicked(Vector selected) {
        if (selected.isEmpty())
            return;
        this.sendText(((EmoticonPicker) selected.elementAt(0)).text,
                      null);
    }
    
    public final boolean isScrollable() {
        return true;
    }
    
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.isVisible() && this.isTypingShown()) {
            int x = 0;
            int y = screenHeight - this.getBottomBarHeight() -
              SoftKeyBar.height() - typingFont.getHeight() -
              this.inputField.getHeight() - 1;
            if (!super.isEndInView()) {
                y = screenHeight - typingFont.getHeight() - SoftKeyBar.height();
                graphics.setColor(this.getBackgroundColor());
                graphics.fillRect(0, y, screenWidth,
                                  typingFont.getHeight());
            }
            graphics.setColor(11184810);
            graphics.setFont(typingFont);
            if (Item.rightToLeft)
                x = screenWidth - this.typingTextWidth;
            graphics.drawString(this.typingText, x, y, 0);
        }
    }
    
    public final boolean isTypingShown() {
        return System.currentTimeMillis() -
              this.typingStartTime < (long) typingTimeout;
    }
    
    public final void setTyping(boolean typing) {
        this.typingStartTime =
          typing ? System.currentTimeMillis() : 0L;
        if (typing)
            typingTimer.addTask(this);
        else
            typingTimer.removeTask(this);
    }
    
    public final int getBottomBarHeight() {
        if (MORANGE.touchKeyboard != null)
            return MORANGE.touchKeyboard.getHeight();
        else
            return 0;
    }
    
    public final void updateLayout() {
        super.updateLayout();
        if (this.inputField instanceof TextInputItem) {
            boolean unpinned = this.inputField.pinnedY == -32768;
            // short content: keep the input field right above the soft keys
            if ((this.endSpacer.y + this.endSpacer.getHeight()) < Router.getViewHeight())
                this.inputField.pin((short) 0,
                                    (short) (screenHeight -
                                             this.inputField.getHeight() -
                                             SoftKeyBar.height() - 2));
            else
                this.inputField.pin((short) -32768, (short) -32768);
            if ((this.inputField.pinnedY == -32768) != unpinned)
                this.refreshView();
        }
    }
    
    public final int getBackgroundColor() {
        return 16777215;
    }
    
    public final boolean isCloseable() {
        return false;
    }
    
    public final void onResume() {
        AppContext previous = queue.previousScreen;
        super.onResume();
        if (previous instanceof ChatScreen)
            super.scrollOffset = previous.scrollOffset;
        this.reloadImages();
    }
    
    static {
        typingTimeout =
          Integer.parseInt(MORANGE.app.getProperty
                             ("TypingTimeout", "8000"));
        typingTimer = new TaskQueue();
        typingTimer.start();
        typingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    }
}
