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
    public static byte playerLives;        // first character's lives
    public static byte partnerLives;       // partner's lives

    public boolean invincible;             // set by the unlock code: no life is lost
    public boolean debugUnlocked;
    public boolean hudChanged;             // the HUD must be drawn again
    public boolean redraw;                 // the whole screen must be drawn again
    public boolean partnerPlayable;        // the partner may be switched to
    public boolean finished;               // stage over: no more lives are lost

    public int timerMode;                  // 0 unavailable, 1 off, 2 on
    public int tutorialMode;               // 0 unavailable, 1 off, 2 on
    public int savedLevel;
    public boolean hasSave;
    public Integer continueTime = new Integer(0);   // play time kept for Continue, ms
    public int variant;
    public int panX, panY;                 // where event 14 pans the view to, fixed point
    public int respawnPoint;               // respawn point for hazard tiles
    public int counter;
    public int heldKeys;                   // held keys: 1 left, 2 right, 8 duck, 16 jump, 32 action

    public AnimationData playerAnim, partnerAnim, armAnim, armAltAnim, extraLifeAnim, rockAnim,
        enemyAnim, wallAnim, shotAnim, blinkingSparkAnim, platformAnim, gateAnim, timedGateAnim,
        blockAnim, decorationAnim, consoleAnim, teleportPadAnim, handholdAnim, weightSwitchAnim,
        clawAnim, bossAnim, weakPointAnim, sensorAnim, flashAnim, flashAltAnim, smokeAnim, sparkAnim,
        burstAnim, runnerAnim;

    public PlayerUnit playerUnit;
    public PartnerUnit partnerUnit;
    public PlayerCharacter playerCharacter;
    public Commander boss;
    public TargetActor runner;

    public SpriteList rocks, shots, enemies, extraLives, walls, blinkingSparks, platforms, gates,
        timedGates, blocks, decorations, consoles, teleportPads, handholds, weightSwitches, weakPoints,
        claws, sensors, guns;
}
