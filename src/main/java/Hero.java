/**
 * A kind-10 projectile that runs the shared movement physics only in mode 0 and drops out of its
 * sprite list when it hits a wall or tile, when an entity of kind 0 or 1 touches it, or when its
 * timer fills. Velocity is given in scaled units and converted in setVelocity, which also puts it
 * in mode 0. Once startPath has run, it draws a line from the recorded start point instead of its
 * sprite.
 */
public class Hero extends Entity implements Notifiable {

	// Velocity scale:
	protected static final int UNIT = FixedPoint.toFixed(100);

	SpriteList	listener;
	
	Accumulator	frameTimer;

	int	rawX, rawY;	

	boolean	showPath;
	/**
	 * Sub-pixel position captured by startPath; the start of the drawn line.
	 */
	int	startX, startY;

	public Hero(
			GameContext level, GameData layer, SpriteList listener, AnimationData lib
		) {
		super(level, layer, lib, (byte) 10);

		this.listener = listener;
		frameTimer = new Accumulator(3500);
	}
	
	// Resets the hero:
	public void reset()
	{
		setState(-1);
		gravity = 0;
		// This override also calls setState(0), so reset ends in mode 0 with zero velocity, not in
		// mode -1.
		setVelocity(0,0);

		frameTimer.reset();
		movement.setMirrored(false);
		
		showPath = false;
	}
	
	public void update (
			int elapsed, TileMap map, Entity[] others, int otherCount,
			Entity[] solids, int solidCount, Entity[] fixed, int fixedCount,
			Entity[] tfe, int tfec) {
		switch (mode) {
		case 0:
			super.update(elapsed, map, others, otherCount, solids, solidCount, fixed, fixedCount, tfe, tfec);
			// The base update clears both flags before moving, so they only reflect this frame's
			// horizontal or vertical stop.
			if (hitWall || collided) {
				listener.remove(this);
			}
			if (frameTimer.accumulate(elapsed)) {
				frameTimer.reset();
				listener.remove(this);
			}
			break;
		}
	}	
	public void render(GraphicsContext gfx, TileMap map) {
    if (showPath) {
    	for ( int k  = 0; k < 3 ; ++k ) {    
    		// Three passes, each moved down by one more pixel, draw a line three pixels thick.
    		int startY2 = startY + FixedPoint.toFixed(k), posY2 = this.posY + FixedPoint.toFixed(k);
    		
    		int sx = FixedPoint.toInt( FixedPoint.add(startX, -map.getScrollX())) +
    		map.getViewX(), sy = FixedPoint.toInt( FixedPoint.add(startY2, -map.getScrollY())) + map.getViewY(), vx =
				FixedPoint.toInt( FixedPoint.add(posX, -map.getScrollX())) +
					map.getViewX(),  vy = FixedPoint.toInt( FixedPoint.add(posY2, -map.getScrollY())) + map.getViewY();
    		gfx.setColor(16711680);
    		gfx.drawLine(sx,sy,vx,vy);
			
		// make sure it updates properly...
    		int dx1 = FixedPoint.toInt(FixedPoint.add(posX,-startX)), dx2 = FixedPoint.toInt(FixedPoint.add(posY2,-startY2));
    		if (dx1 < 0) dx1 = -dx1;
    		if (dx2 < 0) dx2 = -dx2;
    		int mx = FixedPoint.toInt(startX);
    		if (FixedPoint.toInt(posX)<mx) mx = FixedPoint.toInt(posX);
    		int my = FixedPoint.toInt(startY2);
    		if (FixedPoint.toInt(posY2)<my) my = FixedPoint.toInt(posY2);
    		// Marks the box spanned by the line's two ends as needing a redraw, using the absolute
    		// differences as width and height.
    		map.markDirty ( mx,my,dx1,dx2 );
		}
    } else super.render(gfx, map);
	}
	public void onEvent ( int event, int param, Object source ) {
		switch (event) {
		case 0:
		Entity pent = (Entity)source;
		// Event 0 is the overlap notification raised during movement against fixed entities; only
		// kinds 0 and 1 remove the hero.
		switch ( pent.getKind() ) {
			case 0:
			case 1:
					listener.remove ( this );
				break;
			default:
		}
		}
	}

// trivial implementations
	protected boolean canChangeState(int from, int to) {
		return true;
	}
	
	public void onFrameEnd(int frame, int next) {}
	
	public void onMoveStart() {}
	public void onStop() {}
	
	public int getWidth() {
		return movement.getFrameWidth();
	}
	
	public int getHeight() {
		return movement.getFrameHeight();
	}			
	
	public void setVelocity(int velX, int velY) {
		rawX = velX;
		rawY = velY;
		// Velocities are multiplied by 100 in fixed point, and the raw values are kept in rawX and
		// rawY.
		super.setVelocity(FixedPoint.mul(velX,UNIT), FixedPoint.mul(velY,UNIT));
		setState(0);
	}

	public boolean isActive() {
		return mode==0;
	}
	
	public void startPath() {
		startX = this.posX;
		startY = this.posY;
		showPath = true;
	}
	
}
