/**
 * Moves a character horizontally out from its partner and back, drawing a repeated trail between
 * them, with mode as a small state machine. States 1 and 3 travel in the facing direction at 85
 * units, state 2 travels back with collisions off, state 4 halts, and state 0 hides it and hands
 * control back to the partner through chooseInitialState. Each update measures how far it has gone
 * past the partner and retracts beyond 80 or on a wall hit. setPartner must be called before any
 * non-zero mode, since update, render and state changes read partner.
 */
public class PlayerCharacter extends Entity {
	
	private PartnerUnit partner;
	
	/**
	 * Rock touched in state 3; while it is not moving on its own it gets this frame's
	 * displacement, and it is dropped once it is seen moving.
	 */
	TimedSprite pushedRock;
	
	public PlayerCharacter(final GameContext game, final GameData level, final AnimationData model) {
		super(game, level, model, (byte) 2);
		
		reset();		
	}
	
	public void update(int milli, TileMap walls, Entity[] platforms, int pCount, Entity[] enemies, int eCount, Entity[] gems, int gCount, Entity[] sprites, int sCount) {
		if (mode == 0) {
			return;
		}
		
		// Kept so the rock is pushed by exactly the distance super.update moved this character.
		int origX = posX;

		super.update(milli, walls, platforms, pCount, enemies, eCount, gems, gCount, sprites, sCount);
		
		if (pushedRock != null) {
            if (!pushedRock.isMoving()) {
                pushedRock.setPendingMove(posX - origX, 0);
            }
            else {
            	pushedRock = null;
            }
        }

		if (hitWall) {
			setState(2);
		}
		else {
			// Distance past the partner in the facing direction, so it grows positive as the
			// character extends; mirrored, the partner's offset is left out.
			int divergence = posX - MathUtil.toFixed(partner.getScreenX() + partner.getOffsetX());	
			
			if (isMirrored()) {
				divergence = MathUtil.toFixed(partner.getScreenX()) - posX;
			}
			
			if (divergence > MathUtil.toFixed(80)) {
				setState(2);
			}
			
			// Negative divergence while retracting means it has come back past the partner, so it
			// returns to state 0.
			if (divergence < 0 && mode == 2) {
				setState(0);
			}
		}
	}

	public void render(GraphicsContext g, TileMap walls) {
		if (mode == 0) {
			return;
		}

		int origX = posX;

		// Draw the trail.
		movement.setFrame(0);
        
		// One full frame width in fixed point, used as the spacing between trail copies.
		int halfWidth = MathUtil.toFixed(movement.getFrameWidth());
		
		if (!isMirrored()) {
			// Left-to-right step size.
			int startX = MathUtil.toFixed(partner.getScreenX() + partner.getOffsetX());			
			int range = MathUtil.add(movement.alignX(posX), -startX);
			// Example: frame width 8 and a range of 24 give a step of 3, so four copies land at
			// offsets 0, 8, 16 and 24 from startX.
			int step = MathUtil.div(range, halfWidth);
			
			// Render a trail of copies from the partner to this character.
			for (int i = 0; i <= MathUtil.toInt(step); i++) {
				posX = MathUtil.add(startX, MathUtil.mul(MathUtil.toFixed(i), halfWidth));
				super.render(g, walls);
			}
		}
		else {
			// Right-to-left step size.
			int endX = MathUtil.toFixed(partner.getScreenX());

			int range = MathUtil.add(endX, -posX);
			int step = MathUtil.div(range, halfWidth);
			
			// Render a trail of copies from the partner to this character.
			for (int i = MathUtil.toInt(step); i >= 0; i--) {
				// Mirrored copies are placed leftward from the partner's screen X, far end first.
				posX = MathUtil.add(endX, MathUtil.mul(MathUtil.toFixed(i), -halfWidth));
				super.render(g, walls);
			}
		}
		
		// super.render reads posX, so the real position is restored before the frame-1 head is
		// drawn over the trail.
		posX = origX;
		movement.setFrame(1);
		
		super.render(g, walls);
	}

	public void onEvent(int event, int value, Object source) {
		switch(event) {
		case 0:
			final Entity entity = (Entity)source;
	
			switch (entity.getKind()) {
				case 4:
					if (mode == 3) {
						pushedRock = (TimedSprite)source;
					}
					break;
				case 22:
					// Kind 22 in state 1 halts the character and gives the partner the touched
					// entity's screen X as its target.
					if (mode == 1) {
						final ActorSprite handhold = (ActorSprite)source;
						partner.setTargetX(MathUtil.toFixed(handhold.getScreenX()));
						
						setState(4);
					}
					break;						
				case 5:
				case 6:
				case 8:
				case 19:
				case 28:
					// Touching any of these kinds, including 19 used by WaitingActor, makes it
					// retract.
					setState(2);
					break;
			}	
			
			break;
		}			
	}

	protected boolean canChangeState(int from, int to) {		
		switch(to) {
		case 0:
			switch(from) {
				case 1:
				case 2:
				case 3:
					// Leaving states 1 to 3 stops it and lets the partner choose its state; any
					// origin other than 1 to 4, including 0 itself, is refused.
					velX = 0;

					partner.chooseInitialState();

					return true;
				case 4:
					return true;
			}				
			
			// Unhandled state.
			return false;
		case 1:
		case 3:
			if (isMirrored()) {
				velX = MathUtil.toFixed(-85);
			}
			else {
				velX = MathUtil.toFixed(85);
			}

			collisionsDisabled = false;
			return true;
		case 2:
			// Retracting drops the pushed rock, reverses the direction of travel and sets
			// collisionsDisabled.
			pushedRock = null;

			if (isMirrored()) {
				velX = MathUtil.toFixed(85);
			}
			else {
				velX = MathUtil.toFixed(-85);
			}
			
			collisionsDisabled = true;
			return true;
		case 4:
			velX = 0;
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

	public int getCenterX() {
		return movement.getFrameWidth();
	}

	public void reset() {
		setMirrored(false);
		
		// mode is assigned directly, so canChangeState's rules and side effects are bypassed.
		mode = 0;

		velX = 0;
		velY = 0;
		gravity = 0;

		movement.setFrame(1);
		
		pushedRock = null;
		
		collisionsDisabled = false;
	}

	public boolean isActive() {
		return mode != 0;
	}

	public void setPartner(PartnerUnit partner) {
		this.partner = partner;
	}
}
