/*
 * Plays stages through GameMidlet to check the game screen: dialogs holding play, walking, jumping
 * and ducking with the view following, switching to the partner, losing and gaining lives,
 * respawning, game over, pausing, stage progression with its save record, and the tutorial-off
 * variant. Tests share one emulator and one GameData and run in name order, so k runs before l
 * whatever their order in the file. Each test begins a new game from the title and waits for its
 * opening dialog. The static helpers read the running GameScreen's private fields by reflection,
 * and ActionsTest uses them too.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game stage run from GameMidlet: control, view, HUD, lives, story and progression.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStageTest {

    static GameData state;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Play.start();
        state = Play.state();
    }

    /**
     * timerMode is reset because tests i and j set it to 2, and the wait ends only once the new
     * stage shows its first dialog.
     */
    @Before
    public void newGame() throws Exception {
        if (!(Play.page() instanceof TitleScreen)) {
            Play.manager().switchTo(0);
        }
        state.timerMode = 0;
        Play.menuTo(0);
        Play.press(18);
        Play.waitFor(() -> dialog(), 3000);
    }

    static GameScreen game() throws Exception {
        return (GameScreen) Play.page();
    }

    /**
     * True only while a GameScreen is current and its dialog flag is set, so it is false on the
     * title or on a text page.
     */
    static boolean dialog() throws Exception {
        return Play.page() instanceof GameScreen && (Boolean) Play.get(game(), "dialog");
    }

    static TileMap map() throws Exception {
        return (TileMap) Play.get(game(), "map");
    }

    static EventQueue events() throws Exception {
        return ((GameContext) Play.get(game(), "game")).events;
    }

    static int step() throws Exception {
        return (Integer) Play.get(Play.get(game(), "tutorial"), "stepIndex");
    }

    static int x(Entity e) {
        return FixedPoint.toInt(e.getX());
    }

    static int y(Entity e) {
        return FixedPoint.toInt(e.getY());
    }

    /** Advances dialogs until none shows. */
    static void closeDialogs() throws Exception {
        // Index 18 advances the text; the 100 ms pause lets the next dialog appear or the flag
        // clear before the loop checks again.
        while (dialog()) {
            Play.press(18);
            Play.sleep(100);
        }
        Play.sleep(100);
    }

    @Test
    public void a_dialogHoldsPlayThenTheCharacterWalksJumpsAndTheViewFollows() throws Exception {
        assertEquals(0, GameData.stage);
        assertEquals(0, step());
        PlayerUnit player = state.playerUnit;
        int x0 = x(player);
        // While the first dialog is up, holding right must leave x unchanged.
        Play.hold(3, 400);
        assertEquals(x0, x(player));
        closeDialogs();

        int scroll = map().getScrollX();
        Play.hold(3, 500);
        assertTrue(x(player) > x0 + 15);
        // scrollX is in fixed point, so any rise shows the view followed the walk.
        assertTrue(map().getScrollX() > scroll);

        int floor = y(player);
        // Index 0 jumps: after 250 ms the character must be more than 10 px higher, y falling as
        // it rises, and then land back at the same floor y.
        Play.engine.keyPressed(Play.KEYS[0]);
        Play.sleep(250);
        assertTrue(y(player) < floor - 10);
        Play.engine.keyReleased(Play.KEYS[0]);
        Play.waitFor(() -> y(state.playerUnit) == floor, 3000);
    }

    @Test
    public void b_duckingLowersTheView() throws Exception {
        closeDialogs();
        state.playerUnit.setPosition(FixedPoint.toFixed(560), FixedPoint.toFixed(143));
        Play.sleep(600);
        int scroll = map().getScrollY();
        Play.engine.keyPressed(Play.KEYS[1]);
        Play.sleep(600);
        // Bit 8 of heldKeys shows the duck key held; ducking shrinks the character from 30 to 16
        // px high and lowers the view by more than 20 fixed-point units.
        assertEquals(8, state.heldKeys & 8);
        assertEquals(16, state.playerUnit.getHeight());
        assertTrue(map().getScrollY() > scroll + 20);
        Play.engine.keyReleased(Play.KEYS[1]);
        Play.sleep(600);
        assertEquals(30, state.playerUnit.getHeight());
    }

    @Test
    public void c_switchingNeedsThePartnerAndChangesTheHudIcon() throws Exception {
        closeDialogs();
        Play.press(8);
        assertEquals(0, GameData.activeCharacter);
        // Samples the HUD pixel at row 200, column 10 of the 176 px wide screen, where the active
        // character's icon changes.
        int icon = Play.screen()[200 * 176 + 10];

        // Index 8 changed nothing above because the partner was not playable yet; event 2 with 24
        // makes it playable, and index 10 then switches.
        events().fire(2, 24);
        Play.sleep(200);
        assertTrue(state.partnerPlayable);
        Play.press(10);
        assertEquals(1, GameData.activeCharacter);
        assertNotEquals(icon, Play.screen()[200 * 176 + 10]);
        state.partnerUnit.setPosition(FixedPoint.toFixed(1040), FixedPoint.toFixed(143));
        int x0 = x(state.partnerUnit);
        // Index 2 walks left: from 1040 the partner must move more than 15 px toward smaller x.
        Play.hold(2, 500);
        assertTrue(x(state.partnerUnit) < x0 - 15);
        Play.press(8);
        assertEquals(0, GameData.activeCharacter);
    }

    @Test
    public void d_shotsCostALifeAndBlinkExtraLivesStopAtSix() throws Exception {
        closeDialogs();
        state.invincible = false;
        PlayerUnit player = state.playerUnit;
        // A shot spawned 30 px ahead and 10 px up, moving left, hits the character; the hit takes
        // lives from 3 to 2 and leaves it stuck until it recovers.
        Hero shot = (Hero) state.shots.spawn(player.getX() + FixedPoint.toFixed(30), player.getY() - FixedPoint.toFixed(10));
        shot.setVelocity(-FixedPoint.toFixed(1), 0);
        Play.waitFor(() -> GameData.playerLives == 2, 3000);
        assertTrue(player.stuck);
        Play.waitFor(() -> !state.playerUnit.stuck, 3000);

        state.extraLives.spawn(player.getX(), player.getY());
        Play.waitFor(() -> GameData.playerLives == 3, 3000);
        // With lives already at 6, another extra life must not raise them.
        GameData.playerLives = 6;
        state.extraLives.spawn(player.getX(), player.getY());
        Play.sleep(500);
        assertEquals(6, GameData.playerLives);
    }

    @Test
    public void e_hazardTilesSendBackToARespawnPoint() throws Exception {
        closeDialogs();
        state.invincible = false;
        PlayerUnit player = state.playerUnit;
        // Dropped at 1160, 120, the character reaches a hazard, loses a life and is put back at
        // the respawn point 1100, 175.
        player.setPosition(FixedPoint.toFixed(1160), FixedPoint.toFixed(120));
        Play.waitFor(() -> GameData.playerLives == 2, 3000);
        assertEquals(1100, x(player));
        assertEquals(175, y(player));
    }

    @Test
    public void f_noLivesLeftIsGameOver() throws Exception {
        closeDialogs();
        state.invincible = false;
        GameData.partnerLives = 1;
        // Event 0 with value -1 and a shot as source is a hit; with the partner's last life gone
        // the game ends and the title returns.
        state.partnerUnit.onEvent(0, -1, state.shots.spawn(0, 0));
        Play.waitFor(() -> Play.page() instanceof TitleScreen, 3000);
    }

    @Test
    public void g_theUnlockCodeKeepsLives() throws Exception {
        closeDialogs();
        state.invincible = true;
        // With invincible set, the same hit leaves lives at 3; the flag is cleared again because
        // state outlives the test.
        state.playerUnit.onEvent(0, -1, state.shots.spawn(0, 0));
        assertEquals(3, GameData.playerLives);
        state.invincible = false;
    }

    @Test
    public void h_aSwitchPansTheView() throws Exception {
        closeDialogs();
        int scroll = map().getScrollX();
        // Event 5 is the switch; within 1200 ms the view must scroll more than 500 px right,
        // converted to fixed point for the compare.
        events().trigger(5);
        Play.sleep(1200);
        assertTrue(map().getScrollX() > scroll + FixedPoint.toFixed(500));
    }

    @Test
    public void i_pauseStopsPlayUntilPressedAgain() throws Exception {
        closeDialogs();
        // Index 5 pauses and index 7 resumes; after hideNotify has set paused, index 6 resumes
        // play.
        Play.press(5);
        int x0 = x(state.playerUnit);
        Play.hold(3, 400);
        assertEquals(x0, x(state.playerUnit));
        Play.press(7);
        Play.hold(3, 400);
        assertTrue(x(state.playerUnit) > x0);
        Play.engine.hideNotify();
        assertTrue((Boolean) Play.get(game(), "paused"));
        Play.press(6);
        state.timerMode = 2;
        int time = (Integer) Play.get(game(), "playTime");
        ((GameMidlet) Play.midlet).pauseApp();
        // The 1500 ms spent between pauseApp and startApp must not count, so playTime may grow by
        // less than 800.
        Play.sleep(1500);
        ((GameMidlet) Play.midlet).startApp();
        Play.sleep(200);
        assertTrue((Integer) Play.get(game(), "playTime") - time < 800);
    }

    @Test
    public void j_theLastDialogStartsTheNextStageAndSavesIt() throws Exception {
        closeDialogs();
        state.timerMode = 2;
        // Event 1 with 112 brings the stage's closing dialog; closing it loads stage 1 and writes
        // the save.
        events().fire(1, 112);
        Play.waitFor(() -> dialog(), 2000);
        closeDialogs();
        Play.waitFor(() -> GameData.stage == 1, 5000);
        byte[] saved = RecordStore.openRecordStore("/savedgame.dat", false).getRecord(1);
        assertEquals(1, saved[0]);
        assertEquals(2, saved[4]);
        // Uses the layout of Play.saveRecord: byte 0 is the level, byte 4 the marker, bytes 5 to 8
        // the play time as a big-endian int, so bytes 0, 0, 3, 232 read as 3 × 256 + 232 = 1000.
        int time = ((saved[5] & 255) << 24) | ((saved[6] & 255) << 16) | ((saved[7] & 255) << 8) | (saved[8] & 255);
        assertTrue(time > 0);
        // The running timer carries on from the saved value, so it cannot be lower.
        assertTrue((Integer) Play.get(game(), "playTime") >= time);
        int white = 0;
        int[] screen = Play.screen();
        // Counts opaque white pixels, ARGB -1, in the top bar rows; more than 10 are expected
        // after the stage change.
        for (int i = 0; i < 176 * Tuning.topBarHeight; i++) {
            white += screen[i] == -1 ? 1 : 0;
        }
        assertTrue(white > 10);
    }

    @Test
    public void l_tutorialOffPlaysTheShortVariant() throws Exception {
        Play.manager().switchTo(0);
        state.tutorialMode = 1;
        Play.menuTo(0);
        Play.press(18);
        assertEquals(1, state.variant);
        Object controller = Play.get(game(), "levelController");
        Play.waitFor(() -> dialog(), 2000);
        // With the tutorial off, variant 1 is played, whose trigger boxes carry the ids 24, 19 and
        // 22.
        assertEquals("[24, 19, 22]", Play.get(controller, "hitIds").toString());
        closeDialogs();
        // Stepping into the box at 425, 223 shows the dialog with step 24, and the partner becomes
        // playable only once that dialog is closed.
        ActionsTest.put(state.playerUnit, 425, 223);
        Play.waitFor(() -> dialog(), 2000);
        assertEquals(24, step());
        assertFalse(state.partnerPlayable);
        closeDialogs();
        assertTrue(state.partnerPlayable);
        // Restored because later games share this state.
        state.tutorialMode = 0;
    }

    @Test
    public void k_endingStageThreeBeatsTheGame() throws Exception {
        // Saves stage 3 with timer and tutorial off and marker 2; menu item 1 then loads it.
        Play.saveRecord(3, 0, 0, 2, 0);
        Play.manager().switchTo(0);
        Play.menuTo(1);
        Play.press(18);
        assertEquals(3, GameData.stage);
        closeDialogs();
        events().fire(1, 306);
        Play.waitFor(() -> dialog(), 2000);
        closeDialogs();
        Play.waitFor(() -> Play.page() instanceof TitleScreen, 5000);
        // Beating the game leaves both timerMode and tutorialMode non-zero.
        assertTrue(state.timerMode != 0);
        assertTrue(state.tutorialMode != 0);
    }
}
