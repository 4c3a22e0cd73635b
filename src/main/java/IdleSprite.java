/**
 * Entity of kind 18 that ignores events and animation ends, accepts every state change, always
 * counts as active, and takes its size from the current animation frame.
 */
public class IdleSprite extends Entity {

    private SpriteList layer3;

    public IdleSprite(final GameContext gameContext, final GameData gameData, final SpriteList layer3, final AnimationData animationData) {
        super(gameContext, gameData, animationData, (byte) 18);
        this.layer3 = layer3;
    }

    public void onEvent(final int event, final int arg, final Object source) {
    }

    protected boolean canChangeState(final int oldMode, final int newMode) {
        return true;
    }

    public void onFrameEnd(final int frame, final int next) {
    }

    protected void onMoveStart() {
    }

    protected void onStop() {
    }

    public int getWidth() {
        return this.movement.getFrameWidth();
    }

    public int getHeight() {
        return this.movement.getFrameHeight();
    }

    /**
     * Zeroes gravity and velocity so it stays where it is placed.
     */
    public void reset() {
        this.gravity = 0;
        this.setVelocity(0, 0);
    }

    public boolean isActive() {
        return true;
    }
}
