/*
 * The game stage (page 1). start() begins stage state.savedLevel with full lives; each stage is
 * read from a plain text file (/stageN.txt): tile rows, respawn points, the two characters, and a
 * line for each entity with its setter values. update runs a frame of play: events, the dialog
 * (play waits while one shows), a pan of the view, the entities and the trigger boxes; render draws
 * the map, the entities, the HUD and the dialog. Key presses go to the active character, to a
 * showing dialog, to the character switch or to pause.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Both a stage driven by the scene manager and a listener on the event queue; loadStage registers
 * it after the level controller and the tutorial.
 */
public class GameScreen implements StageHandler, Notifiable {

    /**
     * Indexed by stage number, so stages run from 0 to 3.
     */
    private static final String[] MUSIC = { "/b.mid", "/d.mid", "/e.mid", "/f.mid" };
    /**
     * Lives are set only by start, not by loadStage, so what is left carries from stage to stage.
     */
    private static final int LIVES = 3;
    // The dialog each stage shows once the view has panned to what a switch opened.
    private static final int[] PAN_DIALOG = { -1, 109, 203, -1 };

    private GameContext game;
    private GameData state;
    private LevelController levelController;
    private TutorialScreen tutorial;
    private HudRenderer hud;
    private TileMap map;
    /**
     * Projectile rows from row lines, updated and drawn apart from the pools.
     */
    private Vector projectiles = new Vector();
    /**
     * Entity name to a Vector of what each line of that name placed, in file order, so other lines
     * can refer to the nth pad, claw or platform; lines that place no entity store null.
     */
    private Hashtable placed = new Hashtable();
    /**
     * Set only by a boss line; without one the boss is neither updated nor drawn.
     */
    private boolean hasBoss;
    /**
     * Set by event 1 and cleared by event 2; while set, update only runs the tutorial.
     */
    private boolean dialog;
    private boolean paused;
    /**
     * Milliseconds left of a pan started by event 14.
     */
    private int panTime;
    /**
     * Milliseconds of play; counted only while the timer is on and the stage is not finished.
     */
    private int playTime;

    public GameScreen(GameContext gc, GameData gs) {
        game = gc;
        state = gs;
        levelController = new LevelController(gc, gs);
        // The tutorial gets this screen so it can call back into it.
        tutorial = new TutorialScreen(gc, gs, this);
        hud = new HudRenderer(gc, gs);
    }

    public void start() {
        GameData.playerLives = LIVES;
        GameData.partnerLives = LIVES;
        // Continue resumes from the saved time; a new game starts at zero.
        playTime = state.hasSave ? state.continueTime.intValue() : 0;
        paused = false;
        loadStage(state.savedLevel);
    }

    public void stop() {
        game.sounds.stopAll();
        // Clearing the queue also drops its listeners, which is why loadStage adds them again.
        game.events.clear();
        // A null map makes update and render return at once.
        map = null;
    }

    public void pause() {
        paused = true;
        game.sounds.stopAll();
    }

    /**
     * Leaves paused set: play goes on only when the player toggles pause with a key, which also
     * restarts the music.
     */
    public void resume() {
    }

    /**
     * Switches the active character to the other one; the flag TutorialScreen passes changes
     * nothing.
     */
    public void switchCharacter(boolean announce) {
        // Flips 0 to 1 and 1 to 0.
        GameData.activeCharacter = 1 - GameData.activeCharacter;
        // Cleared so a key still held for the old character does not keep acting for the new one.
        state.heldKeys = 0;
        state.hudChanged = true;
    }

    /**
     * Opens a boss fight: the stage's boss starts attacking.
     */
    public void startBossFight() {
        state.boss.enterIdle();
    }

    private void loadStage(int stage) {
        GameData.stage = stage;
        GameData.activeCharacter = 0;
        // Variant 1 only when the tutorial item is off; unavailable or on gives 0.
        state.variant = state.tutorialMode == 1 ? 1 : 0;
        state.heldKeys = 0;
        state.finished = false;
        state.counter = 0;
        state.respawnPoint = 0;
        state.hudChanged = true;
        state.redraw = true;
        dialog = false;
        panTime = 0;
        hasBoss = false;

        // Listeners hear each event in the order added: level controller, tutorial, then this
        // screen.
        game.events.clear();
        game.events.addListener(levelController);
        game.events.addListener(tutorial);
        game.events.addListener(this);

        SpriteList[] pools = pools();
        for (int i = 0; i < pools.length; i++) {
            // Each pool is emptied by removing its first active entity until its size reaches
            // zero.
            while (pools[i].size() > 0) {
                pools[i].remove(pools[i].getActive()[0]);
            }
        }
        projectiles.removeAllElements();
        placed.clear();
        state.playerUnit.reset();
        state.partnerUnit.reset();
        state.partnerUnit.setArm(state.playerCharacter);
        state.playerCharacter.reset();
        state.runner.reset();
        state.boss.reset();

        Vector rows = new Vector();
        Vector respawnPoints = new Vector();
        // Two passes over the file: the first keeps tile rows, without their leading bar, and lift
        // lines as respawn points, so the map exists before any entity line is read.
        Vector lines = readLines("/stage" + stage + ".txt");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("|")) {
                rows.addElement(line.substring(1));
            } else if (line.startsWith("lift ")) {
                respawnPoints.addElement(numbers(line));
            }
        }
        map = new TileMap(game, rows, respawnPoints);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // An entity line starts with a lowercase letter and its name runs to the first space;
            // lift lines pass here too, and place records them as null without placing anything.
            if (line.length() > 0 && line.charAt(0) >= 'a' && line.charAt(0) <= 'z') {
                place(line.substring(0, line.indexOf(' ')), numbers(line));
            }
        }
        // Teleport pads are paired once all are placed: each names the index of the other.
        for (int i = 0, pad = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // pad counts pad lines in file order, matching the order place stored them;
            // numbers(line)[3], the line's fourth number, is the index of the pad it pairs with,
            // so pairs may refer forward.
            if (line.startsWith("pad ")) {
                ((MenuScreen) placed(pad++, "pad")).setParent((MenuScreen) placed(numbers(line)[3], "pad"));
            }
        }

        // In play from the start only when the start line's fifth number was 1.
        state.partnerUnit.setInPlay(state.partnerPlayable);
        levelController.loadLevelObjects();
        levelController.bind(state.playerUnit, state.partnerUnit, state.runner);
        // true jumps the view straight to the active character instead of easing.
        follow(true);
        game.sounds.playLooping(MUSIC[stage]);
    }

    private SpriteList[] pools() {
        // The order matters: update and onEvent walk pools in it, and render draws later pools
        // over earlier ones, shots on top.
        return new SpriteList[] { state.platforms, state.gates, state.timedGates, state.weightSwitches,
            state.teleportPads, state.consoles, state.handholds, state.decorations, state.walls, state.blocks,
            state.rocks, state.extraLives, state.blinkingSparks, state.enemies, state.sensors, state.claws,
            state.weakPoints, state.guns, state.shots };
    }

    /**
     * Places one entity of the stage file; a, the numbers after the name, are pixels first.
     */
    private void place(String name, int[] a) {
        // File numbers are pixels, turned into fixed point: "rock 10 20" gives x 2560 and y 5120.
        int x = FixedPoint.toFixed(a[0]), y = FixedPoint.toFixed(a[1]);
        Entity e = null;
        if (name.equals("start")) {
            state.playerUnit.setPosition(x, y);
            // The start line's third and fourth numbers place the partner; a fifth of 1 makes her
            // playable.
            state.partnerUnit.setPosition(FixedPoint.toFixed(a[2]), FixedPoint.toFixed(a[3]));
            state.partnerPlayable = a[4] == 1;
        } else if (name.equals("rock")) {
            e = state.rocks.spawn(x, y);
        } else if (name.equals("wall")) {
            e = state.walls.spawn(x, y);
        } else if (name.equals("block")) {
            e = state.blocks.spawn(x, y);
        } else if (name.equals("life")) {
            e = state.extraLives.spawn(x, y);
        } else if (name.equals("guard")) {
            Player2 guard = (Player2) state.enemies.spawn(x, y);
            // Mode 20 rides a platform whose index is the fourth number; any other mode reads a
            // fourth number of 1 as mirrored, so "guard 100 50 20 2" rides platform 2 unmirrored
            // and "guard 100 50 3 1" is mode 3, mirrored.
            if (a[2] == 20) {
                guard.setController((Platform) placed(a[3], "platform"));
            }
            guard.setMode((byte) a[2]);
            guard.setMirrored(a.length > 3 && a[2] != 20 && a[3] == 1);
            e = guard;
        } else if (name.equals("spark")) {
            e = state.blinkingSparks.spawn(x, y);
            ((Npc) e).setOptions(a[2] == 1, a[3] == 1);
        } else if (name.equals("platform")) {
            Platform platform = (Platform) state.platforms.spawn(x, y);
            // The fifth number is the speed on both axes; pairs from the sixth on are waypoints,
            // and a lone number left at the end is skipped.
            platform.setVelocity(FixedPoint.toFixed(a[4]), FixedPoint.toFixed(a[4]));
            for (int i = 5; i + 1 < a.length; i += 2) {
                platform.addWaypoint(FixedPoint.toFixed(a[i]), FixedPoint.toFixed(a[i + 1]));
            }
            // The third number is the phase; a negative fourth sets the phase flag and is also
            // passed as the trigger id.
            platform.setPhase((byte) a[2], a[3] < 0);
            platform.setTriggerId(a[3]);
            e = platform;
        } else if (name.equals("gate")) {
            // A third number of 0 takes a plain gate, anything else a timed one; the fourth is its
            // target id.
            SwitchSprite gate = (SwitchSprite) (a[2] == 0 ? state.gates : state.timedGates).spawn(x, y);
            gate.setTargetId(a[3]);
            if (a.length > 4) {
                // A timed gate turns off while the partner's stretched fist touches it.
                gate.activate();
                gate.setTarget(state.playerCharacter);
            }
            e = gate;
        } else if (name.equals("pad")) {
            // The third number is the pad's pending id; the fourth is read later for pairing.
            e = state.teleportPads.spawn(x, y);
            ((MenuScreen) e).setPendingId(a[2]);
        } else if (name.equals("console")) {
            e = state.consoles.spawn(x, y);
            ((WaitingActor) e).setPendingValue(a[2]);
        } else if (name.equals("weight")) {
            e = state.weightSwitches.spawn(x, y);
            ((ItemCollector) e).setDelay(a[2]);
        } else if (name.equals("handhold")) {
            e = state.handholds.spawn(x, y);
        } else if (name.equals("deco")) {
            e = state.decorations.spawn(x, y);
        } else if (name.equals("claw")) {
            // Third number timer limit, fourth mirrored when 1, optional fifth the slide.
            Turret claw = (Turret) state.claws.spawn(x, y);
            claw.setTimerLimit(a[2]);
            claw.setMirrored(a[3] == 1);
            if (a.length > 4) {
                claw.setSlide(a[4]);
            }
            e = claw;
        } else if (name.equals("sensor")) {
            // The claw is looked up among those placed so far, so its line must come before the
            // sensor's; the same holds for a guard's platform and the runner's pad.
            e = state.sensors.spawn(x, y);
            ((EnemyController) e).setTarget((Turret) placed(a[2], "claw"));
        } else if (name.equals("weak") || name.equals("armed")) {
            // A soldier with an index of its own waits for that event instead of running its chain.
            Soldier weak = (Soldier) (name.equals("weak") ? state.weakPoints : state.guns).spawn(x, y);
            weak.setIndex(a[2]);
            weak.setCooldown(a[3]);
            e = weak;
        } else if (name.equals("boss")) {
            // The boss lives outside the pools; e stays null, and the boss draws from the guns
            // pool.
            state.boss.setPosition(x, y);
            state.boss.setGroup(state.guns);
            hasBoss = true;
        } else if (name.equals("runner")) {
            state.runner.setPosition(x, y);
            state.runner.setTarget((MenuScreen) placed(a[2], "pad"));
            // The runner is reset every stage but shown only where a runner line places it.
            state.runner.movement.setVisible(true);
            e = state.runner;
        } else if (name.equals("row")) {
            // A row line's numbers are not a position: the first and third pass as they are, the
            // second and fourth as fixed point.
            Projectile row = new Projectile(game, state);
            row.setType((byte) a[0], FixedPoint.toFixed(a[1]), a[2], FixedPoint.toFixed(a[3]));
            projectiles.addElement(row);
        }
        // Recorded even when null, so each name's indices follow its lines in the file.
        remember(name, e);
    }

    private void remember(String name, Entity e) {
        if (placed.get(name) == null) {
            placed.put(name, new Vector());
        }
        ((Vector) placed.get(name)).addElement(e);
    }

    private Entity placed(int index, String name) {
        // An unknown name or an index past the end throws instead of returning null.
        return (Entity) ((Vector) placed.get(name)).elementAt(index);
    }

    public void update(int delta) {
        if (paused || map == null) {
            return;
        }
        // Events raised last frame, including those entities raised, are delivered here.
        game.events.update(delta);
        // Checked again because an event can take play away from this stage, as endStage does
        // after the last stage by switching to page 0.
        if (map == null) {
            return;
        }
        // The timer runs through dialogs and pans and stops once event 18 marks the stage
        // finished.
        if (state.timerMode == 2 && !state.finished) {
            playTime += delta;
        }
        if (dialog) {
            tutorial.update(delta);
            return;
        }
        // While panning, play stands still and the view eases toward centring on panX, panY by an
        // eighth of the gap each frame: from 0 toward 800 it goes 100, then 187.
        if (panTime > 0) {
            panTime -= delta;
            // Fires only on the frame the countdown crosses zero; the dialog event is queued and
            // delivered next frame.
            if (panTime <= 0 && PAN_DIALOG[GameData.stage] >= 0) {
                game.events.fire(1, PAN_DIALOG[GameData.stage]);
            }
            int tx = state.panX - FixedPoint.toFixed(map.getViewWidth() / 2);
            int ty = state.panY - FixedPoint.toFixed(map.getViewHeight() / 2);
            map.scrollTo(map.getScrollX() + (tx - map.getScrollX()) / 8,
                map.getScrollY() + (ty - map.getScrollY()) / 8);
            return;
        }

        PlayerUnit player = state.playerUnit;
        PartnerUnit partner = state.partnerUnit;
        Entity active = GameData.activeCharacter == 0 ? (Entity) player : partner;
        // Respawn point chosen from the active character's x.
        state.respawnPoint = map.findRespawnPoint(active.getX());

        // Sets are rebuilt every frame; active-only lists drop entities whose isActive is false,
        // such as a broken wall.
        Entity[] walls = list(new SpriteList[] { state.walls, state.blocks }, true, null);
        Entity[] rocks = list(new SpriteList[] { state.rocks }, false, null);
        Entity[] gates = list(new SpriteList[] { state.gates, state.timedGates }, true, null);
        Entity[] floors = concat(list(new SpriteList[] { state.platforms, state.weightSwitches }, false, null), gates);
        Entity[] enemies = list(new SpriteList[] { state.enemies }, false, null);
        Entity[] touch = concat(list(new SpriteList[] { state.shots, state.extraLives, state.enemies,
            state.claws }, true, null), list(new SpriteList[] { state.weightSwitches, state.teleportPads,
            state.weakPoints }, false, null));
        Entity[] reach = concat(concat(rocks, enemies), list(new SpriteList[] { state.handholds,
            state.consoles, state.walls, state.blocks }, false, null));
        Entity[] none = new Entity[0];
        // Rocks block only while unfrozen; gates both block and carry as floors.
        Entity[] blockers = concat(concat(walls, unfrozen(rocks)), gates);

        // Each set is passed with its length: blockers, floors, things touched, then an empty set.
        player.update(delta, map, blockers, blockers.length, floors, floors.length, touch, touch.length, none, 0);
        // Once the partner is playable she is put in play each frame; nothing here takes her out
        // again.
        if (state.partnerPlayable) {
            partner.setInPlay(true);
        }
        if (partner.isInPlay()) {
            partner.update(delta, map, blockers, blockers.length, floors, floors.length, touch, touch.length, none, 0);
            // The arm is blocked by walls only and can reach rocks, enemies, handholds, consoles,
            // walls and blocks.
            partner.updateArm(delta, map, walls, walls.length, none, 0, reach, reach.length, none, 0);
        }

        // Enemies, shots and claws get both characters as their touch set, count 2.
        Entity[] units = new Entity[] { player, partner };
        Entity[] riders = concat(concat(units, rocks), enemies);
        Entity[] rockTouch = concat(enemies, list(new SpriteList[] { state.weightSwitches }, false, null));
        SpriteList[] pools = pools();
        for (int p = 0; p < pools.length; p++) {
            // Walked back to front so an entity that leaves its pool during its update, as a
            // broken wall does, does not make the loop skip the next one.
            for (int i = pools[p].size() - 1; i >= 0; i--) {
                Entity e = pools[p].getActive()[i];
                if (e == null) {
                    continue;
                }
                if (pools[p] == state.rocks) {
                    // Each rock gets the walls and every other rock, itself left out, as both its
                    // blockers and its last set.
                    Entity[] others = concat(walls, list(new SpriteList[] { state.rocks }, false, e));
                    e.update(delta, map, others, others.length, floors, floors.length, rockTouch, rockTouch.length, others, others.length);
                } else if (pools[p] == state.platforms) {
                    // Platforms get only riders: both characters, rocks and enemies.
                    e.update(delta, map, none, 0, none, 0, none, 0, riders, riders.length);
                } else if (pools[p] == state.enemies) {
                    e.update(delta, map, walls, walls.length, floors, floors.length, units, 2, none, 0);
                } else if (pools[p] == state.shots || pools[p] == state.claws) {
                    e.update(delta, map, walls, walls.length, none, 0, units, 2, none, 0);
                } else {
                    e.update(delta, map, none, 0, none, 0, none, 0, none, 0);
                }
            }
        }
        if (hasBoss) {
            state.boss.update(delta, map, none, 0, none, 0, none, 0, none, 0);
        }
        state.runner.update(delta, map, none, 0, floors, floors.length, none, 0, none, 0);
        for (int i = 0; i < projectiles.size(); i++) {
            ((Projectile) projectiles.elementAt(i)).update(delta);
        }

        // Collisions are checked after everything has moved this frame.
        levelController.checkCollisions(0);
        follow(false);

        // Losing either character's last life ends the game and returns to page 0.
        if (GameData.playerLives <= 0 || GameData.partnerLives <= 0) {
            game.scene.switchTo(0);
        }
    }

    /**
     * Moves the view toward the active character: ahead of the way it faces, and lower while it
     * ducks so more below shows.
     */
    private void follow(boolean jump) {
        Entity active = GameData.activeCharacter == 0 ? (Entity) state.playerUnit : state.partnerUnit;
        // Mirrored, the offset is measured from the other screen edge, so the character sits on
        // the opposite side of the view.
        int ox = active.isMirrored() ? game.screenWidth - Tuning.scrollOffsetX : Tuning.scrollOffsetX;
        // Holding duck, bit 8, cuts the offset by 60 pixels.
        int oy = (state.heldKeys & 8) == 8 ? Tuning.scrollOffsetY - 60 : Tuning.scrollOffsetY;
        int tx = active.getX() - FixedPoint.toFixed(ox);
        int ty = active.getY() - FixedPoint.toFixed(oy);
        if (jump) {
            map.scrollTo(tx, ty);
        } else {
            // Eases by a quarter of the gap each frame: a gap of 400 moves the view 100.
            map.scrollTo(map.getScrollX() + (tx - map.getScrollX()) / 4,
                map.getScrollY() + (ty - map.getScrollY()) / 4);
        }
    }

    /**
     * except leaves out one entity by identity; activeOnly keeps only entities whose isActive is
     * true.
     */
    private Entity[] list(SpriteList[] lists, boolean activeOnly, Entity except) {
        Vector found = new Vector();
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                Entity e = lists[l].getActive()[i];
                if (e != except && (!activeOnly || e.isActive())) {
                    found.addElement(e);
                }
            }
        }
        Entity[] result = new Entity[found.size()];
        found.copyInto(result);
        return result;
    }

    private Entity[] unfrozen(Entity[] entities) {
        Vector found = new Vector();
        for (int i = 0; i < entities.length; i++) {
            // Frozen rocks are left out of the blockers but still reach other rocks through their
            // own sets.
            if (!entities[i].frozen) {
                found.addElement(entities[i]);
            }
        }
        Entity[] result = new Entity[found.size()];
        found.copyInto(result);
        return result;
    }

    private Entity[] concat(Entity[] a, Entity[] b) {
        Entity[] result = new Entity[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public void render(GraphicsContext g, boolean full) {
        if (map == null) {
            return;
        }
        // redraw forces one full redraw and is cleared at once.
        full = full || state.redraw;
        state.redraw = false;
        // Draw order is map, projectile rows, pools, boss, runner, partner, then the player on
        // top.
        map.draw(g, full);
        for (int i = 0; i < projectiles.size(); i++) {
            ((Projectile) projectiles.elementAt(i)).draw(g, map);
        }
        SpriteList[] pools = pools();
        for (int p = 0; p < pools.length; p++) {
            for (int i = 0; i < pools[p].size(); i++) {
                pools[p].getActive()[i].render(g, map);
            }
        }
        if (hasBoss) {
            state.boss.render(g, map);
        }
        state.runner.render(g, map);
        if (state.partnerUnit.isInPlay()) {
            state.partnerUnit.render(g, map);
        }
        state.playerUnit.render(g, map);
        // The clip is opened to the whole screen before the HUD, timer and dialog are drawn.
        g.setClip(0, 0, g.getWidth(), g.getHeight());
        // The HUD is drawn in full while a dialog shows.
        hud.paint(g, full || dialog, true);
        g.setFont(game.titleFont);
        if (state.timerMode == 2) {
            // Shown as minutes and two-digit seconds: 125000 ms gives 2:05.
            int seconds = playTime / 1000;
            g.setColor(0x000000);
            g.fillRect(0, 0, g.getWidth(), Tuning.topBarHeight);
            g.setColor(0xFFFFFF);
            g.drawStringWithAnchor(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60,
                g.getWidth() / 2, Tuning.topBarHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (dialog) {
            tutorial.render(g, true);
        }
        if (paused) {
            g.setColor(0xFFFFFF);
            g.drawStringWithAnchor("Paused", g.getWidth() / 2, g.getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void keyPressed(int index) {
        // Right soft key, star and pound toggle pause, even while a dialog shows.
        if (index == 5 || index == 6 || index == 7) {
            paused = !paused;
            state.redraw = true;
            game.scene.markDirty();
            if (paused) {
                game.sounds.stopAll();
            } else {
                game.sounds.restartCurrent();
            }
            return;
        }
        if (paused) {
            return;
        }
        if (dialog) {
            // A dialog takes only digits 3 and 7 and fire; every other key is dropped.
            if (index == 11 || index == 15 || index == 18) {
                tutorial.advance(index);
            }
            return;
        }
        // Digits 0 and 2 switch characters when the partner is playable.
        if ((index == 8 || index == 10) && state.partnerPlayable) {
            switchCharacter(true);
            return;
        }
        if (GameData.activeCharacter == 0) {
            state.playerUnit.onKeyDown(index);
        } else {
            state.partnerUnit.onKeyDown(index);
        }
    }

    /**
     * Releases go to the active character even while paused or in a dialog, so held keys are let
     * go.
     */
    public void keyReleased(int index) {
        if (GameData.activeCharacter == 0) {
            state.playerUnit.onKeyUp(index);
        } else {
            state.partnerUnit.onKeyUp(index);
        }
    }

    public void onEvent(int id, int value, Object source) {
        switch (id) {
            case 1:
                dialog = true;
                state.heldKeys = 0;
                // Value 300 is handled apart from the other dialogs.
                if (value == 300) {
                    // The rough landing: both lie by the boss arena, dazed a moment once the dialogs end.
                    state.playerUnit.startStun();
                    state.partnerUnit.startKnockdown();
                    state.playerUnit.stuck = true;
                    state.partnerUnit.stuck = true;
                }
                break;
            case 2:
                dialog = false;
                state.redraw = true;
                break;
            case 13:
                // Returns before the pools because endStage has already filled them with the next
                // stage's entities, or left this stage.
                endStage();
                return;
            case 14:
                panTime = 2000;
                break;
            case 18:
                // Also stops the play timer.
                state.finished = true;
                break;
        }
        // Every event, this screen's own included, is passed on to every pooled entity, back to
        // front, with no source.
        SpriteList[] pools = pools();
        for (int p = 0; p < pools.length; p++) {
            for (int i = pools[p].size() - 1; i >= 0; i--) {
                pools[p].getActive()[i].onEvent(id, value, null);
            }
        }
    }

    /**
     * The stage is over: the next one starts and is saved for Continue; after the last one the game
     * is beaten, the timer and tutorial items become available and the title stage returns.
     */
    private void endStage() {
        // Stage 3 is the last, matching the four music tracks.
        if (GameData.stage == 3) {
            // Each item turns available only if it was not yet; a choice already made is kept, the
            // timer starting off and the tutorial on.
            if (state.timerMode == 0) {
                state.timerMode = 1;
            }
            if (state.tutorialMode == 0) {
                state.tutorialMode = 2;
            }
            state.savedLevel = 0;
            state.hasSave = false;
            state.continueTime = new Integer(0);
        } else {
            state.savedLevel = GameData.stage + 1;
            state.hasSave = true;
            state.continueTime = new Integer(playTime);
        }
        // Saved before moving on, so Continue starts at the next stage.
        saveProgress();
        if (GameData.stage == 3) {
            game.scene.switchTo(0);
        } else {
            loadStage(state.savedLevel);
        }
    }

    // The save record in the layout TitleScreen reads: level, timer, tutorial, sound, marker, time.
    private void saveProgress() {
        DataWriter dw = new DataWriter();
        dw.writeByte(state.savedLevel);
        dw.writeByte(state.timerMode);
        dw.writeByte(state.tutorialMode);
        dw.writeBoolean(game.sounds.isEnabled());
        // The marker byte: 2 when a Continue exists, 1 when not.
        dw.writeByte(state.hasSave ? 2 : 1);
        dw.writeInt(state.continueTime.intValue());
        game.storage.write("/savedgame.dat", dw);
    }

    private static Vector readLines(String name) {
        Vector lines = new Vector();
        try {
            // A missing resource or read error is caught and printed, and the lines read so far,
            // maybe none, are returned.
            InputStream in = GameScreen.class.getResourceAsStream(name);
            StringBuffer line = new StringBuffer();
            int c;
            // Read a byte at a time, each byte taken as one char; trimming each line also drops
            // the carriage return of CRLF files.
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString().trim());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            // Keeps a last line with no newline; a file ending in one adds an empty line that both
            // passes skip.
            lines.addElement(line.toString().trim());
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Skips the first word, the name, and parses the rest split on runs of spaces: "rock  10 20"
     * gives [10, 20], a line with no space gives an empty array, and a token that is not a number
     * throws.
     */
    private static int[] numbers(String line) {
        Vector found = new Vector();
        int i = line.indexOf(' ');
        while (i >= 0 && i < line.length()) {
            while (i < line.length() && line.charAt(i) == ' ') {
                i++;
            }
            int end = line.indexOf(' ', i);
            if (end < 0) {
                end = line.length();
            }
            if (end > i) {
                found.addElement(line.substring(i, end));
            }
            i = end;
        }
        int[] result = new int[found.size()];
        for (int n = 0; n < result.length; n++) {
            result[n] = Integer.parseInt((String) found.elementAt(n));
        }
        return result;
    }
}
