/*
 * Breaks text into lines whose pixel width, measured with font, fits width, splitting at spaces
 * and newlines. A first word wider than a line is cut between characters, keeping at least one.
 * Newlines end a line and are left out of it.
 */
import java.util.Vector;

public class TextWrapper {
	
	private Vector lines;

	public TextWrapper(String text,FontHolder font,int width) {
		lines=new Vector();
		
		wrap(text,font,width);
	}
	
	public Vector getLines() {
		return lines;
	}
	
	private void wrap(String s,FontHolder font,int width) {
		lines.removeAllElements();
		
		int i=0;
				
		while(i<s.length()) {
			int lineStart=i,lineEnd=i;
			
			while(i<s.length() && !isBreak(s.charAt(i))) ++i;
			int effWidth=font.substringWidth(s,lineStart,i);
			
			if(effWidth>width) {
				//the first word alone is too wide: cut it where it fits, keeping at least one character
				do {
					--i;
					effWidth-=font.charWidth(s.charAt(i));
				} while(effWidth>width);
				if(i==lineStart) ++i;
				
				lineEnd=i;
			} else {
				boolean done=false;
					
				do {
					int cur=i;
					
					while(i<s.length()&&s.charAt(i)==' ') ++i;
					
					if(i==s.length()) {
						lineEnd=cur;
						done=true;
					} else { switch(s.charAt(i)) {
					case '\n':
						lineEnd=cur;
						++i;
						done=true;
						break;

					default:
						if(font.substringWidth(s,lineStart,i)>width) {
							lineEnd=cur;
							done=true;
						}
						break;
						}
					}
					
					if(!done) {
						int bCur=i;
						
						do {
							++i;
						} while(i<s.length() && !isBreak(s.charAt(i)));
						
						// If the next word overflows, the line ends at that word's start, keeping
						// the spaces before it, and i rewinds so the word opens the next line:
						// when width fits "ab cd " but not "ab cd ef", the lines are "ab cd " and
						// "ef".
						if(font.substringWidth(s,lineStart,i)>width) {
							done=true;
							lineEnd=bCur;
							i=bCur;
						}
					}
				} while(!done);
			}
			
			lines.addElement(s.substring(lineStart,lineEnd));
		}
	}

	boolean isBreak(char b) {
		return b==' ' || b=='\n';
	}
}
