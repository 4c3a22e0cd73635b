/*
 * Runs the game forever on the timer thread: while unpaused it promotes the pending state, feeds
 * the elapsed milliseconds to the logic and the engine, then repaints and waits for the paint.
 */
import java.util.TimerTask;

class GameLoopTask extends TimerTask {

   private GameEngine canvas;


   public GameLoopTask( GameEngine engine ) {
    canvas = engine;
  }


  public void run() {
    while( true ) {
      if( !GameEngine.isPaused( canvas ) ) {
        long cur = System.currentTimeMillis();

        // move the pending state into the current one and clear it
        GameEngine.setCurrentState( canvas, GameEngine.getPendingState( canvas ) );
        GameEngine.setPendingState( canvas, 0L );

        // When delta is 0 the step and the lastTime update are both skipped, so no time is lost.
        int delta = (int) (cur - GameEngine.getLastTime( canvas ));
        if( delta > 0 ) {
          GameEngine.getLogic( canvas ).update( delta );

          canvas.tick( delta );

          GameEngine.setLastTime( canvas, cur );
        }

        canvas.repaint();
        canvas.serviceRepaints();
      }
      Thread.yield();
    }
  }
}
