/*
 * Each update, scans its enemies list for one horizontally near its position. When one is found,
 * the bound Turret is idle and a random draw passes, it locks the turret's position and moves its
 * movement animation from frame 0 to 1. isActive reports frame 0, and reset returns to that frame
 * and drops the target, so setTarget must be called again before an enemy comes near.
 */
import java.util.Random;

public class EnemyController extends Entity {
	
	private Entity enemies[]=new Entity[2];
	
	private int enemyCount;
	
	private Turret target;
	
	private Random random;

	public EnemyController(GameContext ctx,GameData state,AnimationData adata,Entity[] entities,int num) {
		super(ctx,state,adata,(byte) 29);
		
		enemyCount=num;
		enemies=entities;
		
		random=new Random();
	}
	
	public void update(int delta,TileMap m,Entity[] foes0,int num0,Entity foes1[],int num1,
										Entity foes2[],int num2,Entity foes3[],int num3) {
		super.update(delta,m,foes0,num0,foes1,num1,foes2,num2,foes3,num3);
		
		// random.nextInt()%4 lies in -3..3 and only 2 or -2 pass, so this succeeds in about one
		// update in four.
		if(hasNearbyEnemy() && target.isIdle() && Math.abs(random.nextInt()%4)==2) {
			target.lockPosition();
		
			if(movement.getCurrentFrame()==0) movement.setFrame(1);
		}
	}

	public void onEvent(int event,int value,Object source) { }
	
	protected boolean canChangeState(int from,int to) { return false; }
	 
	 public void onFrameEnd(int frame,int next) { }
 
	 protected void onMoveStart() { }
	 protected void onStop() { }
	 
	 public int getWidth() { return movement.getFrameWidth(); }
	 public int getHeight() { return movement.getFrameHeight(); }
	 public int getBodyWidth() { return movement.getFrameWidth(); }
	 
	 public void reset() {
	 	movement.setFrame(0);
	 	gravity=0;
	 	
	 	target=null;
	 }
	 
	 public boolean isActive() { return movement.getCurrentFrame()==0; }
	 
	 private boolean isNear(Entity other,int w,int h) {
	 	if((other.getKind()==0 && state.activeCharacter!=0) ||
	 	   (other.getKind()==1 && state.activeCharacter!=1)) { return false; }
	 		
	 	int scale=3;
	 
	 	int dx=posX-other.getX();
		
		if(dx<0) dx*=-1;
		// Only horizontal distance counts: w 16 gives a reach of 48 pixels, converted to fixed
		// point before comparing.
		if(dx<FixedPoint.toFixed(w*scale)) return true;

		return false;
	 }
	 
	 private boolean hasNearbyEnemy() {
 		for(int i=0;i<enemyCount;++i) {
 			if(isNear(enemies[i],16,16)) return true;
 		}
 		
 		return false;
	}
	
	public void setTarget(Turret t) { target=t; }
}
