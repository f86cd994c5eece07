/*
 * Draws each icon in code on a magenta key background, makes the key transparent, and caches the
 * result by id and variant so it is drawn only once. The static block sets the shared font metrics
 * and prebuilds the online dot, the group placeholder and a one-pixel status-bar strip. get checks
 * the cache, draw chooses a size, a colour by id and a shape, and keyOut clears the key colour;
 * EmoticonPicker uses KEY and keyOut for its smileys too.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Icons drawn in code (the program has no image files), cached by id. Besides the public ids:
 * 0 is the online dot (DEFAULT), -1 the group icon (GROUPS_ICON, placeholder), and 10..14 are
 * message ticks: 10 pending, 11 delivered, 12 read, 13 sent, 14 failed.
 */
public final class Icons {
    public static final int CONTACTS_ICON = 1, CHATS_ICON = 2, MESSAGE = 3, BLOCKED = 4, BUSY = 5, AWAY = 6, ACCOUNT_FLAG = 7, LARGE = 8, DEFAULT_AVATAR = 9;
    public static Image GROUPS_ICON, DEFAULT, placeholder, statusBarImage;
    public static Font font;
    public static int lineHeight, textOffset, baselineOffset;
    private static final Hashtable cache = new Hashtable();
    /**
     * KEY is the background that keyOut clears, and GREY is used for alt variants and for ids
     * without their own colour.
     */
    static final int KEY = 0xFF00FF, GREY = 0xA0A0A0;

    static {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
        // TextBounds and StatusBar draw at y + offset with anchor 0 (TOP|LEFT), which already
        // places the glyphs below y, so both offsets stay 0.
        try {
            // Failures are swallowed by the empty catch below, so the font fields are set but
            // DEFAULT, GROUPS_ICON, placeholder or statusBarImage may stay null.
            DEFAULT = loadIcon(0);
            GROUPS_ICON = placeholder = loadIcon(-1);
            statusBarImage = Image.createImage(640, 1);
            Graphics g = statusBarImage.getGraphics();
            g.setColor(0x303030);
            g.fillRect(0, 0, 640, 1);
        } catch (Throwable t) {
        }
    }

    private Icons() { }

    public static Image loadIcon(int id) { return get(id, false); }

    /** Grey variant; for LARGE the grey one is the plain icon and the variant is green (online). */
    public static Image loadAltIcon(int id) { return get(id, true); }

    public static boolean isMissing(Image image) { return image == null; }

    private static synchronized Image get(int id, boolean alt) {
        // id*2 plus 1 for alt gives each id and variant its own key: id 4 maps to 8 and 9, and id
        // -1 to -2 and -1.
        Integer key = new Integer(id * 2 + (alt ? 1 : 0));
        Image im = (Image) cache.get(key);
        if (im == null) {
            cache.put(key, im = draw(id, alt));
        }
        return im;
    }

    private static Image draw(int id, boolean alt) {
        // LARGE is 16 px square, DEFAULT_AVATAR 20, and every other id 12.
        int s = id == LARGE ? 16 : id == DEFAULT_AVATAR ? 20 : 12;
        Image im = Image.createImage(s, s);
        Graphics g = im.getGraphics();
        g.setColor(KEY);
        g.fillRect(0, 0, s, s);
        int c;
        // Ticks 10 and 13 take GREY; 11 and 12 share the online colour, and 14 shares the BLOCKED
        // colour.
        switch (id) {
            case 0: case LARGE: case 11: case 12: c = 0x22AA22; break;
            case CONTACTS_ICON: case ACCOUNT_FLAG: case MESSAGE: c = 0x3366CC; break;
            case CHATS_ICON: c = 0xFF9900; break;
            case BLOCKED: case BUSY: case 14: c = 0xDD2222; break;
            case AWAY: c = 0xFFAA00; break;
            case -1: c = 0x33AA99; break;
            default: c = GREY;
        }
        // Plain LARGE gives false != true, so it is grey, while alt LARGE uses c; every other id
        // is grey exactly when alt is set.
        int fg = alt != (id == LARGE) ? GREY : c;
        g.setColor(fg);
        // Ids without a shape case here (0, BUSY, LARGE) take the default filled circle.
        switch (id) {
            case CONTACTS_ICON:
                g.fillArc(3, 0, 6, 6, 0, 360);
                g.fillArc(0, 6, 12, 12, 0, 180);
                break;
            case -1:
                g.fillArc(0, 2, 5, 5, 0, 360);
                g.fillArc(-1, 7, 7, 10, 0, 180);
                g.fillArc(6, 0, 6, 6, 0, 360);
                g.fillArc(5, 6, 8, 12, 0, 180);
                break;
            case CHATS_ICON:
                g.fillRoundRect(0, 1, 12, 8, 5, 5);
                g.fillTriangle(2, 8, 6, 8, 2, 11);
                break;
            case MESSAGE:
                // The white interior is filled first, and fg is restored for the outline and the
                // flap lines.
                g.setColor(0xFFFFFF);
                g.fillRect(0, 2, 11, 8);
                g.setColor(fg);
                g.drawRect(0, 2, 11, 8);
                g.drawLine(0, 2, 6, 7);
                g.drawLine(6, 7, 11, 2);
                break;
            case BLOCKED:
                g.fillArc(0, 0, 12, 12, 0, 360);
                g.setColor(0xFFFFFF);
                g.fillRect(2, 5, 8, 2);
                break;
            case AWAY:
            case 10:
                g.fillArc(0, 0, 12, 12, 0, 360);
                g.setColor(0xFFFFFF);
                g.drawLine(6, 6, 6, 2);
                g.drawLine(6, 6, 9, 6);
                break;
            case ACCOUNT_FLAG:
                g.setColor(0x444444);
                g.fillRect(2, 0, 2, 12);
                g.setColor(fg);
                g.fillTriangle(4, 0, 11, 3, 4, 7);
                break;
            case DEFAULT_AVATAR:
                // The avatar paints fixed colours over the whole square, so no key remains and alt
                // has no effect on it.
                g.setColor(0xE0E0E0);
                g.fillRect(0, 0, s, s);
                g.setColor(0x9A9A9A);
                g.fillArc(6, 2, 8, 8, 0, 360);
                g.fillArc(2, 11, 16, 16, 0, 180);
                break;
            case 12:
                g.drawLine(0, 7, 2, 9);
                g.drawLine(2, 9, 7, 3);
                // fall through: a second tick to the right
            case 11:
            case 13:
                g.drawLine(4, 7, 6, 9);
                g.drawLine(4, 6, 6, 8);
                g.drawLine(6, 9, 11, 2);
                g.drawLine(6, 8, 11, 1);
                break;
            case 14:
                g.drawLine(2, 2, 9, 9);
                g.drawLine(2, 3, 8, 9);
                g.drawLine(9, 2, 2, 9);
                g.drawLine(9, 3, 3, 9);
                break;
            default:
                g.fillArc(1, 1, s - 2, s - 2, 0, 360);
        }
        return keyOut(im);
    }

    /** The image with its magenta key colour (and near shades of it) made transparent. */
    static Image keyOut(Image im) {
        int w = im.getWidth(), h = im.getHeight();
        int[] px = new int[w * h];
        // Reads every pixel as ARGB, row by row.
        im.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // The mask keeps the top three bits of each colour channel and drops alpha, so any
            // pixel with red and blue of at least 0xE0 and green below 0x20 matches; 0 is fully
            // transparent because createRGBImage is told to use alpha.
            if ((px[i] & 0xE0E0E0) == 0xE000E0) {
                px[i] = 0;
            }
        }
        return Image.createRGBImage(px, w, h, true);
    }
}
