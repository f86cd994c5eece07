package unnamed;

/** A friend that never gets a list item (HomeScreen.getOrCreateItem); nothing creates one. */
public class LocalFriend extends Friend {
}
