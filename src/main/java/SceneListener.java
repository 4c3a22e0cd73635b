/**
 * Scene contract: attach and detach to a GameContext, StageHandler pages by index, and paired
 * image and sound load and release hooks.
 */
public interface SceneListener {
    void attach(GameContext game);
    void detach(GameContext game);

    StageHandler getPage(int index);

    void loadImages(ImageCache imageCache);
    void releaseImages(ImageCache imageCache);

    void loadSounds(SoundPlayer soundPlayer);
    void releaseSounds(SoundPlayer soundPlayer);
}
