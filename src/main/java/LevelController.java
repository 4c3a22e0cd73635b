/*
 * Keeps the current stage's trigger boxes in three parallel Vectors holding box, event value and
 * id. loadLevelObjects rebuilds them from data.stage. checkCollisions tests both bound actors
 * against each box on every call, fires the box's value and id on the event queue and removes it,
 * so a box fires once per load. onEvent reacts to queue events: event 2 by the id in value, event
 * 17 by releasing box 304 on stage 3, and others by a one-time camera pan per stage guarded by
 * triggered. bind must run before checkCollisions or onEvent use the actors.
 */
import java.util.Vector;

public class LevelController implements Notifiable {
  private GameContext context;
  private GameData data;
  private EventQueue events;
  /**
   * hitBoxes, hitValues and hitIds share indices; every add or remove must touch all three in the
   * same order.
   */
  private Vector hitBoxes;
  private Vector hitValues;
  private Vector hitIds;
  private PlayerUnit actor;
  private PartnerUnit playerPos;
  TargetActor target;
  boolean triggered;

  public LevelController(GameContext context, GameData data) {
    this.context = context;
    this.data = data;
    events=this.context.events;
    hitBoxes = new Vector(24);
    hitValues = new Vector(24);
    hitIds = new Vector(24);
  }

  /**
   * Resets the trigger boxes of the current stage.
   */
  public void loadLevelObjects() {
    // Cleared on each load so the stage's pan can happen once more.
    this.triggered = false;

    // Only stages 0 to 3 rebuild the lists; any other stage keeps the previous boxes.
    switch(data.stage) {
    case 0:
      hitBoxes.removeAllElements();
      hitIds.removeAllElements();
      hitValues.removeAllElements();
      
      hitBoxes.addElement(new Rect(25, 228, 20, 80));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(0));

      // Variant 1 keeps only one box in this group, at the spot of box 4 but with id 24.
      if(data.variant!=1)
      {
	      hitBoxes.addElement(new Rect(320, 224, 48, 16));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(1));

	      hitBoxes.addElement(new Rect(235, 135, 20, 50));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(2));

	      hitBoxes.addElement(new Rect(654, 226, 30, 10));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(3));

	      hitBoxes.addElement(new Rect(415, 230, 20, 80));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(4));
	      
	      hitBoxes.addElement(new Rect(510, 145, 30, 5));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(7));
	      
	      hitBoxes.addElement(new Rect(596, 211, 20, 50));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(8));
	      
	      hitBoxes.addElement(new Rect(648, 146, 30, 50));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(10));
	      
	      hitBoxes.addElement(new Rect(689, 98, 20, 50));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(11));
	      
	      hitBoxes.addElement(new Rect(894, 113, 20, 50));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(12));
	      
	      hitBoxes.addElement(new Rect(1089, 178, 20, 50));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(16));
	      
	      hitBoxes.addElement(new Rect(1278, 178, 20, 50));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(18));
	      
	      hitBoxes.addElement(new Rect(71, 207, 32, 32));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(21));
      } else {
	      hitBoxes.addElement(new Rect(415, 230, 20, 80));
	      hitValues.addElement(new Integer(1));
	      hitIds.addElement(new Integer(24));
      }
      
      hitBoxes.addElement(new Rect(1733, 97, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(19));
      
      hitBoxes.addElement(new Rect(1771, 159, 50, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(22));
      
      break;
      
    case 1:
      hitBoxes.removeAllElements();
      hitIds.removeAllElements();
      hitValues.removeAllElements();

      hitBoxes.addElement(new Rect(30, 417, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(100));

      hitBoxes.addElement(new Rect(792, 449, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(106));

      hitBoxes.addElement(new Rect(665, 320, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(107));

      hitBoxes.addElement(new Rect(947, 434, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(111));
      
      hitBoxes.addElement(new Rect(1170, 482, 50, 10));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(112));	//only the partner can trigger this one
      
    break;

    case 2:
      hitBoxes.removeAllElements();
      hitIds.removeAllElements();
      hitValues.removeAllElements();

      hitBoxes.addElement(new Rect(28, 82, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(200));
      
      hitBoxes.addElement(new Rect(83, 163, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(202));
      
      hitBoxes.addElement(new Rect(138, 401, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(204));

      hitBoxes.addElement(new Rect(828, 402, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(205));
      
      hitBoxes.addElement(new Rect(810, 81, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(208));

    break;
    
    case 3:
      hitBoxes.removeAllElements();
      hitIds.removeAllElements();
      hitValues.removeAllElements();

      hitBoxes.addElement(new Rect(30, 256, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(300));
      
      hitBoxes.addElement(new Rect(1034, 148, 230, 10));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(302));
      
      hitBoxes.addElement(new Rect(1064, 368, 20, 50));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(303));
      
      // This zero-size box only matches an actor standing exactly at (-20,-20).
      hitBoxes.addElement(new Rect(-20, -20, 0, 0));
      hitValues.addElement(new Integer(1));
      hitIds.addElement(new Integer(304));	//placed off the field, fired through event 17

    break;
    
    }
  }

  /**
   * Checks whether either player stands inside a trigger box.
   * Fires the associated event on a hit and removes the triggered box from the lists.
   */
  public void checkCollisions(int frame) {
    for(int i=0;i<hitBoxes.size();i++) {
      Rect h = (Rect)hitBoxes.elementAt(i);
      // An actor is inside when its pixel x lies from h.x to h.x+width and its y from h.y-height
      // up to h.y, ends included; Rect(25,228,20,80) covers x 25..45 and y 148..228.
      if((FixedPoint.toInt(actor.getX())>=h.x && FixedPoint.toInt(actor.getX())<=h.x+h.width && FixedPoint.toInt(actor.getY())<=h.y && FixedPoint.toInt(actor.getY())>=h.y-h.height) ||
	 (FixedPoint.toInt(playerPos.getX())>=h.x && FixedPoint.toInt(playerPos.getX())<=h.x+h.width && FixedPoint.toInt(playerPos.getY())<=h.y && FixedPoint.toInt(playerPos.getY())>=h.y-h.height)
) {
	int v=((Integer)hitValues.elementAt(i)).intValue();
	int hitid=((Integer)hitIds.elementAt(i)).intValue();
	// Box 112 fires only for the partner position; if just the player is inside, return ends the
	// whole scan, so later boxes wait for the next call.
	if(hitid==112 && !(FixedPoint.toInt(playerPos.getX())>=h.x && FixedPoint.toInt(playerPos.getX())<=h.x+h.width && FixedPoint.toInt(playerPos.getY())<=h.y && FixedPoint.toInt(playerPos.getY())>=h.y-h.height)) return;
	events.fire(v,hitid);
	// All three lists shrink together, and i-- makes the loop revisit index i, which now holds the
	// next box.
	hitBoxes.removeElementAt(i);
	hitValues.removeElementAt(i);
	hitIds.removeElementAt(i);
	i--;
      }
    }
  }

  /**
   * @see Notifiable
   */
  public void onEvent(int event, int value, Object source) {
    if(event==2) {
      switch(value) {
      // Id 210 sets the target's state to 1 and fires id 211 with value 1.
      case 210: target.setState(1);
	events.fire(1,211);
	break;
      case 23:
      case 211:
      case 114: case 306:
       	// These ids schedule event 13 after a delay of 1500 instead of triggering event 3.
       	events.scheduleAfter(13,1500);
	break;
      default:
	// Any other id triggers event 3; id 24 first makes the partner playable and id 20 first calls
	// setHasPartner(false) on the player actor.
	if(value==24) { data.partnerPlayable = true; }
	else if(value==20) { actor.setHasPartner(false); }
        events.trigger(3);
      }
    }
    else if(event == 17) {
      if(data.stage==3) {
	Integer dialog = new Integer(304);
	// indexOf compares with equals, so a fresh Integer finds the stored id.
	int did = hitIds.indexOf(dialog);
	  
	if(did!=-1) {
		// Removing the box before firing keeps it from firing a second time through
		// checkCollisions.
		removeById(dialog.intValue());
		events.fire(1, dialog.intValue());
	}
      }
    }
    else {
    switch(data.stage) {
    case 0:
      switch(event) {
      case 5:
	// triggered limits the pan to once per load; panX and panY are stored in fixed point.
	if(!triggered)
	{
	  triggered=true;
	  data.panX=FixedPoint.toFixed(1296);
	  data.panY=FixedPoint.toFixed(64);
	  events.trigger(14);
	}
      break;
      case 16:
	removeById(3);
      break;
      default: break;
      }
    break;
    
    case 1:
      switch(event) {
	case 5:
	    // Box 106 is removed on every event 5 in stage 1, even after the pan has run.
	    removeById(106);
		if(!triggered) {
			triggered=true;
			data.panX=FixedPoint.toFixed(790);
			data.panY=FixedPoint.toFixed(400);
			// Stage 1 schedules event 14 after a delay of 300, where stages 0 and 2 trigger it at
			// once.
			events.scheduleAfter(14,300);
	} break;
	default: break;
      }

    break;

    case 2:
      switch(event) {
	case 9:
	if(!triggered)
	{
	  triggered=true;
	  data.panX=FixedPoint.toFixed(250);
	  data.panY=FixedPoint.toFixed(350);
	  events.trigger(14);
	}
	break;
	default: break;
      }
    break;


    default:
    break;
    }
    }
  }

  /**
   * Binds the currently active player and partner actors to this controller.
   */
  public void bind(PlayerUnit p, PartnerUnit c, TargetActor tar) {
    actor = p;
    playerPos = c;
    target = tar;
  }

  /**
   * Removes a trigger box from the lists by its ID.
   */
  private void removeById(int id) {
    // Removes only the first box with this id and does nothing when no box has it.
    Integer search = new Integer(id);
    int index = hitIds.indexOf(search);
    
    if(index!=-1) {
      hitBoxes.removeElementAt(index);
      hitValues.removeElementAt(index);
      hitIds.removeElementAt(index);
    }
  }
}
