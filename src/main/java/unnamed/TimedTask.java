package unnamed;

/** The task type of TaskQueue; AppContext extends it, so a ChatScreen with a typing line is queued. */
public abstract class TimedTask {
    /**
     * Delegates entirely to AlertManager; TimedTask holds no task list itself.
     */
    public static void refreshTasks() {
        AlertManager.refresh();
    }

    /** Whether adding or removing this task needs a repaint. */
    public abstract boolean needsRepaint();

    /** ChatScreen overrides it: its typing line is still inside typingTimeout. */
    public boolean isTypingShown() {
        return false;
    }
}
