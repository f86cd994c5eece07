package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A saved friend list with a group member (pinned) loads, and the sign-in sync ends. */
public class FriendListRestoreTest {
    /**
     * The timeout fails the test if the restore or the list sync does not end.
     */
    @Test(timeout = 5000)
    public void pinnedMemberDoesNotBreakTheSavedList() throws Exception {
        ScreenRulesTest.app();
        FriendList list = FriendList.getInstance();
        Friend kim = ScreenRulesTest.friend(81, "Kim", 1);
        ScreenRulesTest.friend(82, "Pam", 1).props.set((byte) 3, true);
        list.saveFriends(); // at Exit
        list.refresh(); // at the next sign-in
        assertEquals("Kim", list.getFriend(81).getName());
        // Pam carries the pin flag (key 3), so only Kim is counted.
        assertEquals("Contacts (1)", GroupHeader.contactsNode.node.titleText()); // the pinned member is not counted
        // A full list that holds only Kim must not remove Kim.
        list.removeMissing(Peer.vector(kim)); // the full 102 list
        assertNotNull(list.getFriend(81));
    }
}
