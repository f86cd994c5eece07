package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class AlertManager extends javax.microedition.lcdui.Canvas {
    public static AppContext current; // the screen on the Display
    public AppContext previousScreen; // displayed before current
    public static void refresh() { } // re-layout current and repaint AppContext.host
    public AlertManager() { } // setFullScreenMode(true); records the screen size
    public void setScreen(AppContext root) { } // replaces stack[0]; redraws if displayed
    public void add(AppContext screen) { } // push if absent, not displayed
    public void show(AppContext screen) { } // push if absent; if it is the top, take the Display (host = this, current = screen, onResume). A screen lower in the stack is not raised
    public void navigate(byte position, boolean keep) { } // drop screens above position (onDestroy unless keep/sticky) and display stack[position]; < 0 returns to MORANGE.display.queue
    public int indexOf(AppContext screen) { return 0; }
    void remove(AppContext screen) { } // used by BaseListScreen.forget
    protected void paint(Graphics g) { } // current.paint, current.paintOverlay, StatusBar.paintText, SoftKeyBar.paint
    protected void keyPressed(int keyCode) { } // overlay first, then soft keys -6/-7, else current.handleKeyPressed
    protected void keyRepeated(int keyCode) { } // as keyPressed
    protected void sizeChanged(int width, int height) { } // updates AppContext.screenWidth/screenHeight
}
