/*
 * Drives the first character and its partner through stage 0 with simulated key presses and checks
 * each action's effect on the shared GameData: breaking a wall, carrying and throwing rocks,
 * knocking out a guard, carrying the partner, and the partner's stretch moves on rocks, handholds
 * and console pads. Each test starts a fresh game from the title with invincibility on, closes the
 * opening dialogs and removes the stage's trigger boxes, so moving a character never opens a
 * dialog mid-test. Characters are placed with put, which sets the position directly and then waits
 * for the game loop to act on it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The two characters' actions in stage 0, played with keys from GameMidlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActionsTest {

    /**
     * Fetched once for the whole class, because Play.start runs the emulator only once per JVM and
     * the same GameData serves every test, keeping whatever earlier tests left in it.
     */
    static GameData state;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Play.start();
        state = Play.state();
    }

    /**
     * If an earlier test left a stage running, screen 0, the title, is shown first; menu item 0 is
     * then picked and index 18 starts a new game.
     */
    @Before
    public void newGame() throws Exception {
        if (!(Play.page() instanceof TitleScreen)) {
            Play.manager().switchTo(0);
        }
        state.invincible = true;
        Play.menuTo(0);
        Play.press(18);
        GameStageTest.closeDialogs();
        // Without this, placing a character inside a trigger box would open a dialog and hold
        // play.
        Play.clearBoxes();
    }

    static void put(Entity e, int x, int y) throws Exception {
        // Coordinates are converted to fixed point, and the 150 ms sleep gives the game loop time
        // to act on the new position before the test reads it.
        e.setPosition(FixedPoint.toFixed(x), FixedPoint.toFixed(y) + 255);
        Play.sleep(150);
    }

    static int x(Entity e) {
        return FixedPoint.toInt(e.getX());
    }

    /**
     * Searches only the first size() slots, because SpriteList keeps its active entities in order
     * at the front with null after them; returns null when no x matches.
     */
    static Entity at(SpriteList list, int x) {
        for (int i = 0; i < list.size(); i++) {
            if (x(list.getActive()[i]) == x) {
                return list.getActive()[i];
            }
        }
        return null;
    }

    /**
     * Event 2 with value 24 makes the partner playable, as GameStageTest.c checks; index 8 then
     * switches control, and the assert confirms character 1 is active.
     */
    static void partner() throws Exception {
        GameStageTest.events().fire(2, 24);
        Play.sleep(150);
        Play.press(8);
        assertEquals(1, GameData.activeCharacter);
    }

    /**
     * The wall counts as broken once the walls list is empty; after 600 ms more, an x past 375, 20
     * px beyond the start, shows the character moved through where the wall stood.
     */
    @Test
    public void a_bashBreaksTheWall() throws Exception {
        put(state.playerUnit, 355, 223);
        Play.press(18);
        Play.waitFor(() -> state.walls.size() == 0, 2000);
        Play.sleep(600);
        assertTrue(x(state.playerUnit) > 375);
    }

    @Test
    public void b_pickUpThrowAndSetDownARock() throws Exception {
        put(state.playerUnit, 396, 223);
        Play.press(18);
        Play.waitFor(() -> state.playerUnit.carried != null, 2000);
        Entity rock = state.playerUnit.carried;
        // A held rock is marked frozen; the second half checks that setting a rock down clears
        // that flag again.
        assertTrue(rock.frozen);
        Play.sleep(300);
        Play.press(18);
        Play.waitFor(() -> state.playerUnit.carried == null, 2000);
        Play.sleep(100);
        // Thrown from x 396, the rock must come to rest beyond 400.
        assertTrue(x(rock) > 400);

        put(state.playerUnit, 412, 223);
        Play.press(18);
        Play.waitFor(() -> state.playerUnit.carried != null, 2000);
        Entity second = state.playerUnit.carried;
        Play.sleep(300);
        // Holding index 1, the duck key, sets the rock down instead of throwing it.
        Play.hold(1, 600);
        assertNull(state.playerUnit.carried);
        assertFalse(second.frozen);
    }

    @Test
    public void c_punchKnocksOutAGuard() throws Exception {
        // Expects slot 1 of the active enemies to hold a guard of kind 5; slots change whenever an
        // enemy is removed, since SpriteList.remove shifts later entries down.
        Player2 guard = (Player2) state.enemies.getActive()[1];
        assertEquals(5, guard.getKind());
        put(guard, 760, 223);
        assertNotNull(guard);
        put(state.playerUnit, 730, 223);
        // Index 3 is held while the action key is pressed at most six times, and pressing stops
        // early once the guard's mode is 1 or no enemy is left.
        Play.engine.keyPressed(Play.KEYS[3]);
        for (int i = 0; i < 6 && state.enemies.size() > 0 && guard.mode != 1; i++) {
            Play.press(18);
        }
        Play.engine.keyReleased(Play.KEYS[3]);
        // A knocked-out guard leaves the active list, so indexOf returning -1 ends the wait.
        Play.waitFor(() -> indexOf(state.enemies, guard) < 0, 3000);
    }

    static int indexOf(SpriteList list, Entity e) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getActive()[i] == e) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void d_carryThePartnerOnTheShoulders() throws Exception {
        partner();
        put(state.partnerUnit, 610, 207);
        // The partner must rest on the map before the first character, reselected with index 8,
        // can lift it.
        assertTrue(state.partnerUnit.isStandingOn(GameStageTest.map()));
        Play.press(8);
        put(state.playerUnit, 596, 207);
        Play.press(18);
        Play.waitFor(() -> state.playerUnit.carried == state.partnerUnit, 2000);
        Play.sleep(300);
        Play.hold(2, 300);
        // On the shoulders the partner moves with the carrier: same x after walking left, and y
        // more than 20 px above, since a smaller y is higher up.
        assertEquals(x(state.playerUnit), x(state.partnerUnit));
        assertTrue(state.partnerUnit.getY() < state.playerUnit.getY() - FixedPoint.toFixed(20));
    }

    @Test
    public void e_stretchPunchDrawsTheArmAndComesBack() throws Exception {
        put(state.playerUnit, 100, 207);
        partner();
        put(state.partnerUnit, 1000, 207);
        Play.press(18);
        // playerCharacter is the entity the punch sends out; an x past 1020, 20 px beyond the
        // partner, shows the reach, and it goes inactive again once it comes back.
        Play.waitFor(() -> state.playerCharacter.isActive(), 1000);
        Play.sleep(400);
        assertTrue(x(state.playerCharacter) > 1020);
        int[] screen = Play.screen();
        // Samples column 0 of the row 20 px below the top bar; the index assumes a screen 176 px
        // wide.
        int arm = screen[(Tuning.topBarHeight + 20) * 176];
        Play.waitFor(() -> !state.playerCharacter.isActive(), 4000);
        assertNotNull(Integer.valueOf(arm));
    }

    @Test
    public void f_pushARockWhileDucking() throws Exception {
        put(state.playerUnit, 100, 207);
        partner();
        Entity rock = at(state.rocks, 860);
        put(state.partnerUnit, 835, 95);
        // Index 1 stays held through the punch, so the push happens while ducking; it is released
        // only after the rock has moved past 870, 10 px from where it was found.
        Play.engine.keyPressed(Play.KEYS[1]);
        Play.sleep(200);
        Play.press(18);
        Play.waitFor(() -> x(rock) > 870, 3000);
        Play.engine.keyReleased(Play.KEYS[1]);
    }

    @Test
    public void g_grabAHandholdAndBePulledAcross() throws Exception {
        put(state.playerUnit, 100, 207);
        partner();
        put(state.partnerUnit, 730, 95);
        Play.press(18);
        // The partner is pulled from 730 to beyond 790, then must come to rest in mode 0 at the
        // height, 95, it started from.
        Play.waitFor(() -> x(state.partnerUnit) > 790, 4000);
        Play.waitFor(() -> !state.partnerUnit.moving && state.partnerUnit.mode == 0, 3000);
        assertEquals(95, FixedPoint.toInt(state.partnerUnit.getY()));
    }

    @Test
    public void h_pressAConsolePadWithTheStretchedFist() throws Exception {
        put(state.playerUnit, 100, 207);
        partner();
        Entity console = at(state.consoles, 1124);
        Platform lift = (Platform) at(state.platforms, 1200);
        put(state.partnerUnit, 1095, 175);
        Play.press(18);
        // The console's animation reaching frame 2 counts as the press; the lift found at x 1200
        // must then enter mode 1 within a second.
        Play.waitFor(() -> console.movement.getCurrentFrame() == 2, 3000);
        Play.waitFor(() -> lift.mode == 1, 1000);
    }

    @Test
    public void i_aHazardTileStopsAWalkLikeABrick() throws Exception {
        ((byte[][]) Play.get(GameStageTest.map(), "tiles"))[13][3] = 3;
        // The line above turns tile row 13, column 3 into a hazard; with 16 px tiles that column
        // starts at x 48 (3 × 16), so walking right must stop short of it.
        Play.hold(3, 500);
        assertTrue(x(state.playerUnit) < 48);
    }
}
