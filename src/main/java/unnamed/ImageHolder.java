package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image item: chat pictures (tag "CI_<id>"), inline status icons and smileys, the start screen's avatar. */
public class ImageHolder extends Item implements ImageSource {
    public Image image;
    public boolean fillWidth;  // box as wide as the content, image centred
    public boolean inline;     // flows inside a BaseItem line
    public int maxWidth;       // setImage scales wider images down
    private final int pad;

    public ImageHolder(AppContext owner, Image image) { this(owner, image, 2); }

    public ImageHolder(AppContext owner, Image image, int pad) {
        super(owner);
        this.pad = pad;
        setImage(image);
    }

    /**
     * The constructors call this while maxWidth is still 0, so they never scale; set maxWidth
     * first, then call this again.
     */
    public void setImage(Image image) {
        int w, h;
        if (image != null && maxWidth > 0 && (w = image.getWidth()) > maxWidth) {
            // nearest neighbour
            h = image.getHeight();
            // Height keeps the aspect ratio, at least 1 pixel: 200x100 with maxWidth 80 gives
            // 80x40, each pixel taken from source column i*200/80 and row j*100/40.
            int nw = maxWidth, nh = Math.max(1, h * nw / w);
            int[] src = new int[w * h], dst = new int[nw * nh];
            image.getRGB(src, 0, w, 0, 0, w, h);
            for (int j = 0; j < nh; j++) {
                for (int i = 0; i < nw; i++) {
                    dst[j * nw + i] = src[j * h / nh * w + i * w / nw];
                }
            }
            // Alpha is kept, so transparent pixels stay transparent.
            image = Image.createRGBImage(dst, nw, nh, true);
        }
        this.image = image;
    }

    public int layout(int availWidth) {
        int iw = image == null ? 0 : image.getWidth() + 2 * pad;
        // A fixed width wins over full-width mode; with no image and no fixed width the box is 0
        // wide.
        width = (short) (fixedW > 0 ? fixedW : fillWidth || (layoutMode & 1024) != 0 ? availWidth : iw);
        // an empty box with a fixed width (the start screen's avatar) stays square
        return height = (short) (fixedH > 0 ? fixedH : image != null ? image.getHeight() + 2 * pad : fixedW);
    }

    public void paint(Graphics g, int x, int y, boolean focused) {
        if (image != null) {
            g.drawImage(image, x + (width - image.getWidth()) / 2, y + (height - image.getHeight()) / 2, 0);
        } else if (width > 0 && height > 0) {
            // Without an image, a box with a size still shows a grey outline.
            g.setColor(0xCCCCCC);
            g.drawRect(x, y, width - 1, height - 1);
        }
        if (focused) {
            DataIO.drawRect(g, x, y, width, height, -1, -1, Highlight.color);
        }
    }
}
