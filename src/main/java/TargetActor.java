/**
 * Entity of kind 30 that, once in state 1, moves toward negative x at 45 units and hands itself to
 * its MenuScreen target on the first frame their rectangles overlap. States 0, 1 and 2 pick
 * animation frames 3, 1 and 4, and other states are refused. reset hides it, stops it, enters
 * state 0 at (-30, -30) and clears the target, so setTarget must follow before state 1.
 */
public class TargetActor extends Entity {
	private static final int bounceSpeed = MathUtil.toFixed(45);
	
	MenuScreen target;
	
	public TargetActor(final GameContext game, final GameData level, final AnimationData model) {
		super(game, level, model, (byte) 30);
	}

	public void update(int milli, TileMap walls, Entity[] platforms, int pCount, Entity[] enemies, int eCount, Entity[] gems, int gCount, Entity[] sprites, int sCount) {
		super.update(milli, walls, platforms, pCount, enemies, eCount, gems, gCount, sprites, sCount);

		// Hit Detection.

		if (mode == 1) {
			if (Entity.overlaps(target.getScreenX(), target.getScreenY(), target.getWidth(), target.getHeight(), getScreenX(), getScreenY(), getWidth(), getHeight())) {
				target.enter(this);
				
				// Moved to x 1100 so the same overlap is not found again on later frames.
				posX = MathUtil.toFixed(1100);
			}
		}
	}

	public void onEvent(int event, int value, Object source) {
	}

	protected boolean canChangeState(int from, int to) {
		switch(to) {
		case 0:
			movement.setFrame(3);
			return true;
		case 1:
			movement.setFrame(1);
			velX = -bounceSpeed;
			return true;
		case 2:
			movement.setFrame(4);
			return true;
		}		
		
		// Unhandled state.
		return false;
	}

	public void onFrameEnd(int frame, int next) {
	}

	protected void onMoveStart() {
	}
	
	protected void onStop() {
	}

	public int getWidth() {
		return movement.getFrameWidth();
	}

	public int getHeight() {
		return movement.getFrameHeight();
	}

	public void reset() {
		movement.setVisible(false);
		
		setVelocity(0, 0);
		
		setState(0);
					
		setPosition(MathUtil.toFixed(-30), MathUtil.toFixed(-30));
		
		target = null;
	}

	public boolean isActive() {
		return false;
	}

	public void setTarget(MenuScreen target) {
		this.target = target;
	}
}
