/*
 * Builds and owns the game's stages and loads the shared images and sounds. attach creates one
 * GameData and hands it to both the title screen and the game screen, so menu settings carry into
 * play, and fills a five-slot page table whose indexes the title screen passes to getPage. The
 * about and help pages are text panels built from the strings here, and a demo build adds a text
 * page read from a resource. The listener and sink methods load the image cache and sound player
 * and release them again.
 */
import java.io.IOException;
import java.io.InputStream;

public class ScreenManager implements SceneListener
{
/**
 * Credits for the About page: each newline starts a line and a blank line separates sections; the
 * version comes from GameMidlet.version when the class loads.
 */
public static final String CREDITS = 
    "\u00A9 Example Studios." + "\n" +
    "All rights reserved." + "\n" +
    "Version " + GameMidlet.version + "\n" +
    "Visit www.studio-games.example" + "\n\n" +
    "Creative Director" + "\n" +
    "Alma Rivers" + "\n\n" +
    "Producer" + "\n" +
    "Bruno Castell" + "\n\n" +
    "Assistant Producer" + "\n" +
    "Colin Ashby" + "\n\n" +
    "Delivery Manager" + "\n" +
    "Derek Fenwick" + "\n\n" +
    "Assistant Delivery Managers" + "\n" +
    "Elena Marsh" + "\n" +
    "Frank Oduya" + "\n\n" +
    "Software Test Engineer" + "\n" +
    "Gavin Trent" + "\n\n" +
    "VP Operations" + "\n" +
    "Hugo Lindqvist" + "\n\n" +
    "VP Creative" + "\n" +
    "Ivan Porter" + "\n\n" +
    "Special Thanks To:" + "\n" +
    "Jonas Weller, Karl Dunmore, Leo Barros, " +
        "Milo Grant, Nikhil Varma, Omar Haddad, Paula Ridley, " +
        "Quentin Hale, Rado Petrak, Seth Calloway, Tara Quinn, Uma " +
        "Sorensen, Victor Amari, Wanda Ferro, Yvette Holt, " +
        "Zara Pemberton" + "\n\n" +
    "Very Special Thanks To:" + "\n" +
    "Agnes Talbot, Bettina Olsen, Clara " +
        "Vance, Dorian Keel, Edith Larkin, Fiona Mercer, " +
        "Greta Halvorsen" + "\n\n" +
    "Developed by Example Dev Works" + "\n\n" +
    "Executive Producer" + "\n" +
    "Harold Brisco" + "\n\n" +
    "Senior Producer" + "\n" +
    "Irene Stroud" + "\n\n" +
    "Lead Game Designer" + "\n" +
    "Julian Mott" + "\n\n" +
    "Tech Lead" + "\n" +
    "Lionel Park" + "\n\n" +
    "Lead Engineer" + "\n" +
    "Marta Ostrowski" + "\n\n" +
    "Programmer" + "\n" +
    "Nadia Kerr" + "\n\n" +
    "Artists" + "\n" +
    "Pixelforge Art" + "\n" +
    "Oscar Whitfield" + "\n" +
    "Petra Lowe" + "\n\n" +
    "Audio" + "\n" +
    "Rupert Hanley" + "\n\n" +
    "QA Manager" + "\n" +
    "Simon Drake" + "\n\n" +
    "Special Thanks To:" + "\n" +
    "Tessa Morrow, Ulrich Benn, Vince Arden, " +
        "Walter Crisp" + "\n\n" +
    "QA Testing" + "\n" +
    "Example QA Labs" + "\n\n" +
    "Porting" + "\n" +
    "Example Porting Co." + "\n\n" +
    "Brew Porting" + "\n" +
    "Sample Mobile Ports" + "\n\n" +
    "Java Porting" + "\n" +
    "Example Handset Labs";

/**
 * Text for the Help page, laid out with the same newline and blank-line convention as the credits.
 */
private static final String HELP =
    "Help Mr. and Mrs. Incredible" +
        " defeat Syndrome’s plan and save the city!" + "\n\n" +
    "Controls" + "\n\n" +
    "Dpad-  Move left, right, down for Duck, " +
        "up for " +
        "Jump, center for Action" + "\n" +
    "4 and 6- Move left, right" + "\n" +
    "8- Duck and look down"  + "\n" +
    "0, or 2-  Toggles between Mr. or Mrs. Incredible" + "\n" +
    "1, 5, or 9-  Jump button" + "\n" +
    "3, or 7-  Action button" + "\n\n" +
    "*, or #-  Pause" + "\n\n" +
    "Mr. Incredible’s Actions are " +
        "Punch, Bash, or Pick Up / Throw rocks, " +
        "crates, and " +
        "Mrs. Incredible." + "\n\n" +
    "Mrs. Incredible’s Actions are " +
        "Punch, Stretch Punch, Stretch Pull / Activate " +
        "while standing or Stretch Push rocks and crates " +
        "while ducking." + "\n\n" +
    "Health" + "\n\n" +
    "Each character begins with a " +
        "certain number of lives (the Incredibles symbols). " +
        "Scattered throughout the levels are extra lives that " +
        "can be picked up, though each " +
        "character may only have a maximum of six lives at one time." +
        "\n\n" +
    "To pause during game play, press the right soft key." + "\n\n" +
    "Beat the game to enter into a special timed mode and get the " +
    "option to turn off the tutorial dialog.";

//Stages.
private StageHandler[] screens = new StageHandler[5];
/**
 * The state shared by the title and game screens, created in attach and dropped in detach.
 */
private GameData state;

public ScreenManager()
{
}

public void attach(GameContext gc)
{
state = new GameData();
screens[0] = new TitleScreen(gc, state);
screens[2] = new TextPanel(gc, "About", CREDITS,
    0, 0xFFFFFF, 0, 0xFFFFFF, 0, 0, 0xFFFFFF, 0);
screens[3] = new TextPanel(gc, "Help", HELP,
    0, 0xFFFFFF, 0, 0xFFFFFF, 0, 0, 0xFFFFFF, 0);

screens[1] = new GameScreen(gc, state);
if (GameMidlet.demoMode)
    {
    //Load demo.txt.
    InputStream in = getClass().getResourceAsStream("/demo.txt");
    // The resource is read one byte at a time, and each byte is turned into a one-character String
    // and appended to the page text.
    String storyString = "";
    byte[] b = {0};
    try
        {
        while(in.read(b) != -1)
            {
            storyString += new String(b);
            }
       in.close();
       }
    catch(IOException e)
        {
        e.printStackTrace();
        }
    //Load page.    
    screens[4] = new TextBox(gc, storyString,
        0, 0xFFFFFF, 0, 0xFFFFFF);
    }
}

public void detach(GameContext gc)
{
// Drops every page and the shared state, so attach must run again before getPage is used.
for(int ii = 0; ii < 5; ii++)
  screens[ii] = null;
  
  state = null;
}

/**
 * Index 4 is null unless demo mode built it; the index must be between 0 and 4.
 */
public StageHandler getPage(int index)
{
return screens[index];
}

public void loadImages(ImageCache ic)
{
// All the loads share one try block, so the first failure skips every image after it and is only
// printed.
try
    {
    ic.load("/i.png");

    ic.load("/j.png");
  
    ic.load("/k.png");
      
    ic.load("/zt.png");
  
    ic.load("/zu.png");
  
    ic.load("/zv.png");

    ic.load("/zw.png");
  
    ic.load("/zx.png");
  
    ic.load("/zy.png");

    ic.load("/b.png");
  
    ic.load("/c.png");
  
    ic.load("/g.png");
  
    ic.load("/h.png");
  
    ic.load("/a.png");
  
    ic.load("/d.png");
    
    ic.load("/e.png");
    
    ic.load("/f.png");
    }
catch(Exception e)
    {
    e.printStackTrace();
    }    
}

public void releaseImages(ImageCache ic)
{
// Empties the whole cache, including the title images the title screen fetches by path.
ic.clear();
}

public void loadSounds(SoundPlayer sp)
{
// Loads all six tunes up front; the title screen plays the first one once loading finishes.
sp.load("/a.mid");
sp.load("/b.mid");
sp.load("/c.mid");
sp.load("/d.mid");
sp.load("/e.mid");
sp.load("/f.mid");
}

public void releaseSounds(SoundPlayer sp)
{
// Releases every tune loaded in loadSounds.
sp.releaseAll();
}

}
