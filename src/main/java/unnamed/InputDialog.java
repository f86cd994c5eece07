package unnamed;

import Main.MORANGE;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Native text entry: a Form with a TextField, OK / Cancel, and Paste while the clipboard holds text. */
public final class InputDialog extends Form implements CommandListener {
    public static String clipboard; // set by Copy
    private final TextField field;
    private final Command okCommand = new Command(Localizer.get("OK"), Command.OK, 1);
    private final Command pasteCommand = new Command(Localizer.get("Paste"), Command.SCREEN, 2);
    private AppContext listener;

    public InputDialog(String title, String text, int maxSize) {
        super(title);
        // TextField rejects initial text longer than maxSize, so the text is cut first.
        if (text != null && text.length() > maxSize)
            text = text.substring(0, maxSize);
        append(field = new TextField(null, text, maxSize, TextField.ANY));
        addCommand(okCommand);
        addCommand(new Command(Localizer.get("Cancel"), Command.CANCEL, 3));
        // Paste is offered only if the clipboard held text when the dialog was built.
        if (clipboard != null)
            addCommand(pasteCommand);
        setCommandListener(this);
    }

    /** The lcdui TextField wraps long text by itself; kept for the callers. */
    public InputDialog setMultiline(boolean multiline) {
        return this;
    }

    /**
     * Must be called before any command fires; it also puts the dialog on screen.
     */
    public void setListener(AppContext listener) {
        this.listener = listener;
        Display.getDisplay(MORANGE.app).setCurrent(this);
    }

    /** An incoming chat line, shown under the field while the user writes. */
    public void appendLine(String line) {
        append(line + "\n");
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == pasteCommand) {
            try {
                field.insert(clipboard, field.getCaretPosition());
            } catch (RuntimeException e) {
                // longer than the field allows
            }
            return;
        }
        // OK and Cancel both return to the host screen; Cancel sends null instead of the text.
        Display.getDisplay(MORANGE.app).setCurrent(AppContext.host);
        listener.sendText(command == okCommand ? field.getString() : null, null);
    }
}
