package unnamed;

/** Result slots of a Task. */
public class TaskResult {
    /**
     * index starts at 0; values and texts each start with one null slot.
     */
    public int index;
    public Object[] values = new Object[1];
    public String[] texts = new String[1];
}
