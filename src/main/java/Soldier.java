/*
 * Runs one soldier in a chain held in a shared SpriteList, where unarmed soldiers take turns.
 * Activation starts the animation, the end of frame 5 enters a waiting state, and when the
 * 2000-unit fire timer fills the soldier returns to idle. A soldier with index -1 then activates
 * the next member. An event whose id equals the index activates only the first living member.
 * Armed soldiers act only once shielded: they show frame 6 after a 200-unit cooldown and stay
 * hidden until it fills. State 4 removes the soldier from the chain and fires map event 17.
 */
import java.util.Vector;

public class Soldier extends Entity implements Notifiable {

    /**
     * Shared by every soldier; each fire timer takes the value current at construction.
     */
    private static int reloadTime = 2000;
    private SpriteList chain;
    private Accumulator fireTimer;
    private int myIndex;
    private boolean armed;
    private Accumulator cooldown;
    private boolean shielded;
    public Soldier(GameContext context, GameData data, SpriteList chain, AnimationData animation) {
        super(context, data, animation, (byte)27);
        this.chain = chain;
        this.fireTimer = new Accumulator(reloadTime);
        this.armed = false;
        this.cooldown = new Accumulator(200);
    }

    @Override
    public void update(int elapsed, TileMap tileMap, Entity[] players, int playerCount, Entity[] enemies, int enemyCount, Entity[] objects, int objectCount, Entity[] movers, int moverCount) {
        if (this.armed && this.shielded) {
            // The cooldown keeps accumulating after it fills. Frame 6 is forced only while the
            // current frame is below 6, so later frames play on.
            if (this.cooldown.accumulate(elapsed) && this.movement.getCurrentFrame() < 6) {
                this.movement.setFrame(6);
            }

            super.update(elapsed, tileMap, players, playerCount, enemies, enemyCount, objects, objectCount, movers, moverCount);
        } else {
            // Unarmed soldiers run the base update only in modes 1 and 3. In mode 2 they only wait
            // on the fire timer, and any other mode does nothing.
            if (!this.armed) {
                switch(this.mode) {
                    case 1:
                    case 3:
                        super.update(elapsed, tileMap, players, playerCount, enemies, enemyCount, objects, objectCount, movers, moverCount);
                        return;
                    case 2:
                        if (this.fireTimer.accumulate(elapsed)) {
                            this.setState(0);
                            // Only a soldier with index -1 passes the turn on.
                            if (this.myIndex == -1) {
                                this.triggerNext();
                            }
                        }
                    default:
                }
            }

        }
    }

    @Override
    public void render(GraphicsContext graphics, TileMap tileMap) {
        // An armed soldier is hidden until its cooldown fills, which happens only during shielded
        // updates.
        if (this.armed && this.cooldown.isReady() || !this.armed) {
            super.render(graphics, tileMap);
        }

    }

    @Override
    public void onEvent(int eventId, int value, Object source) {
        Entity[] members;
        int memberCount;
        switch(eventId) {
            // Event 0 from a kind-0 or kind-1 source sends the soldier to state 3 only while it
            // shows frame 3. The case then falls through to the index check, so event 0 also
            // activates the chain when the index is 0.
            case 0:
                switch(((Entity)source).getKind()) {
                    case 0:
                    case 1:
                        if (this.movement.getCurrentFrame() == 3) {
                            this.setState(3);
                        }
                    case 2:
                    default:
                        break;
                }
            default:
                if (eventId == this.myIndex) {
                    members = this.chain.getActive();
                    memberCount = this.chain.size();
                    // The living members are collected in chain order, so dead members earlier in
                    // the chain are skipped when finding the first.
                    Vector alive = new Vector();

                    int index;
                    for(index = 0; index < memberCount; ++index) {
                        if (((Soldier)members[index]).isAlive()) {
                            alive.addElement(members[index]);
                        }
                    }

                    int aliveCount = alive.size();
                    int position = -1;

                    for(int aliveIndex = 0; aliveIndex < aliveCount; ++aliveIndex) {
                        if (alive.elementAt(aliveIndex) == this) {
                            position = aliveIndex;
                            break;
                        }
                    }

                    // Only the first living soldier of the chain reacts.
                    if (position == 0) {
                        this.activate();
                    }
                }

        }
    }

    protected boolean canChangeState(int previous, int next) {
        switch(next) {
            // States 0 to 4 are accepted, each with its side effect, and anything else is refused.
            // Entering state 2 restarts the fire timer.
            case 0:
                this.movement.setFrame(0);
                return true;
            case 1:
                this.movement.setFrame(1);
                return true;
            case 2:
                this.fireTimer.reset();
                return true;
            case 3:
                this.movement.setFrame(6);
                return true;
            case 4:
                // triggerNext runs before remove, so this soldier can still find its own position
                // in the chain.
                if (this.myIndex == -1) {
                    this.triggerNext();
                }

                this.chain.remove(this);
                TileMap.fireEvent(17);
                return true;
            default:
                return false;
        }
    }

    public void onFrameEnd(int frame, int next) {
        switch(frame) {
            case 3:
                // When frame 3 ends, only an index -1 soldier jumps to frame 4. The case then
                // falls through to break.
                if (this.myIndex == -1) {
                    this.movement.setFrame(4);
                }
            case 4:
            case 6:
            case 7:
            case 8:
            default:
                break;
            // The end of frame 5 enters the waiting state, and the end of frame 9 enters removal.
            case 5:
                this.setState(2);
                break;
            case 9:
                this.setState(4);
        }

    }

    public void onMoveStart() {
    }

    public void onStop() {
    }

    public int getWidth() {
        return this.movement.getFrameWidth();
    }

    public int getHeight() {
        return this.movement.getFrameHeight();
    }

    public void reset() {
        this.setState(0);
        this.gravity = 0;
        this.setVelocity(0, 0);
        this.fireTimer.reset();
        this.myIndex = -1;
        this.cooldown.reset();
        this.shielded = false;
    }

    public boolean isActive() {
        // Only frame 3 counts as active.
        return this.movement.getCurrentFrame() == 3;
    }

    public boolean isAlive() {
        // States 3 and 4 both count as dead.
        return this.mode != 3 && this.mode != 4;
    }

    private void triggerNext() {
        Entity[] members = this.chain.getActive();
        int memberCount = this.chain.size();
        int position = -1;

        // If this soldier is not found, position stays -1 and becomes 0, so the first member is
        // activated.
        for(int index = 0; index < memberCount; ++index) {
            if (members[index] == this) {
                position = index;
                break;
            }
        }

        ++position;
        // Wraps to the first member. For example, the last of three at position 2 becomes 3 and
        // then 0.
        if (position == memberCount) {
            position = 0;
        }

        Soldier next = (Soldier)members[position];
        next.activate();
    }

    public void activate() {
        this.setState(1);
    }

    public void setIndex(int index) {
        this.myIndex = index;
    }

    public void arm() {
        this.armed = true;
    }

    public void setCooldown(int limit) {
        this.cooldown.setLimit(limit);
    }

    public void shield() {
        this.shielded = true;
    }
}
