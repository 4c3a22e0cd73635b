/*
 * The services every stage and entity shares, built once by GameMidlet.startApp.
 */
public class GameContext {
    public EventQueue events;
    public ImageCache tiles;
    public SoundPlayer sprites;
    public ComponentManager scene;
    public FontHolder layerA;   // body text
    public FontHolder layerB;   // bold titles
    public int screenWidth;
    public int screenHeight;
    public RecordStorage level;
    public RandomSource effects;
}
