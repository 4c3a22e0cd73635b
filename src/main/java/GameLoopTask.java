import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

class GameLoopTask extends TimerTask {

   private GameEngine canvas;

   private final GameEngine game;


   public GameLoopTask( GameEngine game, GameEngine engine ) {
    this.game = game;
    canvas = engine;
  }


  public void run() {
    while( true ) {
      if( !canvas.isPaused( canvas ) ) {
        long cur = System.currentTimeMillis();

        // move the pending state into the current one and clear it
        canvas.setCurrentState( canvas, canvas.getPendingState( canvas ) );
        canvas.setPendingState( canvas, 0L );

        int delta = (int) (cur - canvas.getLastTime( canvas ));
        if( delta > 0 ) {
          canvas.getLogic( canvas ).notifyEvent( delta );

          canvas.getAnimator( canvas ).tick( delta );

          canvas.setLastTime( canvas, cur );
        }

        ( (Canvas) canvas.getDisplay( canvas ) ).repaint();
        ( (Canvas) canvas.getDisplay( canvas ) ).serviceRepaints();
      }
      Thread.yield();
    }
  }
}
