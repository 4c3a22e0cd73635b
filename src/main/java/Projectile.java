/*
 * Draws a row or column of one repeated effect animation. setType picks one of the animations
 * loaded into GameData by type and stores a fixed-point position and a repeat count. draw places
 * the copies one tile apart on the tile map, while update advances the single shared animation, so
 * every copy shows the same frame. onFrameEnd sometimes jumps the animation to frame 3 when frame 0
 * ends.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Projectile extends Drawable
{
protected GameData state;

protected int x;
protected int count;
protected int y;

protected AnimatedSprite animation;
protected Image image;
protected byte type;

private Random random;

public Projectile(GameContext gc, GameData gs)
{
state = gs;
random = new Random();

}

/**
 * Parameters come in the order type, x, count, y. Types 2 to 6 each load their own animation; any
 * other type leaves animation null, which update, draw and onFrameEnd skip.
 */
public void setType(byte type, int x, int count, int y)
{
this.type = type;
this.x = x;
this.count = count;
this.y = y;

image = null;
animation = null;

switch(this.type)
    {
    case 2:
        animation = new AnimatedSprite();
        animation.load(state.flashAnim);
        break;
    case 3:
        animation = new AnimatedSprite();
        animation.load(state.flashAltAnim);
        break;
    case 4:
        animation = new AnimatedSprite();
        animation.load(state.smokeAnim);
        break;
    case 5:
        animation = new AnimatedSprite();
        animation.load(state.sparkAnim);
        animation.setListener(this);
        break;
    case 6:
        animation = new AnimatedSprite();
        animation.load(state.burstAnim);
        break;
    }
}

public void update(int deltaTime)
{
if (animation != null)
    animation.update(deltaTime);
}

public void draw(GraphicsContext g, TileMap tm)
{
// Converts the fixed-point world position to screen pixels by subtracting the map scroll and
// adding the view origin.
int sx = MathUtil.toInt(x - tm.getScrollX()) + tm.getViewX();
int sy = MathUtil.toInt(y - tm.getScrollY()) + tm.getViewY();

for(int ii = 0; ii < this.count; ii++)
    {
    // The offset is applied before drawing, so the first copy is already one tile past the stored
    // point: downward for type 4, to the right otherwise.
    if (type == 4)
        {
        sy += tm.getTileHeight();
        }
    else
        {
        sx += tm.getTileWidth();
        }    
   
    int gap1 = tm.getTileWidth() * 8;
    int gap2 = tm.getTileHeight();
    
    // Skips each copy that falls outside the view plus margins (eight tiles sideways, one tile
    // vertically); later copies may still be inside.
    if (sx < -gap1 ||
        sx > g.getWidth() + gap1 ||
        sy < tm.getViewY() - gap2 ||
        sy > tm.getViewY() + tm.getViewHeight() + gap2)
       {
       continue;
       }
        
    if (animation != null)
        animation.draw(g, sx, sy);
    }
}

public void onFrameEnd(int frame, int next)
{
// Each nextInt() % 4 lies in -3..3. The first draw matches 2 about one time in eight and the
// second matches -2 about one time in eight, so frame 3 is chosen on roughly 23% of the times frame
// 0 ends.
if ((frame == 0) && (animation != null) &&
    (((random.nextInt() % 4) == (2)) || ((random.nextInt() % 4) == (-2))))
    {
    animation.setFrame(3);
    }
}

}
