/**
 * Entity of kind 9 that waits in mode 0 until touched by kind 0 or 1 while that side's life count
 * in GameData is 6 or less, then flies off with velocity -200, -300 and removes itself from its
 * list after a set time. Its update replaces the base one with its own animation step and
 * straight-line movement, and never calls super.update.
 */
public class TimerSprite extends Entity {

    private SpriteList listener;
    private Accumulator timer3;

    public TimerSprite(final GameContext gameContext, final GameData gameData, final SpriteList listener, final AnimationData animationData) {
        super(gameContext, gameData, animationData, (byte) 9);
        this.listener = listener;
        this.timer3 = new Accumulator(2000);
    }

    public void update(final int delta, final TileMap tileMap, final Entity[] objects, final int objectCount, final Entity[] group2, final int group2Count, final Entity[] group3, final int group3Count, final Entity[] group4, final int group4Count) {
        this.movement.update(delta);
        if (this.mode == 1) {
            // Turns delta into a fixed-point fraction of 1000 before scaling velocity, so speeds
            // are per 1000 delta units: delta 50 gives step 0.05, and velX -200 moves posX by the
            // fixed-point value of -10.
            final int time = FixedMath.toFixed(delta);
            final int step = time / 1000;
            this.posX += FixedMath.mul(this.velX, step);
            this.posY += FixedMath.mul(this.velY, step);
            // Removal comes once timer3 has counted 2000 delta units, and it counts only in mode
            // 1.
            if (this.timer3.accumulate(delta)) {
                this.timer3.reset();
                this.listener.remove(this);
            }
        }
    }

    public void onEvent(final int event, final int arg, final Object source) {
        switch (event) {
            case 0: {
                switch (((Entity)source).getKind()) {
                    case 0: {
                        // Contact matters only in mode 0, since canChangeState allows only the
                        // change from 0 to 1.
                        if (GameData.playerLives <= 6) {
                            this.setState(1);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (GameData.partnerLives <= 6) {
                            this.setState(1);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    protected boolean canChangeState(final int oldMode, final int newMode) {
        switch (newMode) {
            case 1: {
                switch (oldMode) {
                    case 0: {
                        // Launch velocity in fixed point, applied by update while in mode 1.
                        this.velX = -FixedMath.toFixed(200);
                        this.velY = -FixedMath.toFixed(300);
                        this.gravity = 0;
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
            default: {
                return false;
            }
        }
    }

    public void onFrameEnd(final int frame, final int next) {
    }

    protected void onMoveStart() {
    }

    protected void onStop() {
    }

    public int getWidth() {
        return 16;
    }

    public int getHeight() {
        return this.movement.getFrameHeight();
    }

    /**
     * Sets mode directly, so no launch velocity is applied by resetting.
     */
    public void reset() {
        this.mode = 0;
        this.timer3.reset();
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Active only while waiting; once launched it no longer counts as active.
     */
    public boolean isActive() {
        switch (this.mode) {
            case 0: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
