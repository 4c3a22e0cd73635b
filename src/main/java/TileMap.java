/*
 * A stage's tiles (0 empty, 1 brick, 2 one-way floor, 3 hazard), its respawn points, and the view:
 * the part of the map shown between the HUD bars, scrolled in fixed point. Entities mark what they
 * draw, so a frame that does not scroll repaints only the tiles under last frame's marks. The
 * statics raise events on the running stage's queue.
 */
import java.util.Vector;

public class TileMap {

    private static final int[] COLORS = { 0x5078B4, 0x8C5A2D, 0x6E6E6E, 0xE03C00 };

    private static EventQueue events;

    private byte[][] tiles;
    private int columns, rows;
    private int tileWidth = 16, tileHeight = 16;
    private int[] respawnX, respawnY;
    private int scrollX, scrollY, drawnX, drawnY;
    private int viewX, viewY, viewWidth, viewHeight;
    private int dirtyX0, dirtyY0, dirtyX1, dirtyY1;

    /**
     * rows holds one string a tile row ('.' empty, '#' brick, '=' one-way, '^' hazard);
     * respawnPoints holds int[] { x, y } respawn points in pixels.
     */
    public TileMap(GameContext game, Vector rowStrings, Vector respawnPoints) {
        events = game.events;
        rows = rowStrings.size();
        columns = ((String) rowStrings.elementAt(0)).length();
        tiles = new byte[rows][columns];
        for (int r = 0; r < rows; r++) {
            String row = (String) rowStrings.elementAt(r);
            for (int c = 0; c < columns && c < row.length(); c++) {
                tiles[r][c] = (byte) ".#=^".indexOf(row.charAt(c));
            }
        }
        respawnX = new int[respawnPoints.size()];
        respawnY = new int[respawnPoints.size()];
        for (int i = 0; i < respawnX.length; i++) {
            int[] point = (int[]) respawnPoints.elementAt(i);
            respawnX[i] = FixedPoint.toFixed(point[0]);
            respawnY[i] = FixedPoint.toFixed(point[1]);
        }
        viewX = 0;
        viewY = Tuning.topBarHeight;
        viewWidth = game.screenWidth;
        viewHeight = game.screenHeight - Tuning.topBarHeight - Tuning.bottomBarHeight;
        drawnX = -1;
        clearDirty();
    }

    public static void fireEvent(int id) {
        events.trigger(id);
    }

    public static void startEvent(int id, int value, int ms) {
        events.start(id, value, ms);
    }

    public int getTileWidth() { return tileWidth; }
    public int getTileHeight() { return tileHeight; }
    public int getColumns() { return columns; }
    public int getRows() { return rows; }

    public int getTile(int column, int row) {
        if (column < 0 || row < 0 || column >= columns || row >= rows) {
            return 0;
        }
        return tiles[row][column];
    }

    /**
     * Which respawn point is in use is the caller's; x and y are where the character fell.
     */
    public int getRespawnX(int x, int y, int point) { return respawnX[point]; }
    public int getRespawnY(int x, int y, int point) { return respawnY[point]; }

    /**
     * The last respawn point at or behind x (fixed point), the first one if none is.
     */
    public int findRespawnPoint(int x) {
        int found = 0;
        for (int i = 0; i < respawnX.length; i++) {
            if (respawnX[i] <= x) {
                found = i;
            }
        }
        return found;
    }

    /**
     * Moves the view's top left corner to (x, y), fixed point, kept inside the map.
     */
    public void scrollTo(int x, int y) {
        int maxX = FixedPoint.toFixed(columns * tileWidth - viewWidth);
        int maxY = FixedPoint.toFixed(rows * tileHeight - viewHeight);
        scrollX = Math.max(0, Math.min(x, maxX));
        scrollY = Math.max(0, Math.min(y, maxY));
    }

    public int getScrollX() { return scrollX; }
    public int getScrollY() { return scrollY; }
    public int getViewX() { return viewX; }
    public int getViewY() { return viewY; }
    public int getViewWidth() { return viewWidth; }
    public int getViewHeight() { return viewHeight; }

    /**
     * Marks a rectangle of the map, in pixels, to be repainted on the next frame.
     */
    public void markDirty(int x, int y, int w, int h) {
        dirtyX0 = Math.min(dirtyX0, x);
        dirtyY0 = Math.min(dirtyY0, y);
        dirtyX1 = Math.max(dirtyX1, x + w);
        dirtyY1 = Math.max(dirtyY1, y + h);
    }

    private void clearDirty() {
        dirtyX0 = dirtyY0 = Integer.MAX_VALUE;
        dirtyX1 = dirtyY1 = Integer.MIN_VALUE;
    }

    /**
     * Draws the tiles of the whole view, or when full is false and the view has not scrolled,
     * only those under the marks of the last frame; leaves the clip on the view.
     */
    public void draw(GraphicsContext g, boolean full) {
        int sx = FixedPoint.toInt(scrollX), sy = FixedPoint.toInt(scrollY);
        int x0 = sx, y0 = sy, x1 = sx + viewWidth, y1 = sy + viewHeight;
        if (!full && sx == drawnX && sy == drawnY) {
            x0 = Math.max(x0, dirtyX0);
            y0 = Math.max(y0, dirtyY0);
            x1 = Math.min(x1, dirtyX1);
            y1 = Math.min(y1, dirtyY1);
        }
        drawnX = sx;
        drawnY = sy;
        clearDirty();
        if (x1 > x0 && y1 > y0) {
            g.setClip(x0 - sx + viewX, y0 - sy + viewY, x1 - x0, y1 - y0);
            for (int r = y0 / tileHeight; r <= (y1 - 1) / tileHeight; r++) {
                for (int c = x0 / tileWidth; c <= (x1 - 1) / tileWidth; c++) {
                    int tile = getTile(c, r);
                    int px = c * tileWidth - sx + viewX, py = r * tileHeight - sy + viewY;
                    g.setColor(COLORS[0]);
                    g.fillRect(px, py, tileWidth, tileHeight);
                    if (tile != 0) {
                        g.setColor(COLORS[tile]);
                        g.fillRect(px, py, tileWidth, tile == 2 ? 4 : tileHeight);
                    }
                }
            }
        }
        g.setClip(viewX, viewY, viewWidth, viewHeight);
    }
}
