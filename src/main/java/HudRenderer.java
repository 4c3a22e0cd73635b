/*
 * Paints the top and bottom bars, the active character's icon and, when asked, one life icon per
 * remaining life; it repaints only when the caller reports damage or GameData.hudChanged is set.
 */
import javax.microedition.lcdui.Image;

public class HudRenderer {
	
	private ImageCache images;
	
	private GameData state;
	
	private Image playerIcon;
	private Image partnerIcon;
	private Image lifeIcon;

	public HudRenderer(GameContext ctx,GameData state) {
		images=ctx.images;
		
		this.state=state;
		
		playerIcon=images.get("/i.png");
		partnerIcon=images.get("/j.png");
		
		lifeIcon=images.get("/h.png");
	}

	public void paint(GraphicsContext screen,boolean damaged,boolean showLives) {
		// Clearing the flag first means the next call skips repainting unless something sets it
		// again.
		if(damaged || state.hudChanged) {
			state.hudChanged=false;
			
			screen.setColor(0x000000);
			screen.fillRect(0,0,screen.getWidth(),Tuning.topBarHeight);
			
			int y=screen.getHeight()-Tuning.bottomBarHeight;

			screen.fillRect(0,y,screen.getWidth(),Tuning.bottomBarHeight);

			screen.drawImage(images.get("/g.png"),0,y);
	
			int x=Tuning.iconX;
			
			byte lives;
			if(state.activeCharacter==0)
			{
				screen.drawImage(playerIcon,x,screen.getHeight()-Tuning.iconBottomMargin-playerIcon.getHeight());
				lives=state.playerLives;
			}
			else
			{
				screen.drawImage(partnerIcon,x,screen.getHeight()-Tuning.iconBottomMargin-playerIcon.getHeight());
				lives=state.partnerLives;
			}
			
			if(showLives) {
				for(int i=0;i<lives;++i)
				{
					// Life icons start 5 pixels right of the character icon, sit 2 pixels apart
					// and are centred on its middle; zero lives draws none.
					screen.drawImage(lifeIcon,x+playerIcon.getWidth()+5,screen.getHeight()-Tuning.iconBottomMargin-playerIcon.getHeight()/2 - lifeIcon.getHeight()/2);
					x+=lifeIcon.getWidth()+2;
				}
			}

		}
	}
}
