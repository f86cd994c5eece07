package unnamed;

/** Group member list (GroupChat.showMemberMenu adds FriendListItem rows with addItem). */
public final class MemberMenu extends BaseListScreen {
    public MemberMenu() {
        // The title is localised once, when the menu is built.
        super(Localizer.get("Members"), -1);
    }
}
