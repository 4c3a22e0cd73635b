public interface SceneListener {
    void attach(GameContext game);
    void detach(GameContext game);

    StageHandler getPage(int level);

    void addListener(ImageCache imageCache);
    void removeListener(ImageCache imageCache);

    void addSink(SoundPlayer sink);
    void removeSink(SoundPlayer sink);
}
