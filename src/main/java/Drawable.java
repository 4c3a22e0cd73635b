/**
 * Base type for what an AnimatedSprite tells when a frame's time is up: that frame and the next.
 */
public abstract class Drawable
{
public abstract void onFrameEnd(int frame, int next);

}
