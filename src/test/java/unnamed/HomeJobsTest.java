/*
 * Drives the signed-in app against the stub server through the home list. bo and cy, and later fy,
 * are raw-socket peers that send packets to the app and read the ones it sends. The tests run in
 * name order and share static state: c runs third despite where it stands, fy is created in e and
 * deleted in i, and the group made in k is looked up again in z. z closes bo and reconnects the
 * app, so it has to run last. Waiting is done by polling with until and by peers blocking in
 * receive, and screens are driven with the key and menu helpers of ScreenRulesTest.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Peer.vector;
import static unnamed.ScreenRulesTest.*;

import Main.MORANGE;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The home list, friends and friend requests, the app signed in as ann on the stub server; bo, cy and others are peers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeJobsTest {
    /**
     * bo and cy are befriended in signIn, and cy is removed again in a; fy is set in e.
     */
    static Peer bo, cy, fy;
    static GroupChat group;

    /**
     * Builds a packet with the Constants codec, narrowing the type to a byte and wrapping the
     * values in a Vector; for example c(8, ann()) is type 8 carrying ann's numeric id.
     */
    static Packet c(int type, Object... v) {
        return new Constants().build((byte) type, vector(v));
    }

    /**
     * Polls until the condition holds or Emulator.waitStep, measured from the start time t, ends
     * the loop. The final getAsBoolean runs outside holds, so a timeout fails the assert, and an
     * exception thrown there propagates instead of being read as false.
     */
    static void until(BooleanSupplier b) throws Exception {
        long t = System.currentTimeMillis();
        while (!holds(b) && Emulator.waitStep(t));
        assertTrue(b.getAsBoolean());
    }

    /** A row is missing for a moment while the list re-sorts it (removed, then added): not yet. */
    static boolean holds(BooleanSupplier b) {
        try { return b.getAsBoolean(); } catch (RuntimeException e) { return false; }
    }

    /**
     * Compares overlayText of the front screen, read through ConnectionTest.field, with the exact
     * message. Any exception while reading it counts as not yet.
     */
    static void until(String overlay) throws Exception {
        until(() -> { try { return overlay.equals(ConnectionTest.field(AppContext.class, shown(), "overlayText")); } catch (Exception e) { return false; } });
    }

    /**
     * Looks the friend up by the peer's server user id, so it returns null once the app has
     * dropped that friend.
     */
    static Friend f(Peer p) {
        return FriendList.getInstance().getFriend(p.userId);
    }

    static ContactItem row(Peer p) {
        return home().findFriendItem(f(p));
    }

    /**
     * ann's id as the app holds it after sign-in, parsed from the string userId; peers put it in
     * the packets they send about ann.
     */
    static int ann() {
        return Integer.parseInt(MORANGE.app.userId);
    }

    /** Answers the open InputDialog (write, broadcast) with the text, as OK does. */
    static void type(String text) throws Exception {
        // The dialog reaches the Display asynchronously, so the cast waits until it is current.
        until(() -> Display.getDisplay(MORANGE.app).getCurrent() instanceof InputDialog);
        InputDialog d = (InputDialog) Display.getDisplay(MORANGE.app).getCurrent();
        ((TextField) d.get(0)).setString(text);
        // okCommand is a private field of the dialog, so it is fetched through command().
        d.commandAction(command(d, "okCommand"), d);
    }

    /**
     * Shows the home list first, so that the options key opens the home menu for this row and not
     * the menu of whatever screen is in front.
     */
    static void open(ContactItem item) {
        home().show();
        home().focusItem(item);
    }

    @BeforeClass
    public static void signIn() throws Exception {
        Emulator.start();
        // friendsOf logs ann in on its own socket only to exchange mutual requests with bo and cy,
        // then closes that socket. The peers stay connected, which is why bo is later reported
        // online.
        Peer[] peers = Peer.friendsOf("ann", "bo", "cy");
        bo = peers[0];
        cy = peers[1];
        // The app signs in as ann after the friendships exist, so its friend list already holds bo
        // and cy.
        Emulator.signIn("ann");
        // Opens the contacts header so the rows under it are not collapsed and can be focused by
        // keys.
        GroupHeader.contactsNode.node.setAttribute("isOpen", 1);
        until(() -> row(bo) != null && row(cy) != null);
    }

    @Test
    public void a_homeListsFriendsAndDropsOneRemovedOnServer() throws Exception {
        until(() -> shown() == home());
        // The two friends made in signIn give the count in the header title.
        assertEquals("Contacts (2)", GroupHeader.contactsNode.node.titleText());
        assertTrue(row(bo).isOnline());
        until(() -> "1".equals(Preferences.get("HFCS", null))); // 115 once per install
        // Captured before the delete, because f(cy) returns null once the friend is gone.
        Friend gone = f(cy);
        // A chat with cy is opened so that the check below also covers dropping the chat together
        // with the friend.
        FriendList.getInstance().openChat(cy.userId, false, false);
        cy.send(1, null, c(8, ann())); // cy deletes ann: 103
        until(() -> home().findFriendItem(gone) == null && gone.getChat() == null);
        assertEquals("Contacts (1)", GroupHeader.contactsNode.node.titleText());
    }

    @Test
    public void b_statusCommandsReachThePeer() throws Exception {
        // Pairs of a home command and the status byte bo should then see under props key 1 of
        // ann's Friend; for example busyCommand is paired with 2.
        Object[] s = {HiddenCommands.busyCommand, 2, HiddenCommands.awayCommand, 3, HiddenCommands.hiddenCommand, 0, HiddenCommands.onlineCommand, 1};
        for (int i = 0; i < s.length; i += 2) {
            // Each command is applied in turn. bo then skips 102 packets until one carries the
            // expected byte; receive throws after the 5 s socket timeout, which ends the wait with
            // a failure.
            home().applyFilter((javax.microedition.lcdui.Command) s[i]);
            while (((Friend) bo.receive(1, 102).payload.elementAt(0)).props.getByte((byte) 1) != (Integer) s[i + 1]);
        }
    }

    @Test
    public void d_addFriendRepliesByPinAndByName() throws Exception {
        // dy and ed only need to exist on the server, so their sockets close at once; neither is a
        // friend of ann.
        Peer.login("dy").close();
        Peer.login("ed").close();
        ContactController cc = ContactController.getInstance();
        FriendList list = FriendList.getInstance();
        // The first three requests go through the controller, the others through the friend list
        // by name; each answer is read from the overlay text.
        cc.addFriend("zz");
        until("zz is not a valid PIN");
        cc.addFriend("dy");
        until("Request has been sent to dy");
        cc.addFriend("bo");
        until("This friend is already in your list.");
        list.addFriendByName("ann", "ann");
        until("It's yourself!");
        list.addFriendByName("ed", "ed");
        until("Request has been sent to ed");
        list.addFriendByName("bo", "bo");
        until("This friend is already in your list.");
        list.addFriendByName("zz", "zz");
        until("No friend found. Invite by SMS?");
        // The not-found case leaves a Yes/No question open.
        assertEquals("Yes|No|", menu());
    }

    @Test
    public void e_requestsListedTappedAndCounted() throws Exception {
        // fy stays connected; i deletes this friend later.
        fy = Peer.login("fy");
        fy.send(1, null, c(105, "ann")); // live request, kind 3
        // The live request alone is enough to give fy a row.
        until(() -> row(fy) != null);
        FriendList list = FriendList.getInstance();
        list.fetchRequests();
        // fetchRequests refreshes the count, here 1 for fy, which also shows in the default
        // group's title.
        until(() -> list.requestCount == 1 && home().defaultGroup.titleText().equals("Friend Requests (1)"));
        list.fetchFriends();
        // After fetchFriends the request is listed as a row whose data is a PendingRequest.
        until(() -> find(PendingRequest.class) != null);
        home().onItemClicked(find(PendingRequest.class));
        until("Request has been sent to fy");
        fy.receive(1, 102); // now friends
        RequestsCallback poll = new RequestsCallback(list);
        // A reply with interval 61 schedules a poll task, which the next line captures.
        poll.onResponse("{\"ret\":0,\"count\":2,\"interval\":61}");
        // TimerTask.cancel returns false for a task that was already cancelled, which is what both
        // assertFalse checks rely on.
        TimerTask next = FriendList.getPollTask(list);
        poll.onResponse("{\"ret\":0,\"count\":0,\"interval\":60}");
        assertFalse(next.cancel()); // cancelled by the new reply, and none scheduled at 60 s
        assertSame(next, FriendList.getPollTask(list));
        FriendsCallback fetch = new FriendsCallback(list);
        // A failed fetch with ret 1 schedules a refresh retry; the task is captured before a
        // second identical failure arrives.
        fetch.onResponse("{\"ret\":1,\"retry\":2,\"retry_interval\":600}");
        TimerTask retry = FriendList.getRefreshTask(list);
        fetch.onResponse("{\"ret\":1,\"retry\":2,\"retry_interval\":600}");
        assertFalse(retry.cancel()); // a second failure replaces the scheduled retry, it does not add one
    }

    @Test
    public void f_chatsOpenAndUnreadMarkClearsOnLeaving() throws Exception {
        // bo sends ann a type 64 message with id "u1", kind byte 0 and the text in params field 0.
        // Element 1 of such payloads is the message id, which z compares again.
        bo.send(1, null, c(64, ann(), "u1", (byte) 0, ChatModelTest.params(StringUtil.toBytes("hi ann"))));
        // selected is set on a chat that has unread text, and is expected to clear once the chat
        // is left.
        until(() -> f(bo).getChat() != null && f(bo).getChat().selected);
        ChatSession chat = f(bo).getChat();
        // The new chat sits directly under the chats header.
        assertEquals(home().items.indexOf(GroupHeader.chatsNode.node) + 1, home().items.indexOf(chat));
        home().onItemClicked(chat); // a chat row opens directly
        assertSame(chat.screen, shown());
        // Key -7 leaves the chat screen, as the next assert shows.
        key(-7);
        assertSame(home(), shown());
        // Leaving also makes the app send bo a 65 with ann's id, "u1" and byte 2; earlier 65
        // packets are skipped.
        assertFalse(chat.selected);
        while (!vector(ann(), "u1", (byte) 2).equals(bo.receive(1, 65).payload)); // read
        home().onItemClicked(row(bo)); // a contact row opens its chat
        assertSame(chat.screen, shown());
        key(-7);
    }

    @Test
    public void g_profileOfFriendAndImContact() throws Exception {
        // Showing the profile of a friend row leaves the homepage address in props key 2.
        HomeScreen.showContactInfo(row(bo));
        assertEquals("mochat:ViewFriendHomepage?userId=" + bo.userId, f(bo).props.get((byte) 2).toString());
        // An IM contact that belongs to an account built from ann's own IM contact; the server
        // takes no part in this case.
        ContactItem own = new ContactItem(), im = new ContactItem();
        own.setField(0, "ann@im");
        im.setAccount(new AccountInfo(own));
        im.setField(0, "bo@im");
        im.setField(1, "Bo");
        HomeScreen.showContactInfo(im);
        // The info overlay lists the name, the ID and the owning account.
        until("Name: Bo\nID: bo@im\nMy Account: ann@im\n");
        // FIRE dismisses the overlay.
        key(-5);
    }

    @Test
    public void h_blockFollowsTheServer() throws Exception {
        open(row(bo));
        options();
        choose("Block Friend");
        // until waits because the block flag in props key 1 changes only after the request has
        // gone through, and the same holds for unblocking.
        until(() -> f(bo).props.getBoolean((byte) 1));
        open(row(bo));
        options();
        choose("Unblock Friend");
        until(() -> !f(bo).props.getBoolean((byte) 1));
    }

    @Test
    public void i_deleteFriendWithChat() throws Exception {
        // Captured before the delete, since f(fy) returns null afterwards.
        Friend gone = f(fy);
        FriendList.getInstance().openChat(fy.userId, false, false);
        // The title before the delete, used to see the count change.
        String count = GroupHeader.contactsNode.node.titleText();
        open(row(fy));
        options();
        choose("Delete Friend");
        // After Yes the row and the chat are gone at once, so the asserts below do not wait.
        choose("Yes");
        assertNull(home().findFriendItem(gone));
        assertNull(gone.getChat());
        assertNotEquals(count, GroupHeader.contactsNode.node.titleText());
        // fy is told with a 103 that carries ann's id.
        assertEquals(vector(ann()), fy.receive(1, 103).payload);
    }

    @Test
    public void j_broadcastReachesOnlineFriends() throws Exception {
        open(row(bo));
        options();
        choose("Broadcast");
        // bo then reads 64 packets until the text in params field 0 of element 3 is "to all".
        type("to all");
        while (!"to all".equals(StringUtil.fromUtf8(((MessageParams) bo.receive(1, 64).payload.elementAt(3)).get(0))));
    }

    @Test
    public void k_startGroupChatOpensItAndListsMembers() throws Exception {
        open(row(bo));
        options();
        choose("Start Group Chat");
        FriendListScreen picker = (FriendListScreen) shown();
        // Finds bo's row in the picker and taps it to select him before Done.
        for (Object r : picker.items)
            if (r instanceof FriendListItem && ((FriendListItem) r).getItem() == f(bo))
                picker.onItemClicked((ListItem) r);
        options();
        choose("Done");
        group = SessionState.getInstance().find(0); // "Creating group...", unless the 47 came already
        if (group == null)
            group = SessionState.getInstance().find(1);
        AppContext chat = shown();
        assertSame(group.getChat().screen, chat);
        // bo is told of the new group with a 47 on channel 2.
        bo.receive(2, 47);
        // groupId becomes positive once the server's reply is applied, and bo is the only listed
        // member.
        until(() -> group.groupId > 0 && group.members.size() == 1);
        assertSame(chat, shown()); // the 47 reply keeps the chat on screen
        // ann is not added to the friend list as a group member.
        assertNull(FriendList.getInstance().getFriend(ann())); // no row for me
        // For a group chat, contact info opens a MemberMenu rather than a profile.
        HomeScreen.showContactInfo(group.getChat());
        assertTrue(shown() instanceof MemberMenu);
        // Backs out of the member menu, then out of the chat.
        shown().handleBack();
        chat.handleBack();
    }

    @Test
    public void l_manageAccountsSignsTheGatewayOut() throws Exception {
        // Waits for an account row to be listed, then checks that Manage Accounts removes it.
        until(HomeJobsTest::gateway);
        open(row(bo));
        options();
        choose("Manage Accounts");
        until(() -> !gateway());
    }

    /** An IM-gateway account row is listed (the group headers hold GroupNodes). */
    static boolean gateway() {
        return find(AccountInfo.class) != null;
    }

    /** The first home row whose data (or, for AccountInfo, account) is of the class. */
    static ContactItem find(Class c) {
        // Locks the items Vector, whose own methods use the same lock, so no add or remove runs
        // while it is being iterated.
        synchronized (home().items) {
            for (Object r : home().items) {
                // For AccountInfo the row's account is checked; for every other class, the row's
                // data.
                Object o = c == AccountInfo.class ? ((ContactItem) r).getAccount() : ((ContactItem) r).getData();
                // Rows whose data is a GroupNode are header rows and never match.
                if (c.isInstance(o) && !(o instanceof GroupNode))
                    return (ContactItem) r;
            }
        }
        return null;
    }

    @Test
    public void c_serverRowsAndCommands() throws Exception {
        // A row defined by the server, with a title, a status text and an action.
        PlaceholderItem news = new PlaceholderItem("News", "2 new", "moapp:News");
        for (Packet p : new Packet[] {c(114, news), c(111, new MenuCommand(0, "Help", 1, 50, null))}) {
            p.payload = p.args; // no wire tags for these
            // Fed straight to onMessage without a connection, as if the packet had arrived on
            // channel 1.
            ContactController.getInstance().onMessage(null, p, 1);
        }
        assertTrue(home().items.contains(news));
        open(row(bo));
        // The Help command from the 111 is added to the home menu of a friend row.
        assertTrue(options().contains("Help|"));
        // Key -7 closes the menu.
        key(-7);
    }

    @Test
    public void z_exitSavesAndRestartRestores() throws Exception {
        bo.close(); // offline: the next text stays unsent
        until(() -> !row(bo).isOnline());
        // Opens bo's chat; FIRE then starts the write dialog that type answers.
        home().onItemClicked(row(bo));
        key(-5);
        type("later");
        // Back to the home list before Exit.
        key(-7);
        String count = GroupHeader.contactsNode.node.titleText();
        MORANGE.app.destroyApp(true); // Exit
        assertFalse(MORANGE.connection.isLoggedIn());
        // Exit empties the friend list, so bo has to come back from the next sign-in.
        assertNull(f(bo));
        MORANGE.app.timer = new Timer(); // the next start, with a fresh count
        java.lang.reflect.Field n = FriendList.class.getDeclaredField("friendCount");
        n.setAccessible(true);
        // friendCount is private, so it is reset through reflection.
        n.setInt(FriendList.getInstance(), 0);
        MORANGE.connection.connect("ann", "pw");
        // Waits until bo, his chat and the group from k are all restored.
        until(() -> f(bo) != null && f(bo).getChat() != null && SessionState.getInstance().find(group.groupId) != null);
        assertEquals(count, GroupHeader.contactsNode.node.titleText());
        // The text bo sent in f is still in the chat after the restart.
        assertTrue(ChatModelTest.texts(f(bo).getChat()).contains("hi ann|"));
        // bo's new login sends the tokened 101, and the queued messages are delivered after it.
        bo = Peer.login("bo");
        Vector first = bo.receive(1, 64).payload;
        // Element 1 is the message id, so the two 64 packets must carry the same message.
        assertEquals(first.elementAt(1), bo.receive(1, 64).payload.elementAt(1)); // resent
    }
}
