import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * What the MIDlet's thread shares: the entity tree, events, keys and the pointer, the game's rules
 * and the drawing.
 */
public final class GameState {
    public static Tetris mainApp;
    public static Tetris inputTarget;
    public static GameEntity root;
    public static GameEntity overlay;
    public static GameEntity slot;
    public static GameEntity registry;
    public static GameScreen screen;
    public static boolean dirty;
    public static final Object lock = new Object();

    // Colours of the table values 1..7.
    private static final int[] COLOURS = {0, 0xFF8000, 0xA000F0, 0x00E000, 0xF00000, 0x2040FF, 0xF0F000, 0x00E0F0};
    // Score for 1, 2, 3 or 4 rows cleared at once, times the level.
    private static final int[] POINTS = {0, 100, 300, 500, 800};
    private static final Random random = new Random();

    /**
     * Makes e the screen entity, which stands for the scene too until Tetris assigns the overlay,
     * and builds the pause dialog (hidden), the pointer tracker and the registry.
     */
    public static void install(GameEntity e) {
        slot = e;
        overlay = e;
        GameEntity dialog = new GameEntity(86);
        GameHelper.setFlag(false, dialog);
        root.slots[1] = dialog;
        root.slots[2] = new GameEntity(63);
        registry = new GameEntity(65);
        registry.slots[1] = new GameEntity[1];
    }

    public static GameEntity root() {
        return registry;
    }

    public static void register(GameEntity e) {
        GameEntity[] all = (GameEntity[]) registry.slots[1];
        if (registry.count == all.length) {
            GameEntity[] grown = new GameEntity[all.length * 2];
            System.arraycopy(all, 0, grown, 0, all.length);
            registry.slots[1] = all = grown;
        }
        all[registry.count++] = e;
    }

    public static GameEntity screen() {
        return overlay;
    }

    public static GameEntity currentScene() {
        return overlay;
    }

    public static GameEntity activeEntity() {
        return overlay;
    }

    public static GameEntity pointerEntity() {
        return (GameEntity) root.slots[2];
    }

    public static int screenWidth(GameScreen canvas) {
        return canvas.getWidth();
    }

    // Queues an event for the game thread; a full queue drops it.
    public static void postEvent(int param, int type, Tetris app) {
        synchronized (app.eventQueue) {
            if (app.queueSize < app.eventQueue.length) {
                app.eventQueue[app.queueSize++] = (long) type << 32 | param & 0xFFFFFFFFL;
            }
        }
    }

    // Widgets: a parent in slots[0], set by addChild, and their children in slots[1].
    public static void markReady(GameEntity e) {
        e.slots[1] = new Vector();
    }

    public static void addChild(GameEntity parent, GameEntity child) {
        ((Vector) parent.slots[1]).addElement(child);
        child.slots[0] = parent;
    }

    public static void placeAt(short x, short y, GameEntity e) {
        e.originX = x;
        e.originY = y;
    }

    public static void setBounds(short x, short y, short width, short height, GameEntity e) {
        placeAt(x, y, e);
        GameHelper.setSize(width, height, e);
    }

    public static void connect(GameEntity target, GameEntity e) {
        e.slots[2] = target;
    }

    // A label: slots[1] its text, sized to it.
    public static void initSlots(GameEntity label) {
        Font font = Font.getDefaultFont();
        GameHelper.setSize((short) font.stringWidth(text((GameEntity) label.slots[1])), (short) font.getHeight(), label);
    }

    public static void init(byte type, GameEntity e) {
        markReady(e);
        e.index = type;
    }

    public static void configure(byte type, int v1, int v2, int v3, int v4, int v5, int v6, boolean flag, int v7, int v8, int v9, int v10, int v11, GameEntity e) {
        configureFull(type, v1, v2, v3, v4, v5, v6, flag, v7, v8, v9, v10, v11, 0, e);
    }

    public static void configureFull(byte type, int v1, int v2, int v3, int v4, int v5, int v6, boolean flag, int v7, int v8, int v9, int v10, int v11, int v12, GameEntity e) {
        int[] settings = {v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12};
        System.arraycopy(settings, 0, e.counters, 0, 12);
        e.index = type;
        e.values[0] = (short) (flag ? 1 : 0);
    }

    public static void setCounts(int[] counts, GameEntity e) {
        e.slots[0] = counts;
    }

    public static void setSource(GameEntity source, int position, Object data, GameEntity e) {
        e.slots[0] = source;
        e.slots[1] = data;
        e.counters[0] = position;
    }

    // Opens the resource named by the text in slots[1] as the stream in slots[2].
    public static void setDepth(int depth, GameEntity e) {
        e.counters[0] = depth;
        e.slots[2] = GameState.class.getResourceAsStream(text((GameEntity) e.slots[1]));
    }

    // Kind 9 text.

    public static int lengthOf(byte[] text) {
        int n = 0;
        while (n < text.length && text[n] != 0) {
            ++n;
        }
        return n;
    }

    public static GameEntity combine(GameEntity a, GameEntity b) {
        byte[] first = (byte[]) a.slots[0];
        byte[] second = (byte[]) b.slots[0];
        int length = lengthOf(first);
        byte[] both = new byte[length + lengthOf(second)];
        System.arraycopy(first, 0, both, 0, length);
        System.arraycopy(second, 0, both, length, both.length - length);
        return new GameEntity(both);
    }

    public static GameEntity fromChar(byte c) {
        return new GameEntity(new byte[] {c});
    }

    // Writes n in decimal at the end of the 16-byte buffer and returns where it starts.
    public static int encode(byte[] digits, int n) {
        int start = 16;
        long rest = Math.abs((long) n);
        do {
            digits[--start] = (byte) ('0' + rest % 10);
            rest /= 10;
        } while (rest != 0);
        if (n < 0) {
            digits[--start] = '-';
        }
        return start;
    }

    public static boolean kindMatches(byte kind, byte expected) {
        return kind == expected;
    }

    public static boolean sameEntity(GameEntity a, GameEntity b) {
        byte[] first = (byte[]) a.slots[0];
        byte[] second = (byte[]) b.slots[0];
        int length = lengthOf(first);
        if (length != lengthOf(second)) {
            return false;
        }
        for (int n = 0; n < length; ++n) {
            if (first[n] != second[n]) {
                return false;
            }
        }
        return true;
    }

    static String text(GameEntity e) {
        byte[] bytes = (byte[]) e.slots[0];
        return new String(bytes, 0, lengthOf(bytes));
    }

    // Keys and the pointer.

    public static void handleKey(int key, boolean released, GameEntity scene) {
        GameEntity focus = (GameEntity) scene.slots[4];
        if (!released) {
            scene.counters[1] = key;
            scene.counters[0] = Integer.MAX_VALUE;
            dispatch(scene, -0x78, key, focus);
        } else if (key == scene.counters[1]) {
            scene.counters[1] = 0;
            dispatch(scene, -0x79, key, focus);
        }
    }

    // Only the steering keys repeat while held.
    public static int repeatCode(int key, GameEntity scene) {
        return key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.DOWN ? key : 0;
    }

    public static void copyPoint(short[] from, short[] to) {
        to[0] = from[0];
        to[1] = from[1];
    }

    // The last child of the scene whose bounds hold the point, or null.
    public static GameEntity hitTest(short x, short y, GameEntity scene) {
        Vector children = (Vector) scene.slots[1];
        for (int n = children.size() - 1; n >= 0; --n) {
            GameEntity child = (GameEntity) children.elementAt(n);
            if (x >= child.originX && y >= child.originY && x < child.originX + child.level && y < child.originY + child.limit) {
                return child;
            }
        }
        return null;
    }

    public static void onPointerPressed(short[] point, GameEntity pointer) {
        copyPoint(point, ((short[][]) pointer.slots[1])[0]);
        pointer.status = 1;
        GameEntity hit = hitTest(point[0], point[1], currentScene());
        ((GameEntity[]) pointer.slots[0])[0] = hit;
        if (hit != null) {
            dispatch(null, -0x75, GameHelper.packPoint(point, (byte) 0), hit);
        }
    }

    public static void onPointerReleased(short[] point, GameEntity pointer) {
        GameEntity under = ((GameEntity[]) pointer.slots[0])[0];
        if (under != null) {
            dispatch(null, -0x76, GameHelper.packPoint(point, (byte) 0), under);
        }
        pointer.status = 0;
    }

    public static void detach(GameEntity pointer) {
        GameEntity[] under = (GameEntity[]) pointer.slots[0];
        if (under[0] != null) {
            dispatch(null, -0x73, 0, under[0]);
            under[0] = null;
        }
    }

    /**
     * Hands an event to its target. The board view is the one that takes any: keys steer the
     * falling piece, and a point left of it, right of it or on its column moves or turns it.
     */
    public static void dispatch(GameEntity from, int event, int param, GameEntity target) {
        if (target.kind != 14) {
            return;
        }
        GameEntity game = (GameEntity) currentScene().slots[6];
        switch (event) {
            case -0x78:
                if (game.status == 2) {
                    newGame(game);
                    break;
                }
            case -0x77:
                steer(game, param);
                break;

            case -0x75:
            case -0x74: {
                // counters[0] is the column last pointed at; a drag acts only on a new column.
                int cellSize = target.counters[3];
                int x = (param >> 16) - target.originX - ((GameEntity[]) target.slots[5])[0].originX;
                int column = (x + cellSize) / cellSize - 1;
                if (event == -0x74 && column == target.counters[0]) {
                    break;
                }
                target.counters[0] = column;
                GameEntity piece = falling(game);
                if (piece != null) {
                    steer(game, column < piece.originX ? Canvas.LEFT : column > piece.originX ? Canvas.RIGHT : Canvas.UP);
                }
                break;
            }

            case -0x76:
            case -0x73:
                target.counters[0] = -1;
                break;
        }
        GameHelper.finish(target);
    }

    // The game (kind 25): status 0 before the first game, 1 while playing, 2 once it is over.

    public static void tick(int elapsed, int delta, GameEntity game) {
        if (game.status == 0) {
            newGame(game);
        } else {
            GameEntity piece = falling(game);
            if (piece == null) {
                return;
            }
            int level = ((GameEntity[]) game.slots[0])[2].counters[0];
            int interval = Math.max(100, 1000 - 100 * (level - 1));
            game.counters[3] += delta;
            if (game.counters[3] < interval) {
                return;
            }
            game.counters[3] -= interval;
            if (!move(game, piece, 0, 1, false)) {
                lock(game, piece);
            }
        }
        GameHelper.finish((GameEntity) currentScene().slots[4]);
    }

    // Clears the full rows, scores them and brings the next piece.
    public static void processCallback(GameEntity game) {
        GameEntity[] rows = rows(game);
        int cleared = 0;
        for (int r = 39; r >= 0; --r) {
            while (isFull(rows[r])) {
                for (int y = r; y > 0; --y) {
                    System.arraycopy(rows[y - 1].slots[0], 0, rows[y].slots[0], 0, 10);
                }
                rows[0].slots[0] = new byte[10];
                ++cleared;
            }
        }
        GameEntity[] numbers = (GameEntity[]) game.slots[0];
        numbers[0].counters[0] += POINTS[cleared] * numbers[2].counters[0];
        numbers[1].counters[0] += cleared;
        numbers[2].counters[0] = game.counters[7] + numbers[1].counters[0] / game.counters[5];
        spawn(game);
        GameHelper.finish((GameEntity) currentScene().slots[4]);
    }

    public static boolean isFinished(GameEntity game) {
        GameEntity[] rows = rows(game);
        for (int r = 0; r < 40; ++r) {
            if (isFull(rows[r])) {
                return false;
            }
        }
        return true;
    }

    // The 40 rows of the game's table.
    private static GameEntity[] rows(GameEntity game) {
        return (GameEntity[]) ((GameEntity) game.slots[6]).slots[0];
    }

    private static boolean isFull(GameEntity row) {
        for (int n = 0; n < 10; ++n) {
            if (((byte[]) row.slots[0])[n] == 0) {
                return false;
            }
        }
        return true;
    }

    // An empty table, score and lines 0, the starting level, and the first piece.
    private static void newGame(GameEntity game) {
        GameEntity[] rows = rows(game);
        for (int r = 0; r < 40; ++r) {
            rows[r].slots[0] = new byte[10];
        }
        GameEntity[] numbers = (GameEntity[]) game.slots[0];
        numbers[0].counters[0] = 0;
        numbers[1].counters[0] = 0;
        numbers[2].counters[0] = game.counters[7];
        game.status = 1;
        spawn(game);
    }

    // The falling piece is slots[4][counters[4]], a copy of template counters[4].
    static GameEntity falling(GameEntity game) {
        return game.counters[4] < 0 ? null : ((GameEntity[]) game.slots[4])[game.counters[4]];
    }

    // A random piece at the top centre; one that does not fit ends the game.
    private static void spawn(GameEntity game) {
        int n = random.nextInt(7);
        GameEntity piece = new GameEntity(((GameEntity[]) game.slots[3])[n], 78);
        piece.originX = 4;
        piece.originY = 21;
        game.counters[3] = 0;
        if (move(game, piece, 0, 0, false)) {
            ((GameEntity[]) game.slots[4])[n] = piece;
            game.counters[4] = n;
        } else {
            game.status = 2;
        }
    }

    private static void steer(GameEntity game, int action) {
        GameEntity piece = falling(game);
        if (piece == null) {
            return;
        }
        switch (action) {
            case Canvas.LEFT:
                move(game, piece, -1, 0, false);
                break;
            case Canvas.RIGHT:
                move(game, piece, 1, 0, false);
                break;
            case Canvas.DOWN:
                move(game, piece, 0, 1, false);
                break;
            case Canvas.UP:
            case Canvas.FIRE:
                // The square does not turn.
                move(game, piece, 0, 0, ((GameEntity[]) game.slots[3])[game.counters[4]].kind != 88);
                break;
        }
    }

    /**
     * Moves the piece by (dx, dy), turned a quarter ((x, y) to (-y, x)) when turn is set, if every
     * cell it would take is on the board and empty; otherwise nothing changes and it returns false.
     */
    private static boolean move(GameEntity game, GameEntity piece, int dx, int dy, boolean turn) {
        GameEntity[] rows = rows(game);
        int[] xs = (int[]) piece.slots[3];
        int[] ys = (int[]) piece.slots[4];
        int[] newXs = new int[4];
        int[] newYs = new int[4];
        for (int n = 0; n < 4; ++n) {
            newXs[n] = turn ? -ys[n] : xs[n];
            newYs[n] = turn ? xs[n] : ys[n];
            int x = piece.originX + dx + newXs[n];
            int y = piece.originY + dy + newYs[n];
            if (x < 0 || x >= 10 || y < 0 || y >= 40 || ((byte[]) rows[y].slots[0])[x] != 0) {
                return false;
            }
        }
        piece.slots[3] = newXs;
        piece.slots[4] = newYs;
        piece.originX += dx;
        piece.originY += dy;
        return true;
    }

    // Writes the piece into the table; full rows wait for the callback queue, else the next piece.
    private static void lock(GameEntity game, GameEntity piece) {
        GameEntity[] rows = rows(game);
        for (int n = 0; n < 4; ++n) {
            GameEntity row = rows[piece.originY + ((int[]) piece.slots[4])[n]];
            ((byte[]) row.slots[0])[piece.originX + ((int[]) piece.slots[3])[n]] = (byte) (game.counters[4] + 1);
        }
        game.counters[4] = -1;
        if (isFinished(game)) {
            spawn(game);
        } else {
            ((Vector) root.slots[9]).addElement(game);
        }
    }

    /**
     * Draws the scene: the board view framed, with its settled cells and the falling piece, the
     * score, lines and level beside it, and the title.
     */
    public static void render(GameEntity screenEntity, GameEntity scene) {
        Graphics g = (Graphics) screenEntity.slots[2];
        short[] clip = GameHelper.clipBounds(screenEntity);
        g.setColor(0);
        g.fillRect(clip[2], clip[0], clip[1], clip[3]);
        GameEntity game = (GameEntity) scene.slots[6];
        Vector children = (Vector) scene.slots[1];
        for (int c = 0; c < children.size(); ++c) {
            GameEntity child = (GameEntity) children.elementAt(c);
            int x = child.originX;
            int y = child.originY;
            g.setColor(0xFFFFFF);
            if (child.kind == 69) {
                g.drawString(text((GameEntity) child.slots[1]), x, y, Graphics.TOP | Graphics.LEFT);
            }
            if (child.kind != 14) {
                continue;
            }
            g.drawRect(x + 4, y + 4, child.level - 9, child.limit - 9);
            GameEntity[] numbers = (GameEntity[]) game.slots[0];
            for (int n = 0; n < 3; ++n) {
                int top = y + 8 + n * 2 * g.getFont().getHeight();
                g.drawString(text(new GameEntity(numbers[n].counters[0], 9)), x + child.level, top, Graphics.TOP | Graphics.LEFT);
            }
            int cellSize = child.counters[3];
            GameEntity[] viewRows = (GameEntity[]) child.slots[5];
            for (int r = 0; r < 20; ++r) {
                GameEntity row = viewRows[r];
                byte[] cells = (byte[]) ((GameEntity) row.slots[5]).slots[0];
                boolean[] flags = (boolean[]) row.slots[2];
                for (int n = 0; n < 10; ++n) {
                    int colour = flags[n] ? game.counters[4] + 1 : cells[n];
                    if (colour != 0) {
                        g.setColor(COLOURS[colour]);
                        g.fillRect(x + row.originX + n * cellSize, y + row.originY, cellSize - 1, cellSize - 1);
                    }
                }
            }
        }
    }
}
