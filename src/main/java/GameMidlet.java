/*
 * The game's start: builds the canvas, the shared services and the stages once, then runs the
 * game loop on a timer. A demo build sets the MIDlet property Demo-Mode to true.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    public static String version = "1.0";
    public static boolean demoMode;

    private GameEngine engine;
    private Timer timer;

    protected void startApp() {
        // Everything is built only on the first call; the platform calls startApp again after each
        // pause, and then only the time base moves.
        if (engine == null) {
            // The version stays 1.0 when the descriptor gives none.
            if (getAppProperty("MIDlet-Version") != null) {
                version = getAppProperty("MIDlet-Version");
            }
            // Comparing from the literal's side makes a missing property read as false.
            demoMode = "true".equals(getAppProperty("Demo-Mode"));

            engine = new GameEngine(this);

            GraphicsContext gc = GraphicsContext.getInstance();
            gc.setWidth(engine.getWidth());
            gc.setHeight(engine.getHeight());
            // A 1x1 off-screen image gives the shared graphics context a Graphics object from the
            // start.
            gc.setGraphics(Image.createImage(1, 1).getGraphics());

            GameContext context = new GameContext();
            context.events = new EventQueue();
            context.images = new ImageCache();
            context.sounds = new SoundPlayer();
            context.bodyFont = new FontHolder((char) 1);
            context.titleFont = new FontHolder((char) 2);
            context.screenWidth = engine.getWidth();
            context.screenHeight = engine.getHeight();
            context.storage = new RecordStorage();
            context.random = new RandomSource();
            gc.setFont(context.bodyFont);

            // One manager is both the context's scene and the engine's logic, so stage switches,
            // keys and painting all go through it.
            ComponentManager manager = new ComponentManager(engine);
            context.scene = manager;
            manager.setLoader(new ScreenManager());
            engine.setLogic(manager);
            // Preloading with the finished context must come before switching to page 0.
            manager.preload(context);
            manager.switchTo(0);
            Display.getDisplay(this).setCurrent(engine);

            // The time base is set right before the loop is scheduled, after all loading is done.
            GameEngine.setLastTime(engine, System.currentTimeMillis());
            timer = new Timer();
            // Scheduled once with no delay and no period.
            timer.schedule(new GameLoopTask(engine), 0);
        } else {
            // The time the MIDlet spent paused is not play.
            GameEngine.setLastTime(engine, System.currentTimeMillis());
        }
        // Both paths end unpaused; pauseApp sets the flag back, and isPaused then sleeps 50 ms per
        // check.
        engine.setPaused(false);
    }

    protected void pauseApp() {
        engine.setPaused(true);
    }

    protected void destroyApp(boolean unconditional) {
        // The timer is null if the MIDlet is destroyed before it ever started.
        if (timer != null) {
            timer.cancel();
        }
    }
}
