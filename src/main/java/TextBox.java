import java.util.Vector;

public class TextBox implements StageHandler {

    private ComponentManager manager;
    private FontHolder font;
    private FontHolder titleFont;
    private int width;
    private int linesVisible;
    private String text;
    private int color;
    private int style;
    private int alignment;
    private int layer;
    private TextWrapper lines;
    private int firstLine;
    boolean dirty;

    public TextBox(GameContext context, String text, int color, int style, int alignment, int layer)
    {
        this.manager = context.scene;
        this.font = context.bodyFont;
        this.titleFont = context.titleFont;
        this.width = context.screenWidth;
        this.linesVisible = context.screenHeight - this.titleFont.getHeight();
        this.text = text;
        this.color = color;
        this.style = style;
        this.alignment = alignment;
        this.layer = layer;
    }

    @Override
    public void update(int delta)
    {

    }

    @Override
    public void render(GraphicsContext graphics, boolean force)
    {
        if (force || this.dirty) {
            graphics.setColor(this.layer);
            graphics.clear();
            int y = this.titleFont.getHeight();
            graphics.setColor(this.style);
            graphics.fillRect(0, 0, this.width, this.titleFont.getHeight());
            graphics.setColor(this.color);
            graphics.setFont(this.titleFont);
            graphics.setColor(this.alignment);
            graphics.setFont(this.font);
            Vector wrapped = this.lines.getLines();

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
