package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class ImageHolder extends Item implements ImageSource {
    public Image image;
    public boolean fillWidth; // stretch the box to the width, image centred
    public boolean inline; // flows inside a BaseItem line
    public int maxWidth; // setImage scales wider images down (nearest neighbour)
    public ImageHolder(AppContext owner, Image image) { super(owner); }
    public ImageHolder(AppContext owner, Image image, int pad) { super(owner); }
    public void setImage(Image image) { }
    public void paint(Graphics g, int x, int y, boolean focused) { }
}
