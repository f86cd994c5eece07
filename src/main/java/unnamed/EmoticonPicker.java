/*
 * Pairs a smiley code or phrase with an image as a pick payload, offers the twelve smileys in a
 * dialog, and splits message text into label runs and inline smiley images. The code, name and
 * image tables share one index, which show uses to build each entry and codeAt returns to
 * appendRichText. Images are drawn in code on first use and cached per index, so each is drawn
 * once.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A picked entry (smiley or phrase), the Smileys picker, and the message-text builder with inline smileys. */
public final class EmoticonPicker {
    /**
     * CODES and NAMES are parallel and also index IMAGES and the cases in icon; codeAt tries codes
     * in this order and returns the first that matches.
     */
    private static final String[] CODES = {":)", ":(", ":D", ";)", ":P", ":O", ":|", ":'(", "B-)", ":*", ">:(", "<3"};
    private static final String[] NAMES = {"Smile", "Sad", "Grin", "Wink", "Tongue", "Surprised", "Neutral", "Crying", "Cool", "Kiss", "Angry", "Heart"};
    private static final Image[] IMAGES = new Image[CODES.length];
    private static final int S = 13; // icon size
    private static final int RED = 0xE00000;

    /**
     * Public so pick's callback can read the chosen code and image straight from the payload.
     */
    public String text;
    public Image image;

    public EmoticonPicker(String text, Image image) {
        this.text = text;
        this.image = image;
    }

    public static void show(ChatScreen screen) {
        Vector commands = new Vector();
        for (int i = 0; i < CODES.length; i++) {
            // Each row's payload is a fresh entry holding the code and its cached image; the label
            // pairs the code with its localized name.
            commands.addElement(new MenuCommand(0, CODES[i] + "  " + Localizer.get(NAMES[i]), Command.SCREEN, i, new EmoticonPicker(CODES[i], icon(i))));
        }
        // The ChatScreen is both the dialog's owner and the callback, so it receives the picked
        // entry.
        pick(screen, Localizer.get("Smileys"), commands, screen);
    }

    /** Opens a titled dialog of MenuCommands whose payloads are entries; the chosen one goes to callback.onPicked. */
    static void pick(final AppContext screen, String title, Vector commands, final PickerCallback callback) {
        screen.showDialog(title, new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                // The dialog closes for any command; only a MenuCommand whose payload is an entry
                // reaches the callback, wrapped in a one-element Vector.
                screen.hideDialog();
                if (command instanceof MenuCommand && ((MenuCommand) command).payload instanceof EmoticonPicker) {
                    Vector picked = new Vector();
                    picked.addElement(((MenuCommand) command).payload);
                    callback.onPicked(picked);
                }
            }
        }, commands, 0);
    }

    /** Adds text[from, to) to parts as LabelItem runs (a line break ends a run with flag 16) and, when emoticons is set, an inline ImageHolder per smiley code. */
    public static void appendRichText(ChatScreen owner, Vector parts, String text, int from, int to, int fontStyle, int color, int background, Font font, boolean emoticons, HistoryEntry entry) {
        int start = from;
        int i = from;
        while (i < to) {
            // A line break is checked before smileys and even when emoticons is off; -2 marks a
            // break, -1 plain text, and any other value is a smiley index.
            int code = text.charAt(i) == '\n' ? -2 : emoticons ? codeAt(text, i, to) : -1;
            if (code == -1) {
                i++;
                continue;
            }
            // The text before the break or smiley becomes a run. For "hi :)\nyo" the parts are "hi
            // ", the smiley, an empty run flagged 16, then "yo".
            addRun(owner, parts, text.substring(start, i), code == -2 ? 16 : 0, fontStyle, color, background);
            if (code == -2) {
                i++;
            } else {
                ImageHolder holder = new ImageHolder(owner, icon(code), 0);
                holder.inline = true;
                holder.setFocusable(false);
                parts.addElement(holder);
                // Skipping the code's full length keeps its characters out of the next run; start
                // then resumes after it.
                i += CODES[code].length();
            }
            start = i;
        }
        addRun(owner, parts, text.substring(start, to), 0, fontStyle, color, background);
    }

    private static void addRun(AppContext owner, Vector parts, String run, int flags, int fontStyle, int color, int background) {
        // Empty runs are dropped unless they carry flags, so a break with no text before it still
        // yields its flagged label.
        if (run.length() > 0 || flags != 0) {
            LabelItem label = new LabelItem(owner, run, flags, color, background);
            if (fontStyle != 0) {
                label.setFontStyle(fontStyle);
            }
            parts.addElement(label);
        }
    }

    private static int codeAt(String text, int at, int to) {
        for (int k = 0; k < CODES.length; k++) {
            // The length check keeps a code from matching characters past to, which startsWith
            // alone would allow.
            if (at + CODES[k].length() <= to && text.startsWith(CODES[k], at)) {
                return k;
            }
        }
        return -1;
    }

    /** The smiley image for code k, drawn once on the magenta key colour (Icons.keyOut). */
    private static synchronized Image icon(int k) {
        if (IMAGES[k] == null) {
            Image img = Image.createImage(S, S);
            Graphics g = img.getGraphics();
            g.setColor(Icons.KEY);
            // The background is the key colour so that keyOut can clear it around the drawn shape.
            g.fillRect(0, 0, S, S);
            // Index 11 draws a heart in place of the face.
            if (k == 11) {
                g.setColor(RED);
                g.fillArc(0, 1, 7, 7, 0, 360);
                g.fillArc(6, 1, 7, 7, 0, 360);
                g.fillTriangle(0, 5, 13, 5, 6, 12);
            } else {
                g.setColor(0xFFD800);
                g.fillArc(0, 0, 12, 12, 0, 360);
                g.setColor(0);
                g.drawArc(0, 0, 12, 12, 0, 360);
                if (k == 8) {
                    g.fillRect(2, 3, 9, 3); // sunglasses
                } else {
                    g.fillRect(3, 4, 2, 2);
                    if (k == 3) {
                        g.drawLine(7, 5, 9, 5);
                    } else {
                        g.fillRect(8, 4, 2, 2);
                    }
                }
                if (k == 10) {
                    g.drawLine(2, 1, 5, 3);
                    g.drawLine(10, 1, 7, 3);
                }
                // Mouths: 1, 7 and 10 share the downward arc, and every index without a case (0,
                // 3, 8) takes the upward arc.
                switch (k) {
                case 1: case 7: case 10:
                    g.drawArc(3, 8, 7, 5, 20, 140);
                    break;
                case 2:
                    g.fillArc(3, 4, 7, 6, 180, 180);
                    break;
                case 5:
                    g.drawArc(5, 7, 3, 3, 0, 360);
                    break;
                case 4: case 6:
                    g.drawLine(4, 8, 8, 8);
                    break;
                case 9:
                    g.setColor(RED);
                    g.fillArc(5, 7, 3, 3, 0, 360);
                    break;
                default:
                    g.drawArc(3, 3, 7, 6, 200, 140);
                }
                if (k == 4) {
                    g.setColor(RED);
                    g.fillRect(6, 9, 2, 2);
                } else if (k == 7) {
                    g.setColor(0x3399FF);
                    g.fillRect(3, 6, 1, 3);
                }
            }
            // keyOut clears the key-coloured pixels; only that result is cached.
            IMAGES[k] = Icons.keyOut(img);
        }
        return IMAGES[k];
    }
}
