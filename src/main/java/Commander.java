/**
 * Controls a stationary entity that, while in mode 0, refills a shot cooldown, fires at a nearby
 * member when an animation frame ends, and calls setState(1) once its weak-point list is empty. On
 * that change it shields every active entity in its assigned group, each cast to Soldier, and
 * fires stage-specific map events. The ready flag links the two paths: update sets it when the
 * 8000-unit cooldown fills, and onFrameEnd clears it after a firing attempt. setGroup must be
 * called after reset, because reset clears the group and update reads it once the weak points run
 * out.
 */
public class Commander extends Entity implements Notifiable {

    private SpriteList weakPoints;
    private SpriteList shots;
    private Entity[] members;
    private int memberCount;
    private int targetX;
    private int targetY;
    Accumulator cooldown;
    boolean ready;
    private SpriteList group;
    public Commander(GameContext context, GameData data, AnimationData animation, SpriteList shots, Entity[] members, int memberCount, SpriteList weakPoints) {
        super(context, data, animation, (byte)26);
        this.shots = shots;
        this.memberCount = memberCount;
        this.members = members;
        this.weakPoints = weakPoints;
        this.cooldown = new Accumulator(8000);
    }

    @Override
    public void update(int elapsed, TileMap tileMap, Entity[] players, int playerCount, Entity[] enemies, int enemyCount, Entity[] objects, int objectCount, Entity[] movers, int moverCount) {
        if (this.mode == 0) {
            super.update(elapsed, tileMap, players, playerCount, enemies, enemyCount, objects, objectCount, movers, moverCount);
            // The cooldown only accumulates while no shot is ready. Once it reaches 8000 it is
            // zeroed and the next shot is marked ready.
            if (!this.ready && this.cooldown.accumulate(elapsed)) {
                this.cooldown.reset();
                this.ready = true;
            }

            Entity[] grouped;
            // An empty weak-point list is the defeat condition. The group must be non-null here,
            // which setGroup after reset provides.
            if (this.weakPoints.size() == 0) {
                this.setState(1);
                grouped = this.group.getActive();

                for(int index = 0; index < grouped.length; ++index) {
                    // Null slots in the active array are skipped, and each other slot is cast to
                    // Soldier, so the group may hold only Soldier entities.
                    if (grouped[index] != null) {
                        ((Soldier)grouped[index]).shield();
                    }
                }

                // Only stages 0 and 3 react: each fires event 18 and starts event 1 with its own
                // pair of arguments. Other stages fire nothing.
                switch(GameData.stage) {
                    case 0:
                        TileMap.fireEvent(18);
                        TileMap.startEvent(1, 23, 2500);
                        break;
                    case 3:
                        TileMap.fireEvent(18);
                        TileMap.startEvent(1, 305, 2000);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public void render(GraphicsContext graphics, TileMap tileMap) {
        // Nothing is drawn in mode 1, the mode that isDefeated reports.
        if (this.mode != 1) {
            super.render(graphics, tileMap);
        }

    }

    @Override
    public void onEvent(int eventId, int value, Object source) {
    }

    /**
     * Only states -1, 0 and 1 are accepted, and entering -1 or 0 rewinds the animation to frame 0.
     * Any other requested state is refused.
     */
    protected boolean canChangeState(int previous, int next) {
        switch(next) {
            case -1:
                this.movement.setFrame(0);
                return true;
            case 0:
                this.movement.setFrame(0);
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    public void onFrameEnd(int frame, int next) {
        switch(next) {
            case 5:
                // When the next frame is 5 and a shot is ready, the Commander tries to fire. Ready
                // is cleared even if no target was in range, so the cooldown must fill again
                // before the next attempt.
                if (this.ready) {
                    this.fireAtTarget();
                    this.ready = false;
                }
            default:
        }
    }

    public void onMoveStart() {
    }

    public void onStop() {
    }

    public int getWidth() {
        return this.movement.getFrameWidth();
    }

    public int getHeight() {
        return this.movement.getFrameHeight();
    }

    public void reset() {
        this.setState(-1);
        this.gravity = 0;
        this.setVelocity(0, 0);
        this.targetX = 0;
        this.targetY = 0;
        this.cooldown.reset();
        // Starts ready, so the first cycle that reaches frame 5 can fire without waiting 8000
        // units.
        this.ready = true;
        this.group = null;
    }

    public void enterIdle() {
        this.setState(0);
    }

    public boolean isActive() {
        return false;
    }

    private boolean findTarget(Entity other, int rangeX, int rangeY) {
        // A kind-0 entity is considered only when the active character is 0, and a kind-1 entity
        // only when it is 1. Other kinds always pass this filter.
        if ((other.getKind() != 0 || GameData.activeCharacter == 0) && (other.getKind() != 1 || GameData.activeCharacter == 1)) {
            int delta = this.posY - other.getY();
            if (delta < 0) {
                delta *= -1;
            }

            // The allowed offsets are rangeY*10 vertically and rangeX*20 horizontally before fixed
            // conversion. With 16 for both, that gives 160 and 320 on each side. A match stores
            // the target position as a side effect that fireAtTarget reads.
            if (delta < FixedMath.toFixed(rangeY * 10)) {
                delta = this.posX - other.getX();
                if (delta < 0) {
                    delta *= -1;
                }

                if (delta < FixedMath.toFixed(rangeX * 20)) {
                    this.targetX = other.getX();
                    this.targetY = other.getY();
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private boolean hasTargetInRange() {
        // The first member in array order within range wins, and the search looks only at the
        // first memberCount entries.
        for(int index = 0; index < this.memberCount; ++index) {
            if (this.findTarget(this.members[index], 16, 16)) {
                return true;
            }
        }

        return false;
    }

    private void fireAtTarget() {
        if (this.hasTargetInRange()) {
            int deltaY = FixedMath.add(this.targetY, -this.posY);
            int deltaX = FixedMath.add(this.targetX, -this.posX);
            // The offset is divided by its length so the velocity has unit length. For example, an
            // offset of (3,4) has length 5 and gives direction (0.6,0.8).
            int distance = FixedMath.sqrt(FixedMath.add(FixedMath.square(deltaY), FixedMath.square(deltaX)));
            int directionX = FixedMath.div(deltaX, distance);
            int directionY = FixedMath.div(deltaY, distance);
            Hero shot = (Hero)this.shots.spawn(this.posX, this.posY);
            // When spawn returns null, no shot is launched, but ready is still cleared by the
            // caller.
            if (shot != null) {
                shot.startPath();
                shot.setVelocity(directionX, directionY);
            }
        }

    }

    public void setGroup(SpriteList group) {
        this.group = group;
    }

    public boolean isDefeated() {
        return this.mode == 1;
    }
}
