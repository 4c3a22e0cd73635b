/**
 * Hands a kind-0 actor on to a linked entity. Event 0 from such an entity records it; when an
 * event equal to pendingId arrives while mode is 0 and that actor overlaps this 16x24 box, this
 * entity and parentMenu both enter state 1 and the actor is placed at parentMenu's position with
 * zero velocity. State 1 starts animation frame 3, and the end of frame 5 returns to state 0.
 * reset clears parentMenu, so setParent must be called before a match.
 */
public class MenuScreen extends Entity {

	private SpriteList menu;
	
	private MenuScreen parentMenu;
	
	private int pendingId;
	PlayerUnit pendingActor;

	public MenuScreen(GameContext ctx, GameData st,SpriteList menu,AnimationData adata) {
		super(ctx,st,adata,(byte) 21);
		
		this.menu=menu;
		
		reset();
	}

	public void onEvent(int event,int value,Object source) {
		switch(event) {
		case 0:
			switch(((Entity)source).getKind()) {
			case 0:
				pendingActor = (PlayerUnit)source;
			default:
			}
		default:
		}
		
		if(event==pendingId && mode==0 && pendingActor!=null) {
			if(overlaps(pendingActor.getScreenX(),pendingActor.getScreenY(),pendingActor.getWidth(),pendingActor.getHeight(),
							getScreenX(),getScreenY(),getWidth(),getHeight()))
			{
				setState(1);
				parentMenu.enter(pendingActor);
			}
			
			// The recorded actor is dropped after every matching event, whether or not it
			// overlapped.
			pendingActor=null;
		}
	}
	
	public void enter(Entity actor) {
		setState(1);
		
		actor.setPosition(posX,posY);
		actor.setVelocity(0,0);
	}
	
	 protected boolean canChangeState(int from,int to) {
	 	switch(to) {
	 	case 0:
	 		return true;
	 	case 1:
	 		movement.setFrame(3);
	 		return true;
	 	default:
	 		return false;
	 	}
	 }
	 
	 public void onFrameEnd(int frame,int next) {
	 	switch(frame) { 
	 	case 5:
	 		setState(0);
	 	default:
	 	}
	 }
	 
	 protected void onMoveStart() { }
	 protected void onStop() { }
	 
	 public int getWidth() { return 16; }
	 public int getHeight() { return 24; }
	 
	 public void reset() {
	 	setState(0);
	 	parentMenu=null;
	 	pendingId=-1;
	 	pendingActor=null;
	 }
	 
	 public boolean isActive() { return true; }
	 
	 public void setPendingId(int id) { pendingId=id; }
	 public void setParent(MenuScreen parent) { parentMenu=parent; }
}
