package unnamed;

/** Page-script picker task (FriendList pickers); nothing creates one. */
public abstract class Task {
    public TaskResult result;

    /**
     * Replaces any earlier result with a fresh, empty TaskResult.
     */
    public void complete() {
        result = new TaskResult();
    }

    public abstract void run();
}
