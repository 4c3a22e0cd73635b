/*
 * Holds the one drawing object the program renders through, which forwards calls to whichever MIDP
 * Graphics was last attached, plus a logical screen size and the current font. attach swaps in a
 * new Graphics, also wrapping it in a DirectGraphics through DirectUtils, and returns the shared
 * instance. Most draw calls pass straight through, with the anchor defaulting to top-left where
 * none is given.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsContext {

    /**
     * Created in the static initializer, so getInstance is never null, but draw calls need attach
     * or setGraphics first.
     */
    private static GraphicsContext instance;
    private Graphics graphics;
    private DirectGraphics directGraphics;
    private int width;
    private int height;
    FontHolder font;

    public static GraphicsContext getInstance() {
        return GraphicsContext.instance;
    }

    public static GraphicsContext attach(final Graphics graphics) {
        GraphicsContext.instance.setGraphics(graphics);
        return GraphicsContext.instance;
    }

    public void setGraphics(final Graphics graphics) {
        this.graphics = graphics;
        this.directGraphics = DirectUtils.getDirectGraphics(this.graphics);
    }

    /**
     * Fills from the origin with the current colour over the stored width and height; both stay 0
     * until setWidth and setHeight are called, and then nothing is filled.
     */
    public void clear() {
        this.graphics.fillRect(0, 0, this.width, this.height);
    }

    public void drawImage(final Image image, final int x, final int y) {
        this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImageWithAnchor(final Image image, final int x, final int y, final int anchor) {
        this.graphics.drawImage(image, x, y, anchor);
    }

    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(final int x, final int y, final int width, final int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    public void drawRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawString(final String s, final int x, final int y) {
        this.graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * MIDP text drawing does not accept VCENTER, so that flag is swapped for TOP and y is raised
     * by half the font height: a 16-pixel font at y 100 puts the top edge at 92. Needs setFont
     * first, as it reads the held font.
     */
    public void drawStringWithAnchor(final String s, final int x, final int y, final int anchor) {
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            this.graphics.drawString(s, x, y - this.font.getHeight() / 2, (anchor & ~Graphics.VCENTER) | Graphics.TOP);
        }
        else {
            this.graphics.drawString(s, x, y, anchor);
        }
    }

    public void fillRect(final int x, final int y, final int width, final int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    public int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    public int getClipX() {
        return this.graphics.getClipX();
    }

    public int getClipY() {
        return this.graphics.getClipY();
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public FontHolder getFont() {
        return this.font;
    }

    public void setClip(final int x, final int y, final int width, final int height) {
        this.graphics.setClip(x, y, width, height);
    }

    public void setColor(final int color) {
        this.graphics.setColor(color);
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * Keeps the wrapper for later width queries and sets its Font on the Graphics attached at the
     * time of this call only.
     */
    public void setFont(final FontHolder font) {
        this.font = font;
        this.graphics.setFont(this.font.getFont());
    }

    static {
        GraphicsContext.instance = new GraphicsContext();
    }
}
