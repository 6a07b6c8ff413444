package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: MicroEmulator without a window (128x160, memory record store) and the program
 * started behind the startup check, as GameScreen2.startGame goes on.
 */
final class Host {

    // Key codes of the emulated device.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static TestMidlet midlet;
    static GameScreen2 screen;
    private static volatile int frames;
    private static volatile MutableImage lastFrame;

    private Host() {
    }

    /**
     * Sets up the emulator once per JVM: Display, Image, Font and RecordStore work afterwards.
     */
    static synchronized void init() throws Exception {
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return component;
            }
            public InputMethod getDeviceInputMethod() {
                return input;
            }
            public DeviceDisplay getDeviceDisplay() {
                return display[0];
            }
            public FontManager getDeviceFontManager() {
                return fonts;
            }
            public InputStream getResourceAsStream(String name) {
                return Host.class.getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                return false;
            }
        };
        display[0] = new J2SEDeviceDisplay(context);
        Common emulator = new Common(context);
        emulator.initParams(new ArrayList(Arrays.asList(new String[] {
                "--rms", "memory", "--resizableDevice", "128", "160" })),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        component.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                lastFrame = image;
                frames++;
            }
        });
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
    }

    /**
     * Starts the program behind the startup check (once per JVM) and returns the game screen:
     * loadState 1, the midlet GameScreen2 would hold, prepare(), launch().
     */
    static synchronized GameScreen2 start() throws Exception {
        if (screen == null) {
            init();
            set("loadState", Integer.valueOf(1));
            midlet = new TestMidlet();
            MIDletBridge.setCurrentMIDlet(midlet);
            set("midlet", midlet);
            midlet.prepare();
            midlet.launch();
            // In a real start, launch hides the startup canvas, whose hideNotify raises it to 2.
            set("loadState", Integer.valueOf(2));
            screen = GameScreen2.getInstance();
            waitFrames(1);
        }
        return screen;
    }

    static void press(int keyCode) {
        screen.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        screen.keyReleased(keyCode);
    }

    /**
     * Press, one game-loop pass, release, one more pass.
     */
    static void key(int keyCode) throws InterruptedException {
        press(keyCode);
        waitFrames(2);
        release(keyCode);
        waitFrames(2);
    }

    static int state() throws Exception {
        return ((Integer) get("state")).intValue();
    }

    static int subState() throws Exception {
        return ((Integer) get("subState")).intValue();
    }

    /**
     * Waits until state and subState are reached (sub -2: any subState); fails after timeoutMs.
     */
    static void await(int state, int sub, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (state() != state || (sub != -2 && subState() != sub)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + "/" + subState() + ", expected " + state + "/" + sub);
            }
            Thread.sleep(5L);
        }
    }

    /**
     * Waits for n more frames shown by the game loop (each loop pass paints one).
     */
    static void waitFrames(int n) throws InterruptedException {
        int target = frames + n;
        long end = System.currentTimeMillis() + 5000L + 100L * n;
        while (frames < target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no frames");
            }
            Thread.sleep(2L);
        }
    }

    /**
     * ARGB of a pixel of the last frame shown.
     */
    static int pixel(int x, int y) {
        return ((BufferedImage) ((J2SEMutableImage) lastFrame).getImage()).getRGB(x, y);
    }

    /**
     * Paints one extra frame into an offscreen image. paint() also advances some counters.
     */
    static Image frame() {
        Image image = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight);
        screen.paint(image.getGraphics());
        return image;
    }

    /**
     * True once the MIDlet has called notifyDestroyed.
     */
    static boolean ended() throws Exception {
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(midlet);
    }

    /**
     * A private field of GameScreen2: static, or of the game screen.
     */
    static Object get(String name) throws Exception {
        Field f = GameScreen2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameScreen2.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(screen, value);
    }
}
