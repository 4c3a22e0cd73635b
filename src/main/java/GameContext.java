/*
 * The services every stage and entity shares, built once by GameMidlet.startApp.
 */
public class GameContext {
    public EventQueue events;
    public ImageCache images;
    public SoundPlayer sounds;
    public ComponentManager scene;
    public FontHolder bodyFont;    // body text
    public FontHolder titleFont;   // bold titles
    public int screenWidth;
    public int screenHeight;
    public RecordStorage storage;
    public RandomSource random;
}
