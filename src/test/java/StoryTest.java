/*
 * Plays the whole story in one test after Play.start, stage by stage. Each stage's trigger boxes
 * are visited in list order. Every dialog step shown is recorded into a shared Vector as it is
 * closed, and the recorded steps are then checked by range for that stage. The static state and
 * seen fields are shared by all helpers, and startMidlet fills them before the test runs. The last
 * stage is played by hand through climbing, switching characters and punching weak points, and the
 * run must end on the title screen.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each stage's story played through to its end: every trigger box's dialogs, then the boss or the
 * last dialog, then the next stage; the last stage beats the game.
 */
public class StoryTest {

    /**
     * Game data fetched once in startMidlet; every helper reads positions and lists from it, so
     * none of them works before that setup runs.
     */
    static GameData state;
    /**
     * Every dialog step seen so far in the run, held as Integer with no duplicates; expect only
     * checks membership, so steps from earlier stages stay counted.
     */
    static Vector seen = new Vector();

    @BeforeClass
    public static void startMidlet() throws Exception {
        Play.start();
        state = Play.state();
        state.invincible = true;
    }

    /** Reads every dialog step shown while closing them. */
    static void closeDialogs() throws Exception {
        // The loop ends only after 300 ms pass with no dialog showing, and each dialog handled
        // pushes that deadline out again, so a chain of steps is closed in full. Example: dialogs
        // at 0 ms and 120 ms move the deadline to about 420 ms.
        long quiet = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < quiet) {
            if (GameStageTest.dialog()) {
                // The step is read before the key press, while the dialog still shows it; contains
                // compares Integers by value, so each step is stored once.
                Integer step = (Integer) GameStageTest.step();
                if (!seen.contains(step)) {
                    seen.addElement(step);
                }
                Play.press(18);
                quiet = System.currentTimeMillis() + 300;
            }
            Play.sleep(50);
        }
    }

    /** Stands the character that may trigger each box inside it, first box first. */
    static void visitBoxes(int until) throws Exception {
        Object controller = Play.get(GameStageTest.game(), "levelController");
        Vector boxes = (Vector) Play.get(controller, "hitBoxes");
        Vector ids = (Vector) Play.get(controller, "hitIds");
        // The loop relies on the controller's lists shrinking as boxes fire, and reads boxes and
        // ids at the same index, so the two lists must stay in step.
        while (boxes.size() > 0) {
            Rect box = (Rect) boxes.elementAt(0);
            int id = ((Integer) ids.elementAt(0)).intValue();
            // Stops before the box whose id equals until, leaving it for the caller; an id that
            // never appears walks every box.
            if (id == until) {
                break;
            }
            // Box id 112 is walked into by the partner, every other id by the player; the other
            // character is first moved out of the way to 16,16.
            Entity who = id == 112 ? (Entity) state.partnerUnit : state.playerUnit;
            Entity other = id == 112 ? (Entity) state.playerUnit : state.partnerUnit;
            TileMap map = GameStageTest.map();
            int x = box.x + box.width / 2;
            int y = box.y - 1;
            // Scans from box.y - height down to box.y for the first empty tile with a solid tile
            // under it, so the character lands on floor inside the box. With 16-pixel tiles, a box
            // at y 160 of height 32 checks feet 128 to 160, tile rows 8 to 10; if none match, y
            // stays one above box.y.
            for (int feet = box.y - box.height; feet <= box.y; feet++) {
                if (map.getTile(x / 16, feet / 16) == 0 && map.getTile(x / 16, (feet + 1) / 16) != 0) {
                    y = feet;
                    break;
                }
            }
            ActionsTest.put(other, 16, 16);
            ActionsTest.put(who, x, y);
            // The box is compared by identity, so a box that fired and was removed counts as done
            // even when no dialog appears within the 3 s.
            Play.waitFor(() -> GameStageTest.dialog() || boxes.size() == 0 || boxes.elementAt(0) != box, 3000);
            closeDialogs();
        }
    }

    /** Jumps the active character up the steps left of the crater until it stands on the bridge. */
    static void climbToBridge() throws Exception {
        Entity who = GameData.activeCharacter == 0 ? (Entity) state.playerUnit : state.partnerUnit;
        // At most eight 500 ms tries, ending early once y reads 143; each try waits for the
        // character to stop moving, so the next y read is settled.
        for (int i = 0; i < 8 && GameStageTest.y(who) != 143; i++) {
            Play.holdAll(500, 0, 2);
            closeDialogs();
            Play.waitFor(() -> !who.moving, 3000);
        }
        assertEquals(143, GameStageTest.y(who));
    }

    /**
     * Asserts each step from from to to, both inclusive, is in seen; the message names the first
     * step missing.
     */
    static void expect(int from, int to) {
        for (int step = from; step <= to; step++) {
            assertTrue("dialog " + step, seen.contains(Integer.valueOf(step)));
        }
    }

    @Test
    public void everyStageToItsEnd() throws Exception {
        state.tutorialMode = 2;
        Play.menuTo(0);
        Play.press(18);
        closeDialogs();
        // Stage 0's boxes are visited up to id 304, which is left alone while the boss is fought;
        // the claw is taken first so its mode can be checked afterwards.
        visitBoxes(304);
        Turret claw = (Turret) state.claws.getActive()[0];
        WorldTest.beatStageZeroBoss();
        Play.waitFor(() -> GameStageTest.dialog(), 5000);
        closeDialogs();
        expect(0, 23);
        assertEquals(4, claw.mode);

        Play.waitFor(() -> GameData.stage == 1, 5000);
        closeDialogs();
        // Stage 1 takes two passes: boxes up to id 111, then the player is put at 600,290 to bring
        // up a dialog, then the rest up to 304.
        visitBoxes(111);
        ActionsTest.put(state.playerUnit, 600, 290);
        Play.waitFor(() -> GameStageTest.dialog(), 5000);
        closeDialogs();
        visitBoxes(304);
        expect(100, 114);

        Play.waitFor(() -> GameData.stage == 2, 5000);
        closeDialogs();
        GameStageTest.events().trigger(9);
        Play.waitFor(() -> GameStageTest.dialog(), 5000);
        closeDialogs();
        visitBoxes(304);
        // The last dialog may be followed at once by the switch to stage 3, so either one ends the
        // wait.
        Play.waitFor(() -> GameStageTest.dialog() || GameData.stage == 3, 3000);
        closeDialogs();
        expect(200, 211);

        Play.waitFor(() -> GameData.stage == 3, 5000);
        closeDialogs();
        // The landing leaves both dazed in the arena's crater. He climbs onto the bridge and drops
        // through its gap into the arena; she climbs to the control device on the bridge.
        assertEquals(1252, ActionsTest.x(state.playerUnit));
        Play.sleep(1600);
        climbToBridge();
        // Up to ten 500 ms holds, ending once the player's y reads 367.
        for (int i = 0; i < 10 && GameStageTest.y(state.playerUnit) != 367; i++) {
            Play.hold(2, 500);
            closeDialogs();
        }
        closeDialogs();
        Play.press(8);
        climbToBridge();
        for (int i = 0; i < 20 && ActionsTest.x(state.partnerUnit) > 1125; i++) {
            Play.hold(2, 100);
        }
        Play.hold(3, 100);
        // Each pass takes the first remaining weak point and waits for its frame 3. The player is
        // then moved to 16 pixels left of it, holding for |dx| * 1000 / 70 ms in the direction set
        // by dx's sign; dx = 140 gives 2000 ms. This loop has no time limit of its own.
        while (state.weakPoints.size() > 0) {
            Entity weak = state.weakPoints.getActive()[0];
            if (GameData.activeCharacter == 0) {
                Play.press(8);
            }
            Play.press(18);
            Play.press(8);
            Play.waitFor(() -> weak.movement.getCurrentFrame() == 3, 3000);
            int dx = ActionsTest.x(weak) - 16 - ActionsTest.x(state.playerUnit);
            Play.hold(dx > 0 ? 3 : 2, Math.abs(dx) * 1000 / 70);
            Play.hold(3, 30);
            Play.press(18);
            Play.waitFor(() -> weak.mode != 1 || GameStageTest.dialog(), 3000);
            closeDialogs();
        }
        Play.waitFor(() -> GameStageTest.dialog() || Play.page() instanceof TitleScreen, 5000);
        closeDialogs();
        expect(300, 306);
        Play.waitFor(() -> Play.page() instanceof TitleScreen, 5000);
        // The finished game must leave timerMode at 1 and tutorialMode still at the 2 set at the
        // start.
        assertEquals(1, state.timerMode);
        assertEquals(2, state.tutorialMode);
    }
}
