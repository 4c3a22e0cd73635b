/**
 * Single no-argument action for callers to invoke as a callback.
 */
public interface Callback {
	public void run();
}
