/*
 * Starts GameMidlet in a headless MicroEmulator once per JVM and gives tests what a player has:
 * timed key presses by index into KEYS, polling waits, a rendered copy of the screen, a prewritten
 * save record, and removal of trigger boxes. Game objects are reached by reflection from the
 * engine's ComponentManager, through its current page and its ScreenManager, which holds the title
 * screen and GameData. Every press and hold sleeps after release so the game loop sees both key
 * down and key up.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMidlet in MicroEmulator without a window, once per test JVM, and plays it as a person
 * would: key presses by index (GameEngine's table), waits, and a look at the screen.
 */
class Play {
    static GameEngine engine;
    static MIDlet midlet;

    /**
     * The tests use index 0 to jump, 1 to duck, 2 for left, 3 for right and 18 to confirm or act,
     * as their assertions show.
     */
    static final int[] KEYS = { -1, -2, -3, -4, -6, -7, '*', '#', '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', -5 };

    static synchronized void start(String... extra) throws Exception {
        // Later calls return at once, so their extra arguments are ignored once the emulator runs.
        if (engine != null) {
            return;
        }
        // The record store is kept in memory, so saves last only as long as the JVM, and the
        // system class loader lets the casts below to the game's classes work.
        String[] args = new String[5 + extra.length];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--appclassloader";
        args[3] = "system";
        args[4] = "GameMidlet";
        System.arraycopy(extra, 0, args, 5, extra.length);
        Headless.main(args);
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null, 20000);
        engine = (GameEngine) Display.getDisplay(midlet).getCurrent();
        // Returns only once the title's phase reaches 2, waiting at most 20 s.
        waitFor(() -> phase(title()) == 2, 20000);
    }

    static void press(int index) throws Exception {
        engine.keyPressed(KEYS[index]);
        // 120 ms on each side lets the game loop see the key down before it is released.
        sleep(120);
        engine.keyReleased(KEYS[index]);
        sleep(120);
    }

    static void hold(int index, int ms) throws Exception {
        engine.keyPressed(KEYS[index]);
        sleep(ms);
        engine.keyReleased(KEYS[index]);
        sleep(120);
    }

    /** Holds several keys together, as a jump to one side. */
    static void holdAll(int ms, int... indices) throws Exception {
        for (int index : indices) {
            engine.keyPressed(KEYS[index]);
        }
        sleep(ms);
        for (int index : indices) {
            engine.keyReleased(KEYS[index]);
        }
        sleep(120);
    }

    static void sleep(int ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes a timed-out wait fail the test like a failed assert.
                throw new AssertionError("timed out");
            }
            sleep(50);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        Class c = owner.getClass();
        // Walks up the class chain because a field may be declared in a superclass; past the top
        // it rethrows NoSuchFieldException.
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    static ComponentManager manager() {
        return GameEngine.getLogic(engine);
    }

    static StageHandler page() throws Exception {
        return (StageHandler) get(manager(), "current");
    }

    static ScreenManager screens() throws Exception {
        return (ScreenManager) get(manager(), "loader");
    }

    static TitleScreen title() throws Exception {
        return (TitleScreen) ((StageHandler[]) get(screens(), "screens"))[0];
    }

    static GameData state() throws Exception {
        return (GameData) get(screens(), "state");
    }

    static int phase(TitleScreen t) throws Exception {
        return ((Byte) get(t, "phase")).intValue();
    }

    static int menuIndex() throws Exception {
        return (Integer) get(title(), "menuIndex");
    }

    /** Moves the menu to item n with the right key. */
    static void menuTo(int n) throws Exception {
        // Only ever presses right, so n must be reachable that way from the current item, or the
        // loop does not end.
        while (menuIndex() != n) {
            press(3);
        }
    }

    /** The screen as the canvas paints it now, as RGB values. */
    static int[] screen() throws Exception {
        Image image = Image.createImage(engine.getWidth(), engine.getHeight());
        manager().markDirty();
        engine.paint(image.getGraphics());
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // getRGB gives one ARGB int per pixel, row after row, so pixel (x, y) is at y × width + x,
        // the index tests compute with width 176.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Writes the save record as TitleScreen lays it out: level, timer, tutorial, sound, marker, time. */
    static void saveRecord(int level, int timer, int tutorial, int marker, int time) {
        DataWriter record = new DataWriter();
        record.writeByte(level);
        record.writeByte(timer);
        record.writeByte(tutorial);
        record.writeBoolean(true);
        record.writeByte(marker);
        record.writeInt(time);
        // Writes to the record store name that GameStageTest reads back.
        new RecordStorage().write("/savedgame.dat", record);
    }

    /** Takes away the running stage's trigger boxes, so placing a character shows no dialog. */
    static void clearBoxes() throws Exception {
        // The boxes, their values and their ids are kept in three vectors, and all three are
        // emptied.
        Object boxes = get(page(), "levelController");
        ((java.util.Vector) get(boxes, "hitBoxes")).removeAllElements();
        ((java.util.Vector) get(boxes, "hitValues")).removeAllElements();
        ((java.util.Vector) get(boxes, "hitIds")).removeAllElements();
    }
}
