/*
 * Shows a fixed list of localized common phrases as menu commands, each carrying an image-less
 * EmoticonPicker. It opens EmoticonPicker's picker over the current alert queue and passes the
 * callback through.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Command;

/** Common Phrases: a built-in list; the chosen phrase goes back as an EmoticonPicker entry without image. */
public final class PhrasePicker {
    private static final String[] PHRASES = {"OK", "Yes", "No", "Thanks!", "Call me", "On my way", "I'm busy right now", "Talk to you later", "See you later", "Where are you?"};

    /**
     * True whenever the built-in array is non-empty, which holds for the ten phrases listed.
     */
    public static boolean isEnabled() {
        return PHRASES.length > 0;
    }

    public static void show(PickerCallback callback) {
        Vector commands = new Vector();
        for (int i = 0; i < PHRASES.length; i++) {
            // Each phrase is localized once and used both as the command label and as the entry
            // text.
            String phrase = Localizer.get(PHRASES[i]);
            commands.addElement(new MenuCommand(0, phrase, Command.SCREEN, i, new EmoticonPicker(phrase, null)));
        }
        EmoticonPicker.pick(AlertManager.current, Localizer.get("Common Phrases"), commands, callback);
    }
}
