import javax.microedition.lcdui.Image;

public class HudRenderer {
	
	private ImageCache loader;
	
	private GameData state;
	
	private Image heartIcon;
	private Image altIcon;
	private Image lifeIcon;

	public HudRenderer(GameContext ctx,GameData state) {
		loader=ctx.images;
		
		this.state=state;
		
		heartIcon=loader.get("/i.png");
		altIcon=loader.get("/j.png");
		
		lifeIcon=loader.get("/h.png");
	}

	public void paint(GraphicsContext screen,boolean damaged,boolean icwt) {
		if(damaged || state.hudChanged) {
			state.hudChanged=false;
			
			screen.setColor(0x000000);
			screen.fillRect(0,0,screen.getWidth(),Tuning.topBarHeight);
			
			int y=screen.getHeightValue()-Tuning.bottomBarHeight;

			screen.fillRect(0,y,screen.getWidth(),Tuning.bottomBarHeight);

			screen.drawImage(loader.get("/g.png"),0,y);
	
			int x=Tuning.iconX;
			
			byte lives;
			if(state.activeCharacter==0)
			{
				screen.drawImage(heartIcon,x,screen.getHeightValue()-Tuning.iconBottomMargin-heartIcon.getHeight());
				lives=state.playerLives;
			}
			else
			{
				screen.drawImage(altIcon,x,screen.getHeightValue()-Tuning.iconBottomMargin-heartIcon.getHeight());
				lives=state.partnerLives;
			}
			
			if(icwt) {
				for(int i=0;i<lives;++i)
				{
					screen.drawImage(lifeIcon,x+heartIcon.getWidth()+5,screen.getHeightValue()-Tuning.iconBottomMargin-heartIcon.getHeight()/2 - lifeIcon.getHeight()/2);
					x+=lifeIcon.getWidth()+2;
				}
			}

		}
	}
}
