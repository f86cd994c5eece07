package unnamed;

/** A friend that never gets a list item (ChatScreen2.getOrCreateItem); nothing creates one. */
public class LocalFriend extends Friend {
}
