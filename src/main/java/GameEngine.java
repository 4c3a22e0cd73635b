/*
 * The game's full-screen canvas. Key presses and releases are gathered into the pending state as
 * bits (presses in the low word, releases in the high word) and handed to the stage on the loop
 * thread by tick; paint hands the screen to the current stage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameEngine extends Canvas {

    private static final long RELEASED = 1L << 32;

    // Shortest frame: the stages step in 1/256 seconds, so much shorter frames would not move.
    private static final int FRAME_MS = 40;

    private GameMidlet midlet;
    private ComponentManager logic;
    private boolean paused;
    private long pendingState;
    private long currentState;
    private long lastTime;
    private long skipped;

    public GameEngine(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public void setLogic(ComponentManager logic) {
        this.logic = logic;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public static boolean isPaused(GameEngine engine) {
        if (engine.paused) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        return engine.paused;
    }

    public static synchronized long getPendingState(GameEngine engine) {
        return engine.pendingState;
    }

    public static synchronized void setPendingState(GameEngine engine, long state) {
        engine.pendingState = state;
    }

    public static void setCurrentState(GameEngine engine, long state) {
        engine.currentState = state;
    }

    public static long getLastTime(GameEngine engine) {
        return engine.lastTime;
    }

    /**
     * Also adds the time page switches took since the last frame, so it is not counted as play.
     */
    public static void setLastTime(GameEngine engine, long time) {
        engine.lastTime = time + engine.skipped;
        engine.skipped = 0;
    }

    public static ComponentManager getLogic(GameEngine engine) {
        return engine.logic;
    }

    public void setElapsed(long elapsed) {
        skipped += elapsed;
    }

    /**
     * Hands this frame's key presses, then its releases, to the current stage, and waits out the
     * rest of the frame.
     */
    public void tick(int delta) {
        for (int index = 0; index < 19; index++) {
            if ((currentState & (1L << index)) != 0) {
                logic.keyPressed(index);
            }
        }
        for (int index = 0; index < 19; index++) {
            if ((currentState & (RELEASED << index)) != 0) {
                logic.keyReleased(index);
            }
        }
        currentState = 0;
        long wait = FRAME_MS - (System.currentTimeMillis() - lastTime - delta);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }
    }

    public void exit() {
        paused = true;
        logic.release();
        midlet.notifyDestroyed();
    }

    protected void paint(Graphics g) {
        logic.paintCurrent(GraphicsContext.attach(g));
    }

    protected void hideNotify() {
        logic.pause();
    }

    protected void showNotify() {
        logic.resume();
    }

    protected void keyPressed(int keyCode) {
        addKey(keyIndex(keyCode), 1L);
    }

    protected void keyReleased(int keyCode) {
        addKey(keyIndex(keyCode), RELEASED);
    }

    private synchronized void addKey(int index, long bit) {
        if (index >= 0) {
            pendingState |= bit << index;
        }
    }

    /**
     * 0 up, 1 down, 2 left, 3 right, 4 left soft, 5 right soft, 6 *, 7 #, 8..17 digits, 18 fire.
     */
    private int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 8 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case -6:
                return 4;
            case -7:
                return 5;
            case KEY_STAR:
                return 6;
            case KEY_POUND:
                return 7;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 0;
            case DOWN:
                return 1;
            case LEFT:
                return 2;
            case RIGHT:
                return 3;
            case FIRE:
                return 18;
        }
        return -1;
    }
}
