/*
 * Reflection helpers reach the running canvas through MyMIDlet's static game field, then read,
 * write or invoke its members by name. A dotted name picks another class's static field instead.
 * The unit helpers copy or edit entries of the canvas's unit lists. key presses a key, polls the
 * canvas's key fields until a frame has consumed it, releases it, then blocks on frameEnd so the
 * test resumes between frames.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test probe, loaded by MicroEmulator's MIDlet class loader beside the game classes. It reads and
 * writes GameCanvas fields and sends keys to the running canvas; only java.lang values and arrays
 * of primitives cross to the test's class loader.
 */
public class Probe {
    /**
     * The field is static, so the receiver passed to get is null.
     */
    static Object canvas() throws Exception {
        Field f = MyMIDlet.class.getDeclaredField("game");
        f.setAccessible(true);
        return f.get(null);
    }

    /** A GameCanvas field, or another game class's static field named as Class.field. */
    static Field field(String name) throws Exception {
        int dot = name.indexOf('.');
        // With no dot, indexOf gives -1 and substring(dot + 1) below is the whole name; "Foo.bar"
        // loads Foo through the probe's own loader and reads bar.
        Class<?> owner = dot < 0 ? GameCanvas.class : Probe.class.getClassLoader().loadClass(name.substring(0, dot));
        Field f = owner.getDeclaredField(name.substring(dot + 1));
        f.setAccessible(true);
        return f;
    }

    public static Object get(String name) throws Exception {
        // For a static field Field.get ignores the canvas argument.
        return field(name).get(canvas());
    }

    public static void set(String name, Object value) throws Exception {
        field(name).set(canvas(), value);
    }

    public static Object call(String name, Object[] args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            // Matches by name and argument count only, so the first overload with that count wins;
            // arguments must already be boxed to the parameter types.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** {team, kind, posX, hp, maxHp} of each unit in a GameCanvas unit list. */
    public static int[][] units(String list) throws Exception {
        java.util.Vector v = (java.util.Vector) get(list);
        int[][] out = new int[v.size()][];
        for (int i = 0; i < out.length; i++) {
            Unit u = (Unit) v.elementAt(i);
            out[i] = new int[] {u.team, u.kind, u.posX, u.hp, u.maxHp};
        }
        return out;
    }

    public static void setHp(String list, Integer index, Integer hp) throws Exception {
        ((Unit) ((java.util.Vector) get(list)).elementAt(index.intValue())).hp = hp.intValue();
    }

    /** Puts a unit of a GameCanvas unit list at x; it walks on from there. */
    public static void place(String list, Integer index, Integer x) throws Exception {
        Unit u = (Unit) ((java.util.Vector) get(list)).elementAt(index.intValue());
        Field accum = Unit.class.getDeclaredField("moveAccum");
        accum.setAccessible(true);
        // moveAccum is written together with posX, at 20 times x (x 7 gives 140).
        accum.setInt(u, x.intValue() * 20);
        u.posX = x.intValue();
    }

    /** Deletes one record of the game's record store. */
    public static void deleteRecord(Integer id) throws Exception {
        // Passing false opens the existing store without creating it; the store is closed again
        // after each deletion.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("mmz", false);
        store.deleteRecord(id.intValue());
        store.closeRecordStore();
    }

    /** Presses a key, waits until a frame has read it, releases it and waits for that frame to end. */
    public static void key(Integer code) throws Exception {
        GameCanvas game = (GameCanvas) canvas();
        // The bit is taken from the canvas's own mapKey so the loop below tests exactly the bit
        // this key sets.
        int mask = ((Integer) call("mapKey", new Object[] {code})).intValue();
        game.keyPressed(code.intValue());
        // The wait is capped at 60 seconds; on timeout the key is released anyway and no error is
        // raised.
        long end = System.currentTimeMillis() + 60000;
        // A frame has read the key once it shows in keyHeldState, or once the frame cleared all keys.
        while ((((Integer) get("keyHeldState")).intValue() & mask) == 0
                && (((Integer) get("keyState")).intValue() & mask) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        game.keyReleased(code.intValue());
        frameEnd();
    }

    /** Returns once the frame being painted now has ended: paints and this call share one event thread. */
    static void frameEnd() throws Exception {
        final boolean[] done = new boolean[1];
        // MIDP runs callSerially runnables after pending repaints are serviced, so done is set
        // only once the current paint has returned.
        javax.microedition.lcdui.Display.getDisplay(MyMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 60000;
            while (!done[0] && System.currentTimeMillis() < end) {
                // Waiting in 100 ms slices bounds each wait; after 60 seconds the method returns
                // silently.
                done.wait(100);
            }
        }
    }

    /**
     * Unlike key, this changes the key state and returns at once, without waiting for a frame.
     */
    public static void hold(Integer code, Boolean down) throws Exception {
        GameCanvas game = (GameCanvas) canvas();
        if (down.booleanValue()) {
            game.keyPressed(code.intValue());
        } else {
            game.keyReleased(code.intValue());
        }
    }
}
