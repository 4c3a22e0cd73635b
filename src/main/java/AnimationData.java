/*
 * Reads a frame table from the storage resource desc, a short count followed by six shorts per
 * frame, and loads the strip image imgf; an IOException from either read propagates to the caller.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class AnimationData {

	public short frameCount;
	
	public short frameStart[];
	public short frameWidth[];
	public short frameHeight[];
	public short frameTime[];
	
	public short nextFrame[];
	
	public short offsetX[];
	public short offsetY[];
	
	public Image image;

	public AnimationData(GameContext ctx,String imgf,String desc) throws IOException {
		DataReader f=ctx.storage.read(desc);
		
		frameCount=f.readShort();
		
		frameStart=new short[frameCount];
		frameWidth=new short[frameCount];
		frameHeight=new short[frameCount];
		frameTime=new short[frameCount];
		
		nextFrame=new short[frameCount];
	
		offsetX=new short[frameCount];
		offsetY=new short[frameCount];
		
		// frameStart is not read from the file but summed from the widths: widths 16, 20, 16 give
		// starts 0, 16, 36.
		short start=0;
		
		for(int i=0;i<frameCount;++i) {
			frameStart[i]=start;
			
			// The per-frame field order is fixed by the file layout.
			frameWidth[i]=f.readShort();
			frameHeight[i]=f.readShort();
			
			frameTime[i]=f.readShort();
			
			nextFrame[i]=f.readShort();
			
			offsetX[i]=f.readShort();
			offsetY[i]=f.readShort();
			
			start+=frameWidth[i];
		}
		
		f=null;
		
		loadImage(imgf);
	}
	
	public void loadImage(String img) throws IOException {
		image=null;
		
		image=Image.createImage(img);
	}
}
