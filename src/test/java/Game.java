/*
 * Runs the game jar in MicroEmulator's Headless host inside the test JVM and reaches into it only
 * through the Probe class, loaded by the MIDlet's own class loader. start builds the jar on first
 * use, ends any game still running and launches a new one. Every other method is a reflective call
 * into Probe. Since the game updates on its own thread, tests pair each key or write with waitFor
 * or waitScreen, which poll until the game reflects the change.
 */
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game jar in MicroEmulator's Headless host inside the test JVM and talks to it through
 * Probe, which is loaded by the MIDlet's own class loader.
 */
public class Game {
    /**
     * Key codes passed to the game. Digit keys are sent as their character codes instead, such as
     * 48 for 0 and 49 for 1.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Milliseconds waitFor keeps polling before the test fails.
     */
    static final long TIMEOUT = 60000;
    /**
     * Probe as loaded by the running MIDlet. It is null until the first start, which is also how
     * start knows to build the jar only once.
     */
    private static Class<?> probe;

    /** Builds the jar of the game classes, res/ and the probe once per JVM, then starts MyMIDlet from it. */
    static void start() throws Exception {
        // Only a running MyMIDlet is ended. Writing quitPending to false is the request used to
        // end it, and waiting until the current MIDlet changes keeps two game instances from
        // running at once.
        if (probe != null) {
            // Ends the running game first: its loop stops and the MIDlet is destroyed.
            Object old = MIDletBridge.getCurrentMIDlet();
            if (old.getClass().getName().equals("MyMIDlet")) {
                set("quitPending", false);
                waitFor("the old MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != old);
            }
        }
        File jar = new File("target/game-under-test.jar");
        // The jar is written only on the first start in this JVM; later starts reuse the same
        // file.
        if (probe == null) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
                add(zip, Paths.get("target/classes"));
                // Probe and its inner class go into the jar, so they are loaded beside the game
                // classes by the same loader.
                for (String probeClass : new String[] {"Probe.class", "Probe$1.class"}) {
                    zip.putNextEntry(new ZipEntry(probeClass));
                    zip.write(Files.readAllBytes(Paths.get("target/test-classes", probeClass)));
                }
            }
        }
        // Records are kept in memory, and the device is 240 by 320 and resizable.
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "-cp", jar.getPath(), "MyMIDlet"});
        // Loading Probe through the MIDlet's loader makes its static reads and writes reach the
        // running game, not copies of the game classes loaded from the test class path.
        probe = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("Probe");
    }

    private static void add(ZipOutputStream zip, Path root) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Names are made relative to target/classes with forward slashes, as zip entries
                // need, so classes and resources keep their paths at the jar root.
                zip.putNextEntry(new ZipEntry(root.relativize(p).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(p));
            }
        }
    }

    static Object probe(String name, Object... args) throws Exception {
        for (Method m : probe.getDeclaredMethods()) {
            // Methods match by name and argument count only, so the first declared method with
            // that count is taken. Boxed arguments are unboxed by invoke.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object get(String field) throws Exception {
        return probe("get", field);
    }

    static int getInt(String field) throws Exception {
        return ((Number) get(field)).intValue();
    }

    static void set(String field, Object value) throws Exception {
        probe("set", field, value);
    }

    static Object call(String method, Object... args) throws Exception {
        // args travels as one Object[] argument, so this always reaches the two-argument call in
        // Probe.
        return probe("call", method, args);
    }

    static int screen() throws Exception {
        return getInt("screenState");
    }

    static void key(int code) throws Exception {
        probe("key", code);
    }

    static void hold(int code, boolean down) throws Exception {
        probe("hold", code, down);
    }

    /**
     * Polls every 20 ms for up to TIMEOUT. On failure the message names the screen showing at that
     * moment, and an exception from the condition ends the wait at once.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + " (screen " + screen() + ")");
    }

    static void waitScreen(int screen) throws Exception {
        waitFor("screen " + screen, () -> screen() == screen);
    }

    /** Presses a key and waits for the screen it leads to. */
    static void keyTo(int code, int screen) throws Exception {
        key(code);
        waitScreen(screen);
    }

    /** From the start: skips the story with key 0, passes the title with a key, waits for the main menu. */
    static void toMainMenu() throws Exception {
        waitScreen(1);
        keyTo(48, 2);
        keyTo(FIRE, 3);
    }

    /** From the main menu: fire on the first entry, then down to the slot and fire on it. */
    static void openSlot(int slot) throws Exception {
        // Fire on the first main-menu entry opens screen 21. The downs then step to the slot, and
        // the saveSlot wait makes sure the cursor has arrived before fire.
        keyTo(FIRE, 21);
        key(UP);
        key(UP);
        for (int i = 0; i < slot; i++) {
            key(DOWN);
        }
        waitFor("slot cursor " + slot, () -> getInt("saveSlot") == slot);
        key(FIRE);
    }

    /** A new game in an empty slot, the tutorial question answered no: the loadout opens. */
    static void newGame(int slot) throws Exception {
        openSlot(slot);
        waitScreen(26);
        // Screen 26 asks about the tutorial. Right soft answers no, while fire, as PreBattleTest
        // uses it, answers yes.
        keyTo(RIGHT_SOFT, 22);
    }

    static void backToMainMenu() throws Exception {
        // Goes to the main menu through changeScreen instead of keys, so it works from any screen.
        call("changeScreen", 3);
        waitScreen(3);
    }

    static boolean[] readSlots() throws Exception {
        // loadRecords refreshes slotUsed from the record store before it is read.
        call("loadRecords");
        return (boolean[]) get("slotUsed");
    }

    /** Closes every message box that is open, page by page. */
    static void dismiss() throws Exception {
        // Each fire closes one page, so the loop runs until no message is left showing.
        while ((Boolean) get("messageVisible")) {
            key(FIRE);
        }
    }
}
