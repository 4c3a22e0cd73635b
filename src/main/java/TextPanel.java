/*
 * Shows a title bar above word-wrapped text that scrolls one line at a time with keys 0 and 1,
 * with a scroll bar when the text overflows and a Back label in the bottom row; keys 5 and 18
 * switch to returnScreen. start wraps the text and must precede render or scrolling, and stop
 * drops the wrap. render repaints only when told to clear or after a key has marked the panel
 * dirty.
 */
import java.util.Vector;

public class TextPanel implements StageHandler {

	private ComponentManager screens;
	
	private FontHolder font,smallFont;

	private int width,height;
	
	private int returnScreen;
	
	private String title,text;
	
	private int textColor,titleColor,bodyColor,frameColor,scrollBarColor,scrollTrackColor,scrollThumbColor;

	private TextWrapper wrapped;
	
	private int firstLine;
	
	boolean dirty;

	public TextPanel(GameContext ctx,String title,String text,int tc,int titlec,int bodyc,int framec,int barc,int trackc,int thumbc,int back) {
		screens=ctx.scene;
		
		font=ctx.bodyFont;
		smallFont=ctx.titleFont;
		
		width=ctx.screenWidth;
		// height leaves one title-font row at the bottom, where Back is drawn.
		height=ctx.screenHeight-smallFont.getHeight();
		
		this.title=title;
		this.text=text;
		
		textColor=tc;
		titleColor=titlec;
		bodyColor=bodyc;
		frameColor=framec;
		scrollBarColor=barc;
		scrollTrackColor=trackc;
		scrollThumbColor=thumbc;
		
		returnScreen=back;
	}

	public void update(int delta) { }

	public void render(GraphicsContext g,boolean clear) {
		if(clear || dirty) {
			g.setColor(frameColor);
			g.clear();
		
			int y=0;
			
			g.setColor(titleColor);
			g.fillRect(0,0,width,smallFont.getHeight());
			
			g.setColor(textColor);
			g.setFont(smallFont);
			g.drawString(title,1,0);
			
			y+=smallFont.getHeight();
			
			g.setColor(bodyColor);
			g.setFont(font);
		
			Vector lines=wrapped.getLines();
			
			for(int i=firstLine;i<lines.size() && y<height;++i,y+=font.getHeight())
				g.drawString((String)lines.elementAt(i),1,y);

			if(hasMoreLines()) paintScrollBar(g);
			
			g.setColor(bodyColor);
			g.setFont(smallFont);
			g.drawString("Back",width-smallFont.stringWidth("Back")-4,height);
			
			dirty=false;
		}
	}

	
	public void start() {
		// The wrap width stays clear of the 4-pixel scroll bar at the right edge.
		wrapped=new TextWrapper(text,font,width-1 - 5); 
		firstLine=0;
		dirty=true;
	}
	public void stop() { wrapped=null; }

	
	public void keyPressed(int key) {
		switch(key) {
		case 0:
			firstLine--;
			if(firstLine<0) firstLine=0;
			dirty=true;
			break;
		case 1:
			firstLine++;
			if(firstLine>maxFirstLine()) firstLine=maxFirstLine();
			dirty=true;
			break;
		case 5:
		case 18:
			screens.switchTo(returnScreen);
			break;
		default:
			break;
		}
	}
	
	public void keyReleased(int key) { }
	public void pause() { }
	public void resume() { }

	/**
	 * Gives the last allowed firstLine: height 200 and font height 20 give 10 lines per page, so
	 * 25 lines allow 25-10+1=16.
	 */
	private int maxFirstLine() {
		int lpp=height/font.getHeight();
		
		int mfl=wrapped.getLines().size()-lpp+1;
		
		if(mfl<0) return 0;
		
		return mfl;
	}
	
	private boolean hasMoreLines() {
		// Counts page lines without the title row: with a 16-pixel title, (200-16)/20=9.
		int lpp=(height-smallFont.getHeight())/font.getHeight();
		
		return lpp<wrapped.getLines().size();
	}
	
	private void paintScrollBar(GraphicsContext g) {
		g.setColor(scrollBarColor);
		g.fillRect(width-4,smallFont.getHeight(),4,height-smallFont.getHeight());
	
		g.setColor(scrollTrackColor);
		g.fillRect(width-3,1+smallFont.getHeight(),2,height-2-smallFont.getHeight());
		
		int th=height-2-smallFont.getHeight();
		
		// Thumb length is track length times the visible fraction: a track of 182 with 9 of 25
		// lines visible gives 65.
		int size=th*((height-smallFont.getHeight())/font.getHeight())/wrapped.getLines().size();
		
		// The thumb top moves linearly with firstLine, from 17 at firstLine 0 to 117+17=134 at
		// firstLine 16 in that example.
		int off=(height-2-size-smallFont.getHeight())*firstLine/maxFirstLine()+1+smallFont.getHeight();
		
		g.setColor(scrollThumbColor);
		g.fillRect(width-3,off,2,size);
	}
}
