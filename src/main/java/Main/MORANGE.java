package Main;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;
import unnamed.*;

public class MORANGE extends javax.microedition.midlet.MIDlet {
    public static MORANGE app; // the MIDlet singleton, set first in the constructor (ChatScreen/MessagePacket static initialisers read it)
    public static PacketConnection connection; // the one packet connection
    public static ScreenRegistry display; // root screen registry; its `queue` is the main AlertManager
    public static ScreenRegistry pending; // always null (no tabbed parent)
    public static InputBar touchKeyboard; // always null (keypad phone)
    public static int capabilities = 4367; // client feature bits sent in GetFriends and LOGIN: 1|2|4|8|256|4096
    public static Preferences settings = new Preferences();
    public static Object blackBerryApp; // always null (device stand-in)
    public static boolean sound = true;
    public static int volume = 100;
    public static int repeat = 1;
    public static boolean vibrate = true;
    public java.util.Timer timer; // one shared Timer, created in the constructor
    public String userId; // set by PacketConnection from LOGIN OK
    public String domain; // app property `Domain`, default ""
    public String userAgent; // app property `User-Agent`, default `microedition.platform`
    public boolean paused; // set by pauseApp, cleared by startApp
    public MORANGE() { } // `app = this; timer = new Timer();` reads Domain/User-Agent
    public static void log(String message) { } // prints to System.out
    public static String getSystemProperty(String key) { return null; } // System.getProperty; a SecurityException gives null
    public static void openUrl(String url) { } // app.platformRequest(url), errors logged
    public String getProperty(String key, String def) { return null; } // getAppProperty(key), or def when absent
    public void openSetting(String key) { } // stand-in: logs the key (no device settings screen)
    protected void startApp() { } // first call: the start sequence (DESIGN 1.1); later calls: paused = false, Display back to AppContext.host
    protected void pauseApp() { } // paused = true
    public void destroyApp(boolean unconditional) { } // connection.saveState(); ChatScreen2.getInstance().clearRecordStores() (logout 112, FLS_ save, FCH_ sweep); connection.disconnect(); timer.cancel(). Exit calls it, then notifyDestroyed()
}
