/**
 * Enemy whose behaviour depends on the kind code that setMode sets after reset: kind 5 walks and
 * shoots ahead, 6 stands and fires in a sweeping cycle, 20 rides a Platform and aims at a target
 * on a timer, and 28 only walks. Contacts in onEvent knock it into mode 1, canChangeState applies
 * the frame and velocity for each allowed transition, and onFrameEnd fires, resumes or removes it
 * from its pool as particular frames finish.
 */
public class Player2 extends Entity {

    /**
     * Fixed-point horizontal speeds: walkSpeed serves kind 5 and its knockback, runSpeed serves
     * kind 28.
     */
    private static final int walkSpeed;
    private static final int runSpeed;
    /**
     * Fixed-point shot velocity parts for kind 6, picked by cycleStep in spawnShot.
     */
    private static final int turnSmall;
    private static final int turnMedium;
    private static final int turnLarge;
    private static final int turnMax;
    private int lastX;
    private int lastY;
    private SpriteList pool;
    private SpriteList shots;
    /**
     * Side of the hit that started mode 1; it sets the sign of the knockback velocity.
     */
    private boolean facingLeft;
    private Entity[] targets;
    private int targetCount;
    /**
     * Fixed-point position of the target canHit last found for kind 20; spawnShot aims at it.
     */
    private int targetX;
    private int targetY;
    /**
     * Direction and current value of the 0, -20, -40 sweep that sets kind 6's shot angle.
     */
    private boolean cycleUp;
    private int cycleStep;
    /**
     * Platform kind 20 follows on every update; it must be set before such an update, since reset
     * clears it.
     */
    Platform controller;
    Accumulator fireTimer;
    
    static {
        walkSpeed = FixedMath.toFixed(40);
        runSpeed = FixedMath.toFixed(20);
        turnSmall = FixedMath.fromDecimal(0, 34);
        turnMedium = FixedMath.fromDecimal(0, 94);
        turnLarge = FixedMath.fromDecimal(0, 64);
        turnMax = FixedMath.fromDecimal(0, 77);
    }

    public Player2(final GameContext gameContext, final GameData gameData, final SpriteList pool, final SpriteList shots, final AnimationData animationData, final Entity[] targets, final int targetCount) {
        super(gameContext, gameData, animationData, (byte) 5);
        this.pool = pool;
        this.shots = shots;
        this.targetCount = targetCount;
        this.targets = targets;
        this.fireTimer = new Accumulator(5000);
    }

    public void update(final int delta, final TileMap tileMap, final Entity[] objects, final int objectCount, final Entity[] group2, final int group2Count, final Entity[] group3, final int group3Count, final Entity[] group4, final int group4Count) {
        this.lastX = this.posX;
        this.lastY = this.posY;
        super.update(delta, tileMap, objects, objectCount, group2, group2Count, group3, group3Count, group4, group4Count);
        if (this.kind == 20) {
            // Kind 20 is pinned after the base update, so the platform decides its position: 2
            // pixels right of the platform's x and lifted by the platform's height.
            this.setPosition(this.controller.getX() + FixedMath.toFixed(2), this.controller.getY() - FixedMath.toFixed(this.controller.getHeight()));
            if (this.fireTimer.accumulate(delta)) {
                // The timer restarts even when no target is in range, so the next try waits a full
                // period.
                this.fireTimer.reset();
                if (this.canFire()) {
                    this.spawnShot();
                }
            }
        }
        switch (this.mode) {
            case 0:
            switch (this.kind) {

                case 5: {
                    // Turns around at a wall or when the tile under its leading edge is not 1 or
                    // 2. Target detection here treats objects as obstacles, unlike canFire.
                    if (this.hitWall || this.isBlocked(tileMap))
                        this.toggleDirection();
                    if (this.hasTargetInRange(objects, objectCount))
                        this.setState(2);
                    break;
                }

                case 28:
                {
                    if (this.hitWall || this.isBlocked(tileMap))
                        this.toggleDirection();
                    break;
                }
            }
        }
    }

    /**
     * Event 0 is a contact from source. A punching kind 0 knocks kinds 5, 6 and 20; a punching
     * kind 1 or any kind 2 knocks 5 and 20; a moving kind 4 knocks any kind; a kind 25 Turret
     * knocks only kind 5, if it can target it. canChangeState decides whether the knock applies.
     */
    public void onEvent(final int event, final int arg, final Object source) {
        switch (event) {
            case 0: {
                final Entity entity = (Entity)source;
                switch (entity.getKind()) {
                    case 0: {
                        if (((PlayerUnit)entity).isPunching()) {
                            switch (this.kind) {
                                case 5:
                                case 6:
                                case 20:
                                    this.facingLeft = entity.isMirrored();
                                    this.setState(1);
                                    break;
                            }
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (((PartnerUnit)entity).isPunching()) {
                            switch (this.kind) {
                                case 5:
                                case 20: {
                                    this.facingLeft = entity.isMirrored();
                                    this.setState(1);
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    case 2: {
                        switch (this.kind) {
                            case 5:
                            case 20: {
                                this.facingLeft = entity.isMirrored();
                                this.setState(1);
                                break;
                            }
                        }
                        break;
                    }
                    case 4:
                    {
                        if (((Entity)source).isMoving()) {
                            // A kind 4 source gives its side by facing sign instead of mirroring;
                            // negative means left.
                            this.facingLeft = (entity.getFacing() < 0);
                            this.setState(1);
                        }
                        break;
                    }

                    case 25:
                        if (this.kind == 5) {
                            final Turret turret = (Turret)source;
                            if (turret.isTargetable(this)) {
                                // The turret is told to charge before setState, even if the change
                                // is then refused because this is already in mode 1.
                                turret.startCharge();
                                this.facingLeft = entity.isMirrored();
                                this.setState(1);
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Decides whether a mode change is allowed and applies its frame and velocity. Kind 5 moves
     * between walking 0 and attacking 2 and can be knocked into 1; kinds 6, 20 and 28 only allow 0
     * to 1. Mode 1 is final for every kind, and kind -1 refuses all changes.
     */
    protected boolean canChangeState(final int oldMode, final int newMode) {
        switch (this.kind) {
        	case 5: {
                switch (newMode) {
                    case 0: {
                        // Coming from mode 2 resumes walking with frame 8 in the mirrored
                        // direction; 0 to 0 instead ends with frame 3 and velX 0.
                        if (oldMode == 2) {
                            this.movement.setFrame(8);
                            if (this.isMirrored()) {
                                this.velX = -walkSpeed;
                            }
                            else {
                                this.velX = walkSpeed;
                            }
                            return true;
                        }
                        // otherwise handled like the change to mode 2
                    }
                    case 2: {
                        switch (oldMode) {
                            case 0:
                            case 2: {
                                this.movement.setFrame(3);
                                this.velX = 0;
                                return true;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (oldMode) {
                            case 0:
                            case 2: {
                                this.movement.setFrame(6);
                                // Knockback: fixed-point -150 vertically and walkSpeed toward the
                                // side facingLeft records.
                                this.velY = FixedMath.toFixed(-150);
                                if (this.facingLeft) {
                                    this.velX = -walkSpeed;
                                }
                                else {
                                    this.velX = walkSpeed;
                                }
                                return true;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 20: {
                switch (newMode) {
                    case 1: {
                        switch (oldMode) {
                            case 0: {
                                this.movement.setFrame(13);
                                return true;
                            }
                        }
                        return false;
                    }
                }
                break;
            }
            case 6: {
                switch (newMode) {
                    case 1: {
                        switch (oldMode) {
                            case 0: {
                                this.movement.setFrame(20);
                                this.velY = FixedMath.toFixed(-150);
                                if (this.facingLeft) {
                                    this.velX = -FixedMath.toFixed(50);
                                }
                                else {
                                    this.velX = FixedMath.toFixed(50);
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                }
                break;
            }
            case 28: {
                switch (newMode) {
                    case 1: {
                        switch (oldMode) {
                            case 0: {
                                this.movement.setFrame(18);
                                this.velY = FixedMath.toFixed(-150);
                                if (this.facingLeft) {
                                    this.velX = -runSpeed;
                                }
                                else {
                                    this.velX = runSpeed;
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Runs as animation frames end. Frame 2, which onStop sets for a knocked kind 5, removes it
     * and fires TileMap event 16; frames 13, 18 and 20, the knock frames of kinds 20, 28 and 6,
     * only remove it.
     */
    public void onFrameEnd(final int frame, final int next) {
        switch (frame) {
            case 2: {
                this.pool.remove(this);
                TileMap.fireEvent(16);
                break;
            }
            case 4: {
                this.spawnShot();
                break;
            }
            case 5: {
                // After frame 5 the attack repeats while canFire finds a target; otherwise
                // setState(0) takes the 2-to-0 path and walking resumes.
                if (this.canFire()) {
                    this.setState(2);
                    break;
                }
                this.setState(0);
                break;
            }
            case 13: {
                this.pool.remove(this);
                break;
            }
            case 18: {
                this.pool.remove(this);
                break;
            }
            case 19: {
                // Frame 19 is kind 6's standing frame from setMode: each time it ends, the sweep
                // moves one step first, so a shot fired here uses the new angle.
                this.advanceCycle();
                if (this.canFire()) {
                    this.spawnShot();
                    break;
                }
                break;
            }
            case 20: {
                this.pool.remove(this);
                break;
            }
        }
    }

    protected void onMoveStart() {
    }

    /**
     * A knocked kind 5 halts and takes frame 2, whose end removes it; a knocked kind 28 only
     * halts. Other kinds always lose horizontal speed, while 5 and 28 keep theirs outside mode 1.
     */
    protected void onStop() {
        switch (this.kind) {
            case 5: {
                if (this.mode == 1) {
                    this.velX = 0;
                    if (this.kind == 5) {
                        this.movement.setFrame(2);
                        break;
                    }
                    break;
                }
                break;
            }
            case 28: {
                if (this.mode == 1) {
                    this.velX = 0;
                    break;
                }
                break;
            }
            default: {
                this.velX = 0;
                break;
            }
        }
    }

    /**
     * Kind 5 uses a fixed 20-pixel body width for isBlocked and other getWidth callers; spawnShot
     * uses getFrameWidth to place shots at the drawn edge.
     */
    public int getWidth() {
        switch (this.kind) {
            case 5: {
                return 20;
            }
            default: {
                return this.movement.getFrameWidth();
            }
        }
    }

    public int getHeight() {
        return this.movement.getFrameHeight();
    }

    public int getFrameWidth() {
        return this.movement.getFrameWidth();
    }

    public int getFrameHeight() {
        return this.movement.getFrameHeight();
    }

    public boolean isActive() {
        // Being knocked ends activity for every kind except 20.
        return this.mode != 1 || this.kind == 20;
    }

    /**
     * True when entity lies within a box around this one and, except for kind 20, on its facing
     * side. The reach is unitX times factorX across and unitY times factorY vertically, strictly
     * less: with the 16 that hasTargetInRange passes, kind 5 reaches 80 by 48 pixels, kind 6 176
     * by 80, kind 20 128 both ways.
     */
    private boolean canHit(final Entity entity, final int unitX, final int unitY, final Entity[] obstacles, final int obstacleCount) {
        // Kinds 0 and 1 count only when GameData.activeCharacter names them; other kinds pass this
        // test.
        if ((entity.getKind() == 0 && GameData.activeCharacter != 0) || (entity.getKind() == 1 && GameData.activeCharacter != 1)) {
            return false;
        }
        int factorY = 3;
        int factorX = 5;
        if (this.kind == 20) {
            factorY = 8;
            factorX = 8;
        }
        else if (this.kind == 6) {
            factorY = 5;
            factorX = 11;
        }
        int dy;
        if ((dy = this.posY - entity.getY()) < 0) {
            dy *= -1;
        }
        if (dy < FixedMath.toFixed(unitY * factorY) && ((entity.getX() < this.posX && this.isMirrored()) || (entity.getX() > this.posX && !this.isMirrored()) || this.kind == 20)) {
            int dx;
            if ((dx = this.posX - entity.getX()) < 0) {
                dx *= -1;
            }
            if (dx < FixedMath.toFixed(unitX * factorX)) {
                // an obstacle on the facing side that is closer than the target blocks the shot
                for (int i = 0; i < obstacleCount; ++i) {
                    final Entity obstacle = obstacles[i];
                    if (obstacle.getKind() == 8) {
                        // The default is beyond the reach, so an obstacle level with or behind
                        // this never blocks; only x is compared. Example facing right at x 100:
                        // target at 150 gives dx 50, an obstacle at 130 gives distance 30, and the
                        // shot is refused.
                        int distance = FixedMath.toFixed(unitX * (factorX + 1));
                        if (obstacle.getX() < this.posX && this.isMirrored()) {
                            distance = this.posX - obstacle.getX();
                        }
                        else if (obstacle.getX() > this.posX && !this.isMirrored()) {
                            distance = obstacle.getX() - this.posX;
                        }
                        if (distance < dx) {
                            return false;
                        }
                    }
                }
                if (this.kind == 20) {
                    // hasTargetInRange stops at the first hit, so kind 20 aims at the earliest
                    // qualifying entry in targets.
                    this.targetX = entity.getX();
                    this.targetY = entity.getY();
                }
                return true;
            }
        }
        return false;
    }

    private boolean hasTargetInRange(final Entity[] obstacles, final int obstacleCount) {
        for (int i = 0; i < this.targetCount; ++i) {
            if (this.canHit(this.targets[i], 16, 16, obstacles, obstacleCount)) {
                return true;
            }
        }
        return false;
    }

    private boolean canFire() {
        // Passing no obstacles means firing ignores kind 8 blockers, which only the mode 0 check
        // in update considers.
        return this.hasTargetInRange(null, 0);
    }

    /**
     * Builds one shot from the kind's start point and velocity; when shots.spawn returns null,
     * nothing more happens.
     */
    private void spawnShot() {
        int x = -1;
        int y = -1;
        int velX = 0;
        int velY = 0;
        switch (this.kind) {
            case 5: {
                // Kind 5 fires level at fixed-point speed 1 from 28 pixels above its position,
                // half a frame width toward its facing side.
                y = this.posY - FixedMath.toFixed(28);
                if (this.isMirrored()) {
                    x = this.posX - FixedMath.toFixed(this.getFrameWidth() / 2);
                    velX = -FixedMath.toFixed(1);
                    break;
                }
                x = this.posX + FixedMath.toFixed(this.getFrameWidth() / 2);
                velX = FixedMath.toFixed(1);
                break;
            }
            case 6: {
                int direction = 1;
                // Kind 6 fires from 9 pixels below its screen y (20 - 5 - 6), at its left edge
                // when mirrored or its right edge otherwise; direction flips only the horizontal
                // part.
                y = FixedMath.toFixed(this.getScreenY() + 20 - 5 - 6);
                if (this.isMirrored()) {
                    x = FixedMath.toFixed(this.getScreenX());
                    direction = -1;
                }
                else {
                    x = FixedMath.toFixed(this.getScreenX() + this.movement.getFrameWidth());
                }
                // cycleStep 0 falls to the default and fires straight at speed 1; -20 and -40 add
                // a vertical part from the turn constants.
                switch (this.cycleStep) {
                    case -40: {
                        velX = direction * turnMax;
                        velY = turnLarge;
                        break;
                    }
                    case -20: {
                        velX = direction * turnMedium;
                        velY = turnSmall;
                        break;
                    }
                    default: {
                        velX = direction * FixedMath.toFixed(1);
                        velY = 0;
                        break;
                    }
                }
                break;
            }
            case 20: {
                // Divides the offset to the stored target by its length to get a unit direction:
                // dx 30 and dy 40 give length 50 and velocity 0.6, 0.8 in fixed point. The shot
                // starts half a frame up and left of the position.
                int dy = FixedMath.add(this.targetY, -this.posY);
                int dx = FixedMath.add(this.targetX, -this.posX);
                final int length = FixedMath.sqrt(FixedMath.add(FixedMath.square(dy), FixedMath.square(dx)));
                velX = FixedMath.div(dx, length);
                velY = FixedMath.div(dy, length);
                x = FixedMath.add(this.posX, -FixedMath.toFixed(this.getFrameWidth() / 2));
                y = FixedMath.add(this.posY, -FixedMath.toFixed(this.getFrameHeight() / 2));
                break;
            }
        }
        final Hero hero = (Hero)this.shots.spawn(x, y);
        if (hero != null) {
            hero.setVelocity(velX, velY);
        }
    }

    /**
     * Moves cycleStep one step per call, back and forth, repeating each end value once when
     * turning: from 0 with cycleUp true the values run -20, -40, -40, -20, 0, 0, -20.
     */
    private void advanceCycle() {
        if (this.cycleUp) {
            if (0 == this.cycleStep) {
                this.cycleStep = -20;
            }
            else if (-20 == this.cycleStep) {
                this.cycleStep = -40;
            }
            else {
                this.cycleStep = -40;
                this.cycleUp = false;
            }
        }
        else if (-40 == this.cycleStep) {
            this.cycleStep = -20;
        }
        else if (-20 == this.cycleStep) {
            this.cycleStep = 0;
        }
        else {
            this.cycleStep = 0;
            this.cycleUp = true;
        }
    }

    /**
     * Starts the given kind: 5 walks unmirrored at walkSpeed from frame 8, 6 stands in frame 19,
     * 20 starts in frame 12 with its timer preset to 6000, above its 5000 limit, and 28 runs at
     * runSpeed from frame 14.
     */
    public void setMode(final byte kind) {
        this.kind = kind;
        switch (this.kind) {
            case 5: {
                this.movement.setFrame(8);
                this.velX = walkSpeed;
                break;
            }
            case 6: {
                this.movement.setFrame(19);
                break;
            }
            case 20: {
                this.movement.setFrame(12);
                this.fireTimer.setElapsed(6000);
                break;
            }
            case 28: {
                this.movement.setFrame(14);
                this.velX = runSpeed;
                break;
            }
        }
    }

    /**
     * Kind -1 is refused by canChangeState and does nothing in update, so setMode must follow, and
     * kind 20 also needs setController.
     */
    public void reset() {
        this.movement.setMirrored(false);
        this.setVelocity(0, 0);
        this.mode = 0;
        this.gravity = 800;
        this.targetX = 0;
        this.targetY = 0;
        this.cycleUp = true;
        this.cycleStep = 0;
        this.kind = -1;
        this.controller = null;
        this.fireTimer.reset();
    }

    private void toggleDirection() {
        switch (this.kind) {
            case 28: {
                this.movement.setMirrored(!this.movement.isMirrored());
                if (this.isMirrored()) {
                    this.velX = -runSpeed;
                    break;
                }
                this.velX = runSpeed;
                break;
            }
            case 5: {
                this.movement.setMirrored(!this.movement.isMirrored());
                if (this.isMirrored()) {
                    this.velX = -walkSpeed;
                    break;
                }
                this.velX = walkSpeed;
                break;
            }
        }
    }

    /**
     * True when the tile under the leading edge is neither 1 nor 2. The edge lies half the body
     * width from posX toward the facing side, the row one pixel below posY, both clamped to the
     * map: with 16-pixel tiles, x 100 and width 20 facing right give column 6, and y 63 gives row
     * 4.
     */
    private boolean isBlocked(final TileMap tileMap) {
        int column = FixedMath.toInt(this.posX) / tileMap.getTileWidth();
        int edgeColumn;
        if (this.isMirrored()) {
            edgeColumn = (FixedMath.toInt(this.posX) - this.getWidth() / 2) / tileMap.getTileWidth();
        }
        else {
            edgeColumn = (FixedMath.toInt(this.posX) + this.getWidth() / 2) / tileMap.getTileWidth();
        }
        int row = (FixedMath.toInt(this.posY) + 1) / tileMap.getTileHeight();
        if (edgeColumn < 0) {
            edgeColumn = 0;
        }
        if (row < 0) {
            row = 0;
        }
        if (edgeColumn >= tileMap.getColumns()) {
            edgeColumn = tileMap.getColumns() - 1;
        }
        if (row >= tileMap.getRows()) {
            row = tileMap.getRows() - 1;
        }
        final int tile = tileMap.getTile(edgeColumn, row);
        return tile != 1 && tile != 2;
    }

	public void setController(Platform controller) {
		this.controller = controller;
	}

}
