public interface StageHandler {
	public void setStage(int level);
	
	public void render(GraphicsContext g, boolean selected);

	public void start();
	public void stop();

	public void setIndex(int level);
	public void setSpeed(int level);

	public void pause();
	public void resume();
}
