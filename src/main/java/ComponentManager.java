/**
 * Holds the current screen handler and forwards the game loop's update, paint, key and pause calls
 * to it under one lock. Any Throwable is printed and swallowed, so a failing handler does not
 * propagate to the caller. A SceneListener set through setLoader must be present before preload,
 * switchTo or unload; it supplies resources and the handler for each page number. needsRepaint
 * tells the next paint to redraw in full. switchTo, resume and markDirty set it, and paintCurrent
 * consumes it.
 */
public class ComponentManager {

    private GameEngine engine;
    private SceneListener loader;
    private StageHandler current;
    boolean needsRepaint;

    public ComponentManager(GameEngine engine)
    {
        this.engine = engine;
        this.loader = null;
        this.current = null;
    }

    public void preload(GameContext context)
    {
        // Images and sounds are loaded before attach. unload runs the same three steps in reverse
        // order.
        this.loader.loadImages(context.images);
        this.loader.loadSounds(context.sounds);
        this.loader.attach(context);
    }

    public void unload(GameContext context)
    {
        this.loader.detach(context);
        this.loader.releaseSounds(context.sounds);
        this.loader.releaseImages(context.images);
    }

    public synchronized void switchTo(int page)
    {
        try {
            // The time spent stopping the old handler and starting the new one is reported to the
            // engine through setElapsed.
            long startTime = System.currentTimeMillis();
            if (this.current != null) {
                this.current.stop();
            }

            // If the loader returns null, there is no current handler, and every forwarded call is
            // skipped until the next switch.
            this.current = this.loader.getPage(page);
            if (this.current != null) {
                this.current.start();
            }

            long endTime = System.currentTimeMillis();
            this.engine.setElapsed(endTime - startTime);
            this.needsRepaint = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void release()
    {
        try {
            if (this.current != null) {
                this.current.stop();
            }

            this.current = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void update(int delta)
    {
        try {
            if (this.current != null) {
                this.current.update(delta);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void paintCurrent(GraphicsContext graphics)
    {
        try {
            if (this.current != null) {
                // The flag is cleared only after a forced render returns. If render throws, the
                // flag stays set and the next paint forces again.
                if (this.needsRepaint) {
                    this.current.render(graphics, true);
                    this.needsRepaint = false;
                } else {
                    this.current.render(graphics, false);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void keyPressed(int index)
    {
        try {
            if (this.current != null) {
                this.current.keyPressed(index);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void keyReleased(int index)
    {
        try {
            if (this.current != null) {
                this.current.keyReleased(index);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void pause()
    {
        try {
            if (this.current != null) {
                this.current.pause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void resume()
    {
        try {
            if (this.current != null) {
                // A full repaint is requested only when there is a handler to resume.
                this.needsRepaint = true;
                this.current.resume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void exit()
    {
        this.engine.exit();
    }

    public void setLoader(SceneListener loader)
    {
        this.loader = loader;
    }

    public void markDirty()
    {
        this.needsRepaint = true;
    }
}
