package Main;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AlertManager;
import unnamed.AppContext;
import unnamed.HomeScreen;
import unnamed.ContactController;
import unnamed.InputBar;
import unnamed.PacketConnection;
import unnamed.Preferences;
import unnamed.RecordDispatcher;
import unnamed.ScreenRegistry;

/**
 * The MIDlet (start class): start, resume and exit, app properties, the shared Timer, logging
 * and device stand-ins.
 */
public class MORANGE extends MIDlet {
    public static MORANGE app;
    public static PacketConnection connection;
    public static ScreenRegistry display;           // root registry; its queue is the main AlertManager
    public static ScreenRegistry pending;           // always null (no tabbed parent)
    public static InputBar touchKeyboard;           // always null (keypad phone)
    public static int capabilities = 4367;          // 1|2|4|8|256|4096, sent in LOGIN and GetFriends
    public static Preferences settings = new Preferences();
    public static Object blackBerryApp;             // always null (device stand-in)
    public static boolean sound = true;
    public static int volume = 100;
    public static int repeat = 1;
    public static boolean vibrate = true;
    public Timer timer;
    public String userId;                           // set by PacketConnection from LOGIN OK
    public String domain;
    public String userAgent;
    public boolean paused;

    /** app is set first: the static initialisers of ChatScreen and MessagePacket read it. */
    public MORANGE() {
        // The static app is set before the Timer and the properties are read, because other static
        // initialisers read it.
        app = this;
        timer = new Timer();
        domain = getProperty("Domain", "");
        // If the security manager denies the microedition.platform property, getSystemProperty
        // returns null, so userAgent can be null.
        userAgent = getProperty("User-Agent", getSystemProperty("microedition.platform"));
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static void openUrl(String url) {
        try {
            app.platformRequest(url);
        } catch (Exception e) {
            log("openUrl: " + e);
        }
    }

    public String getProperty(String key, String def) {
        String value = getAppProperty(key);
        return value == null ? def : value;
    }

    /** Stand-in: there is no device settings screen. */
    public void openSetting(String key) {
        log("openSetting: " + key);
    }

    protected void startApp() {
        paused = false;
        // startApp runs again after a pause. A non-null display means setup is done, so only the
        // host Canvas is put back and no second connection is made.
        if (display != null) {
            Display.getDisplay(this).setCurrent(AppContext.host);
            return;
        }
        // display must exist before any screen is built, because AppContext's no-argument
        // constructor reads MORANGE.display.queue.
        display = new ScreenRegistry(new AlertManager());
        connection = new PacketConnection();
        RecordDispatcher.getInstance();
        ContactController.getInstance();
        // Position 0 keeps only the bottom screen of the main queue and displays it. Nothing is
        // shown while that queue is empty.
        display.queue.navigate((byte) 0, false);
        // Sign-in stand-in: there is no sign-in screen; the account comes from the app
        // properties User-Name / User-Password, the server from Server-Address.
        connection.connect(getProperty("User-Name", ""), getProperty("User-Password", ""));
    }

    protected void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
        // State is saved and record stores are cleared before the disconnect. The Timer is
        // cancelled last.
        connection.saveState();
        HomeScreen.getInstance().clearRecordStores();
        connection.disconnect();
        timer.cancel();
    }
}
