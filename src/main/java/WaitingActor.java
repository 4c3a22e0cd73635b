/**
 * Entity of kind 19 that flips between animation frames 0 or 1 and frame 2 when touched by an
 * entity of kind 2, calling events.trigger with its pending value on each flip. After deactivate,
 * only the flip into frame 2 still happens. reset, also run by the constructor, sets frame 0, no
 * gravity, pending value -1 and active.
 */
public class WaitingActor extends Entity {
	private int pendingValue;
	private boolean active;
	
	public WaitingActor(final GameContext game, final GameData level, final AnimationData model) {
		super(game, level, model, (byte) 19);
		
		reset();		
	}

	public void onEvent(int event, int value, Object source) {
		switch (event) {
		case 0:
			final Entity entity = (Entity)source;
	
			switch (entity.getKind()) {
			case 2:
				// Frames 0 and 1 count as the same resting side.
				if (movement.getCurrentFrame() == 0 || movement.getCurrentFrame() == 1) {					
					movement.setFrame(2);

	                events.trigger(pendingValue);
				}
				else if (active) {
					movement.setFrame(0);

	                events.trigger(pendingValue);
				}

				break;
			}
			
			break;
		}
	}

	protected boolean canChangeState(int from, int to) {
		return true;
	}	

	public void onFrameEnd(int frame, int next) {
	}

	protected void onMoveStart() {
	}
	
	protected void onStop() {
		velX = 0;
	}

	public int getWidth() {
		return movement.getFrameWidth();
	}

	public int getHeight() {
		return movement.getFrameHeight();
	}

	public void reset() {
		movement.setFrame(0);

		gravity = 0;
		
		pendingValue = -1;
		active = true;
	}

	public boolean isActive() {
		return true;
	}
	
	public void setPendingValue(int pendingValue) {
		this.pendingValue = pendingValue;
	}
	
	public void deactivate() {
		active = false;
	}
	
	public void stopMovement() {
		movement.setFrame(0);
	}
}
