package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.JadProperties;

/** Test fixture: a headless MicroEmulator context (default device, RMS in memory) and the MIDlet object,
 * so tests can use Image, Font, RecordStore and app properties. startApp is not called. */
public final class Emulator {
    private static Common common;

    private Emulator() {}

    /** Starts the context once; each call replaces the app properties with the given "Key: value" lines. */
    public static synchronized MORANGE start(String properties) throws Exception {
        if (common == null) {
            // Headless's private emulator field gives a Common without opening a window.
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            common = (Common) f.get(new Headless());
            // Record stores are kept in memory, so nothing persists past the JVM.
            common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            // The context is registered for this thread before the MIDlet is built.
            MIDletContext context = new MIDletContext();
            MIDletBridge.setThreadMIDletContext(context);
            MIDletBridge.registerMIDletContext(context);
        }
        JadProperties jad = new JadProperties();
        // The whole property set is replaced, so keys from an earlier call are gone.
        jad.read(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + properties + "\n").getBytes("UTF-8")));
        Field f = Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        f.set(common, jad);
        // The MIDlet is built once; later calls keep the same MORANGE.app.
        if (MORANGE.app == null) {
            new MORANGE();
        }
        return MORANGE.app;
    }

    public static MORANGE start() throws Exception {
        return start("");
    }

    private static String server;

    /** Starts the replacement server (stubs/server) in this JVM once; returns its host:port. */
    public static synchronized String startServer() throws Exception {
        if (server == null) {
            // The probe only finds a free port and closes it so StubServer can bind it.
            java.net.ServerSocket probe = new java.net.ServerSocket(0);
            final String port = String.valueOf(probe.getLocalPort());
            probe.close();
            Thread t = new Thread() {
                public void run() {
                    try {
                        Class.forName("StubServer").getMethod("main", new Class[] {String[].class})
                                .invoke(null, new Object[] {new String[] {port}});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Daemon, so the server thread does not keep the JVM alive after the tests.
            t.setDaemon(true);
            t.start();
            server = "127.0.0.1:" + port;
            // Up to 100 tries, 50 ms apart (about 5 s), until the server accepts a connection.
            for (int i = 0; i < 100; i++) {
                try {
                    new java.net.Socket("127.0.0.1", Integer.parseInt(port)).close();
                    break;
                } catch (java.io.IOException e) {
                    Thread.sleep(50);
                }
            }
        }
        return server;
    }

    /** Starts the server and the app as the program does (startApp) and waits for the sign-in. */
    public static MORANGE signIn(String user) throws Exception {
        MORANGE app = start("Server-Address: " + startServer() + "\nUser-Name: " + user + "\nUser-Password: pw");
        java.lang.reflect.Method m = MORANGE.class.getDeclaredMethod("startApp", new Class[0]);
        m.setAccessible(true);
        m.invoke(app, new Object[0]);
        // Up to 200 checks, 25 ms apart: a 5 s limit.
        for (int i = 0; i < 200 && !MORANGE.connection.isLoggedIn(); i++) {
            Thread.sleep(25);
        }
        if (!MORANGE.connection.isLoggedIn()) {
            throw new IllegalStateException("sign-in failed");
        }
        return app;
    }

    /** Waits up to 5 s for a condition checked by the caller's loop: sleeps a step and says whether time is left. */
    public static boolean waitStep(long start) throws InterruptedException {
        // Callers loop while their condition fails and this returns true; they assert afterwards,
        // since time running out does not throw.
        Thread.sleep(20);
        return System.currentTimeMillis() - start < 5000;
    }
}
