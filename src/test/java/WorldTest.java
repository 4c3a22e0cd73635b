/*
 * Checks enemies and world objects one at a time on one started midlet, with tests in name order.
 * Each test enters a stage by writing a save record and choosing continue. The stage helper
 * returns to the title when needed, sets invincibility, closes the opening dialogs and clears the
 * trigger boxes, so play starts with no story in the way. Entities are found in GameData's sprite
 * lists by kind or position and moved with ActionsTest.put. The tests then wait for lives, shots,
 * modes or positions to change. StoryTest also uses beatStageZeroBoss.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Enemies and world objects as the stage files place them, played from GameMidlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    static GameData state;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Play.start();
        state = Play.state();
    }

    /** Continues at a stage through the save record, with no trigger boxes left. */
    static void stage(int stage, boolean invincible) throws Exception {
        // Writes a save for the given stage whose last value, the play time, is 0.
        Play.saveRecord(stage, 0, 0, 1, 0);
        // A game left running by an earlier test is closed by switching back to page 0, the title.
        if (!(Play.page() instanceof TitleScreen)) {
            Play.manager().switchTo(0);
        }
        state.invincible = invincible;
        Play.menuTo(1);
        Play.press(18);
        GameStageTest.closeDialogs();
        // Boxes are cleared only after the dialogs close, so no story trigger fires during the
        // test.
        Play.clearBoxes();
    }

    /**
     * Returns the first active entity of the given kind, or null when none matches.
     */
    static Entity kind(SpriteList list, int kind) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getActive()[i].getKind() == kind) {
                return list.getActive()[i];
            }
        }
        return null;
    }

    @Test
    public void a_guardsPatrolAndShootAtTheCharacter() throws Exception {
        stage(0, false);
        Entity guard = kind(state.enemies, 5);
        // The guard, put at 700,223, must have moved right within 500 ms.
        ActionsTest.put(guard, 700, 223);
        int x0 = ActionsTest.x(guard);
        Play.sleep(500);
        assertTrue(ActionsTest.x(guard) > x0);
        // The player is put 60 pixels right of the guard, and with invincibility off, lives must
        // drop to 2.
        ActionsTest.put(state.playerUnit, ActionsTest.x(guard) + 60, 223);
        Play.waitFor(() -> GameData.playerLives == 2, 4000);
    }

    @Test
    public void b_theTurretOnThePlatformAimsDown() throws Exception {
        stage(0, true);
        ActionsTest.put(state.playerUnit, 320, 223);
        // Takes the first shot to appear within 6 s; a positive velY means it travels down the
        // screen.
        Play.waitFor(() -> state.shots.size() > 0, 6000);
        Entity shot = state.shots.getActive()[0];
        assertTrue(shot.velY > 0);
    }

    @Test
    public void c_crawlersCostALife() throws Exception {
        stage(0, false);
        Entity crawler = kind(state.enemies, 28);
        ActionsTest.put(state.playerUnit, ActionsTest.x(crawler), 175);
        Play.waitFor(() -> GameData.playerLives == 2, 4000);
    }

    @Test
    public void d_clawsShootOutNearTheBossAndItFallsWithItsWeakPoints() throws Exception {
        stage(0, true);
        Turret claw = (Turret) state.claws.getActive()[0];
        ActionsTest.put(state.playerUnit, 1770, 143);
        // Standing at 1770,143 must wake the claw; the boss fight is then started by a direct call
        // before the weak points are beaten.
        Play.waitFor(() -> !claw.isIdle(), 5000);
        GameStageTest.game().startBossFight();
        beatStageZeroBoss();
        assertEquals(0, state.weakPoints.size());
        // After the boss falls the claw must reach mode 4 within 1 s, and each of the three gun
        // soldiers must die within 3 s.
        Play.waitFor(() -> state.boss.isDefeated() && claw.mode == 4, 1000);
        for (int i = 0; i < 3; i++) {
            Soldier armed = (Soldier) state.guns.getActive()[i];
            Play.waitFor(() -> !armed.isAlive(), 3000);
        }
        Play.waitFor(() -> GameStageTest.dialog() && GameStageTest.step() == 23, 5000);
        GameStageTest.closeDialogs();
        Play.waitFor(() -> GameData.stage == 1, 5000);
    }

    /**
     * Stands on the arena's weight switch to open the first weak point, then punches it while
     * it is open, until none is left.
     */
    static void beatStageZeroBoss() throws Exception {
        GameData state = Play.state();
        // Gives up after 30 s, so a stuck fight ends the loop and the caller's checks fail rather
        // than hang.
        long end = System.currentTimeMillis() + 30000;
        while (state.weakPoints.size() > 0 && System.currentTimeMillis() < end) {
            Entity weak = state.weakPoints.getActive()[0];
            // At frame 3 the weak point is taken as open: the player is put 12 pixels left of it
            // on y 143 and key 18 is pressed. A weak point in mode 0 is opened by standing on the
            // switch at 1775,110 for 300 ms, then stepping off to 1740,143.
            if (weak.movement.getCurrentFrame() == 3) {
                ActionsTest.put(state.playerUnit, ActionsTest.x(weak) - 12, 143);
                Play.press(18);
            } else if (weak.mode == 0) {
                ActionsTest.put(state.playerUnit, 1775, 110);
                Play.sleep(300);
                ActionsTest.put(state.playerUnit, 1740, 143);
            }
            Play.sleep(50);
        }
    }

    @Test
    public void e_aPlatformCarriesWhoStandsOnIt() throws Exception {
        stage(0, true);
        Entity platform = state.platforms.getActive()[0];
        // The player gets 300 ms to settle on the platform before both x values are sampled. Over
        // the next 800 ms the platform must move more than 10 pixels, and the player must move the
        // same amount within 6.
        ActionsTest.put(state.playerUnit, ActionsTest.x(platform), 140);
        Play.sleep(300);
        int x0 = ActionsTest.x(state.playerUnit), p0 = ActionsTest.x(platform);
        Play.sleep(800);
        int moved = ActionsTest.x(platform) - p0;
        assertTrue(Math.abs(moved) > 10);
        assertEquals(moved, ActionsTest.x(state.playerUnit) - x0, 6);
    }

    @Test
    public void f_aRockOnTheWeightSwitchKeepsTheGateOpen() throws Exception {
        stage(0, true);
        Entity gate = state.gates.getActive()[0];
        Entity rock = ActionsTest.at(state.rocks, 860);
        assertTrue(gate.isActive());
        // The rock moved from x 860 onto the switch at 904,60 must open the gate and keep it open
        // 2.5 s later; put back at 860,95, the gate must shut.
        ActionsTest.put(rock, 904, 60);
        Play.waitFor(() -> !gate.isActive(), 3000);
        Play.sleep(2500);
        assertFalse(gate.isActive());
        ActionsTest.put(rock, 860, 95);
        Play.waitFor(() -> gate.isActive(), 3000);
    }

    @Test
    public void g_sparksBlinkAndEffectRowsAnimate() throws Exception {
        stage(0, true);
        Entity spark = state.blinkingSparks.getActive()[0];
        int mode = spark.mode;
        Play.waitFor(() -> spark.mode != mode, 3000);
        // The first entry of the game's projectiles list must change animation frame within 1 s.
        Projectile row = (Projectile) ((java.util.Vector) Play.get(GameStageTest.game(), "projectiles")).elementAt(0);
        int frame = row.animation.getCurrentFrame();
        Play.waitFor(() -> row.animation.getCurrentFrame() != frame, 1000);

        // A long row starting more than eight tiles left of the view still shows its copies in view.
        TileMap map = GameStageTest.map();
        Projectile longRow = new Projectile(null, state);
        // The row starts 200 pixels, converted to fixed point, left of the scroll position; the
        // pixel 95 rows below the top bar at x 40 must differ from the corner pixel, so a copy was
        // drawn in view.
        longRow.setType((byte) 2, map.getScrollX() - FixedPoint.toFixed(200), 20, map.getScrollY() + FixedPoint.toFixed(100));
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        GraphicsContext g = new GraphicsContext();
        g.setGraphics(image.getGraphics());
        g.setWidth(176);
        longRow.draw(g, map);
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        assertNotEquals(rgb[0], rgb[(Tuning.topBarHeight + 95) * 176 + 40]);

        // A row of no known type has no animation, and updating it is harmless.
        Projectile none = new Projectile(null, state);
        // Fifty rounds of update and onFrameEnd at 40 ms must run without throwing.
        none.setType((byte) 1, 0, 1, 0);
        for (int i = 0; i < 50; i++) {
            none.update(40);
            none.onFrameEnd(0, 40);
        }
    }

    @Test
    public void h_theConsoleBeamsTheCharacterToThePairedPad() throws Exception {
        stage(1, true);
        // The player stands at 960,415. After event 2,24 fires and key 8 is pressed, the partner
        // is put at 975,415 and key 18 is pressed, and the player must then arrive at x 1100.
        ActionsTest.put(state.playerUnit, 960, 415);
        Play.hold(3, 60);
        GameStageTest.events().fire(2, 24);
        Play.sleep(150);
        Play.press(8);
        ActionsTest.put(state.partnerUnit, 975, 415);
        Play.press(18);
        Play.waitFor(() -> ActionsTest.x(state.playerUnit) == 1100, 3000);
    }

    /** Walks the active character right, a step at a time, until it is past x or stopped. */
    static int walkRight(Entity who, int x) throws Exception {
        // Stops when x reaches the target or when a 300 ms hold leaves x unchanged, and returns
        // the x reached. Example: from 240, a hold to 250 and then a hold that stays at 250 ends
        // the loop with 250. Holds move the active character, so who must be that one.
        for (int last = -1; ActionsTest.x(who) < x && ActionsTest.x(who) != last; ) {
            last = ActionsTest.x(who);
            Play.hold(3, 300);
            GameStageTest.closeDialogs();
        }
        return ActionsTest.x(who);
    }

    @Test
    public void j_shutGatesStopTheCharactersUntilTurnedOff() throws Exception {
        stage(2, true);
        PlayerUnit him = state.playerUnit;
        PartnerUnit her = state.partnerUnit;
        // The player must be stopped before 252. The partner then moves to x 88 or beyond, and key
        // 18 after 600 ms must bring up a dialog.
        assertTrue(walkRight(him, 300) < 252);
        Play.press(8);
        for (int i = 0; i < 20 && ActionsTest.x(her) < 88; i++) {
            Play.hold(3, 100);
        }
        Play.sleep(600);
        Play.press(18);
        Play.waitFor(() -> GameStageTest.dialog(), 4000);
        GameStageTest.closeDialogs();
        Play.press(8);
        walkRight(him, 530);
        Play.hold(0, 250);
        // He must be stopped again before 742; after she walks up and presses key 18, he must get
        // past 760.
        assertTrue(walkRight(him, 800) < 742);
        Play.press(8);
        walkRight(her, 530);
        Play.hold(0, 250);
        walkRight(her, 800);
        Play.press(18);
        Play.press(8);
        Play.hold(3, 900);
        assertTrue(ActionsTest.x(him) > 760);
    }

    /**
     * Name order runs this test before j_, though it comes later in the file.
     */
    @Test
    public void i_theRunnerRunsToHisPadAndIsGone() throws Exception {
        stage(2, true);
        // The runner starts at x 760; after event 2,210 and its dialog, he must reach x 1100
        // within 3 s.
        assertEquals(760, ActionsTest.x(state.runner));
        GameStageTest.events().fire(2, 210);
        Play.waitFor(() -> GameStageTest.dialog(), 2000);
        GameStageTest.closeDialogs();
        Play.waitFor(() -> ActionsTest.x(state.runner) == 1100, 3000);
    }
}
