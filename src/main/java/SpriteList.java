/*
 * A pool of entities built up front: free ones wait to be spawned, active ones are kept in order
 * at the front of the active array, with null past size().
 */
import java.util.Vector;

public class SpriteList {

    private Vector free;
    private Entity[] active;
    private int count;

    public SpriteList(GameContext game, GameData state, int capacity) {
        free = new Vector(capacity);
        active = new Entity[capacity];
        count = 0;
    }

    public void recycle(Entity entity) {
        free.addElement(entity);
    }

    public Entity spawn(int x, int y) {
        if (free.isEmpty()) {
            return null;
        }
        Entity entity = (Entity) free.elementAt(0);
        free.removeElementAt(0);
        entity.reset();
        entity.setPosition(x, y);
        active[count++] = entity;
        return entity;
    }

    public void remove(Entity entity) {
        for (int i = 0; i < count; i++) {
            if (active[i] == entity) {
                System.arraycopy(active, i + 1, active, i, count - i - 1);
                active[--count] = null;
                free.addElement(entity);
                return;
            }
        }
    }

    public Entity[] getActive() {
        return active;
    }

    public int size() {
        return count;
    }
}
