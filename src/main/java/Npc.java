/**
 * A kind-11 entity that blinks between mode 0 (drawn and active) and mode 1 (hidden) each time its
 * frame timer fills. The shared movement update still runs in both modes. setOptions picks its
 * facing frame and starting mode, and it ignores all events.
 */
public class Npc extends Entity {
	private Accumulator frameTimer;
	
	public Npc(
			GameContext level, GameData layer, AnimationData lib
		) {
		super(level, layer, lib, (byte) 11);
		
				frameTimer = new Accumulator(2000);
	}	
	public void update(
			int elapsed, TileMap map, Entity[] others, int otherCount,
		Entity[] solids, int solidCount, Entity[] fixed, int fixedCount,
			Entity[] spitfire, int spitfireCount
		) {	
		
		super.update(elapsed, map, others, otherCount, 
		solids, solidCount, fixed, fixedCount, spitfire, spitfireCount);
		
		// Each time the timer fills it is reset and the mode flips: 0 goes to 1, and any other
		// mode goes to 0.
		if ( frameTimer.accumulate(elapsed) ) {
			frameTimer.reset();			
			if (mode==0) setState(1);
			else setState(0);
		}			
	}	
	public void render(GraphicsContext gfx, TileMap map) {	  		
		// In mode 1 nothing is drawn and no screen area is marked dirty.
		if ( mode == 0 ) super.render(gfx, map);
	}
	
	public void onEvent( int event, int param, Object source) {}

// trivial implementations
	protected boolean canChangeState(int from, int to) {
		return true;
	}
	
	public void onFrameEnd(int frame, int next) {}
	
	protected void onMoveStart() {}
	
	protected void onStop() {}
	
	public int getWidth() {
		return movement.getFrameWidth();
	}
	
	public int getHeight() {
		return movement.getFrameHeight();
	}				
	
	public void reset() {
	// With gravity at 0, vertical motion comes only from velocity or pending moves.
	gravity = 0;
	frameTimer.reset();
	
	}
	public boolean isActive() {
	return mode==0;
	}
	
	public void setOptions(boolean mirrored, boolean active) {
		// A mirrored NPC shows frame 2 and an unmirrored one shows frame 0.
		if ( mirrored ) 
			movement.setFrame(2);
		else 
			movement.setFrame(0);		
			if ( active ) {
				setState(0);
				} else {
				setState(1);
				}
	}
}
