/*
 * The state shared by the title stage and the game stage: the animations, pools and units built
 * while the title stage loads, the menu settings, and what play keeps between frames.
 */
public class GameData {
    // Codes typed on the menu, as the key indices of five keys: 1 3 5 7 9 and 0 8 0 8 0.
    public static final String unlockCode = "911131517";
    public static final String debugCode = "8168168";

    public static int stage;
    public static int activeCharacter;     // 0 first character, 1 partner
    public static byte unitCount;          // first character's lives
    public static byte partnerCount;       // partner's lives

    public boolean invincible;             // set by the unlock code: no life is lost
    public boolean debugUnlocked;
    public boolean dirty;                  // the HUD must be drawn again
    public boolean redraw;                 // the whole screen must be drawn again
    public boolean controlLock;            // the partner may be switched to
    public boolean finished;               // stage over: no more lives are lost

    public int timerMode;                  // 0 unavailable, 1 off, 2 on
    public int tutorialMode;               // 0 unavailable, 1 off, 2 on
    public int savedLevel;
    public boolean hasSave;
    public Integer continueScore = new Integer(0);
    public int variant;
    public int width, height;              // where event 14 pans the view to, fixed point
    public int currentLift;                // respawn point for hazard tiles
    public int counter;
    public int levelId;                    // held keys: 1 left, 2 right, 8 duck, 16 jump, 32 action

    public AnimationData playerAnim, partnerAnim, shotAnim, shotAltAnim, debrisAnim, crateAnim,
        rockAnim, dropAnim, sweepAnim, enemyAnim, turretAnim, soldierAnim, bossAnim, pickupAnim,
        heartAnim, bombAnim, ringAnim, coinAnim, gemAnim, switchAnim, doorAnim, platformAnim,
        mineAnim, flashAnim, flashAltAnim, smokeAnim, sparkAnim, burstAnim, cueAnim;

    public PlayerUnit playerUnit;
    public PartnerUnit partnerUnit;
    public PlayerCharacter playerCharacter;
    public Commander commander;
    public TargetActor cueTarget;

    public SpriteList bullets, heroes, players, timers, bonuses, npcs, platforms, switches,
        altSwitches, pickups, hearts, bombs, rings, coins, gems, soldiers, turrets, mines,
        armedSoldiers;
}
