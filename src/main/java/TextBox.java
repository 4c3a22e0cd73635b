/*
 * Shows a full-screen page of wrapped text below a title bar and asks the engine to exit on any
 * key press. start wraps the text to the screen width and marks the page dirty. render redraws
 * only when forced or dirty. stop drops the wrapped lines, so render must not run between stop and
 * the next start.
 */
import java.util.Vector;

public class TextBox implements StageHandler {

    private ComponentManager manager;
    private FontHolder font;
    private FontHolder titleFont;
    private int width;
    private int linesVisible;
    private String text;
    private int textColor;
    private int titleBarColor;
    private int bodyColor;
    private int backgroundColor;
    private TextWrapper lines;
    private int firstLine;
    boolean dirty;

    public TextBox(GameContext context, String text, int textColor, int titleBarColor, int bodyColor, int backgroundColor)
    {
        this.manager = context.scene;
        this.font = context.bodyFont;
        this.titleFont = context.titleFont;
        this.width = context.screenWidth;
        // Holds a y bound in pixels rather than a count: the screen height minus the title bar
        // height.
        this.linesVisible = context.screenHeight - this.titleFont.getHeight();
        this.text = text;
        this.textColor = textColor;
        this.titleBarColor = titleBarColor;
        this.bodyColor = bodyColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void update(int delta)
    {

    }

    @Override
    public void render(GraphicsContext graphics, boolean force)
    {
        if (force || this.dirty) {
            graphics.setColor(this.backgroundColor);
            graphics.clear();
            int y = this.titleFont.getHeight();
            graphics.setColor(this.titleBarColor);
            graphics.fillRect(0, 0, this.width, this.titleFont.getHeight());
            graphics.setColor(this.textColor);
            graphics.setFont(this.titleFont);
            graphics.setColor(this.bodyColor);
            graphics.setFont(this.font);
            Vector wrapped = this.lines.getLines();

            // Drawing starts at firstLine and stops at the last wrapped line or when y reaches the
            // bound. For example, with a 20-pixel title, a 16-pixel body font and a 200-pixel
            // screen, the bound is 180 and ten lines are drawn at y 20 to 164.
            for(int line = this.firstLine; line < wrapped.size() && y < this.linesVisible; y += this.font.getHeight()){
                graphics.drawString((String)wrapped.elementAt(line), 1, y);
                ++line;
            }

            this.dirty = false;
        }

    }

    @Override
    public void start()
    {
        // The text wraps to one pixel less than the width, matching the one-pixel x offset used
        // when drawing.
        this.lines = new TextWrapper(this.text, this.font, this.width - 1);
        this.firstLine = 0;
        this.dirty = true;
    }

    @Override
    public void stop()
    {
        this.lines = null;
    }

    @Override
    public void keyPressed(int key)
    {
        this.manager.exit();
    }

    @Override
    public void keyReleased(int key)
    {
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }
}
