package unnamed;

import javax.microedition.lcdui.Command;

/** Menu entry: an lcdui Command with a kind, a payload and a mutable label and priority. Label "-" is a separator. */
public class MenuCommand extends Command {
    /**
     * One shared instance; its "OK" label is not passed through Localizer.
     */
    public static final MenuCommand ok = new MenuCommand(0, "OK", Command.OK, 0, null);
    public int kind; // 0 plain; showConfirm answers: 2 yes, 1 no
    public Object payload;
    public int stage;
    public int priority;
    private String label;

    public MenuCommand(String label, int type, int priority) {
        this(0, label, type, priority, null);
    }

    public MenuCommand(int kind, String label, int type, int priority, Object payload) {
        super(label, type, priority);
        this.kind = kind;
        this.label = label;
        this.priority = priority;
        this.payload = payload;
    }

    /**
     * Changes only what getLabel returns; the label given to Command at construction stays.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }
}
