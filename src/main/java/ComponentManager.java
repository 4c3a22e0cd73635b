public class ComponentManager {

    private GameEngine profiler;
    private SceneListener loader;
    private StageHandler current;
    boolean needsRepaint;

    public ComponentManager(GameEngine engine)
    {
        this.profiler = engine;
        this.loader = null;
        this.current = null;
    }

    public void preload(GameContext context)
    {
        this.loader.addListener(context.images);
        this.loader.addSink(context.sounds);
        this.loader.attach(context);
    }

    public void unload(GameContext context)
    {
        this.loader.detach(context);
        this.loader.removeSink(context.sounds);
        this.loader.removeListener(context.images);
    }

    public synchronized void switchTo(int page)
    {
        try {
            long startTime = System.currentTimeMillis();
            if (this.current != null) {
                this.current.stop();
            }

            this.current = this.loader.getPage(page);
            if (this.current != null) {
                this.current.start();
            }

            long endTime = System.currentTimeMillis();
            this.profiler.setElapsed(endTime - startTime);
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

    public synchronized void notifyEvent(int stage)
    {
        try {
            if (this.current != null) {
                this.current.setStage(stage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void paintCurrent(GraphicsContext graphics)
    {
        try {
            if (this.current != null) {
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

    public synchronized void notifyCommand(int index)
    {
        try {
            if (this.current != null) {
                this.current.setIndex(index);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void notifyValue(int speed)
    {
        try {
            if (this.current != null) {
                this.current.setSpeed(speed);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void notifyEnd()
    {
        try {
            if (this.current != null) {
                this.current.pause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void notifyStart()
    {
        try {
            if (this.current != null) {
                this.needsRepaint = true;
                this.current.resume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void flush()
    {
        this.profiler.exit();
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
