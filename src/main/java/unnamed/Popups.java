package unnamed;

import Main.MORANGE;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Device stand-in for the phone's background notification: an lcdui Alert shown for 3 s over
 * whatever is on the Display; "Show" opens the chat, the timeout returns to the previous screen.
 */
public final class Popups {
    public static void show(String text, Image icon, final ChatSession chat) {
        final Display display = Display.getDisplay(MORANGE.app);
        Displayable previous = display.getCurrent();
        // When another Alert is showing, closing returns to the host screen instead of to that
        // Alert.
        final Displayable back = previous instanceof Alert ? AppContext.host : previous;
        final Command showCommand = new Command(Localizer.get("Show"), Command.OK, 1);
        Alert alert = new Alert(null, text, icon, AlertType.INFO);
        alert.setTimeout(3000);
        alert.addCommand(new Command(Localizer.get("Close"), Command.BACK, 0)); // first command: MicroEmulator's timeout sends commands[0]
        alert.addCommand(showCommand);
        alert.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                // Every command, the timeout's included, first restores the earlier screen; only
                // Show then opens the chat.
                display.setCurrent(back);
                if (command == showCommand)
                    chat.open();
            }
        });
        display.setCurrent(alert);
    }
}
