/**
 * Two-state entity flipped by a numbered event: each time onEvent gets the id set through
 * setTargetId, it swaps between mode 0 with frame 0 and mode 1 with frame 1. After activate turns
 * kind 16 into 14, update also moves mode 0 back to 1 once its timer reaches 1200, and forces mode
 * 0 while it overlaps the entity given to setTarget. It counts as active whenever it is not in
 * mode 0.
 */
public class SwitchSprite extends Entity {

    private int targetId;
    private Entity target;
    Accumulator timer4;

    public SwitchSprite(final GameContext gameContext, final GameData gameData, final AnimationData animationData) {
        super(gameContext, gameData, animationData, (byte) 16);
        this.timer4 = new Accumulator(1200);
        // reset runs after timer4 is built because reset resets that timer.
        this.reset();
    }

    public void update(final int delta, final TileMap tileMap, final Entity[] objects, final int objectCount, final Entity[] group2, final int group2Count, final Entity[] group3, final int group3Count, final Entity[] group4, final int group4Count) {
        super.update(delta, tileMap, objects, objectCount, group2, group2Count, group3, group3Count, group4, group4Count);
        if (this.kind == 14) {
            switch (this.mode) {
                case 0: {
                    if (this.timer4.accumulate(delta)) {
                        this.timer4.reset();
                        this.setState(1);
                        break;
                    }
                    break;
                }
                case 1: {
                    // With no target set, mode 1 is left only through an event.
                    if (this.target != null && Entity.overlaps(this.getScreenX(), this.getScreenY(), this.getWidth(), this.getHeight(), this.target.getScreenX(), this.target.getScreenY(), this.target.getWidth(), this.target.getHeight())) {
                        this.setState(0);
                        break;
                    }
                    break;
                }
            }
        }
    }

    public void onEvent(final int event, final int arg, final Object source) {
        if (event == this.targetId) {
            if (this.mode == 1) {
                this.setState(0);
            }
            else {
                this.setState(1);
            }
        }
    }

    /**
     * Accepts every change, including to the current mode, so a repeated setState only sets the
     * same frame again.
     */
    protected boolean canChangeState(final int oldMode, final int newMode) {
        if (newMode == 1) {
            this.movement.setFrame(1);
        }
        else if (newMode == 0) {
            this.movement.setFrame(0);
        }
        return true;
    }

    public void onFrameEnd(final int frame, final int next) {
    }

    protected void onMoveStart() {
    }

    protected void onStop() {
        this.velX = 0;
    }

    public int getWidth() {
        return this.movement.getFrameWidth();
    }

    public int getHeight() {
        return this.movement.getFrameHeight();
    }

    /**
     * Restores kind 16, so the timed behaviour needs activate again; it starts in mode 1 and
     * reacts only to event id -1 until setTargetId is called.
     */
    public void reset() {
        this.kind = 16;
        this.setState(1);
        this.gravity = 0;
        this.targetId = -1;
        this.target = null;
        this.timer4.reset();
    }

    public boolean isActive() {
        return this.mode != 0;
    }

    public void setTargetId(final int targetId) {
        this.targetId = targetId;
    }

    /**
     * Gives the same answer as isActive while mode is 0 or 1.
     */
    public boolean isActive2() {
        return this.mode == 1;
    }

    public void activate() {
        this.kind = 14;
    }

    public void setTarget(final Entity target) {
        this.target = target;
    }
}
