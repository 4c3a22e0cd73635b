// Global tuning constants.

public class Tuning
{
	/**
	 * Public, static and not final, so each value is shared program-wide and may be reassigned at
	 * run time.
	 */
	public static int cloudStartX = 0;
	public static int scrollOffsetX = 50;
	public static int bottomBarHeight = 60;
	public static int scrollOffsetY = 95;
	public static int cloudStartY = 0;
	public static int topBarHeight = 20;
	public static int sunEndY = 0;
	public static int titleY = 37;
	public static int titleX = 28;
	
	public static int sunStartX = 130;
	public static int sunStartY = 190;
	
	public static int iconX =  5;	
	public static int iconBottomMargin =  5;	
}
