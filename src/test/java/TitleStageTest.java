/*
 * Drives the title screen on one started midlet, with tests run in name order. Order matters: c_
 * changes the timer and tutorial modes, and z_exit must come last because it leaves no page. Menu
 * moves go through Play.menuTo and Play.press. Results are read back from GameData, the current
 * page and screen pixels, and the exit is checked by reading the record store's first record.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title stage run from GameMidlet: loading, the menu items and the codes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleStageTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        Play.start();
    }

    @Test
    public void a_loadingBuildsEveryPoolAndEndsOnTheMenu() throws Exception {
        GameData state = Play.state();
        assertNotNull(state.boss);
        assertNotNull(state.runner);
        assertSame(state.partnerUnit, Play.get(state.playerUnit, "partner"));
        assertEquals(3, state.guns.getActive().length);
        assertEquals(2, Play.phase(Play.title()));
        assertTrue(Play.page() instanceof TitleScreen);
    }

    @Test
    public void b_menuWrapsAndDrawsTheHeldArrowPressed() throws Exception {
        Play.menuTo(0);
        // Samples the pixel at x 30, row 138 of the 176-pixel-wide screen, read as row * 176 + x,
        // to tell the arrow's pressed drawing from its released one.
        int arrow = Play.screen()[138 * 176 + 30];
        Play.engine.keyPressed(Play.KEYS[2]);
        Play.sleep(150);
        // From item 0 the key 2 press wraps to the last item, 7, and key 14 below wraps from 7
        // back to 0.
        assertEquals(7, Play.menuIndex());
        assertNotEquals(arrow, Play.screen()[138 * 176 + 30]);
        Play.engine.keyReleased(Play.KEYS[2]);
        Play.sleep(150);
        assertEquals(arrow, Play.screen()[138 * 176 + 30]);
        Play.press(14);
        assertEquals(0, Play.menuIndex());
        Play.press(12);
        assertEquals(arrow, Play.screen()[138 * 176 + 30]);
    }

    @Test
    public void c_timerAndTutorialToggleOnlyOnceAvailable() throws Exception {
        GameData state = Play.state();
        Play.menuTo(2);
        Play.press(18);
        // With both modes at 0 the items do nothing, so each stays 0.
        assertEquals(0, state.timerMode);
        Play.menuTo(4);
        Play.press(18);
        assertEquals(0, state.tutorialMode);

        // Once set to 1 and 2, one press on each item toggles them, timer 1 to 2 and tutorial 2 to
        // 1, and later tests run with these values.
        state.timerMode = 1;
        state.tutorialMode = 2;
        Play.menuTo(2);
        Play.press(18);
        assertEquals(2, state.timerMode);
        Play.menuTo(4);
        Play.press(18);
        assertEquals(1, state.tutorialMode);
    }

    @Test
    public void d_soundTogglesTheSoundPlayer() throws Exception {
        SoundPlayer sound = ((GameContext) Play.get(Play.title(), "game")).sounds;
        boolean before = sound.isEnabled();
        Play.menuTo(3);
        Play.press(18);
        assertEquals(!before, sound.isEnabled());
        Play.press(18);
        assertEquals(before, sound.isEnabled());

        // A separate SoundPlayer checks that releaseAll closes the Player it loaded, reached
        // through the players Vector.
        SoundPlayer own = new SoundPlayer();
        own.load("/a.mid");
        Player tune = (Player) ((java.util.Vector) Play.get(own, "players")).elementAt(0);
        own.releaseAll();
        assertEquals(Player.CLOSED, tune.getState());
    }

    @Test(timeout = 20000)
    public void e_helpAndAboutScrollAndGoBack() throws Exception {
        Play.menuTo(5);
        Play.press(18);
        TextPanel help = (TextPanel) Play.page();
        assertEquals("Help", Play.get(help, "title"));
        // Two presses of key 1 scroll to firstLine 2 and one press of key 0 goes back to 1.
        Play.press(1);
        Play.press(1);
        assertEquals(2, Play.get(help, "firstLine"));
        Play.press(0);
        assertEquals(1, Play.get(help, "firstLine"));
        Play.press(18);
        assertTrue(Play.page() instanceof TitleScreen);

        Play.menuTo(6);
        Play.press(18);
        assertEquals("About", Play.get(Play.page(), "title"));
        Play.press(5);
        assertTrue(Play.page() instanceof TitleScreen);

        // A word wider than the page goes on a line of its own, at least one character a line.
        FontHolder font = ((GameContext) Play.get(Play.title(), "game")).bodyFont;
        // Width 1 gives one line for each letter of the word, four in all.
        assertEquals(4, new TextWrapper("Wide", font, 1).getLines().size());
    }

    @Test
    public void f_codesSetTheirFlags() throws Exception {
        GameData state = Play.state();
        Play.menuTo(1);
        // The five keys are pressed in this order while item 1 is selected, and a second sequence
        // follows.
        int[] unlock = { 9, 11, 13, 15, 17 };
        for (int key : unlock) {
            Play.press(key);
        }
        assertTrue(state.invincible);
        int[] debug = { 8, 16, 8, 16, 8 };
        for (int key : debug) {
            Play.press(key);
        }
        assertTrue(state.debugUnlocked);
    }

    @Test
    public void g_newGameStartsStageZero() throws Exception {
        // savedLevel is set so that New game is shown to ignore it, starting stage 0 with hasSave
        // false.
        Play.state().savedLevel = 2;
        Play.menuTo(0);
        Play.press(18);
        assertTrue(Play.page() instanceof GameScreen);
        assertEquals(0, GameData.stage);
        assertFalse(Play.state().hasSave);
        // Page 0 is the title screen, so the next test starts from the menu.
        Play.manager().switchTo(0);
    }

    @Test
    public void h_continueStartsTheSavedStageWithItsTime() throws Exception {
        // The save holds stage 2 and 65000 ms of play time; continuing must resume at stage 2 with
        // at least that time.
        Play.saveRecord(2, 1, 1, 2, 65000);

        Play.menuTo(1);
        Play.press(18);
        assertTrue(Play.page() instanceof GameScreen);
        assertEquals(2, GameData.stage);
        assertTrue(((Integer) Play.get(Play.page(), "playTime")) >= 65000);
        Play.manager().switchTo(0);
    }

    @Test
    public void z_exitWritesTheRecordAndQuits() throws Exception {
        GameData state = Play.state();
        state.tutorialMode = 2;
        Play.menuTo(7);
        Play.press(18);
        Play.waitFor(() -> Play.page() == null, 2000);
        // Opening with false does not create the store, so if the exit wrote nothing, MIDP throws
        // and the test fails.
        byte[] saved = RecordStore.openRecordStore("/savedgame.dat", false).getRecord(1);
        assertArrayEquals(new byte[] { 2, 2, 2, 1, 2, 0, 0, (byte) 0xFD, (byte) 0xE8 }, saved);
    }
}
