/**
 * Moves an entity through a looping list of waypoints while mode is 1, and carries the riders
 * standing on it by the same displacement. Each update first advances to the next waypoint once
 * the current one is reached exactly, then steps x and y independently toward it at velX and velY,
 * clamping so neither overshoots. Phase selects the animation frame and the collision size that
 * getWidth and getHeight report, and a matching trigger event toggles the state. Waypoints must be
 * added after reset and before a moving update, since the index wraps modulo the waypoint count.
 */
public class Platform extends Entity implements Notifiable{
    private int[] waypointX;
    private int[] waypointY;
    private int waypointCount;
    private int waypointIndex;
    private byte phase;
    private int triggerId;
    public Platform(GameContext context, GameData data, AnimationData animation) {
        super(context, data, animation, (byte)7);
        // Capacity is eight waypoints, shared by addWaypoint's count.
        this.waypointX = new int[8];
        this.waypointY = new int[8];
    }

    public void setPhase(byte phase) {
        this.setPhase(phase, false);
    }

    /**
     * Phase 0 only sets frame 0. Phase 1 shows frame 6 and stops movement with mode 0. Phase 2
     * shows frame 7 and moves only when moving is true.
     */
    public void setPhase(byte phase, boolean moving) {
        this.phase = phase;
        switch(this.phase) {
            case 0:
                this.movement.setFrame(0);
                break;
            case 1:
                this.movement.setFrame(6);
                this.mode = 0;
                break;
            case 2:
                this.movement.setFrame(7);
                if (moving) {
                    this.mode = 1;
                } else {
                    this.mode = 0;
                }
            default:
        }

    }

    public void reset() {
        this.gravity = 0;
        this.waypointCount = 0;
        this.waypointIndex = 0;
        // Reset leaves the platform in the moving mode with no waypoints. The trigger stays at -1
        // until setTriggerId is called.
        this.mode = 1;
        this.setPhase((byte)0);
        this.triggerId = -1;
    }

    public void update(int elapsed, TileMap tileMap, Entity[] players, int playerCount, Entity[] enemies, int enemyCount, Entity[] objects, int objectCount, Entity[] movers, int moverCount) {
        if (this.mode == 1) {
            // The step is elapsed converted to fixed point and divided by 1000, so velocities are
            // per 1000 elapsed units. For example, an elapsed of 50 gives one twentieth of velX
            // per axis.
            int step = FixedMath.toFixed(elapsed) / 1000;
            // Advancing needs exact equality on both axes, which interpolate provides by clamping
            // onto the target.
            if (this.posX == this.waypointX[this.waypointIndex] && this.posY == this.waypointY[this.waypointIndex]) {
                this.waypointIndex = (this.waypointIndex + 1) % this.waypointCount;
            }

            // The old position is kept to work out the displacement passed on to riders.
            int previousX = this.posX;
            int previousY = this.posY;
            this.posX = this.interpolate(this.posX, this.waypointX[this.waypointIndex], this.velX, step);
            this.posY = this.interpolate(this.posY, this.waypointY[this.waypointIndex], this.velY, step);

            // Carry the entities standing on the platform along with it.
            for(int index = 0; index < moverCount; ++index) {
                Entity rider = movers[index];
                // A rider counts only if its x lies within half the platform width of the old
                // centre.
                if (rider.getX() >= previousX - FixedMath.toFixed(this.getWidth() / 2) && rider.getX() <= previousX + FixedMath.toFixed(this.getWidth() / 2)) {
                    if (this.posY > previousY) {
                        // When moving down, a still rider whose y lies from the old y down to the
                        // old y minus the height minus 256 receives the full displacement as a
                        // pending move.
                        if (rider.getY() <= previousY && rider.getY() >= previousY - FixedMath.toFixed(this.getHeight()) - 256 && !rider.isMoving()) {
                            rider.setPendingMove(this.posX - previousX, this.posY - previousY);
                        }
                    } else if (rider.getY() >= this.posY - FixedMath.toFixed(this.getHeight()) - 1 && rider.getY() <= previousY - FixedMath.toFixed(this.getHeight()) - 1) {
                        // When moving up or level, the rider's y must fall between the new and old
                        // top (y minus height minus 1). A still rider gets a pending move, while a
                        // moving rider is lifted at once by the distance risen.
                        if (!rider.isMoving()) {
                            rider.setPendingMove(this.posX - previousX, this.posY - previousY);
                        } else {
                            rider.setPosition(rider.getX(), rider.getY() - (previousY - this.posY));
                        }
                    }
                }
            }

            // The animation advances only while the platform is in the moving mode.
            this.movement.update(elapsed);
        }

    }

    public void render(GraphicsContext graphics, TileMap tileMap) {
        // Only phases 0 to 2 draw; any other phase is invisible and also has zero width and
        // height.
        switch(this.phase) {
            case 0:
            case 1:
            case 2:
                super.render(graphics, tileMap);
            default:
        }
    }

    public void onEvent(int eventId, int value, Object source) {
        if (eventId == this.triggerId) {
            // Each matching event toggles the state: mode 0 requests state 1, and any other mode
            // requests state 0. canChangeState accepts both.
            if (this.mode == 0) {
                this.setState(1);
            } else {
                this.setState(0);
            }
        }

    }

    protected boolean canChangeState(int previous, int next) {
        return true;
    }

    public void onFrameEnd(int frame, int next) {
    }

    public void onMoveStart() {
    }

    public void onStop() {
    }

    public int getWidth() {
        switch(this.phase) {
            case 0:
                // Phase 0 uses a collision box 32 narrower than the frame and a fixed height of
                // 17.
                return this.movement.getFrameWidth() - 32;
            case 1:
            case 2:
                return this.movement.getFrameWidth();
            default:
                return 0;
        }
    }

    public int getHeight() {
        switch(this.phase) {
            case 0:
                return 17;
            case 1:
            case 2:
                return this.movement.getFrameHeight();
            default:
                return 0;
        }
    }

    public boolean isActive() {
        return true;
    }

    public void addWaypoint(int x, int y) {
        this.waypointX[this.waypointCount] = x;
        this.waypointY[this.waypointCount] = y;
        ++this.waypointCount;
    }

    private int interpolate(int current, int target, int speed, int step) {
        if (current == target) {
            return target;
        } else if (speed == 0) {
            return current;
        } else {
            // The sign of speed is flipped when the target is lower, so a positive speed always
            // heads toward the target.
            if (current > target) {
                speed *= -1;
            }

            int next = current + FixedMath.mul(speed, step);
            // An overshoot is clamped to the target. For example, current 100, target 110 and a
            // computed next of 115 return 110.
            return current > target && next < target || current < target && next > target ? target : next;
        }
    }

    public void setTriggerId(int triggerId) {
        this.triggerId = triggerId;
    }
}
