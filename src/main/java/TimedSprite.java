/*
 * A rock or crate: it falls, can be picked up and thrown by the first character, pushed by the
 * partner's stretch, weighs down a weight switch, and knocks out a guard it hits while moving.
 */
public class TimedSprite extends Entity {

    public TimedSprite(GameContext game, GameData state, AnimationData anim) {
        super(game, state, anim, (byte) 4);
    }

    public void onEvent(int event, int value, Object source) {
    }

    protected boolean canChangeState(int from, int to) {
        return true;
    }

    public void onFrameEnd(int frame, int next) {
    }

    protected void onMoveStart() {
    }

    // A thrown rock stops sliding where it lands.
    protected void onStop() {
        velX = 0;
    }

    public int getWidth() {
        return movement.getFrameWidth();
    }

    public int getHeight() {
        return movement.getFrameHeight();
    }

    public void reset() {
        setVelocity(0, 0);
        gravity = 800;
        frozen = false;
        moving = false;
        blocked = false;
    }

    public boolean isActive() {
        return true;
    }
}
