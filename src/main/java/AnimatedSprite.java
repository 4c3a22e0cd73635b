/*
 * Plays a frame animation cut from one strip image, using per-frame tables that load takes by
 * reference from an AnimationData. update adds elapsed time and steps to each frame's successor,
 * telling the listener first. draw clips the graphics context to the frame's rectangle, draws the
 * whole strip shifted under it, then restores the clip. load must run before any getter, update or
 * draw, because the tables are null until then.
 */
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

	private Image image;

	private short frameCount;

	/**
	 * Left x of each frame inside the strip image; drawing subtracts it so only that frame falls
	 * inside the clip.
	 */
	private short anchorX[];
	private short frameWidth[];
	private short frameHeight[];

	private short frameTime[];

	private short nextFrame[];

	private short offsetX[];
	private short offsetY[];

	private short currentFrame;

	private int elapsed;

	private boolean mirrored;

	private Drawable listener;

	private boolean visible=true;

	public AnimatedSprite() {
		elapsed=0;
		mirrored=false;
		listener=null;
	}

	public int getFrameWidth() {
		return frameWidth[currentFrame];
	}


	public int getFrameHeight() {
		return frameHeight[currentFrame];
	}

	/**
	 * Gives the frame's left edge for an anchor x: with width 20, offsetX 5 and x 100 it returns
	 * 95 normally and 100-20+5=85 when mirrored.
	 */
	public int getScreenX(int x) {
		if(mirrored)
			return x-frameWidth[currentFrame]+offsetX[currentFrame];
		else
			return x-offsetX[currentFrame];
	}

	public int getScreenY(int y) { return y-offsetY[currentFrame]; }

	public boolean isMirrored() {
		return mirrored;
	}

	public void setMirrored(boolean n) { mirrored=n; }

	public int getCurrentFrame() { return currentFrame; }

	public void setFrame(int n) { currentFrame=(short)n;elapsed=0; }

	public int getOffsetX() { return offsetX[currentFrame]; }

	/** Height of the current frame down to its anchor row, which it includes. */
	public int getExtent() { return offsetY[currentFrame]+1; }

	/** A fixed-point x less the current frame's offsetX. */
	public int alignX(int fixedX) { return fixedX-FixedPoint.toFixed(offsetX[currentFrame]); }

	public void setVisible(boolean v) { visible=v; }

	public void setListener(Drawable l) { listener=l; }


	/**
	 * Advances the animation by the elapsed time and notifies the listener on a frame change.
	 */
	public void update(int delta) {
		elapsed+=delta;

		// At most one frame is stepped per call and surplus time stays in elapsed: with frameTime
		// 100, elapsed 0 and delta 250, elapsed becomes 150 and the next frame starts with that
		// carried over.
		if(elapsed>=frameTime[currentFrame]) {
			elapsed-=frameTime[currentFrame];

			// The listener sees the old frame and its successor before currentFrame changes.
			if(listener!=null)
				listener.onFrameEnd(currentFrame,nextFrame[currentFrame]);

			currentFrame=nextFrame[currentFrame];
		}
	}

	public void draw(GraphicsContext g,int x,int y) {
		int ox=g.getClipX(),
		    oy=g.getClipY(),
		    ow=g.getClipWidth(),
		    oh=g.getClipHeight();	//original clip of g

		int sx=getScreenX(x),
		    sy=getScreenY(y);		//absolute sprite position

		int nx=sx,
		    ny=sy,
		    nw=frameWidth[currentFrame],
		    nh=frameHeight[currentFrame];	//updated clip and sprite position

		//clipping

		if(nx<ox) {
			int delta=ox-nx;
			nx+=delta;
			nw-=delta;
		}

		if(ny<oy) {
			int delta=oy-ny;
			ny+=delta;
			nh-=delta;
		}

		// Trims any overhang past the right or bottom of the original clip: clip x 0 width 176, nx
		// 170 and nw 20 leave nw 6.
		if(nx+nw>ox+ow) nw-=nx+nw-(ox+ow);
		if(ny+nh>oy+oh) nh-=ny+nh-(oy+oh);

		if(nw<=0 || nh<=0 || !visible) return;

		g.setClip(nx,ny,nw,nh);

		if( mirrored){
			// When mirrored the strip is drawn raised by half its height, so the clip shows rows
			// starting halfway down the image.
			g.drawImage(image,sx-anchorX[currentFrame],sy - image.getHeight()/ 2);

		}else{
			g.drawImage(image,sx-anchorX[currentFrame],sy);
				
		}

		g.setClip(ox,oy,ow,oh);	//always reset the CLIP
	}

	public void drawClipped(GraphicsContext g,int x,int y,int cx,int cy,int cw,int ch) {
		int ox=g.getClipX(),
		    oy=g.getClipY(),
		    ow=g.getClipWidth(),
		    oh=g.getClipHeight();	//original clip of g

		int sx=getScreenX(x),
		    sy=getScreenY(y);		//absolute sprite position

		int nx=cx,
		    ny=cy,
		    nw=cw,
		    nh=ch;	//updated clip and sprite position

		//clipping

		if(nx<ox) {
			int delta=ox-nx;
			nx+=delta;
			nw-=delta;
		}

		if(ny<oy) {
			int delta=oy-ny;
			ny+=delta;
			nh-=delta;
		}

		if(nx+nw>ox+ow) nw-=nx+nw-(ox+ow);
		if(ny+nh>oy+oh) nh-=ny+nh-(oy+oh);

		g.setClip(nx,ny,nw,nh);
	
		if( mirrored){
			g.drawImage(image,sx-anchorX[currentFrame],sy - image.getHeight()/ 2);

		}else{
			g.drawImage(image,sx-anchorX[currentFrame],sy);
				
		}

		g.setClip(ox,oy,ow,oh);	//always reset the CLIP
	}

	public void load(AnimationData adata) {
		frameCount=adata.frameCount;

		anchorX = adata.frameStart;
		frameWidth = adata.frameWidth;
		frameHeight = adata.frameHeight;

		frameTime = adata.frameTime;

		nextFrame = adata.nextFrame;

		offsetX=adata.offsetX;
		offsetY=adata.offsetY;

		loadImage(adata);

		elapsed = 0;

		currentFrame = 0;
	}
	
	public void loadImage(AnimationData adata) {
		image=adata.image;
	}
}
