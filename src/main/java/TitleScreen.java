/*
 * Runs the title stage: over repeated update calls it builds the game's animations, entities and
 * sprite pools into the shared GameData, one step per call, then slides the cloud and sun into
 * place, then shows a menu that displays one item at a time. A single phase byte (0 loading, 1
 * animation, 2 menu) decides what update, render and keyPressed do, so all three must agree on it.
 * keyPressed handles key presses and keyReleased handles key releases, and the two share keyFlags to
 * draw the arrows pressed. Settings live in GameData and are read from and written back to a small
 * record by loadGame and saveGame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen implements StageHandler
{
/**
 * Last loading step: step runs from 0 up to this value, and the same value scales the progress bar
 * so it is full at this step.
 */
private static final int TOTAL = 60; //Total items to load resources.

//Cloud and sun speeds.
private static final int SPEED_X = MathUtil.toFixed(40);
private static final int SPEED_Y = MathUtil.toFixed(60);

/**
 * Set once by the constructor; GameData is filled in during loading and then read by the other
 * stages that share it.
 */
private GameContext game;
private GameData state;
private ImageCache imageCache;


/**
 * render draws these images, so start() must have fetched them from game.images before the first
 * repaint.
 */
private Image backdrop;
private Image tileImage;
private Image cloudImage;
private Image sunImage;
private Image titleBanner;
private Image menuFooter;

private byte phase; //0=Resource loading, 1=Menu animation, 2=Menu
/**
 * Loading step counter, advanced once per update call in phase 0 and held at TOTAL once it gets
 * there.
 */
private int step;  

/**
 * Positions are fixed point, set from Tuning in the constructor; only the Y values change, in
 * phase 1, and render converts them back to pixels.
 */
private int cloudX; //Cloud position
private int cloudY;
private int sunX; //Sun position
private int sunY;


/**
 * Built with 1000; after loading ends, update moves to phase 1 once accumulate reports true, and
 * any key press during phase 0 resets it.
 */
private Accumulator timer;
    
//Menu selection.
private byte keyFlags;
/**
 * Current menu item, from 0 to MAX_MENU - 1 and wrapping both ways; render turns it into a label
 * and keyPressed into an action.
 */
private int menuIndex;
/**
 * Digits of unhandled key codes entered since the buffer was last cleared, and how many keys went
 * in, compared against the codes held in GameData.
 */
private String cheatBuffer;
private int cheatCount;

/**
 * Starts in the loading phase with the sprites at their Tuning start points, then calls
 * loadGame(true) so the stored timer, tutorial and sound settings show in the menu. Demo mode then
 * sets timerMode to 2, overriding whatever was stored.
 */
public TitleScreen(GameContext gc, GameData gs)
{
game = gc;
state = gs;
imageCache = gc.images;
timer = new Accumulator(1000);

phase = 0;
step = 0;

cloudX = MathUtil.toFixed(Tuning.cloudStartX);
cloudY = MathUtil.toFixed(Tuning.cloudStartY);
sunX = MathUtil.toFixed(Tuning.sunStartX);
sunY = MathUtil.toFixed(Tuning.sunStartY);

loadGame(true);

if (GameMidlet.demoMode)
    {
    state.timerMode = 2;
    }    
}

/**
 * Called on every update with the elapsed time. In phase 0 it does one loading step per call, so
 * the progress bar is redrawn between steps. An exception is printed and swallowed before step++
 * runs, so the step that failed is tried again on the next call.
 */
public void update(int deltaTime)
{
// Rebuilt on each call from the current player and partner. The entities built at steps 35, 52 and
// 53 keep this array; because those steps run on calls after steps 29 and 30, it holds the units
// already created.
Entity[] nearby = new Entity[2];
nearby[0] = state.playerUnit;
nearby[1] = state.partnerUnit;
    
try
    {
    switch(phase)
        {
        case 0: //Loading resources.
            // Step numbers with no case do nothing but still use up a call. A new load can take
            // any unused number below TOTAL, but it must come after the steps whose results it
            // uses.
            switch(step)
                {
                //Animations.
                case 0:
                    // Each AnimationData pairs an image with its data file; the sprite pools built
                    // later take these, so every animation step must run before the entity steps.
                    state.playerAnim = new AnimationData(game,
                        "/p.png", "/p.dat");
                    break;
                case 1:
                    state.partnerAnim = new AnimationData(game,
                        "/q.png", "/q.dat");
                    break;
                case 2:
                    state.armAnim = new AnimationData(game,
                        "/zi.png", "/zi.dat");
                    break;
                case 3:
                    state.armAltAnim = new AnimationData(game,
                        "/zi.png", "/zi.dat");
                    break;
                case 4:
                    state.extraLifeAnim = new AnimationData(game,
                        "/v.png", "/v.dat");
                    break;
                case 5:
                    state.rockAnim = new AnimationData(game,
                        "/t.png", "/t.dat");
                    break;
                case 6:
                    state.enemyAnim = new AnimationData(game,
                        "/u.png", "/u.dat");
                    break;
                case 7:
                    state.wallAnim = new AnimationData(game,
                        "/w.png", "/w.dat");
                    break;
                case 8:
                    state.shotAnim = new AnimationData(game,
                        "/s.png", "/s.dat");
                    break;
                case 10:
                    state.blinkingSparkAnim = new AnimationData(game,
                        "/x.png", "/x.dat");
                    break;
                case 11:
                    state.platformAnim = new AnimationData(game,
                        "/r.png", "/r.dat");
                    break;
                case 13:
                    state.gateAnim = new AnimationData(game,
                        "/y.png", "/y.dat");
                    break;
                case 14:
                    state.timedGateAnim = new AnimationData(game,
                        "/z.png", "/z.dat");
                    break;
                case 16:
                    state.blockAnim = new AnimationData(game,
                        "/zd.png", "/zd.dat");
                    break;
                case 17:
                    state.decorationAnim = new AnimationData(game,
                        "/ze.png", "/ze.dat");
                    break;
                case 18:
                    state.consoleAnim = new AnimationData(game,
                        "/zf.png", "/zf.dat");
                    break;
                case 19:
                    state.teleportPadAnim = new AnimationData(game,
                        "/zg.png", "/zg.dat");
                    break;
                case 20:
                    state.handholdAnim = new AnimationData(game,
                        "/zh.png", "/zh.dat");
                    break;
                case 21:
                    state.weightSwitchAnim = new AnimationData(game,
                        "/zj.png", "/zj.dat");
                    break;
                case 22:
                    state.clawAnim = new AnimationData(game,
                        "/zk.png", "/zk.dat");
                    break;
                case 23:
                    state.bossAnim = new AnimationData(game,
                        "/zl.png", "/zl.dat");
                    break;
                case 24:
                    state.weakPointAnim = new AnimationData(game,
                        "/zm.png", "/zm.dat");
                    break;
                case 25:
                    state.sensorAnim = new AnimationData(game,
                        "/zn.png", "/zn.dat");
                    break;
                case 26:
                    state.flashAnim = new AnimationData(game,
                        "/zo.png", "/zo.dat");
                    // This step loads five animations in one call; Projectile.setType later picks
                    // among them by type.
                    state.flashAltAnim = new AnimationData(game,
                        "/zp.png", "/zp.dat");
                    state.smokeAnim = new AnimationData(game,
                        "/zs.png", "/zs.dat");
                    state.sparkAnim = new AnimationData(game,
                        "/zz.png", "/zz.dat");
                    state.burstAnim = new AnimationData(game,
                        "/zza.png", "/zza.dat");
                    break;
                case 28:
                    state.runnerAnim = new AnimationData(game,
                        "/zq.png", "/zq.dat");
                    break;    
                //Entities.
                case 29:
                    // The player and partner must exist before step 35, because the nearby array
                    // copies their references at the start of each call.
                    state.playerUnit =
                        new PlayerUnit(game, state, state.playerAnim);
                    break;
                case 30:
                    state.partnerUnit =
                        new PartnerUnit(game, state, state.partnerAnim);
                        break;
                case 31:
                    state.playerCharacter =
                        new PlayerCharacter(game, state,
                            state.armAnim);
                    break;    
                //Lists of Entities.
                case 33:
                    // Each pool is sized and then filled to that size with recycle, so every
                    // object in it is created here up front rather than during play.
                    state.rocks = new SpriteList(game, state, 8);
                    for(int ii = 0; ii < 8; ii++)
                        {
                        state.rocks.recycle(
                            new TimedSprite(game, state, state.rockAnim));
                        }
                    break;
                case 34:
                    state.shots = new SpriteList(game, state, 8);
                    for(int ii = 0; ii < 8; ii++)
                        {
                        state.shots.recycle(
                            new Hero(game, state, state.shots,
                                state.shotAnim));
                        }
                    break;
                case 35:
                    state.enemies = new SpriteList(game, state, 12);
                    for(int ii = 0; ii < 12; ii++)
                        {
                        state.enemies.recycle(
                            new Player2(game, state, state.enemies, state.shots,
                                state.enemyAnim, nearby, 2));
                        }
                    break;
                case 36:
                    state.extraLives = new SpriteList(game, state, 5);
                    for(int ii = 0; ii < 5; ii++)
                        {
                        state.extraLives.recycle(
                            new TimerSprite(game, state,
                                state.extraLives, state.extraLifeAnim));
                        }
                    break;
                case 37:
                    state.walls = new SpriteList(game, state, 4);
                    for (int ii = 0; ii < 4; ii++)
                        {
                        state.walls.recycle(
                            new BonusSprite(game, state,
                                state.walls, state.wallAnim));
                        }
                    break;
                case 39:
                    state.blinkingSparks = new SpriteList(game, state, 22);
                    for(int ii = 0; ii < 22; ii++)
                        {
                        state.blinkingSparks.recycle(
                            new Npc(game, state, state.blinkingSparkAnim));
                        }
                    break;
                case 40:
                    state.platforms = new SpriteList(game, state, 6);
                    for(int ii = 0; ii < 6; ii++)
                        {
                        state.platforms.recycle(
                            new Platform(game, state, state.platformAnim));
                        }
                    break;
                case 41:
                    state.gates = new SpriteList(game, state, 1);
                    for(int ii = 0; ii < 1; ii++)
                        {
                        state.gates.recycle(
                            new SwitchSprite(game, state,
                                state.gateAnim));
                        }
                    break;
                case 42:
                    state.timedGates = new SpriteList(game, state, 2);
                    for(int ii = 0; ii < 2; ii++)
                        {
                        state.timedGates.recycle(
                            new SwitchSprite(game, state,
                                state.timedGateAnim));
                        }
                    break;
                case 44:
                    state.blocks = new SpriteList(game, state, 2);
                    for(int ii = 0; ii < 2; ii++)
                        {
                        state.blocks.recycle(
                            new BonusSprite(game, state,
                                state.blocks, state.blockAnim));
                        }
                    break;
                case 45:
                    state.decorations = new SpriteList(game, state, 2);
                    for(int ii = 0; ii < 2; ii++)
                        {
                        state.decorations.recycle(
                            new IdleSprite(game, state,
                                state.decorations, state.decorationAnim));
                        }
                    break;
                case 46:
                    state.consoles = new SpriteList(game, state, 5);
                    for(int ii = 0; ii < 5; ii++)
                        {
                        state.consoles.recycle(
                            new WaitingActor(game, state,
                                state.consoleAnim));
                        }
                    break;
                case 47:
                    state.teleportPads = new SpriteList(game, state, 16);
                    for(int ii = 0; ii < 16; ii++)
                        {
                        state.teleportPads.recycle(
                            new MenuScreen(game, state,
                                state.teleportPads, state.teleportPadAnim));
                        }
                    break;
                case 48:
                    state.handholds = new SpriteList(game, state, 3);
                    for(int ii = 0; ii < 3; ii++)
                        {
                        state.handholds.recycle(
                            new ActorSprite(game, state,
                                state.handholds, state.handholdAnim));
                        }        
                    break;
                case 49:
                    state.weightSwitches = new SpriteList(game, state, 3);
                    for(int ii = 0; ii < 3; ii++)
                        {
                        state.weightSwitches.recycle(
                            new ItemCollector(game, state,
                                state.weightSwitchAnim));
                        }
                    break;
                case 50:
                    state.weakPoints = new SpriteList(game, state, 8);
                    for(int ii = 0; ii < 8; ii++)
                        {
                        state.weakPoints.recycle(
                            new Soldier(game, state,
                                state.weakPoints, state.weakPointAnim));
                        }
                    break;
                case 51:
                    state.claws = new SpriteList(game, state, 6);
                    for(int ii = 0; ii < 6; ii++)
                        {
                        state.claws.recycle(
                            new Turret(game, state,
                                state.clawAnim, state.weakPoints));
                        }
                    break;
                case 52:
                    // The boss needs both the shots pool and the weak points pool, and also the
                    // player pair in nearby.
                    state.boss = new Commander(game, state, 
                        state.bossAnim, state.shots, nearby, 2,state.weakPoints);
                    break;
                case 53:
                    state.sensors = new SpriteList(game, state, 6);
                    for(int ii = 0; ii < 6; ii++)
                        {
                        state.sensors.recycle(
                            new EnemyController(game, state,
                                state.sensorAnim, nearby, 2));
                        }
                    break;
                case 54:
                    state.guns = new SpriteList(game, state, 3);
                    for(int ii = 0; ii < 3; ii++)
                        {
                        // Built the same way as the step 50 weak points and given the same pool,
                        // then armed before going into a pool of their own.
                        Soldier s = new Soldier(game, state,
                               state.weakPoints, state.weakPointAnim);
                        s.arm();
                         
                        state.guns.recycle(s);
                        }
                    break;
                case 55:
                    state.runner = new TargetActor(game, state,
                        state.runnerAnim);
                    break;
                //Post entity, part one.
                case 60:
                    // Final linking needs every earlier object. Because step is held at TOTAL
                    // while the post-load wait runs, this case runs again on each call until phase
                    // 1 begins.
                    state.playerUnit.setRocks(state.rocks);
                    state.playerUnit.setPartner(state.partnerUnit);
                    state.playerUnit.setSearchAreas(state.enemies,
                        state.weakPoints, state.walls, state.blocks);
                    state.partnerUnit.setPlayerUnit(state.playerUnit);
                    state.partnerUnit.setArea(state.enemies);
                    break;
                }
            step++;
            // step passes TOTAL only after case 60 has run. It is then held at TOTAL while the
            // timer counts deltaTime; when the wait ends, the title music starts and phase 1
            // begins.
            if (step > TOTAL)
                {
                step = TOTAL;
                if(timer.accumulate(deltaTime))
                    {
                    timer.reset();
                    //Start title music.
                    game.sounds.playOnce("/a.mid");
                    //Go to next phase.
                    phase = 1;
                    }
                }    
            // Repaints on every call so the progress bar follows step.
            game.scene.markDirty();
            break;
        case 1: //Cloud and sun animation.
            {
            // dt is deltaTime divided by 1000 while still in fixed point, so the speeds are per
            // 1000 units of deltaTime.
            int dt = MathUtil.toFixed(deltaTime) / 1000;
            // Only the vertical positions move: the cloud toward 10 and the sun toward
            // Tuning.sunEndY. stepToward lands exactly on the target, which is what lets the
            // equality test below succeed.
            cloudY = stepToward(cloudY, MathUtil.toFixed(10),
                SPEED_X, dt);
            sunY = stepToward(sunY, MathUtil.toFixed(Tuning.sunEndY),
                SPEED_Y, dt);
            if ((cloudY == MathUtil.toFixed(10)) &&
                (sunY == MathUtil.toFixed(Tuning.sunEndY)))
                {
                phase = 2;
                }    
            game.scene.markDirty();
            break;
            }
        case 2: //Menu.
            // The menu changes only through key events in keyPressed, so there is nothing to update
            // per call.
            break;
        }
    }
catch(Exception e)
    {
    e.printStackTrace();
    }    
}

public void render(GraphicsContext g, boolean repaint)
{
// Nothing is drawn unless a full repaint is requested.
if (!repaint)
    {
    }
else
    {
    switch(phase)
        {
        case 0: //Resource loading.
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);

            //Draw title image.
            g.drawImage(backdrop, Tuning.titleX, Tuning.titleY);

            //Draw progress meter.
            int w = step * (g.getWidth() - 50) / TOTAL;
            
            // The bar grows from 0 at step 0 to the screen width minus 50 at TOTAL, and starts 25
            // pixels in so both margins match. For a 176-pixel screen at step 30, w = 30 * 126 /
            // 60 = 63.
            g.setColor(0xF7C629);
            g.fillRect(25, 180, w, 1);
            break;
        // Phase 1 and the menu draw the same backdrop; the tile image is stacked down the left
        // edge until it passes the height, and is not repeated sideways.
        case 1: //Cloud and sun animation.
            //Draw repeating back tiles.
            for (int y = 0; y < g.getHeight(); y += tileImage.getHeight())
                {
                g.drawImage(tileImage, 0, y);
                }
            //Draw cloud.
            g.drawImage(cloudImage, MathUtil.toInt(cloudX),
                MathUtil.toInt(cloudY)); 
            //Draw sun.
            g.drawImage(sunImage, MathUtil.toInt(sunX),
                MathUtil.toInt(sunY));
            
            break;
        case 2: //Menu.
            //Draw repeating back tiles.
            for (int y = 0; y < g.getHeight(); y += tileImage.getHeight())
                {
                g.drawImage(tileImage, 0, y);
                }    
            //Draw cloud.
            g.drawImage(cloudImage, MathUtil.toInt(cloudX),
                MathUtil.toInt(cloudY)); 
            //Draw sun.
            g.drawImage(sunImage, MathUtil.toInt(sunX),
                MathUtil.toInt(sunY));
            
            
            // The arrow images sit 30 pixels in from each edge. While a direction is held, its
            // keyFlags bit shifts the matching image one pixel right and down, until keyReleased
            // clears the bit.
            int x = 30;
            int y = 144;
            if ((keyFlags & 1) == 1) //Left pressed?
                   { x++; y++; }
            //Draw cursor.
            g.drawImageWithAnchor(titleBanner,
                x, y, Graphics.LEFT | Graphics.VCENTER);
            
            x = g.getWidth() - 30;
            y = 144;
            if ((keyFlags & 2) == 2) //Right pressed?
                { x++; y++; }

            //Draw cursor.
            g.drawImageWithAnchor(menuFooter,
                x, y, Graphics.RIGHT | Graphics.VCENTER);

            //Draw menu.
            String s0 = null;
            // enabled only changes the label colour; keyPressed does not check it.
            boolean enabled = true;
            switch (menuIndex)
                {
                case 0:
                    s0 = "New Game";
                    break;
                case 1:
                    s0 = "Continue";
                    break;
                case 2:
                    // Demo mode sets timerMode to 2 each time this item is drawn, so the label
                    // reads On. The item is greyed when timerMode is 0 or in demo mode.
                    if (GameMidlet.demoMode)
                        state.timerMode = 2;
                    if (state.timerMode == 2)
                        s0 = "Timer: On"; 
                    else
                    s0 = "Timer: Off";
                    if ((state.timerMode == 0) || (GameMidlet.demoMode))
                        enabled = false;
                    else
                        enabled = true;    
                    break;
                case 3:
                    if (game.sounds.isEnabled())
                        s0 = "Sound: On";
                    else
                    s0 = "Sound: Off";
                    break;
                case 4:
                    // tutorialMode 1 reads as Off and any other value as On; value 0 also greys
                    // the item.
                    if (state.tutorialMode == 1)
                        s0 = "Tutorial: Off";
                    else
                        s0 = "Tutorial: On";
                    if (state.tutorialMode == 0) //Tutorial option not available yet.
                        enabled = false;
                    else
                        enabled = true;    
                    break;
                case 5:
                    s0 = "Help";
                    break;
                case 6:
                    s0 = "About";
                    break;
                case 7:
                    s0 = "Exit";
                    break;
                }
            String s1 = s0;
            g.setFont(game.titleFont);
            
            //Draw outline.
            g.setColor(0xD0500F);
            // The label is drawn nine times, at every one-pixel offset around the centre including
            // the centre itself, in the outline colour. The final draw on top then leaves a
            // one-pixel border.
            for(int yy = -1; yy < 2; yy++)
                {
                for(int xx = -1; xx < 2; xx++)
                    {
                    g.drawStringWithAnchor(s1, (g.getWidth() / 2) + xx, 145 + yy,
                        Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

            // A disabled item gets a reddish label instead of black; the outline colour stays the
            // same.
            if (enabled)
                g.setColor(0x000000);                
            else
                g.setColor(0x863105);
            g.drawStringWithAnchor(s1, g.getWidth() / 2, 145,
                Graphics.HCENTER | Graphics.VCENTER);
            break;
        }
    }
}

/**
 * Runs each time the stage starts: it resets the menu cursor and cheat entry, clears invincible
 * in GameData, and fetches the title images from game.images by path.
 */
public void start()
{
keyFlags = 0;
menuIndex = 0;
state.invincible = false;
cheatBuffer = "";
cheatCount = 0;   

backdrop = game.images.get("/a.png");
tileImage = game.images.get("/b.png");
cloudImage = game.images.get("/c.png");
sunImage = game.images.get("/d.png");
titleBanner = game.images.get("/e.png");
menuFooter = game.images.get("/f.png");
}

public void stop()
{
}

/**
 * Handles a key press given by its index; only phases 0 and 2 respond. In phase 0 any key restarts
 * the post-load wait, so the music and phase change are held off while keys keep coming.
 */
public void keyPressed(int index)
{
switch(phase)
    {
    case 0: //Resource loading.
        timer.reset();
        break;
    case 2: //Menu.
        switch(index)
            {
            case 2: //Left
            case 12:
                keyFlags |= 1;
                // Adding MAX_MENU - 1 instead of subtracting 1 keeps the remainder non-negative:
                // from 0 it gives (0 + 7) % 8 = 7, wrapping round to Exit.
                menuIndex = (menuIndex + MAX_MENU - 1) % MAX_MENU;
                game.scene.markDirty();
                break;
            case 3: //Right
            case 14:
                keyFlags |= 2;
                menuIndex = (menuIndex + 1) % MAX_MENU;
                game.scene.markDirty();
                break;
            // 18 activates the current item, and what it does depends on menuIndex.
            case 18:
                switch(menuIndex)
                    {
                    case 0: //Start game.
                        // New Game clears progress in memory only; nothing is written until Exit
                        // calls saveGame.
                        state.savedLevel = 0;
                        state.hasSave = false;
                        game.scene.switchTo(1);
                        break;
                    case 1: //Continue.
                        // Reloads the level and continue data from storage, reading past the
                        // stored settings so the current menu choices are kept.
                        loadGame(false);
                        game.scene.switchTo(1);
                        break;
                    case 2: //Timer.
                        // Switches only between 1 and 2; timerMode 0 is left as it is.
                        if (state.timerMode == 1)
                            {
                            state.timerMode = 2;
                            }
                        else
                        if (state.timerMode == 2)    
                            {
                            state.timerMode = 1;
                            }
                        game.scene.markDirty();    
                        break;
                    case 3: //Sound.
                        game.sounds.setEnabled(!game.sounds.isEnabled());
                        game.scene.markDirty();
                        break;
                    case 4: //Tutorial.
                        // Same two-value switch as the timer: 0 stays 0, so the tutorial item does
                        // nothing until another part of the game sets 1 or 2.
                        if (state.tutorialMode == 1)
                            {
                            state.tutorialMode = 2;
                           }
                       else
                        if (state.tutorialMode == 2)    
                            {
                            state.tutorialMode = 1;
                            }
                        game.scene.markDirty();
                        break;
                    case 5: //Help
                        // These page numbers index the table ScreenManager builds in attach: 1
                        // game, 2 about, 3 help, 4 demo text.
                        game.scene.switchTo(3);
                        break;
                    case 6: //About.
                        game.scene.switchTo(2);
                        break;
                    case 7: //Exit.
                        // Takes the level and continue data from storage rather than memory, then
                        // writes them back together with the current timer, tutorial and sound
                        // settings.
                        loadGame(false);
                        saveGame();

                        // A demo build shows the demo text page instead of exiting.
                        if (GameMidlet.demoMode)
                            game.scene.switchTo(4);
                        else
                        game.scene.exit();
                        break;
                    }
                break;
           default: //All other keys.
               // Every other key appends its index as digits. On the sixth key the buffer is
               // cleared and counting restarts at 1, so a code only matches within a block of five
               // keys counted from the last clear; after keys 1, 2, 3, 4, 5, 6 the buffer holds
               // "6".
               cheatCount++;
                   if(cheatCount > 5)
                       {
                       cheatBuffer = "";
                       cheatCount = 1;
                       }
                   cheatBuffer += Integer.toString(index);
                   // Both codes are checked after every key; a match sets its flag in GameData and
                   // starts a fresh buffer.
                   if(GameData.unlockCode.equals(cheatBuffer))
                       {
                       state.invincible = true;
                       cheatBuffer = "";
                       cheatCount = 0;
                       }
                   if(GameData.debugCode.equals(cheatBuffer))
                       {
                       state.debugUnlocked = true;
                       cheatBuffer = "";
                       cheatCount = 0;
                       }    
               break;
            }
        break;
    }
}

/**
 * Key-release handler: it clears the left or right bit in keyFlags so render draws that arrow
 * unpressed again.
 */
public void keyReleased(int index)
{
switch(index)
    {
    case 2: //Deselect left.
    case 12:
        keyFlags &= ~1;
        game.scene.markDirty();
        break;
    case 3: //Deselected right.
    case 14:
        keyFlags &= ~2;
        game.scene.markDirty();
        break;
    }
}

/**
 * Stops every sound, including the title music; resume does not start it again.
 */
public void pause()
{
game.sounds.stopAll(); 
}

public void resume()
{
}

/**
 * Moves current toward target by multiply(speed, dt), flipping the sign of speed when moving down,
 * and returns target instead of overshooting, so repeated calls end exactly on it. Example:
 * current 30, target 10, step 25 gives 5, which is below the target, so 10 is returned. A speed of
 * 0 leaves current unchanged.
 */
private int stepToward(int current, int target, int speed, int dt)
{
if (current == target)
    {
    return target;
    }

if (speed == 0)
    {
    return current;
    }

if (current > target)
    {
    speed *= -1;
    }

int next = current + MathUtil.mul(speed, dt);
if ((current > target) && (next < target) ||
    (current < target) && (next > target))
    {
    return target;
    }

return next;
}

/**
 * Must match the number of cases handled in render and in keyPressed's activate branch.
 */
private static final int MAX_MENU = 8; //Start, continue, timer, sound,
                                       //Tutorial, help, about, exit

private void loadGame(boolean startGame)
{
// Reads the save record from game.storage. With no record, only savedLevel is reset, to 0. startGame
// true applies the stored settings; false reads past them so the later fields still line up.
RecordStorage rs = game.storage;
DataReader dr = rs.read("/savedgame.dat");
if (dr == null)
    {
    state.savedLevel = 0;
    }
else
    {
    state.savedLevel = dr.readByte();
    // Only levels 0 to 3 are accepted; anything else, such as a corrupt byte, starts from level 0.
    if (state.savedLevel < 0 || state.savedLevel >= 4)
        {
        state.savedLevel = 0;
        }
    //Read settings if coming in from title screen.
    if (startGame)
        {
        state.timerMode = dr.readByte();
        state.tutorialMode = dr.readByte();
        game.sounds.setEnabled(dr.readBoolean());
        }
    else
        {
        dr.readByte();
        dr.readByte();
        dr.readBoolean();
        }
    // A marker byte of 2 means a continue score follows; any other value clears hasSave and the
    // score without reading further.
    if (dr.readByte() == 2)
        {
        state.hasSave = true;
        state.continueTime = new Integer(dr.readInt());
        }
    else
        {
        state.hasSave = false;
        state.continueTime = 0;
        }    
    }
}

/**
 * Writes the fields in the order loadGame reads them: level byte, timer byte, tutorial byte, sound
 * flag, marker byte (2 with a saved continue, 1 without), then the score int, which is 0 when
 * there is no save.
 */
public void saveGame()
{
RecordStorage rs = game.storage;
DataWriter dw = new DataWriter();
dw.writeByte(state.savedLevel);
dw.writeByte(state.timerMode);
dw.writeByte(state.tutorialMode);
dw.writeBoolean(game.sounds.isEnabled());
if (state.hasSave)
    {
    dw.writeByte(2);
    dw.writeInt(state.continueTime.intValue());
    }
else
    {
    dw.writeByte(1);
    dw.writeInt(0);
}

rs.write("/savedgame.dat", dw);
}

}
