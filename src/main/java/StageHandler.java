/**
 * Per-page contract: timed update, render with a repaint flag, start and stop, key press and
 * release, and pause and resume hooks.
 */
public interface StageHandler {
	public void update(int delta);
	
	public void render(GraphicsContext g, boolean repaint);

	public void start();
	public void stop();

	public void keyPressed(int key);
	public void keyReleased(int key);

	public void pause();
	public void resume();
}
