/**
 * Implemented by entities that receive event callbacks.
 */
public interface Notifiable {
    /**
     * Called when an event fires.
     * @param eventId event index
     * @param value event value
     * @param source optional entity reference
     */
    void onEvent(int eventId, int value, Object source);
}
