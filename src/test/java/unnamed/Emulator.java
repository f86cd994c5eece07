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
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            common = (Common) f.get(new Headless());
            common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            MIDletContext context = new MIDletContext();
            MIDletBridge.setThreadMIDletContext(context);
            MIDletBridge.registerMIDletContext(context);
        }
        JadProperties jad = new JadProperties();
        jad.read(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + properties + "\n").getBytes("UTF-8")));
        Field f = Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        f.set(common, jad);
        if (MORANGE.app == null) {
            new MORANGE();
        }
        return MORANGE.app;
    }

    public static MORANGE start() throws Exception {
        return start("");
    }
}
