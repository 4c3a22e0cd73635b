/*
 * A handhold: the partner's stretched fist grabs it and pulls her across to it.
 */
public class ActorSprite extends Entity {

    /**
     * Passes the kind code 22 on to Entity; the list argument is not kept.
     */
    public ActorSprite(GameContext game, GameData state, SpriteList list, AnimationData anim) {
        super(game, state, anim, (byte) 22);
    }

    /**
     * Ignores every event, touches included, so nothing moves it out of its state.
     */
    public void onEvent(int event, int value, Object source) {
    }

    /**
     * Accepts any change but, unlike the breakable wall, leaves the animation frame as it is.
     */
    protected boolean canChangeState(int from, int to) {
        return true;
    }

    public void onFrameEnd(int frame, int next) {
    }

    protected void onMoveStart() {
    }

    protected void onStop() {
    }

    public int getWidth() {
        return movement.getFrameWidth();
    }

    public int getHeight() {
        return movement.getFrameHeight();
    }

    /**
     * Zeroes gravity and velocity so it hangs where the stage placed it.
     */
    public void reset() {
        gravity = 0;
        setVelocity(0, 0);
    }

    public boolean isActive() {
        return true;
    }
}
