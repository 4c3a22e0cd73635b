// Global tuning constants.

public class Tuning
{
	public static int tuningA = 0;
	public static int tuningB = 50;
	public static int tuningC = 60;
	public static int tuningD = 95;
	public static int tuningE = 0;
	public static int tuningF = 20;
	public static int tuningG = 0;
	public static int tuningH = 37;
	public static int tuningI = 28;
	
	public static int tuningJ = 130;
	public static int tuningK = 190;
	
	public static int tuningL =  5;	
	public static int tuningM =  5;	
}
