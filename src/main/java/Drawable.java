/**
 * Base type for objects advanced by a tick value and the elapsed time.
 */
public abstract class Drawable
{
public abstract void onAction(int t, int deltaTime);

}
