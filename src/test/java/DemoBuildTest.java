/*
 * Checks the demo build, started with demo.jad's properties: the timer option turns on, and
 * exiting shows a thank-you page before the MIDlet closes.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The demo build: GameMidlet with Demo-Mode set in its properties (demo.jad).
 */
public class DemoBuildTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Play.start returns at once if the emulator already runs, so demo.jad takes effect only
        // when this class starts it first.
        Play.start("--propertiesjad", "demo.jad");
    }

    @Test
    public void timerReadsOnAndExitShowsTheDemoPageFirst() throws Exception {
        assertTrue(GameMidlet.demoMode);
        Play.menuTo(2);
        Play.press(18);
        assertEquals(2, Play.state().timerMode);

        Play.menuTo(7);
        Play.press(18);
        assertTrue(Play.page() instanceof TextBox);
        assertTrue(((String) Play.get(Play.page(), "text")).startsWith("Thank you"));
        Play.press(18);
        Play.waitFor(() -> Play.page() == null, 2000);
    }
}
