/*
 * The game's events: (id, value) pairs queued by whoever raises them and handed to every listener,
 * in the order raised, when the game stage calls update. An event may wait a number of
 * milliseconds first. Id 0, a touch between two entities, goes straight from one entity to the
 * other and never passes through here.
 */
import java.util.Vector;

public class EventQueue {

    private Vector listeners = new Vector();
    private Vector waiting = new Vector();   // int[] { id, value, milliseconds left }

    public void addListener(Notifiable listener) {
        listeners.addElement(listener);
    }

    public void clear() {
        listeners.removeAllElements();
        waiting.removeAllElements();
    }

    public void fire(int id, int value) {
        start(id, value, 0);
    }

    public void trigger(int id) {
        start(id, 0, 0);
    }

    public void scheduleAfter(int id, int ms) {
        start(id, 0, ms);
    }

    public void start(int id, int value, int ms) {
        waiting.addElement(new int[] { id, value, ms });
    }

    /**
     * Counts down the waiting events and delivers those that are due; events raised while
     * delivering wait for the next call.
     */
    public void update(int delta) {
        Vector due = new Vector();
        for (int i = 0; i < waiting.size(); i++) {
            int[] event = (int[]) waiting.elementAt(i);
            event[2] -= delta;
            if (event[2] <= 0) {
                due.addElement(event);
                waiting.removeElementAt(i--);
            }
        }
        for (int i = 0; i < due.size(); i++) {
            int[] event = (int[]) due.elementAt(i);
            for (int l = 0; l < listeners.size(); l++) {
                ((Notifiable) listeners.elementAt(l)).onEvent(event[0], event[1], null);
            }
        }
    }
}
