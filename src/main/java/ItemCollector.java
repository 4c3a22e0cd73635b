/*
 * Entity of kind 23 that tracks touching entities of kinds 0, 1 and 4 and switches between running
 * mode 0 and idle mode 1 as that set fills and empties. Contacts arrive through onEvent, each
 * update drops entries that no longer rest on it, and every accepted mode change fires a TileMap
 * event whose id is the value given to setDelay. It is drawn only while in mode 0.
 */
import java.util.Vector;

public class ItemCollector extends Entity {

    private int delay;
    private boolean running;
    Vector items;

    public ItemCollector(final GameContext gameContext, final GameData gameData, final AnimationData animationData) {
        super(gameContext, gameData, animationData, (byte) 23);
        // reset must run here because it creates the items vector every other method uses.
        this.reset();
    }

    public void onEvent(final int event, final int arg, final Object source) {
        switch (event) {
            case 0: {
                switch (((Entity)source).getKind()) {
                    case 0:
                    case 1:
                    case 4: {
                        // Each entity is recorded once, even if it reports contact on every frame.
                        if (!this.items.contains((Entity)source)) {
                            this.items.addElement(source);
                            break ;
                        }
                        return ;
                    }
                }
                break;
            }
        }
    }

    public void update(final int delta, final TileMap tileMap, final Entity[] objects, final int objectCount, final Entity[] group2, final int group2Count, final Entity[] group3, final int group3Count, final Entity[] group4, final int group4Count) {
        super.update(delta, tileMap, objects, objectCount, group2, group2Count, group3, group3Count, group4, group4Count);
        if (!this.items.isEmpty()) {
            // Walks backwards so removing an entry never shifts an unchecked one into the current
            // index. An entry stays while a 1-pixel strip at its y overlaps the 4-pixel band
            // ending at this entity's screen y.
            for (int i = this.items.size() - 1; i >= 0; i--) {
                final Entity entity = (Entity)this.items.elementAt(i);
                if (!Entity.overlaps(entity.getScreenX(), FixedMath.toInt(entity.getY()), entity.getWidth(), 1, this.getScreenX(), this.getScreenY() - 4, this.getWidth(), 4)) {
                    this.items.removeElementAt(i);
                }
            }
            // Mode changes only when the list was non-empty at the start of this update, which
            // includes the update that removes the last entry.
            if (this.items.size() > 0) {
                if (!this.running) {
                    this.setState(0);
                }
            }
            else if (this.running) {
                this.setState(1);
            }
        }
    }

    public void render(final GraphicsContext graphicsContext, final TileMap tileMap) {
        if (this.mode == 0) {
            super.render(graphicsContext, tileMap);
        }
    }

    protected boolean canChangeState(final int oldMode, final int newMode) {
        switch (newMode) {
            case 0: {
                this.movement.setFrame(0);
                this.running = true;
                TileMap.fireEvent(this.delay);
                return true;
            }
            case 1: {
                this.running = false;
                TileMap.fireEvent(this.delay);
                return true;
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
        this.velX = 0;
    }

    public int getWidth() {
        return 30;
    }

    public int getHeight() {
        return 20;
    }

    /**
     * Sets mode directly rather than through setState, so resetting fires no TileMap event;
     * canChangeState passes -1 until setDelay is called.
     */
    public void reset() {
        this.mode = 1;
        this.gravity = 0;
        this.running = false;
        this.items = new Vector(3);
        this.delay = -1;
    }

    public boolean isActive() {
        return true;
    }

    public void setDelay(final int delay) {
        this.delay = delay;
    }
}
