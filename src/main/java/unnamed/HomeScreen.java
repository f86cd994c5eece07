/*
 * Keeps the single home list of contacts, chats, group headers, placeholders and pending requests
 * in the shared `items` vector. It also picks whether the route "moim:ShowAllContacts" points at
 * this screen or at ContactsScreen. getInstance builds the object lazily, and the constructor
 * creates the menu commands and the Contacts and Chats header nodes. Incoming packets (messages,
 * presence, nudges, bulk adds, accepted requests, avatars) first resolve their account through
 * ServerClient and then find, merge or add rows. Bulk changes are wrapped in setAllowed(false) …
 * setAllowed(true), and list scans and edits lock `items`. Adding or removing rows ends in
 * updateScreen, so the route can switch between the two screens.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class HomeScreen extends BaseListScreen implements CommandHandler, ScreenLifecycle, MenuProvider {

    /**
     * Assigned inside the constructor before any other work, so calls made during construction
     * that go through getInstance() (addItem, removeContact) reach this object instead of building
     * a second one.
     */
    public static HomeScreen instance;

    /**
     * The menu commands are created once in the constructor. handleCommand matches them by
     * identity, so buildMenu must offer these same objects.
     */
    private Command broadcastCommand;
    private Command startGroupChatCommand;
    private Command manageAccountsCommand;
    private Command addFriendCommand;
    private Command viewProfileCommand;

    /**
     * Offered only when the selected row belongs to a GroupHeader. It moves focus to that header.
     */
    private MenuCommand jumpToTopCommand;
    /**
     * Added together with secondSeparatorCommand, and only when at least one contact-specific
     * command went into the menu.
     */
    private MenuCommand separatorCommand;
    private Command deleteFriendCommand;
    private Command blockFriendCommand;
    /**
     * Shares value 13 with blockFriendCommand, but buildMenu adds only one of the two for any row.
     */
    private Command unblockFriendCommand;
    private MenuCommand secondSeparatorCommand;

    /**
     * Chats waiting to be read, oldest first. addUnreadChat removes a chat and appends it again,
     * so a repeated chat moves to the end instead of appearing twice.
     */
    private Vector unreadChats = new Vector();
    /**
     * Every ChatSession registered through addChatItem. Its size feeds the Chats header title, and
     * clearRecordStores reads it to keep open chats' stores.
     */
    private Vector chatItems = new Vector();
    /**
     * Null until setParentRegistry runs. While it is set, buildMenu drops the base extraCommand,
     * onResume takes this registry's queue, and removeUnreadChat may clear the unread title flag.
     */
    private ScreenRegistry parentRegistry;
    public boolean pendingReload = false;
    /**
     * A fixed row added in the constructor. Menus and clicks treat it like a header, not a
     * contact.
     */
    public final DefaultGroup defaultGroup;
    /**
     * Counts addUnreadChat calls that got past the locked check. removeUnreadChat keeps it at zero
     * or above.
     */
    private int unreadCount = 0;
    /**
     * Number of placeholders from the last setPlaceholders call. A nonzero value keeps the route
     * on this screen in updateScreen.
     */
    private int placeholderCount = 0;

    /**
     * Private, so the only way to build it is getInstance(). Construction order matters: instance
     * must be set before updateScreen or addItem run.
     */
    private HomeScreen() {
        super(Localizer.get("Chat"), -1);
        instance = this;
        model = new NullListener();
        sticky = true;
        // The route is registered early and then decided again by updateScreen below. The
        // constructor's final register call sets it back to this screen.
        super.setRoute("moim:ShowAllContacts");
        header = null;
        jumpToTopCommand = new MenuCommand("Jump to Top", Command.SCREEN, -1000);
        broadcastCommand = new MenuCommand("Broadcast", Command.SCREEN, 1);
        startGroupChatCommand = new MenuCommand("Start Group Chat", Command.SCREEN, 2);
        separatorCommand = new MenuCommand("-", Command.SCREEN, 10);
        viewProfileCommand = new MenuCommand("View Friend Profile", Command.SCREEN, 11);
        deleteFriendCommand = new MenuCommand("Delete Friend", Command.SCREEN, 12);
        blockFriendCommand = new MenuCommand("Block Friend", Command.SCREEN, 13);
        unblockFriendCommand = new MenuCommand("Unblock Friend", Command.SCREEN, 13);
        secondSeparatorCommand = new MenuCommand("-", Command.SCREEN, 19);
        addFriendCommand = new MenuCommand("Add Friend", Command.SCREEN, 20);
        manageAccountsCommand = new MenuCommand("Manage Accounts", Command.SCREEN, 40);
        anchor = null;
        // Runs before any rows or headers exist. With no friends, groups or placeholders loaded,
        // it may register ContactsScreen for the route for now.
        updateScreen();
        MORANGE.display.register(this);
        // The Groups node is built and made its own node's child like the others, but only the
        // Contacts and Chats nodes are passed to addGroup below.
        GroupHeader.groupsNode = new GroupNode(new ContactItem(), Localizer.get("Groups"), Icons.GROUPS_ICON, new GroupHeader());
        GroupHeader.groupsNode.node.addChild(GroupHeader.groupsNode);
        // Titles start at "(0)". setContactCount and updateChatsTitle later rewrite them with real
        // counts.
        GroupHeader.contactsNode = new GroupNode(new ContactItem().setData(ContactController.getInstance().localUser), Localizer.get("Contacts") + " (0)", Icons.loadIcon(Icons.CONTACTS_ICON), new GroupHeader());
        GroupHeader.chatsNode = new GroupNode(new ContactItem(), Localizer.get("Chats") + " (0)", Icons.loadIcon(Icons.CHATS_ICON), new GroupHeader());
        GroupHeader.contactsNode.node.addChild(GroupHeader.contactsNode);
        // Contacts starts with isOpen 0 and Chats with isOpen 1.
        GroupHeader.contactsNode.node.setAttribute("isOpen", 0);
        GroupHeader.chatsNode.node.addChild(GroupHeader.chatsNode);
        GroupHeader.chatsNode.node.setAttribute("isOpen", 1);
        addGroup(GroupHeader.contactsNode);
        addGroup(GroupHeader.chatsNode);
        defaultGroup = new DefaultGroup();
        addItem(defaultGroup);
        // Registers this screen again after setup, overriding whatever updateScreen chose above,
        // and the queue is pointed at it.
        ScreenRegistry.register("moim:ShowAllContacts", this);
        queue.setScreen(this);
    }

    /**
     * Rows that are not ContactItem are appended as they are. A contact whose account node is
     * already in the list goes through replaceItem at that node's index. For example, a node at
     * index 3 gives replaceItem(item, 3). Every branch ends in updateScreen, so adding the first
     * row can move the route back from ContactsScreen.
     */
    public final void addItem(ListItem item) {
        if (!(item instanceof ContactItem)) {
            super.addItem(item);
            HomeScreen.getInstance().updateScreen();
            return;
        }
        AccountInfo account = ((ContactItem)item).getAccount();
        if (account != null && account.node != null) {
            // The index lookup and the replace share one lock, so the position cannot go stale
            // between them.
            synchronized (items) {
                int pos;
                if ((pos = items.indexOf(account.node)) < 0) {
                    super.addItem(item);
                } else {
                    // keep the item at its account node's position
                    super.replaceItem(item, pos);
                }
            }

            HomeScreen.getInstance().updateScreen();
        } else {
            super.addItem(item);
            HomeScreen.getInstance().updateScreen();
        }
    }

    /**
     * Falls back to ContactsScreen only when all five checks hold: no friends, client not ready,
     * zero placeholders, zero friend requests and zero session groups. A single placeholder
     * (placeholderCount 1) is enough to keep this screen. Either way, the chosen screen becomes
     * both the route target and the queue's screen, and notifyScreens then navigates if a visible
     * screen no longer matches the route.
     */
    public final void updateScreen() {
        AlertManager manager;
        AppContext screen;
        if (!FriendList.getInstance().hasFriends() && !ServerClient.getClient().isReady(false) && this.placeholderCount == 0 && FriendList.getInstance().requestCount == 0 && SessionState.getInstance().groupCount() == 0) {
            ScreenRegistry.register("moim:ShowAllContacts", ContactsScreen.instance());
            manager = super.queue;
            screen = ContactsScreen.instance();
        } else {
            ScreenRegistry.register("moim:ShowAllContacts", this);
            manager = super.queue;
            screen = this;
        }

        manager.setScreen(screen);
        this.notifyScreens();
    }

    /**
     * Synchronized so two threads cannot both see null and construct. The constructor stores
     * itself in instance, so the result of new is not needed.
     */
    public static synchronized HomeScreen getInstance() {
        if (instance == null) {
            new HomeScreen();
        }

        return instance;
    }

    /**
     * True as soon as one row is online, not muted, and either has no data or holds a Friend with
     * an id above zero. A Friend row with id 0 never counts. Every row is cast to ContactItem, so
     * the list must hold only ContactItem subclasses.
     */
    public final boolean canBroadcast() {
        synchronized (items) {
            for (int j = 0; j < items.size(); ++j) {
                ContactItem item = (ContactItem)items.elementAt(j);
                Object data = item.getData();
                if ((data == null || data instanceof Friend && ((Friend)data).getId() > 0) && !item.isMuted() && item.isOnline()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Account-level commands come first: manage accounts and add friend always, broadcast only
     * when canBroadcast finds a target, and group chat only when the session allows it. Row-level
     * commands follow, based on the current selection.
     */
    public final void buildMenu(Vector cmds) {
        this.addCommand(cmds, this.manageAccountsCommand);
        this.addCommand(cmds, this.addFriendCommand);
        if (this.canBroadcast()) {
            this.addCommand(cmds, this.broadcastCommand);
        }

        if (SessionState.getInstance().isEnabled()) {
            this.addCommand(cmds, this.startGroupChatCommand);
        }

        if (this.parentRegistry != null) {
            cmds.removeElement(super.extraCommand);
        }

        // getSelected() must return a ContactItem or null here.
        ContactItem item = (ContactItem)this.getSelected();
        if (item != null && item.group instanceof GroupHeader) {
            this.addCommand(cmds, this.jumpToTopCommand);
        }

        // Headers and the default group get no contact commands.
        if (item != null && !(item instanceof GroupHeader) && item != this.defaultGroup) {
            Object data = item.getData();
            Friend friend = null;
            boolean contactCommandAdded = false;
            if (data instanceof Friend) {
                friend = (Friend)data;
            }

            // Locked rows get no profile or block commands, but the delete check below still runs
            // for them.
            if (!item.isLocked()) {
                // Rows without data are plain IM contacts. Block commands need feature bit 512,
                // and flag 1 on the row picks Unblock over Block.
                if (item.getData() == null) {
                    this.addCommand(cmds, this.viewProfileCommand);
                    contactCommandAdded = true;
                    if (item.hasFeature(512)) {
                        if (item.checkFlag((byte) 1)) {
                            this.addCommand(cmds, this.unblockFriendCommand);
                        } else {
                            this.addCommand(cmds, this.blockFriendCommand);
                        }
                    }
                } else if (friend != null) {
                    this.addCommand(cmds, this.viewProfileCommand);
                    contactCommandAdded = true;
                    // For Friend rows, boolean property 1 decides between Unblock and Block.
                    if (friend.props.getBoolean((byte) 1)) {
                        this.addCommand(cmds, this.unblockFriendCommand);
                    } else {
                        this.addCommand(cmds, this.blockFriendCommand);
                    }
                }
            }

            // Delete is offered for any Friend row, and for other rows only with feature bit 1024.
            if (friend != null || item.hasFeature(1024)) {
                this.addCommand(cmds, this.deleteFriendCommand);
                contactCommandAdded = true;
            }

            if (contactCommandAdded) {
                this.addCommand(cmds, this.separatorCommand);
                this.addCommand(cmds, this.secondSeparatorCommand);
            }

        }
    }

    /**
     * Each matched command sets handled to true except broadcast and group chat, which do their
     * work and still fall through to the base handler. Unknown commands go to the base class too.
     */
    public final boolean handleCommand(Command cmd, Displayable nextDisp) {
        boolean handled = false;
        if (cmd == this.manageAccountsCommand) {
            // Clears the status byte before disconnecting.
            ServerClient.getClient().setStatusByte(null);
            ServerClient.getClient().disconnect();
            handled = true;
        } else if (cmd == this.addFriendCommand) {
            FriendActions.getInstance().show();
            handled = true;
        } else if (cmd == this.broadcastCommand) {
            Broadcaster.getInstance().broadcast("");
        } else if (cmd == this.startGroupChatCommand) {
            SessionState.getInstance().startGroupChat();
        } else {
            ContactItem contact;
            if (cmd == this.jumpToTopCommand) {
                // Moves focus to the selected row's group header and redraws. A row with no group
                // changes nothing but still counts as handled.
                contact = (ContactItem)this.getSelected();
                Item item = contact.group;
                if (item != null) {
                    super.focusItem(item);
                    super.refreshView();
                }

                handled = true;
            } else if (cmd == this.viewProfileCommand) {
                showContactInfo((ContactItem)this.getSelected());
                handled = true;
            } else if (cmd == this.blockFriendCommand) {
                // Byte 1 blocks and byte 2 unblocks. sendContactAction picks between the Friend
                // path and a raw packet.
                sendContactAction((ContactItem)this.getSelected(), (byte)1);
                handled = true;
            } else if (cmd == this.unblockFriendCommand) {
                sendContactAction((ContactItem)this.getSelected(), (byte)2);
                handled = true;
            } else if (cmd == this.deleteFriendCommand) {
                // Deletion waits for confirmation. The dialog carries deleteFriendCommand as its
                // payload so the answer can be matched below.
                this.showConfirm(Localizer.get("Confirm to delete?"), 12, this.deleteFriendCommand);
                handled = true;
            } else if (cmd instanceof MenuCommand) {
                MenuCommand mc = (MenuCommand)cmd;
                // confirmation answer for the delete dialog
                if (mc.kind == 2 && mc.payload == this.deleteFriendCommand) {
                    // A confirmed delete also tells the server (notifyServer true).
                    this.removeContact(this.getSelected(), true);
                    handled = true;
                }
            }
        }

        if (!handled) {
            return super.handleCommand(cmd, nextDisp);
        } else {
            return handled;
        }
    }

    /**
     * Only the four hidden status commands lead to a sendStatus call. Any other command leaves
     * status null and returns without sending.
     */
    public final void applyFilter(Command cmd) {
        Byte status = null;
        if (cmd == HiddenCommands.onlineCommand) {
            status = AccountInfo.STATUS_ONLINE;
        } else if (cmd == HiddenCommands.busyCommand) {
            status = AccountInfo.STATUS_BUSY;
        } else if (cmd == HiddenCommands.awayCommand) {
            status = AccountInfo.STATUS_AWAY;
        } else if (cmd == HiddenCommands.hiddenCommand) {
            status = AccountInfo.STATUS_HIDDEN;
        }

        if (status == null) {
            return;
        }

        ContactController.getInstance().sendStatus(status.byteValue());
    }

    /**
     * Drawing is paused and the focused row is put back after the base rebuild, so a refresh does
     * not move the cursor.
     */
    public final void refreshList() {
        setAllowed(false);
        Item focused = getFocused();
        super.refreshList();
        focusItem(focused);
        setAllowed(true);
    }

    /**
     * Friend rows go through setFriendApproved. Rows with other non-null data are left alone. Rows
     * without data send packet 33 with the account, the ID field (field 0) and the action byte.
     */
    private static void sendContactAction(ContactItem item, final byte statusByte) {
        Object data;
        Vector params;
        if (item.getData() != null) {
            if ((data = item.getData()) instanceof Friend) {
                ContactController.getInstance().setFriendApproved((Friend)data, statusByte);
            }

        } else {
            (params = new Vector()).addElement(item.getAccount());
            params.addElement(item.getField((byte) 0));
            params.addElement(new Byte(statusByte));
            ServerClient.getClient().send((byte) 33, params, null, 2, null);
        }
    }

    /**
     * A ChatSession is swapped for its contact first. Rows with data open that data's homepage.
     * Other rows get a text alert built from name (field 1), ID (field 0), an optional tag line,
     * and the owning account contact's field 0, so those rows must have a non-null account.
     */
    public static void showContactInfo(ContactItem item) {
        if (item == null) {
            return;
        } else {
            if (item instanceof ChatSession) {
                item = ((ChatSession)item).getContact();
            }

            if (item.getData() != null) {
                FriendList.openHomepage(item.getData());
            } else {
                StringBuffer buffer = new StringBuffer();
                buffer.append(Localizer.get("Name")).append(": ").append(item.getField((byte) 1)).append("\n");
                buffer.append(Localizer.get("ID")).append(": ").append(item.getField((byte) 0)).append("\n");
                String tag=item.getTagLine();
                if(!StringUtil.isEmpty(tag))
                    buffer.append(Localizer.get("Tag Line")).append(": ").append(tag).append("\n");
                buffer.append(Localizer.get("My Account")).append(": ").append(item.getAccount().contact.getField((byte) 0)).append("\n");
                AlertManager.current.showMessage(buffer.toString(), 1);
            }
        }
    }

    /**
     * The chat is reset before the item leaves the list (its dispose re-adds an absent contact),
     * then its friend is dropped; with notifyServer false nothing is sent, which suits removals
     * driven by the server or a local ignore.
     */
    public final void removeContact(ListItem i, boolean notifyServer) {
        // The order matters: the chat is reset first, then the row leaves the list, then the
        // friend is dropped locally, and only then is the server told.
        ContactItem item = (ContactItem)i;
        ChatSession chat = item.getChatItem();
        if (chat != null) {
            resetChat(chat);
        }
        this.removeItem(i);

        Object data = item.getData();
        if (data instanceof Friend) {
            FriendList.getInstance().dropFriend((Friend)data);
        }

        if (notifyServer) {
            if (data instanceof Friend) {
                ContactController.getInstance().removeFriend((Friend)data);
            } else if (item.getAccount() != null && !StringUtil.isEmpty(item.getField((byte) 0))) {
                Vector params = new Vector();
                params.addElement(item.getAccount());
                params.addElement(item.getField((byte) 0));
                ServerClient.getClient().send((byte) 13, params, null, 2, null);
            }
        }

        // Removing the last row can send the route back to ContactsScreen.
        HomeScreen.getInstance().updateScreen();
    }

    /**
     * Moves a chat to the slot just below the Chats header. For example, with the header at 2 and
     * the chat at 6, pos becomes 3, rows 3–5 shift to 4–6, and the chat lands at 3. If the header
     * is missing or last, pos becomes 0 and the chat moves to the very top.
     */
    public final void bringChatToFront(ChatSession chat) {
        synchronized (items) {
            // The base call only marks the view dirty, so it is rebuilt after the shift below.
            super.invalidateLayout();
            int pos;
            // Already right below the header: nothing to move.
            if ((pos = items.indexOf(GroupHeader.chatsNode.node)) < items.size() - 1 && items.elementAt(pos + 1) == chat) {
                return;
            } else {
                int idx;
                // A chat that is not in the list is ignored.
                if ((idx = items.indexOf(chat)) < 0) {
                    return;
                } else {
                    if (pos < 0 || pos == items.size() - 1) {
                        pos = -1;
                    }

                    pos++;
                    // shift the items in between down by one to make room right below the chats node
                    for(int i = idx; i > pos; --i) {
                        items.setElementAt(items.elementAt(i - 1), i);
                    }

                    items.setElementAt(chat, pos);
                }
            }
        }
    }

    // Re-inserts the item if it was in the list, so its position follows its new state.
    public final void updateItemView(ContactItem item) {
        if (item == null) {
            return;
        } else {
            this.setAllowed(false);
            this.restoreFocus = super.getFocused();
            if (this.removeItem(item)) {
                this.addItem(item);
            }

            this.setAllowed(true);
        }
    }

    /**
     * Headers, placeholders, hidden rows and the default group just open themselves. Pending
     * requests process themselves. Rows with flag 0 set show a friend-request dialog. Every other
     * contact opens its chat.
     */
    public final void onItemClicked(ListItem i) {
        if (!(i instanceof ContactItem)) {
            return;
        } else if (!(i instanceof PlaceholderItem) && !(i instanceof GroupHeader) && !(i instanceof HiddenItem) && i != this.defaultGroup) {
            ContactItem item = (ContactItem)i;
            final Object data = item.getData();
            if (data instanceof PendingRequest) {
                ((PendingRequest)data).process();
            } else if (item.checkFlag((byte) 0)) {
                // Accept, Ignore, Reject and Cancel are built fresh for each dialog, and the
                // listener compares them by identity.
                final MenuCommand acceptCommand = new MenuCommand(0, "Accept", Command.SCREEN, 0, null);
                final MenuCommand ignoreCommand = new MenuCommand(0, "Ignore", Command.SCREEN, 1, null);
                final MenuCommand rejectCommand = new MenuCommand(0, "Reject", Command.SCREEN, 2, null);
                MenuCommand cancelCommand = new MenuCommand(0, "Cancel", Command.SCREEN, 3, null);
                Vector cmds = new Vector();
                cmds.addElement(acceptCommand);
                cmds.addElement(ignoreCommand);
                cmds.addElement(rejectCommand);
                cmds.addElement(cancelCommand);
                final ContactItem contact = item;
                CommandListener listener = new CommandListener() {
                    public final void commandAction(Command cmd, Displayable disp) {
                        Vector params;
                        ServerClient client;
                        byte packetType;
                        // Accept clears the request flag and sends packet 29 with the account and
                        // ID.
                        if (cmd == acceptCommand) {
                            contact.setFlag((byte) 0, false);
                            (params = new Vector()).addElement(contact.getAccount());
                            params.addElement(contact.getField((byte) 0));
                            client = ServerClient.getClient();
                            packetType = 29;
                        } else {
                            // Ignore removes the row locally without telling the server.
                            if (cmd == ignoreCommand) {
                                HomeScreen.this.removeContact(contact, false);
                                return;
                            }

                            // Cancel, and anything else, leaves the row untouched.
                            if (cmd != rejectCommand) {
                                return;
                            }

                            // Reject removes the row locally and then sends packet 30. The
                            // captured contact still holds its account and ID after removal.
                            HomeScreen.this.removeContact(contact, false);
                            (params = new Vector()).addElement(contact.getAccount());
                            params.addElement(contact.getField((byte) 0));
                            client = ServerClient.getClient();
                            packetType = 30;
                        }

                        client.send(packetType, params, null, 2, null);
                    }
                };
                this.showDialog(StringUtil.replace(Localizer.get("Friend request from %NAME%"), "%NAME%", item.getField((byte) 0)), listener, cmds, 0);
            } else {
                // An existing chat is reopened. A Friend with no chat reloads its history instead
                // of opening a session. Other contacts get a new session whose active state
                // follows their online status.
                ChatSession chat = item.getChatItem();
                if (chat == null) {
                    if (item.getData() instanceof Friend) {
                        ((Friend)item.getData()).refreshHistory();
                    } else {
                        (chat = new ChatSession(item)).open();
                        chat.setActive(item.isOnline());
                    }
                } else {
                    chat.open();
                }

            }
        } else {
            i.open();
        }
    }

    /**
     * Needs an account and a non-empty address. A probe row is built only to look for duplicates.
     * The row is added before packet 12 goes out, so it appears at once while the request is
     * pending.
     */
    public final void addFriend(AccountInfo account, String address) {
        if (account == null || StringUtil.isEmpty(address)) {
            return;
        }
        ContactItem newItem = new ContactItem();
        newItem.setAccount(account);
        newItem.setField((byte)0, address);
        // The group is set before findItem, so the probe matches the way a real row of that
        // account would.
        newItem.group = account.node;
        if (findItem(newItem) != null) {
            AlertManager.current.showMessage(Localizer.get("This friend is already in your list."), 1);
            return;
        }
        addItem(newItem);
        refreshView();

        Vector params = new Vector();
        params.addElement(account);
        params.addElement(address);
        ServerClient.getClient().send((byte)12, params, null, 2, null);
        AlertManager.current.showMessage(Localizer.get("Request has been sent to") + " " + address, 1);
    }

    public final void onNotify(String eventName, Object o) {
        if (StringUtil.isEmpty(eventName)) {
            return;
        }
    }

    public final void navigateBack() {
        super.navigateBack();
    }

    /**
     * refresh runs before dispose. Per removeContact's note, dispose may put a missing contact
     * back, which is why the chat is reset before the row is removed.
     */
    private static void resetChat(ChatSession chat) {
        chat.refresh();
        chat.dispose();
    }

    /**
     * The scan starts over after each removal because removeContact also drops the contact's chat
     * row, which stands above it, so the items shift by more than one.
     */
    public final void removeAccountChats(AccountInfo account) {
        // Only rows of this exact account object are removed, and headers and hidden rows are
        // kept. No server notice is sent. Setting i to -1 lets the loop's ++ restart the scan at
        // 0.
        this.setAllowed(false);
        synchronized (items) {
            for (int i = 0; i < items.size(); ++i) {
                ContactItem item = (ContactItem)items.elementAt(i);
                if (!(item instanceof GroupHeader) && !(item instanceof HiddenItem) && item.getAccount() == account) {
                    this.removeContact(item, false);
                    i = -1;
                }
            }
        }

        this.setAllowed(true);
    }

    /**
     * Payload layout: [0] sender row, [1] account row, [2] message text. Messages for an account
     * the client cannot resolve are dropped. An unknown sender becomes a new row, and a missing
     * chat is created before the text is appended.
     */
    public final void onMessageReceived(MessagePacket p) {
        Vector params = p.payload;
        final ContactItem sender = (ContactItem)params.elementAt(0);
        ContactItem accountItem = (ContactItem)params.elementAt(1);
        String message = (String)params.elementAt(2);
        AccountInfo acc = ServerClient.getClient().resolve(new AccountInfo(accountItem));

        if (acc == null) {
            return;
        } else {
            sender.setAccount(acc);
            ContactItem item = (ContactItem) this.findItem(sender);
            if (item == null) {
                item = sender;
                this.addItem(item);
            }

            ChatSession chat = item.getChatItem();
            if (chat == null) {
                chat = new ChatSession(item);
            }

            chat.appendText(message, -1, 0L, null, (byte) 0);
            this.refreshView();
        }
    }

    /**
     * Payload layout: [0] account, [1] status Byte, [2..] contacts. Only contacts already listed
     * that have a chat session receive the status. Other contacts are not touched.
     */
    public final void onPresenceChanged(MessagePacket p) {
        Vector params = p.payload;
        AccountInfo acc = ServerClient.getClient().resolve((AccountInfo)params.elementAt(0));

        if (acc == null) {
            return;
        } else {
            byte statusByte = (Byte)params.elementAt(1);
            for (int i = 2; i < params.size(); ++i) {
                ContactItem item = (ContactItem)params.elementAt(i);
                item.setAccount(acc);
                ContactItem existing = (ContactItem) this.findItem(item);
                if (existing != null) {
                    ChatSession session = existing.getChatItem();
                    if (session != null) {
                        session.setStatusByte(statusByte);
                    }
                }
            }

        }
    }

    /**
     * Payload layout: [0] account, [1..] contacts. Contacts not found in the list are skipped.
     */
    public final void onNudgeReceived(MessagePacket p) {
        Vector vals = p.payload;
        AccountInfo acc = ServerClient.getClient().resolve((AccountInfo)vals.elementAt(0));

        if (acc == null) {
            return;
        } else {
            // Sessions are created when missing so the nudge also reaches contacts with no
            // open chat.
            for (int i = 1; i < vals.size(); ++i) {
                ContactItem item = (ContactItem)vals.elementAt(i);
                item.setAccount(acc);
                ContactItem existing = (ContactItem) this.findItem(item);
                if (existing != null) {
                    ChatSession chat = existing.getChatItem();
                    if (chat == null) {
                        chat = new ChatSession(existing);
                    }

                    chat.addNudge(null, (byte) 0, 0L);
                }
            }

        }
    }

    /**
     * Payload layout: [0] account row, [1..] contacts. An entry owned by the account's own contact
     * updates that local record instead of becoming a row. New contacts join the account's group.
     * Known ones are merged and moved again through updateItemView.
     */
    public final void onBulkAdd(MessagePacket p) {
        Vector vals;
        if ((vals = p.payload).size() <= 0) {
            return;
        }
        ContactItem accountItem = (ContactItem)vals.elementAt(0);
        AccountInfo imAcc;
        if ((imAcc = ServerClient.getClient().resolve(new AccountInfo(accountItem))) != null) {
            this.setAllowed(false);
            this.restoreFocus = super.getFocused();
            for (int i = 1; i < vals.size(); ++i) {
                ContactItem item = (ContactItem) vals.elementAt(i);
                if (item.isOwnedBy(imAcc.contact)) {
                    imAcc.contact.mergeFrom(item);
                } else {
                    item.setAccount(imAcc);
                    ContactItem existing = (ContactItem) this.findItem(item);
                    if (existing == null) {
                        item.group = imAcc.node;
                        this.addItem(item);
                    } else {
                        ChatSession session = existing.getChatItem();
                        // The session's active state changes only when online status actually
                        // flips.
                        if (session != null && existing.isOnline() != item.isOnline()) {
                            session.setActive(item.isOnline());
                        }

                        existing.mergeFrom(item);
                        this.updateItemView(existing);
                    }
                }
            }

            this.setAllowed(true);
        }
    }

    /**
     * Payload layout: [0] account, [1] the accepted contact. The contact is added only if no
     * matching row exists.
     */
    public final void onRequestAccepted(MessagePacket p) {
        Vector vals;
        if ((vals = p.payload).size() <= 0) {
            return;
        }
        AccountInfo imAcc = (AccountInfo)vals.elementAt(0);
        if ((imAcc = ServerClient.getClient().resolve(imAcc)) != null) {
            this.setAllowed(false);
            ContactItem item = (ContactItem)vals.elementAt(1);
            item.setAccount(imAcc);
            if (this.findItem(item) == null) {
                this.addItem(item);
            }

            this.setAllowed(true);
        }
    }

    /**
     * An empty payload or an unresolved account returns before drawing is paused.
     */
    public final void onAvatarUpdated(MessagePacket p) {
        Vector vals;
        if ((vals = p.payload).isEmpty()) {
            return;
        }

        AccountInfo imAcc;
        if ((imAcc = ServerClient.getClient().resolve((AccountInfo)vals.elementAt(0))) == null) {
            return;
        }
        this.setAllowed(false);
        // values come in (contact, image) pairs after the account
        for (int i = 1; i < vals.size(); i += 2) {
            ContactItem cur = (ContactItem)vals.elementAt(i);
            Image icon = (Image)vals.elementAt(i + 1);
            // A new image for the account's own contact calls activate on every open chat of that
            // account. For other contacts, only a row already in the list takes the image.
            if (cur.isOwnedBy(imAcc.contact)) {
                imAcc.contact.setImage(icon);
                synchronized (this.chatItems) {
                    for (int j = 0; j < this.chatItems.size(); ++j) {
                        ChatSession chat = (ChatSession)this.chatItems.elementAt(j);
                        if (chat.getContact().getAccount() == imAcc) {
                            chat.activate();
                        }
                    }
                }
            } else {
                cur.setAccount(imAcc);
                ContactItem existing;
                if ((existing = (ContactItem)this.findItem(cur)) != null) {
                    existing.setImage(icon);
                }
            }
        }

        this.setAllowed(true);
    }

    /**
     * Locked contacts never count. unreadCount goes up even when the method returns early below.
     * When another screen is showing, the Chats header is opened and the chat is focused at index
     * 0.
     */
    public final void addUnreadChat(ChatSession chat) {
        if (chat.getContact().isLocked()) {
            return;
        }

        synchronized (this.unreadChats) {
            ++this.unreadCount;
            if (AlertManager.current != this) {
                if (!GroupHeader.chatsNode.node.isOpen()) {
                    GroupHeader.chatsNode.node.open();
                }
                this.setIndex(0);
                super.focusItem(chat);
            }

            // Returns without queuing the chat when MORANGE.pending is null or open, and this
            // screen or a ChatScreen is showing.
            if ((MORANGE.pending == null || MORANGE.pending.isOpen()) && (this.isVisible() || AlertManager.current instanceof ChatScreen)) {
                return;
            }

            this.unreadChats.removeElement(chat);
            this.unreadChats.addElement(chat);
            AlertManager.refresh();
            this.refreshTitle();
            if (!this.isVisible()) {
                // Bit 1 of flags marks unread chats while the screen is hidden. removeUnreadChat
                // clears it.
                super.flags |= 1;
                this.refreshTitle();
            }

        }
    }

    /**
     * The count is clamped at zero, so extra removals cannot go negative. The title flag is
     * cleared only once the list is empty and a parent registry is set.
     */
    public final void removeUnreadChat(ChatSession chat) {
        if (chat.getContact().isLocked()) {
            return;
        }

        synchronized (this.unreadChats) {
            --this.unreadCount;
            if (this.unreadCount < 0) {
                this.unreadCount = 0;
            }

            this.unreadChats.removeElement(chat);
            if (this.unreadChats.isEmpty() && this.parentRegistry != null) {
                super.flags &= ~1;
                this.refreshTitle();
            }

        }
    }

    /**
     * Empties the list without the lock and leaves unreadCount unchanged.
     */
    public final void clearUnreadChats() {
        this.unreadChats.removeAllElements();
    }

    /**
     * The chat count and title are updated under the chatItems lock. The list row is added after
     * releasing it, through the addItem override.
     */
    public final void addChatItem(ChatSession chatItem) {
        synchronized (this.chatItems) {
            this.chatItems.addElement(chatItem);
            if (AlertManager.current instanceof ChatScreen) {
                AlertManager.refresh();
            }

            this.updateChatsTitle();
        }

        this.addItem(chatItem);
    }

    /**
     * Mirrors addChatItem: the bookkeeping and title update happen under the lock, then the row is
     * removed.
     */
    public final void removeChatItem(ChatSession chatItem) {
        synchronized (this.chatItems) {
            this.chatItems.removeElement(chatItem);
            if (AlertManager.current instanceof ChatScreen) {
                AlertManager.refresh();
            }

            this.updateChatsTitle();
        }

        this.removeItem(chatItem);
    }

    private void updateChatsTitle() {
        // For example, three chats give "Chats (3)" with the localized word.
        GroupHeader.chatsNode.node.setTitle(Localizer.get("Chats") + " (" + this.chatItems.size() + ")");
    }

    public final boolean isTopLevel() {
        return true;
    }

    /**
     * Switches this screen to the registry's queue. onResume takes that queue again each time.
     */
    public final void setParentRegistry(ScreenRegistry registry) {
        this.parentRegistry = registry;
        super.queue = registry.queue;
    }

    /**
     * Both home screens share the same registry and therefore the same queue.
     */
    public final void attach(ScreenRegistry registry) {
        this.setParentRegistry(registry);
        ContactsScreen.instance().setParentRegistry(registry);
    }

    public final void showDialogLocal(Vector options, CommandListener listener, boolean showBack) {
        super.showDialog(options, listener, showBack);
    }

    /**
     * The dialog is shown on this screen and on ContactsScreen, so it appears whichever one the
     * route currently uses. The Local variants avoid calling back into this override.
     */
    public final void showDialog(Vector options, CommandListener listener, boolean showBack) {
        this.showDialogLocal(options, listener, showBack);
        ContactsScreen.instance().showDialogLocal(options, listener, showBack);
    }

    /**
     * The queue is taken again after the base resume, in case it was switched while away.
     */
    public final void onResume() {
        super.onResume();
        if (this.parentRegistry != null) {
            super.queue = this.parentRegistry.queue;
        }

        this.notifyScreens();
    }

    /**
     * Navigates when a visible home screen is not the one the route points to. For example, after
     * updateScreen moves the route to ContactsScreen while this screen is showing, navigate((byte)
     * 0, false) runs.
     */
    private void notifyScreens() {
        AppContext current = ScreenRegistry.lookup("moim:ShowAllContacts");
        if (this.isVisible() && current != this || ContactsScreen.instance().isVisible() && current != ContactsScreen.instance()) {
            super.queue.navigate((byte) 0, false);
        }

    }

    public final boolean isHomeScreen() {
        return true;
    }

    /**
     * Matches by identity on the row's data, and the first match wins. A null friend returns null
     * without scanning.
     */
    public final ContactItem findFriendItem(Friend friend) {
        if (friend == null) {
            return null;
        } else {
            synchronized (this.items) {
                for (int i = 0; i < this.items.size(); ++i) {
                    ContactItem item = (ContactItem)this.items.elementAt(i);
                    if (item.getData() == friend) {
                        return item;
                    }
                }

                return null;
            }
        }
    }

    /**
     * Removes only locally (notifyServer false). A friend without a row is ignored.
     */
    public final void removeFriendItem(Friend friend) {
        ContactItem item;
        if ((item = this.findFriendItem(friend)) == null) {
            return;
        } else {
            this.removeContact(item, false);
        }
    }

    /**
     * LocalFriend never gets a row. A new row takes its ID from string property 0 and its tag from
     * property 5. Both the group setter and the group field point at the Contacts header, and the
     * view is redrawn at once.
     */
    public final ContactItem getOrCreateItem(Friend friend) {
        if (friend instanceof LocalFriend) {
            return null;
        } else {
            ContactItem item;
            if ((item = this.findFriendItem(friend)) != null) {
                return item;
            } else {
                item = new ContactItem();
                item.setField((byte) 0, friend.props.getString((byte) 0));
                item.setData(friend);
                item.setGroup(GroupHeader.contactsNode);
                item.group = GroupHeader.contactsNode.node;
                item.setTag(friend.props.getString((byte) 5));
                this.addItem(item);
                this.refreshView();
                return item;
            }
        }
    }

    /**
     * Only rewrites the header title. It does not count rows itself.
     */
    public final void setContactCount(int count) {
        GroupHeader.contactsNode.node.setTitle(Localizer.get("Contacts") + " (" + count + ")");
        this.refreshView();
    }

    /**
     * Copies ID, name and tag again from the record, then re-places the row, because its new state
     * can change its position.
     */
    public final void onRecordUpdated(Friend friend) {
        ContactItem item;
        if ((item = this.findFriendItem(friend)) == null) {
            return;
        } else {
            item.setField((byte) 0, friend.props.getString((byte) 0));
            item.setField((byte) 1, friend.getName());
            item.setTag(friend.props.getString((byte) 5));
            this.updateItemView(item);
            this.refreshView();
        }
    }

    /**
     * A request row uses its key as ID and its display name as name, with status (1,1) and no tag,
     * and sits under Contacts. It does not redraw.
     */
    private void addPendingRequest(PendingRequest request) {
        ContactItem item = new ContactItem();
        item.setField((byte) 0, request.key);
        item.setField((byte) 1, request.getDisplayName());
        item.setStatus((byte)1, (byte) 1);
        item.setData(request);
        item.setGroup(GroupHeader.contactsNode);
        item.group = GroupHeader.contactsNode.node;
        item.setTag(null);
        this.addItem(item);
    }

    /**
     * Old request rows are removed straight from `items`, bypassing removeItem. Stepping j back
     * checks again the row that shifted into the freed index. For example, requests at 4 and 5 are
     * both removed while j stays at 4. Locks are taken in the order `items` then toReplace.
     */
    public final void replacePendingRequests(Vector toReplace) {
        super.invalidateLayout();
        this.setAllowed(false);

        synchronized (items) {
            for (int j = 0; j < this.items.size(); ++j) {
                ContactItem item = (ContactItem) this.items.elementAt(j);
                if (item.getData() instanceof PendingRequest) {
                    this.items.removeElementAt(j);
                    --j;
                }
            }
        }

        synchronized (items) {
            synchronized (toReplace) {
                for (int k = 0; k < toReplace.size(); ++k) {
                    this.addPendingRequest((PendingRequest) toReplace.elementAt(k));
                }
            }
        }
        this.setAllowed(true);
    }

    /**
     * The membership check and the add share the `items` lock, so each account node is listed at
     * most once.
     */
    public final void onAccountAdded(AccountInfo acc) {
        synchronized (items) {
            if (!this.items.contains(acc.node)) {
                this.addItem(acc.node);
            }

            if (acc.secondaryNode != null && !this.items.contains(acc.secondaryNode)) {
                this.addItem(acc.secondaryNode);
            }
        }

    }

    /**
     * Removes the account's header rows only. Contacts of that account are handled by
     * removeAccountChats.
     */
    public final void onAccountDropped(AccountInfo acc) {
        synchronized (items) {
            this.removeItem(acc.node);
            if (acc.secondaryNode != null) {
                this.removeItem(acc.secondaryNode);
            }
        }

    }

    /**
     * Non-groupable parents do nothing. Otherwise each following BaseItem takes parent as its
     * group until a non-BaseItem, another GroupHeader or the end of the list. For example, with a
     * header at 2, BaseItems at 3 and 4 and a header at 5, rows 3 and 4 are assigned.
     */
    public final void propagateGroup(BaseItem parent, int index) {
        if (!parent.isGroupable()) {
            return;
        }

        synchronized (items) {
            // assign the following items to this group until the next group header
            while(index < this.items.size() - 1) {
                Item item;
                if (!((item = (Item)this.items.elementAt(++index)) instanceof BaseItem) || item instanceof GroupHeader) {
                    break;
                }

                item.group = parent;
            }

        }
    }

    /** A row placed in the list takes the header above it as its group (see propagateGroup). */
    public final void insertAt(Item item, int index) {
        super.insertAt(item, index);
        synchronized (items) {
            while (index >= 0 && !(items.elementAt(index) instanceof GroupHeader)) index--;
            if (index >= 0) propagateGroup((BaseItem) items.elementAt(index), index);
        }
    }

    /**
     * While dialog commands are set, the left soft key reads "Cancel".
     */
    public final String getLeftLabel() {
        return super.dialogCommands != null ? "Cancel" : super.getLeftLabel();
    }

    /**
     * While dialog commands are set, Back goes through navigateBack and counts as handled.
     * Otherwise the base class decides.
     */
    public final boolean handleBack() {
        if (super.dialogCommands != null) {
            this.navigateBack();
            return true;
        } else {
            return super.handleBack();
        }
    }

    /**
     * Old placeholders are removed through removeItem with i stepped back to recheck the shifted
     * slot. The new ones are then added and counted. updateScreen runs inside the lock, so the
     * route reflects the new count. An empty vector sets the count to 0, yet this screen is still
     * shown at the end.
     */
    public final void setPlaceholders(Vector placeholders) {
        this.setAllowed(false);
        synchronized (items) {
            for (int i = 0; i < this.items.size(); ++i) {
                Item item = (Item)this.items.elementAt(i);
                if (item instanceof PlaceholderItem) {
                    this.removeItem(item);
                    --i;
                }
            }

            for (int j = 0; j < placeholders.size(); ++j) {
                this.addItem((PlaceholderItem)placeholders.elementAt(j));
            }

            this.placeholderCount = placeholders.size();
            this.updateScreen();
        }

        this.setAllowed(true);
        super.queue.show(this);
    }

    public final void flushScreen() {
        super.queue.repaint();
    }

    public final boolean isScrollable() {
        return true;
    }

    /**
     * Calls activate on every ChatSession row, and on the chat of every Friend row that has one.
     * Chats of non-Friend rows are reached only through their own ChatSession rows.
     */
    public final void markChatsRead() {
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); ++i) {
                ContactItem item = (ContactItem)this.items.elementAt(i);
                ChatSession chat;
                if (item instanceof ChatSession) {
                    chat = (ChatSession)item;
                } else {
                    chat = item.getChatItem();
                    if (!(item.getData() instanceof Friend) || chat == null) {
                        continue;
                    }
                }

                chat.activate();
            }

        }
    }

    /**
     * Chats are activated before the base class tears the screen down.
     */
    public final void onDestroy() {
        this.markChatsRead();
        super.onDestroy();
    }

    /**
     * Logs out, then deletes every "FCH_"-prefixed record store except those of open Friend chats,
     * whose history is saved first. Deletion happens only when contacts were loaded. For example,
     * stores "FCH_x" and "FCH_y" with an open chat keyed "FCH_x" leave only "FCH_y" deleted.
     */
    public final void clearRecordStores() {
        ContactController.getInstance().logout();

        try {
            String[] storeNames = RecordStore.listRecordStores();
            Vector staleStores = new Vector();

            for (int i = 0; i < storeNames.length; ++i) {
                if (!StringUtil.isEmpty(storeNames[i]) && storeNames[i].startsWith("FCH_")) {
                    staleStores.addElement(storeNames[i]);
                }
            }

            // stores of chats that are still open are kept
            synchronized (this.chatItems) {
                for (int j = 0; j < this.chatItems.size(); ++j) {
                    ChatSession chat = (ChatSession)this.chatItems.elementAt(j);
                    chat.saveHistory();
                    Object data;
                    if ((data = chat.getContact().getData()) instanceof Friend) {
                        staleStores.removeElement(((Friend)data).getCacheKey());
                    }
                }
            }

            if (ContactController.getInstance().contactsLoaded) {
                for (int j = 0; j < staleStores.size(); ++j) {
                    CacheStore.open((String) staleStores.elementAt(j)).delete();
                }
            }
        } catch (Exception e) {
        }

        // Friend rows and chat rows are then removed straight from `items`, with k stepped back
        // after each removal. Each Friend is also taken out of FriendList.
        super.invalidateLayout();
        synchronized (this.items) {
            for (int k = 0; k < this.items.size(); ++k) {
                ContactItem item = (ContactItem)this.items.elementAt(k);
                Object data;
                if ((data = item.getData()) instanceof Friend) {
                    FriendList.getInstance().removeFromList((Friend) data);
                }

                if (data instanceof Friend || item instanceof ChatSession) {
                    this.items.removeElementAt(k);
                    --k;
                }
            }
        }
    }
}
