/*
 * A breakable wall: the first character's bash breaks it (frame 1 plays, then it leaves its pool).
 * While standing it blocks shots and the partner's stretch.
 */
public class BonusSprite extends Entity {

    private SpriteList list;

    public BonusSprite(GameContext game, GameData state, SpriteList list, AnimationData anim) {
        super(game, state, anim, (byte) 8);
        this.list = list;
    }

    public void onEvent(int event, int value, Object source) {
        if (event == 0 && ((Entity) source).getKind() == 0 && mode == 0) {
            setState(1);
        }
    }

    protected boolean canChangeState(int from, int to) {
        movement.setFrame(to);
        return true;
    }

    // Frame 1, the wall breaking, ends by taking the wall away.
    public void onFrameEnd(int frame, int next) {
        if (frame == 1) {
            list.remove(this);
        }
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

    public void reset() {
        mode = -1;
        setState(0);
        gravity = 0;
        setVelocity(0, 0);
    }

    public boolean isActive() {
        return mode == 0;
    }
}
