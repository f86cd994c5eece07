package unnamed;

/** Data of a running file-offer row; nothing creates one. */
public class FileTransfer {
    private boolean cancelled;

    /**
     * Active until cancel is called; nothing here sets it back.
     */
    public boolean isActive() { return !cancelled; }

    public void cancel() { cancelled = true; }
}
