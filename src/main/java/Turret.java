/**
 * Extends an arm horizontally from a fixed anchor and retracts it in a timed cycle, drawing the
 * arm as repeated body segments behind a head frame. lockPosition records the anchor from the
 * current x and requests state 1, which moves outward at 60. The arm stops 112 pixels past the
 * anchor or on hitting a wall, retracts in state 2 to the anchor, then holds in state 3 until
 * holdTimer fills. After the hold it extends again, or goes idle in state 0 when sliding. An empty
 * weak-point list requests state 4. Sliding clips drawing at slideOffset and narrows targeting to
 * the visible width.
 */
public class Turret extends Entity {

    private SpriteList weakPoints;
    private int anchorX;
    private Accumulator holdTimer;
    private boolean sliding;
    private int slideOffset;
    public Turret(GameContext context, GameData data, AnimationData animation, SpriteList weakPoints)
    {
        super(context, data, animation, (byte) 25);
        this.weakPoints = weakPoints;
        // The default hold is 10000 elapsed units; setTimerLimit can replace it.
        this.holdTimer = new Accumulator(10000);
        // Reset sets the anchor to -1, so lockPosition must run before the arm moves.
        this.reset();
    }

    @Override
    public void update(int elapsed, TileMap tileMap, Entity[] players, int playerCount, Entity[] enemies, int enemyCount, Entity[] objects, int objectCount, Entity[] movers, int moverCount)
    {
        super.update(elapsed, tileMap, players, playerCount, enemies, enemyCount, objects, objectCount, movers, moverCount);
        // This is checked after the base update on every call, so state 4 is requested again each
        // time; canChangeState accepts it and zeroes velX.
        if (this.weakPoints.size() == 0) {
            this.setState(4);
        }

        switch (this.mode) {
            case 0:
            default:
                break;
            case 1:
                if (this.hitWall) {
                    this.setState(2);
                } else if (!this.isMirrored() && FixedMath.toInt(this.posX) - this.anchorX > 112 || this.isMirrored() && this.anchorX - FixedMath.toInt(this.posX) > 112) {
                    if (!this.isMirrored()) {
                        this.posX = FixedMath.toFixed(this.anchorX + 112);
                    } else {
                        this.posX = FixedMath.toFixed(this.anchorX - 112);
                    }
                    this.setState(2);
                }
                break;
            case 2:
                // Retraction ends when the head reaches or passes the anchor, or when velX is
                // already 0. The head is snapped onto the anchor before holding.
                if (!this.isMirrored() && FixedMath.toInt(this.posX) <= this.anchorX || this.isMirrored() && FixedMath.toInt(this.posX) >= this.anchorX || this.velX == 0) {
                    this.posX = FixedMath.toFixed(this.anchorX);
                    this.setState(3);
                }
                break;
            case 3:
                if (this.holdTimer.accumulate(elapsed)) {
                    this.holdTimer.reset();
                    // A sliding turret goes to state 0 after its hold, and canChangeState allows 0
                    // coming from 3. A fixed turret extends again.
                    if(sliding){
                        this.setState(0);
                    }else{
                        this.setState(1);
                    }
                }
        }

    }

    @Override
    public void render(GraphicsContext graphics, TileMap tileMap)
    {
        // Sliding turrets are invisible while holding or idle.
        if (this.sliding && (this.mode == 3 || this.mode == 0)) {
            return;
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (this.sliding && (this.mode == 1 || this.mode == 2)) {
            // The clip's right edge is slideOffset converted to screen x (minus scroll, plus view
            // offset), so only the part of the arm left of that line shows.
            graphics.setClip(clipX, clipY, this.slideOffset + FixedMath.toInt(-tileMap.getScrollX()) + tileMap.getViewX() - clipX, clipHeight);
        }

        if (this.mode != 0) {
            // posX is overwritten for each segment so the base render draws there, and it is
            // restored before the head is drawn.
            int savedX = this.posX;
            // The extended body is drawn as repeated segments between the anchor and the head.
            if (!this.isMirrored()) {
                // Segments start half a body width left of the anchor, and the extent is split
                // into whole frame widths. For example, an extent of 70 with a 32-wide frame gives
                // 2 segments and a remainder of 6.
                int startX = this.anchorX - this.getBodyWidth() / 2;
                int extent = FixedMath.toInt(this.posX) - this.anchorX;
                if (extent < 0) {
                    extent = 0;
                }

                this.movement.setFrame(0);
                int segmentWidth = this.movement.getFrameWidth();
                int segments = FixedMath.toInt(FixedMath.div(extent, segmentWidth));
                int remainder = extent - segments * segmentWidth;
                // The leftover part narrower than a frame is drawn first through drawClipped, with
                // the remainder as its width, just right of startX.
                if (remainder > 0) {
                    this.posX = FixedMath.toFixed(startX + 1);
                    int drawX = FixedMath.toInt(this.posX - tileMap.getScrollX()) + tileMap.getViewX();
                    int drawY = FixedMath.toInt(this.posY - tileMap.getScrollY()) + tileMap.getViewY();
                    this.movement.drawClipped(graphics, drawX + remainder / 2, drawY, drawX, drawY - this.getHeightOffset(), remainder, this.getHeightOffset() + 1);
                }

                for(int segment = 1; segment <= segments; ++segment) {
                    // Full segments follow, each centred one frame width further right.
                    this.posX = FixedMath.toFixed(startX + remainder + segment * segmentWidth - segmentWidth / 2);
                    super.render(graphics, tileMap);
                }
            } else {
                int bodyWidth = this.getBodyWidth();
                // Mirrored arms lay full segments rightward from half a body width right of the
                // head. The partial piece is then placed so it ends just inside the anchor's right
                // edge.
                int baseX = FixedMath.add(savedX, FixedMath.toFixed(bodyWidth / 2));
                int extent = this.anchorX - FixedMath.toInt(this.posX);
                if (extent < 0) {
                    extent = 0;
                }

                this.movement.setFrame(0);
                int segmentWidth = this.movement.getFrameWidth();
                int segments = FixedMath.toInt(FixedMath.div(extent, segmentWidth));
                int remainder = extent - segments * segmentWidth;

                for(int segment = 1; segment <= segments; ++segment) {
                    this.posX = FixedMath.add(baseX, FixedMath.toFixed(segment * segmentWidth - segmentWidth / 2));
                    super.render(graphics, tileMap);
                }

                if (remainder > 0) {
                    this.posX = FixedMath.toFixed(this.anchorX + bodyWidth / 2 - remainder - 1);

                    int drawX = FixedMath.toInt(FixedMath.add(this.posX, -tileMap.getScrollX())) + tileMap.getViewX();
                    int drawY = FixedMath.toInt(FixedMath.add(this.posY, -tileMap.getScrollY())) + tileMap.getViewY();
                    this.movement.drawClipped(graphics, drawX + remainder / 2, drawY, drawX, drawY - this.getHeightOffset(), remainder, this.getHeightOffset() + 1);
                }
            }

            this.posX = savedX;
            // The head uses frame 1 at the real position and is drawn last, so it sits on top of
            // the body.
            this.movement.setFrame(1);
            super.render(graphics, tileMap);
            // The clip is restored only in the states where it was narrowed.
            if (this.sliding && (this.mode == 1 || this.mode == 2)) {
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }

    }

    @Override
    public void onEvent(int eventId, int value, Object source)
    {
    }

    @Override
    protected boolean canChangeState(int previous, int next)
    {
        switch (next) {
            case 0:
                // State 0 is refused while extending or dead. Coming from retracting it also
                // zeroes velX, and it is allowed from holding or any other state.
                switch (previous) {
                    case 1:
                    case 4:
                        return false;
                    case 2:
                        this.velX = 0;
                    case 3:
                    default:
                        return true;
                }
            case 1:
                // Extension moves at 60 toward the facing side, and retraction below uses the
                // opposite sign.
                if (this.isMirrored()) {
                    this.velX = FixedMath.toFixed(-60);
                } else {
                    this.velX = FixedMath.toFixed(60);
                }
                return true;
            case 2:
                if (this.isMirrored()) {
                    this.velX = FixedMath.toFixed(60);
                } else {
                    this.velX = FixedMath.toFixed(-60);
                }
                return true;
            case 3:
                this.velX = 0;
                return true;
            case 4:
                this.velX = 0;
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onFrameEnd(int frame, int next)
    {
    }

    @Override
    protected void onMoveStart()
    {
    }

    @Override
    protected void onStop()
    {
    }

    @Override
    public int getWidth()
    {
        // The collision width is fixed at 28, independent of the frame.
        return 28;
    }

    @Override
    public int getHeight()
    {
        return this.movement.getFrameHeight();
    }

    public int getBodyWidth()
    {
        return this.movement.getFrameWidth();
    }

    public int getHeightOffset()
    {
        return this.movement.getFrameHeight();
    }

    @Override
    public void reset()
    {
        this.mode = 0;
        this.gravity = 0;
        this.anchorX = -1;
        this.holdTimer.reset();
        this.setVelocity(0, 0);
        this.movement.setFrame(1);
        this.sliding = false;
    }

    public boolean isTargetable(Entity other)
    {
        int width = this.getWidth();
        // When sliding, the width is cut at slideOffset. For example, a screen x of 100 and an
        // offset of 110 give a width of 10, which passes the 7-pixel minimum; a width below 7 is
        // never targetable.
        if (this.getScreenX() + this.getWidth() > this.slideOffset) {
            width = this.slideOffset - this.getScreenX();
            if (width < 0) {
                width = 0;
            }
        }

        if (this.sliding) {
            return width < 7 ? false : Entity.overlaps(FixedMath.toInt(other.getX()), other.getScreenY(), other.getWidth() / 2, other.getHeight(), this.getScreenX(), this.getScreenY(), width, this.getHeight());
        } else {
            // A turret that is not sliding is targetable only while extending or retracting,
            // whatever the other entity's position.
            return this.isActive();
        }
    }

    @Override
    public boolean isActive()
    {
        // True only while extending or retracting.
        return this.mode == 1 || this.mode == 2;
    }

    public void lockPosition()
    {
        // The anchor is stored in whole units while posX stays in fixed point, so comparisons
        // convert posX with toInt.
        this.anchorX = FixedMath.toInt(this.posX);
        this.setState(1);
    }

    public void setTimerLimit(int limit)
    {
        // A new accumulator replaces the old one, so any accumulated hold time is discarded.
        this.holdTimer = new Accumulator(limit);
    }

    public void setSlide(int offset)
    {
        this.sliding = true;
        this.slideOffset = offset;
    }

    public boolean isIdle()
    {
        return this.mode == 0;
    }

    public void startCharge()
    {
        // Starts retraction directly, with velX pointed back toward the anchor.
        this.setState(2);
    }
}
