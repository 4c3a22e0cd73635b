/**
 * Controls the second playable character and the arm sprite it owns. While state.activeCharacter
 * is 1, onKeyDown and onKeyUp set and clear bits in the shared state.heldKeys and request modes
 * with setState, and update turns held bits into horizontal speed before the Entity physics run.
 * canChangeState holds the transition rules and sets the frame, speed, gravity and arm state for
 * each new mode. Modes 5 and 6 send the arm out, mode 2 follows a hit and starts a
 * blink-and-recover timer, and mode 7, started by setTargetX, travels sideways until targetX is
 * passed. Lives are kept in state.partnerLives, and jumping while frozen tells playerUnit to let
 * go.
 */
public class PartnerUnit extends Entity {
    /**
     * Owned arm sprite; setArm links it back to this unit, render draws it under the partner, and
     * updateArm moves it only while it is out in mode 5 or 6.
     */
    private PlayerCharacter arm;
    /**
     * End point for mode 7, in the same units as posX; update compares the two in the direction
     * the partner faces.
     */
    private int targetX;
    /**
     * Given setHasPartner(true) when this unit jumps while frozen, which makes the player drop
     * anything it carries.
     */
    PlayerUnit playerUnit;
    /**
     * Sprites searched by the action key; only active ones in reach receive event 0.
     */
    SpriteList area;
    /**
     * Set true by reset and otherwise changed only through setInPlay.
     */
    boolean inPlay;

    /**
     * Vertical speed given at jump start; gravity is 500 while the jump key is held and 800 after
     * onKeyUp.
     */
    protected static final int JUMP_SPEED = -MathUtil.toFixed(210);

    public PartnerUnit(GameContext game, GameData state, AnimationData animation) {
        super(game, state, animation, (byte) 1);
        this.mode = 0;
    }

    /**
     * Runs each tick. Held bits steer only while state.activeCharacter is 1: bit 1 gives velX -70
     * with mirrored facing, bit 2 gives 70 facing right, neither stops and idles, and in mode 3
     * releasing bit 8 idles.
     */
    public void update(int deltaMs, TileMap map, Entity[] solids2, int solidCount, Entity[] hazards, int hazardCount, Entity[] items, int itemCount, Entity[] enemies, int enemyCount) {
        if (this.state.activeCharacter == 1) {
            switch (this.mode) {
                case 0:
                case 1:
                    if ((this.state.heldKeys & 1) == 1) {
                        this.velX = MathUtil.toFixed(-70);
                        this.movement.setMirrored(true);
                    } else if ((this.state.heldKeys & 2) == 2) {
                        this.velX = MathUtil.toFixed(70);
                        this.movement.setMirrored(false);
                    } else {
                        this.velX = 0;
                        setState(0);
                    }
                    break;
                case 3:
                    if ((this.state.heldKeys & 8) != 8) {
                        setState(0);
                        break;
                    }
                    break;
                default:
                    break;
            }
        } else if (this.mode != 5 && this.mode != 7 && this.mode != 6 && this.mode != 2) {
            this.velX = 0;
            setState(0);
        }
        // Physics run after the speed is chosen, so the mode 7 check below uses the position just
        // reached.
        super.update(deltaMs, map, solids2, solidCount, hazards, hazardCount, items, itemCount, enemies, enemyCount);
        // Mode 7 ends once posX is past targetX in the travel direction: facing right with targetX
        // 1000, posX 1001 ends it; facing left posX must drop below 1000. Partner and arm both
        // return to mode 0.
        if (this.mode == 7 && ((!isMirrored() && this.posX > this.targetX) || (isMirrored() && this.posX < this.targetX))) {
            setState(0);
            this.arm.setState(0);
        }
        // Recovery after a hit: the move into mode 2 sets stuck, the timer adds deltaMs each tick,
        // and when accumulate returns true stuck and blocked clear and the timer restarts.
        if (this.stuck && this.timer.accumulate(deltaMs)) {
            this.stuck = false;
            this.blocked = false;
            this.timer.reset();
        }
    }

    /**
     * Kept apart from update, so the arm advances only on ticks when this is called; it keeps its
     * own x while its y is pinned 9 px below the partner's screen top.
     */
    public void updateArm(int deltaMs, TileMap map, Entity[] solids2, int solidCount, Entity[] hazards, int hazardCount, Entity[] items, int itemCount, Entity[] enemies, int enemyCount) {
        if (this.mode == 6 || this.mode == 5) {
            this.arm.setPosition(this.arm.getX(), MathUtil.toFixed(getScreenY() + 9));
            this.arm.update(deltaMs, map, solids2, solidCount, hazards, hazardCount, items, itemCount, enemies, enemyCount);
        }
    }

    /**
     * While stuck both sprites show only when timer count / 200 is odd: count 450 gives 2 and
     * hides them, 650 gives 3 and shows them. The arm is drawn first so the partner covers it.
     */
    public void render(GraphicsContext g, TileMap map) {
        if (this.stuck) {
            if (this.timer.getCount() / 200 % 2 != 0) {
                this.arm.render(g, map);
                super.render(g, map);
            }
        } else {
            this.arm.render(g, map);
            super.render(g, map);
        }
    }

    /**
     * Each case list groups keys that act alike. blocked, set by startKnockdown and cleared by
     * update's recovery step, drops every key.
     */
    public void onKeyDown(int key) {
        if (this.blocked) {
            return;
        }
        switch (key) {
            case 0:
            case 9:
            case 13:
            case 17:
                // Jump needs a mode below 5, no current movement and no ducking; it sets held bit
                // 16 and the lighter gravity that onKeyUp raises back to 800.
                if (this.mode < 5 && !this.moving && this.mode != 3) {
                    this.state.heldKeys |= 16;
                    this.velX = 75;
                    this.velY = JUMP_SPEED;
                    this.gravity = 500;
                    // When frozen the jump also makes playerUnit release its load and replaces the
                    // sideways speed with 150 toward the facing side.
                    if (this.frozen) {
                        this.playerUnit.setHasPartner(true);
                        if (isMirrored()) {
                            setVelocity(MathUtil.toFixed(-150), JUMP_SPEED);
                            return;
                        } else {
                            setVelocity(MathUtil.toFixed(150), JUMP_SPEED);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 1:
            case 16:
                // Down sets bit 8 and requests mode 3; update idles again once bit 8 clears. Modes
                // 5 and up ignore it.
                if (this.mode < 5) {
                    this.state.heldKeys |= 8;
                    setState(3);
                    return;
                }
                return;
            case 2:
            case 12:
                // Direction keys set their bit and request mode 1, and update turns the bit into
                // speed; both are ignored while ducking.
                if (this.mode != 3) {
                    this.state.heldKeys |= 1;
                    setState(1);
                }
                break;
            case 3:
            case 14:
                if (this.mode != 3) {
                    this.state.heldKeys |= 2;
                    setState(1);
                    return;
                }
                return;
            case 11:
            case 15:
            case 18:
                // Bit 32 is set even if nothing follows. While ducking this starts mode 6;
                // otherwise the first sprite in reach is hit, or with none mode 5 sends the arm
                // out.
                this.state.heldKeys |= 32;
                if (this.mode == 3) {
                    setState(6);
                    return;
                }
                // A fresh 32-slot buffer gets area's active sprites in list order, so the earliest
                // overlapping one is chosen; a hit shows frame 8, which isPunching reports.
                Entity[] candidates = new Entity[32];
                int count = collectCandidates(candidates, 0, this.area.getActive(), this.area.size());
                Entity target = null;
                for (int i = 0; i < count; i++) {
                    Entity hit = candidates[i];
                    // The reach box keeps the partner's x and grows its width by 5 px.
                    if (Entity.overlaps(getScreenX(), getScreenY(), getWidth() + 5, getHeight(), hit.getScreenX(), hit.getScreenY(), hit.getWidth(), hit.getHeight())) {
                        target = hit;
                        break;
                    }
                }
                if (target != null) {
                    target.onEvent(0, -1, this);
                    this.movement.setFrame(8);
                    return;
                } else {
                    setState(5);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Clears the released key's bit with its complement mask: -17 is ~16, -9 is ~8, -2 is ~1, -3
     * is ~2, -33 is ~32, so other held keys survive.
     */
    public void onKeyUp(int key) {
        if (this.blocked) {
            return;
        }
        switch (key) {
            case 0:
            case 9:
            case 13:
            case 17:
                this.state.heldKeys &= -17;
                // Gravity returns to 800 only below mode 5; arm and travel modes keep theirs.
                if (this.mode < 5) {
                    this.gravity = 800;
                    return;
                }
                return;
            case 1:
            case 16:
                this.state.heldKeys &= -9;
                // Releasing down idles only below mode 5, so mode 6 started from a duck is left
                // running.
                if (this.mode < 5) {
                    setState(0);
                    return;
                }
                return;
            case 2:
            case 12:
                this.state.heldKeys &= -2;
                return;
            case 3:
            case 14:
                this.state.heldKeys &= -3;
                return;
            case 11:
            case 15:
            case 18:
                this.state.heldKeys &= -33;
                return;
            default:
                return;
        }
    }

    /**
     * Only event 0 is handled; source is cast to Entity and handled by kind. Kinds 10 and 28 cost
     * a life and start mode 2; kind 25 is cast to Turret and hurts only when isTargetable accepts
     * this unit, after which it starts charging.
     */
    public void onEvent(int event, int extra2, Object source) {
        switch (event) {
            case 0:
                switch (((Entity) source).getKind()) {
                    case 9:
                        // Lives cap at 6: at 5 a pickup gives 6, at 6 it is ignored. hudChanged is
                        // raised whenever lives change.
                        if (this.state.partnerLives < 6) {
                            this.state.partnerLives++;
                            this.state.hudChanged = true;
                            return;
                        }
                        return;
                    case 10:
                    case 28:
                        // No damage while stuck or in mode 7; state.invincible skips only the life
                        // loss, and mode 2 still starts.
                        if (!this.stuck && this.mode != 7) {
                            if (!this.state.invincible) {
                                this.state.partnerLives--;
                                this.state.hudChanged = true;
                            }
                            setState(2);
                            return;
                        }
                        return;
                    case 25:
                        if (!this.stuck) {
                            Turret turret = (Turret) source;
                            if (turret.isTargetable(this)) {
                                turret.startCharge();
                                if (!this.state.invincible) {
                                    this.state.partnerLives--;
                                    this.state.hudChanged = true;
                                }
                                setState(2);
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Returns whether mode from may become to and, when it may, sets the frame and any speed,
     * gravity or arm change the new mode needs. Unlisted pairs return false, so every request for
     * mode 4 fails, as do 0 to 0 and 4 to 0.
     */
    protected boolean canChangeState(int from, int to) {
        switch (to) {
            case 0:
                switch (from) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        // Idling while moving keeps the current frame; only on the ground does
                        // frame 3 appear.
                        if (!this.moving) {
                            this.movement.setFrame(3);
                            return true;
                        }
                        return true;
                    case 4:
                    default:
                        return false;
                    // Leaving mode 7 stops all motion and restores the gravity that mode 7 set to
                    // 0.
                    case 7:
                        this.velX = 0;
                        this.velY = 0;
                        this.gravity = 800;
                        this.movement.setFrame(3);
                        return true;
                }
            case 1:
                switch (from) {
                    case 0:
                    case 2:
                        // Walking starts only from idle or hurt, on frame 11 on the ground or
                        // frame 6 while moving; 1 to 1 is refused.
                        if (!this.moving) {
                            this.movement.setFrame(11);
                            return true;
                        }
                        this.movement.setFrame(6);
                        return true;
                    default:
                        return false;
                }
            case 2:
                switch (from) {
                    // A second hit while hurt is refused. Otherwise stuck starts the blink and
                    // recovery, frame 1 shows, and leaving mode 5 or 6 also returns the arm to
                    // mode 0.
                    case 2:
                        return false;
                    case 3:
                    case 4:
                    default:
                        this.stuck = true;
                        this.movement.setFrame(1);
                        return true;
                    case 5:
                    case 6:
                        this.arm.setState(0);
                        this.stuck = true;
                        this.movement.setFrame(1);
                        return true;
                }
            case 3:
                switch (from) {
                    case 0:
                    case 1:
                        // Ducking needs idle or walking and no movement, and shows frame 0.
                        if (!this.moving) {
                            this.movement.setFrame(0);
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            case 4:
            default:
                return false;
            case 5:
                switch (from) {
                    case 0:
                    case 1:
                        // The arm goes out only from idle or walking without movement; the partner
                        // stops on frame 15 and the arm turns the same way before entering its
                        // mode 1.
                        if (!this.moving) {
                            this.velX = 0;
                            this.movement.setFrame(15);
                            this.arm.setMirrored(isMirrored());
                            // place the arm at the facing edge
                            if (!isMirrored()) {
                                // Facing right the arm's x is screenX + offsetX - arm centerX,
                                // e.g. 100 + 20 - 6 = 114; facing left it is screenX + centerX,
                                // e.g. 106.
                                this.arm.setPosition(MathUtil.toFixed((getScreenX() + getOffsetX()) - this.arm.getCenterX()), MathUtil.toFixed(getScreenY() + 9));
                            } else {
                                this.arm.setPosition(MathUtil.toFixed(getScreenX() + this.arm.getCenterX()), MathUtil.toFixed(getScreenY() + 9));
                            }
                            this.arm.setState(1);
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            case 6:
                // Only from ducking: frame 16, the arm's x 1 px lower facing right or 2 px higher
                // facing left than in mode 5, and the arm's mode 3.
                if (from == 3) {
                    this.velX = 0;
                    this.movement.setFrame(16);
                    this.arm.setMirrored(isMirrored());
                    if (!isMirrored()) {
                        this.arm.setPosition(MathUtil.toFixed(((getScreenX() + getOffsetX()) - this.arm.getCenterX()) - 1), MathUtil.toFixed(getScreenY() + 9));
                    } else {
                        this.arm.setPosition(MathUtil.toFixed(getScreenX() + this.arm.getCenterX() + 2), MathUtil.toFixed(getScreenY() + 9));
                    }
                    this.arm.setState(3);
                    return true;
                }
                return false;
            case 7:
                // Travel is accepted from any mode: frame 15, no gravity or vertical speed, and
                // speed 70 toward the facing side.
                this.movement.setFrame(15);
                this.gravity = 0;
                if (isMirrored()) {
                    this.velX = -MathUtil.toFixed(70);
                } else {
                    this.velX = MathUtil.toFixed(70);
                }
                this.velY = 0;
                return true;
        }
    }

    /**
     * When frame 2 finishes the partner idles if velX is 0 and walks otherwise.
     */
    public void onFrameEnd(int frame, int next) {
        switch (frame) {
            case 2:
                if (this.velX == 0) {
                    setState(0);
                    return;
                } else {
                    setState(1);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * In modes 0 and 1 switches to frame 6, the frame canChangeState uses for walking while
     * moving.
     */
    protected void onMoveStart() {
        switch (this.mode) {
            case 0:
            case 1:
                this.movement.setFrame(6);
                return;
            default:
                return;
        }
    }

    /**
     * Restores gravity 800. Mode 0 gets frame 3 and no speed, mode 1 gets frame 11 and keeps its
     * speed, and every other mode loses horizontal speed.
     */
    protected void onStop() {
        this.gravity = 800;
        if (this.mode == 2) {
            this.velX = 0;
        }
        switch (this.mode) {
            case 0:
                this.movement.setFrame(3);
                this.velX = 0;
                return;
            case 1:
                this.movement.setFrame(11);
                return;
            default:
                this.velX = 0;
                return;
        }
    }

    /**
     * Fixed width used by the reach test in onKeyDown.
     */
    public int getWidth() {
        return 10;
    }

    /**
     * Height follows the frame: 26 for frames 0, 6 and 16, 24 for 5, 29 for 7, 28 otherwise.
     */
    public int getHeight() {
        switch (this.movement.getCurrentFrame()) {
            case 0:
            case 16:
                return 26;
            case 5:
                return 24;
            case 6:
                return 26;
            case 7:
                return 29;
            default:
                return 28;
        }
    }

    /**
     * Read by PlayerUnit.findTarget, with getExtent, to size the box in which the partner can be
     * lifted.
     */
    public int getOffsetX() {
        return this.movement.getOffsetX();
    }

    public int getExtent() {
        return this.movement.getExtent();
    }

    /**
     * Back to facing right, idle on frame 3, no motion, in play, with timer, stuck and blocked
     * cleared.
     */
    public void reset() {
        setMirrored(false);
        this.mode = 0;
        this.movement.setFrame(3);
        this.velX = 0;
        this.velY = 0;
        this.inPlay = true;
        this.timer.reset();
        this.stuck = false;
        this.blocked = false;
    }

    public boolean isActive() {
        return true;
    }

    public void setPlayerUnit(PlayerUnit playerUnit) {
        this.playerUnit = playerUnit;
    }

    public void setArm(PlayerCharacter arm) {
        this.arm = arm;
        arm.setPartner(this);
    }

    /**
     * Picks the starting mode from keys already held. A direction bit goes through mode 0 because
     * canChangeState allows mode 1 only from 0 or 2; bit 8 assigns mode 3 and frame 0 directly
     * instead of through setState.
     */
    public void chooseInitialState() {
        if ((this.state.heldKeys & 1) == 1 || (this.state.heldKeys & 2) == 2) {
            setState(0);
            setState(1);
        } else if ((this.state.heldKeys & 8) == 8) {
            this.mode = 3;
            this.movement.setFrame(0);
        } else {
            setState(0);
        }
    }

    /**
     * Stores the end point before requesting mode 7, which is accepted from any mode.
     */
    public void setTargetX(int targetX) {
        this.targetX = targetX;
        setState(7);
    }

    public void setArea(SpriteList sprites) {
        this.area = sprites;
    }

    /**
     * Appends each active entry among the first sourceCount of source to buffer from index count
     * and returns the new count, so calls can be chained.
     */
    private int collectCandidates(Entity[] buffer, int count, Entity[] source, int sourceCount) {
        for (int i = 0; i < sourceCount; i++) {
            if (source[i].isActive()) {
                buffer[count++] = source[i];
            }
        }
        return count;
    }

    public boolean isInPlay() {
        return this.inPlay;
    }

    public void setInPlay(boolean inPlay) {
        this.inPlay = inPlay;
    }

    public boolean isDucking() {
        return this.mode == 3;
    }

    public boolean isPunching() {
        if (this.movement.getCurrentFrame() == 8 || this.movement.getCurrentFrame() == 9 || this.movement.getCurrentFrame() == 10) {
            return true;
        }
        return false;
    }

    /**
     * Pins the partner: input blocked, speed and gravity 0, mode 0 and frame 17 assigned directly
     * at a fixed spot facing right, and every held bit in the shared state cleared, the player's
     * included.
     */
    public void startKnockdown() {
        this.blocked = true;
        setVelocity(0, 0);
        this.gravity = 0;
        this.mode = 0;
        this.movement.setFrame(17);
        setPosition(MathUtil.toFixed(1266), MathUtil.toFixed(239));
        setMirrored(false);
        this.state.heldKeys = 0;
    }
}
