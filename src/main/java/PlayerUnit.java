/**
 * Controls the first playable character, which lifts, carries, throws and sets down other entities
 * and bashes or punches nearby sprites. While state.activeCharacter is 0, key handlers set bits in
 * the shared state.heldKeys and request modes, update turns held bits into speed, and
 * canChangeState and onFrameEnd hold the transition rules. A lifted entity is kept in carried,
 * frozen and moved each update to sit getShoulderHeight above the player; the lift completes only
 * when frame 12 ends and a throw only when frame 17 ends. Lives are in state.playerLives, and
 * setRocks, setPartner and setSearchAreas must be called before the action key is used.
 */
public class PlayerUnit extends Entity {
    /**
     * Liftable sprites searched first by findTarget; each entry is cast to TimedSprite.
     */
    private SpriteList rocks;
    private PartnerUnit partner;
    /**
     * When false, findTarget skips the partner; reset sets it true, and setHasPartner drops any
     * load whatever the value.
     */
    private boolean hasPartner;
    /**
     * Lifted entity, or null with empty hands; it stays frozen while held and changes the frames,
     * width and height chosen here.
     */
    protected Entity carried;
    /**
     * Punch targets, searched together with weakPoints only after walls, blocks and findTarget
     * find nothing.
     */
    SpriteList enemies;
    SpriteList weakPoints;
    /**
     * Bash targets, with blocks searched first when the action key is pressed with empty hands.
     */
    SpriteList walls;
    SpriteList blocks;
    /**
     * Integer x where a bash began; the bash frame ends more than 32 px from here.
     */
    private int bashStartX;

    protected static final int JUMP_SPEED = -MathUtil.toFixed(210);

    public PlayerUnit(GameContext game, GameData state, AnimationData animation) {
        super(game, state, animation, (byte) 0);
        this.mode = 0;
        this.carried = null;
    }

    public void setRocks(SpriteList rocks) {
        this.rocks = rocks;
    }

    public void setPartner(PartnerUnit partner) {
        this.partner = partner;
    }

    /**
     * Runs each tick. Held bits steer only while state.activeCharacter is 0: bit 1 gives velX -70
     * with mirrored facing, bit 2 gives 70 facing right, and with neither and no bash the player
     * stops and idles.
     */
    public void update(int deltaMs, TileMap map, Entity[] solids2, int solidCount, Entity[] hazards, int hazardCount, Entity[] items, int itemCount, Entity[] enemies, int enemyCount) {
        if (this.state.activeCharacter == 0) {
            switch (this.mode) {
                case 0:
                case 1:
                    // while in state 10 the unit keeps walking in the direction it faces
                    if ((this.state.heldKeys & 1) == 1 || (this.movement.getCurrentFrame() == 10 && isMirrored())) {
                        this.velX = MathUtil.toFixed(-70);
                        this.movement.setMirrored(true);
                    } else if ((this.state.heldKeys & 2) == 2 || (this.movement.getCurrentFrame() == 10 && !isMirrored())) {
                        this.velX = MathUtil.toFixed(70);
                        this.movement.setMirrored(false);
                    } else {
                        this.velX = 0;
                        setState(0);
                    }
                    break;
                // Releasing down in mode 5 requests mode 6, which canChangeState accepts only from
                // 5 or 7.
                case 5:
                    if ((this.state.heldKeys & 8) != 8) {
                        setState(6);
                    }
                    break;
                default:
                    break;
            }
        } else if (this.mode != 4) {
            this.velX = 0;
            setState(0);
        }
        // A player both stuck and blocked lets go of its load. The recovery timer then adds
        // deltaMs, and when accumulate returns true stuck and blocked clear.
        if (this.stuck) {
            if (this.blocked && this.carried != null) {
                this.carried.setFrozen(false);
                this.carried = null;
            }
            if (this.timer.accumulate(deltaMs)) {
                this.stuck = false;
                this.blocked = false;
                this.timer.reset();
            }
        }
        // Physics run first, so the bash and carry steps below use the new position.
        super.update(deltaMs, map, solids2, solidCount, hazards, hazardCount, items, itemCount, enemies, enemyCount);
        // A bash ends more than 32 px from bashStartX: facing right from 100, x 133 switches to
        // frame 2, and the steering above stops forcing movement.
        if (this.movement.getCurrentFrame() == 10) {
            if (!isMirrored() && MathUtil.toInt(this.posX) - this.bashStartX > 32) {
                this.movement.setFrame(2);
            } else if (isMirrored() && this.bashStartX - MathUtil.toInt(this.posX) > 32) {
                this.movement.setFrame(2);
            }
        }
        // The load sits at posX, getShoulderHeight above posY. A kind-1 load for which
        // isStandingOn is true is unfrozen, stopped and let go, and the player shows frame 2.
        if (this.carried != null) {
            this.carried.setPosition(this.posX, this.posY - MathUtil.toFixed(getShoulderHeight()));
            if (this.carried.getKind() == 1 && this.carried.isStandingOn(map)) {
                this.carried.setFrozen(false);
                this.carried.setVelocity(MathUtil.toFixed(0), MathUtil.toFixed(0));
                this.carried = null;
                this.movement.setFrame(2);
            }
        }
    }

    /**
     * While stuck it is drawn only when timer count / 200 is odd, the same blink the partner uses.
     */
    public void render(GraphicsContext g, TileMap map) {
        if (this.stuck) {
            if (this.timer.getCount() / 200 % 2 != 0) {
                super.render(g, map);
            }
        } else {
            super.render(g, map);
        }
    }

    /**
     * blocked, set by startStun and cleared by update's recovery step, drops every key.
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
                // Jump needs no movement and not mode 5; it sets bit 16 and gravity 500, which
                // onKeyUp raises to 800.
                if (!this.moving && this.mode != 5) {
                    this.state.heldKeys |= 16;
                    this.velX = 75;
                    this.velY = JUMP_SPEED;
                    this.gravity = 500;
                }
                break;
            case 1:
            case 16:
                // Down sets bit 8, then requests mode 7 to set a load down, or mode 5 with empty
                // hands.
                this.state.heldKeys |= 8;
                if (this.carried != null) {
                    setState(7);
                    break;
                } else {
                    setState(5);
                    break;
                }
            case 2:
            case 12:
                // Direction keys are ignored in mode 5; otherwise they set their bit and request
                // walking.
                if (this.mode != 5) {
                    this.state.heldKeys |= 1;
                    setState(1);
                    break;
                } else {
                    return;
                }
            case 3:
            case 14:
                if (this.mode != 5) {
                    this.state.heldKeys |= 2;
                    setState(1);
                    break;
                } else {
                    return;
                }
            case 11:
            case 15:
            case 18:
                // With a load outside mode 2 this requests the throw (mode 3); with empty hands it
                // tries a bash, then a lift, then a punch.
                this.state.heldKeys |= 32;
                if (this.carried != null && this.mode != 2) {
                    setState(3);
                    break;
                }
                if (this.carried == null) {
                    Entity[] candidates = new Entity[32];
                    // The inner call stores active walls from index 0 and the outer appends active
                    // blocks, so walls are checked first.
                    int count = collectCandidates(candidates, collectCandidates(candidates, 0, this.walls.getActive(), this.walls.size()), this.blocks.getActive(), this.blocks.size());
                    Entity target = null;
                    for (int i = 0; i < count; i++) {
                        Entity hit = candidates[i];
                        int sx = getScreenX();
                        // Facing left the reach box starts 32 px before screenX, so either way it
                        // spans 32 px ahead plus the body.
                        if (isMirrored()) {
                            sx = getScreenX() - 32;
                        }
                        // reach 32 pixels ahead and require nearly the same height
                        if (Entity.overlaps(sx, getScreenY(), getWidth() + 32, getHeight(), hit.getScreenX(), hit.getScreenY(), hit.getWidth(), hit.getHeight()) && MathUtil.toInt(this.posY) > MathUtil.toInt(hit.getY()) - 5 && MathUtil.toInt(this.posY) < MathUtil.toInt(hit.getY()) + 5) {
                            target = hit;
                            break;
                        }
                    }
                    // The height test above accepts, for posY 100, targets with y from 96 to 104.
                    // A bash shows frame 10 and assigns mode 1 directly so update keeps driving
                    // forward, and the target gets event 0 at once.
                    if (target != null) {
                        this.movement.setFrame(10);
                        this.bashStartX = MathUtil.toInt(this.posX);
                        this.mode = 1;
                        target.onEvent(0, -1, this);
                        break;
                    } else {
                        // If findTarget finds a rock or the partner, mode 2 starts the lift; the
                        // load is taken only when frame 12 ends.
                        Entity t = findTarget();
                        if (t != null) {
                            setState(2);
                            break;
                        } else {
                            // Punch: the first active enemy or weak point inside a box 8 px wider
                            // gets event 0; frame 19 plays even on a miss, with mode forced to 0
                            // unless idle or walking.
                            Entity[] nearCandidates = new Entity[32];
                            int nearCount = collectCandidates(nearCandidates, collectCandidates(nearCandidates, 0, this.enemies.getActive(), this.enemies.size()), this.weakPoints.getActive(), this.weakPoints.size());
                            Entity nearTarget = null;
                            for (int i = 0; i < nearCount; i++) {
                                Entity hit = nearCandidates[i];
                                if (Entity.overlaps(getScreenX(), getScreenY(), getWidth() + 8, getHeight(), hit.getScreenX(), hit.getScreenY(), hit.getWidth(), hit.getHeight())) {
                                    nearTarget = hit;
                                    break;
                                }
                            }
                            if (nearTarget != null) {
                                nearTarget.onEvent(0, -1, this);
                            }
                            if (this.mode != 1 && this.mode != 0) {
                                this.mode = 0;
                            }
                            this.movement.setFrame(19);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the released key's bit with its complement mask, e.g. -17 is ~16, leaving other held
     * keys set.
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
                // Releasing jump restores gravity 800 in any mode.
                this.gravity = 800;
                return;
            case 1:
            case 16:
                this.state.heldKeys &= -9;
                // Releasing down requests mode 6, refused unless in mode 5 or 7.
                setState(6);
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
     * Only event 0 is handled; source is cast to Entity and handled by kind, with kind 25 cast to
     * Turret.
     */
    public void onEvent(int event, int extra, Object source) {
        switch (event) {
            case 0:
                switch (((Entity) source).getKind()) {
                    case 9:
                        // Lives cap at 6: at 5 a pickup gives 6, at 6 it is ignored.
                        if (this.state.playerLives < 6) {
                            this.state.playerLives++;
                            this.state.hudChanged = true;
                        }
                        return;
                    case 10:
                    case 28:
                        if (!this.stuck) {
                            // a hit coming from above lands on the carried object instead
                            if (this.carried != null && MathUtil.toInt(((Entity) source).getY()) < MathUtil.toInt(this.posY) - this.movement.getExtent()) {
                                // Above means source y under posY minus the movement extent: with
                                // posY 200 and extent 16, sources with y up to 183 strike the
                                // load.
                                this.carried.onEvent(0, -1, source);
                            } else {
                                // state.invincible skips only the life loss; mode 4 still starts.
                                if (!this.state.invincible) {
                                    this.state.playerLives--;
                                    this.state.hudChanged = true;
                                }
                                setState(4);
                            }
                        }
                        return;
                    case 25:
                        if (!this.stuck) {
                            Turret turret = (Turret) source;
                            // A turret hurts only when isTargetable accepts the player, and then
                            // starts charging.
                            if (turret.isTargetable(this)) {
                                turret.startCharge();
                                if (!this.state.invincible) {
                                    this.state.playerLives--;
                                    this.state.hudChanged = true;
                                }
                                setState(4);
                            }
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
     * Returns whether from may become to and sets the matching frame, using carrying frames when
     * carried is non-null. Unlisted pairs return false.
     */
    protected boolean canChangeState(int from, int to) {
        switch (to) {
            case 0:
                switch (from) {
                    case 1:
                    case 4:
                    case 6:
                        // Idle comes from walking, hurt or mode 6; while moving the frame stays,
                        // otherwise frame 2, or 26 with a load.
                        if (this.moving) {
                            return true;
                        }
                        if (this.carried == null) {
                            this.movement.setFrame(2);
                        } else {
                            this.movement.setFrame(26);
                        }
                        return true;
                    default:
                        return false;
                }
            case 1:
                switch (from) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                        // Without movement frame 6, or 22 with a load; while moving frame 4, or 15
                        // with a load.
                        if (!this.moving) {
                            if (this.carried == null) {
                                this.movement.setFrame(6);
                            } else {
                                this.movement.setFrame(22);
                            }
                        } else if (this.carried == null) {
                            this.movement.setFrame(4);
                        } else {
                            this.movement.setFrame(15);
                        }
                        return true;
                    default:
                        return false;
                }
            case 2:
                switch (from) {
                    case 0:
                    case 1:
                        // The lift starts only from idle or walking, on frame 11.
                        this.movement.setFrame(11);
                        return true;
                    default:
                        return false;
                }
            case 3:
                // Needs a load, which onKeyDown checks; it is unfrozen here and launched when
                // frame 17 ends.
                this.carried.setFrozen(false);
                this.movement.setFrame(17);
                return true;
            case 4:
                switch (from) {
                    // Refused while already hurt; otherwise stuck starts the blink and recovery
                    // and frame 0 shows.
                    case 4:
                        return false;
                    default:
                        this.stuck = true;
                        this.movement.setFrame(0);
                        return true;
                }
            case 5:
                switch (from) {
                    case 0:
                    case 1:
                        // Only from idle or walking without movement; the player stops on frame
                        // 11.
                        if (!this.moving) {
                            this.movement.setFrame(11);
                            this.velX = 0;
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            case 6:
                switch (from) {
                    case 5:
                    case 7:
                        // Frame 11 gives way to 14 and frame 12 to 13; other frames stay.
                        switch (this.movement.getCurrentFrame()) {
                            case 11:
                                this.movement.setFrame(14);
                                break;
                            case 12:
                                this.movement.setFrame(13);
                                break;
                            default:
                                break;
                        }
                        return true;
                    default:
                        return false;
                }
            case 7:
                // Setting down releases the load with no speed and leaves empty hands on frame 11;
                // like the throw it needs a load.
                this.carried.setFrozen(false);
                if (isMirrored()) {
                    this.carried.setVelocity(MathUtil.toFixed(0), MathUtil.toFixed(0));
                } else {
                    this.carried.setVelocity(MathUtil.toFixed(0), MathUtil.toFixed(0));
                }
                this.carried = null;
                this.movement.setFrame(11);
                return true;
            default:
                return false;
        }
    }

    public void onFrameEnd(int frame, int next) {
        switch (frame) {
            case 1:
            case 14:
                // After frames 1 and 14 the player idles if velX is 0 and walks otherwise.
                if (this.velX == 0) {
                    setState(0);
                    return;
                } else {
                    setState(1);
                    return;
                }
            case 12:
                // In mode 2 the load is taken and frozen only if findTarget still finds something
                // and hands are empty; otherwise the player walks. In mode 7 it goes on to mode 6.
                if (this.mode == 2) {
                    Entity target = findTarget();
                    if (target != null && this.carried == null) {
                        this.carried = target;
                        target.setFrozen(true);
                        return;
                    }
                    setState(1);
                    return;
                } else if (this.mode == 7) {
                    setState(6);
                    return;
                } else {
                    return;
                }
            case 17:
                // The load gets 150 toward the facing side and vertical speed -150, e.g. (-150,
                // -150) facing left, and the hands empty.
                if (isMirrored()) {
                    this.carried.setVelocity(MathUtil.toFixed(-150), MathUtil.toFixed(-150));
                } else {
                    this.carried.setVelocity(MathUtil.toFixed(150), MathUtil.toFixed(-150));
                }
                this.carried = null;
                return;
            case 18:
                setState(1);
                return;
            // When frame 21 ends, frame 6 if velX is nonzero, frame 2 if not.
            case 21:
                if (this.velX != 0) {
                    this.movement.setFrame(6);
                    return;
                } else {
                    this.movement.setFrame(2);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * In modes 0 and 1 switches to frame 4, or 15 with a load, the moving walk frames of
     * canChangeState.
     */
    protected void onMoveStart() {
        switch (this.mode) {
            case 0:
            case 1:
                if (this.carried == null) {
                    this.movement.setFrame(4);
                    return;
                } else {
                    this.movement.setFrame(15);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Restores gravity 800 and, in mode 4, stops sideways motion; then a walking frame if still
     * moving or an idle frame if not, each in its carrying form when loaded.
     */
    protected void onStop() {
        this.gravity = 800;
        if (this.mode == 4) {
            this.velX = 0;
        }
        if (this.velX != 0) {
            if (this.carried == null) {
                this.movement.setFrame(6);
                return;
            } else {
                this.movement.setFrame(22);
                return;
            }
        }
        if (this.carried == null) {
            this.movement.setFrame(2);
        } else {
            this.movement.setFrame(26);
        }
    }

    /**
     * Width grows to the load's when wider, e.g. a 20 px load gives 20; otherwise it stays 14.
     */
    public int getWidth() {
        if (this.carried == null) {
            return 14;
        }
        if (this.carried.getWidth() > 14) {
            return this.carried.getWidth();
        }
        return 14;
    }

    /**
     * Empty-handed height follows the frame (25 for 11, 16 for 12 and 14, else 30); carrying, it
     * is shoulder height plus load height, e.g. 16 + 28 = 44.
     */
    public int getHeight() {
        if (this.carried == null) {
            switch (this.movement.getCurrentFrame()) {
                case 11:
                    return 25;
                case 12:
                case 14:
                    return 16;
                default:
                    return 30;
            }
        } else {
            return getShoulderHeight() + this.carried.getHeight();
        }
    }

    public int getShoulderHeight() {
        return this.movement.getExtent();
    }

    /**
     * Back to facing right, idle on frame 2, no motion, load unfrozen and dropped, partner
     * liftable, and timer, stuck and blocked cleared.
     */
    public void reset() {
        setMirrored(false);
        this.mode = 0;
        this.movement.setFrame(2);
        this.velX = 0;
        this.velY = 0;
        if (this.carried != null) {
            this.carried.setFrozen(false);
            this.carried = null;
        }
        this.hasPartner = true;
        this.timer.reset();
        this.stuck = false;
        this.blocked = false;
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Any value drops the current load, unfrozen, and shows frame 2.
     */
    public void setHasPartner(boolean hasPartner) {
        this.hasPartner = hasPartner;
        if (this.carried != null) {
            this.carried.setFrozen(false);
            this.carried = null;
            this.movement.setFrame(2);
        }
    }

    public void setSearchAreas(SpriteList enemies, SpriteList weakPoints, SpriteList walls, SpriteList blocks) {
        this.enemies = enemies;
        this.weakPoints = weakPoints;
        this.walls = walls;
        this.blocks = blocks;
    }

    // finds a group sprite, or else the partner, under the point half a width ahead
    private Entity findTarget() {
        Entity hit = null;
        // The probe point is in fixed point: posX moved half the width toward the facing side,
        // e.g. 7 px for width 14, at posY.
        int x = this.posX;
        int y = this.posY;
        if (isMirrored()) {
            x -= MathUtil.toFixed(getWidth() / 2);
        } else {
            x += MathUtil.toFixed(getWidth() / 2);
        }
        // Rocks come first; the first whose half-open screen rectangle holds the point wins.
        Entity[] active = this.rocks.getActive();
        int n = this.rocks.size();
        for (int i = 0; i < n; i++) {
            TimedSprite sprite = (TimedSprite) active[i];
            int mx1 = MathUtil.toFixed(sprite.getScreenX());
            int my1 = MathUtil.toFixed(sprite.getScreenY());
            int w2 = MathUtil.toFixed(sprite.getWidth());
            int h2 = MathUtil.toFixed(sprite.getHeight());
            if (x >= mx1 && x < mx1 + w2 && y >= my1 && y < my1 + h2) {
                hit = sprite;
                break;
            }
        }
        // The partner's box starts 5 px left of its screenX, is getOffsetX + 10 wide and getExtent
        // tall.
        if (hit == null && this.hasPartner) {
            int x1 = MathUtil.toFixed(this.partner.getScreenX() - 10 / 2);
            int y1 = MathUtil.toFixed(this.partner.getScreenY());
            int w1 = MathUtil.toFixed(this.partner.getOffsetX() + 10);
            int h1 = MathUtil.toFixed(this.partner.getExtent());
            if (x >= x1 && x < x1 + w1 && y >= y1 && y < y1 + h1) {
                hit = this.partner;
            }
        }
        return hit;
    }

    /**
     * Appends active entries of source to buffer from count and returns the new count for
     * chaining.
     */
    private int collectCandidates(Entity[] buffer, int count, Entity[] source, int sourceCount) {
        for (int i = 0; i < sourceCount; i++) {
            if (source[i].isActive()) {
                buffer[count++] = source[i];
            }
        }
        return count;
    }

    public boolean isDucking() {
        return this.mode == 5;
    }

    /**
     * Frame 19 starts every punch; 20 and 21 also count.
     */
    public boolean isPunching() {
        if (this.movement.getCurrentFrame() == 19 || this.movement.getCurrentFrame() == 20 || this.movement.getCurrentFrame() == 21) {
            return true;
        }
        return false;
    }

    /**
     * Pins the player: input blocked, speed and gravity 0, mode 0 and frame 27 assigned directly
     * at a fixed spot facing right.
     */
    public void startStun() {
        this.blocked = true;
        setVelocity(0, 0);
        this.gravity = 0;
        setPosition(MathUtil.toFixed(1252), MathUtil.toFixed(238));
        this.mode = 0;
        this.movement.setFrame(27);
        setMirrored(false);
    }
}
