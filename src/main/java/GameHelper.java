import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Entity layouts, widget geometry and text, and the MIDlet's platform side: pause, keys, points and
 * the canvas size.
 */
public final class GameHelper {
    // The piece templates in colour order: table value n + 1 is a cell of PIECES[n].
    private static final byte[] PIECES = {11, 39, 43, 82, 83, 88, 96};

    public static void initEntity(short kind, int slotCount, int valueCount, int counterCount, GameEntity e) {
        e.kind = (byte) kind;
        e.slots = new Object[slotCount];
        e.values = new short[valueCount];
        e.counters = new int[counterCount];
    }

    /**
     * The screen entity: slots[0] the cell size, slots[3] the clip (y, width, x, height) of the
     * logical screen, slots[6] the game with its seven piece templates.
     */
    public static GameEntity createScreen(int width, int height, int cellSize) {
        GameEntity e = new GameEntity(66);
        e.slots[0] = new Integer(cellSize);
        e.slots[3] = new short[] {0, (short) width, 0, (short) height};
        GameEntity game = new GameEntity(e, 25);
        for (int n = 0; n < 7; ++n) {
            ((GameEntity[]) game.slots[3])[n] = new GameEntity(game, PIECES[n]);
        }
        e.slots[6] = game;
        return e;
    }

    /**
     * Joins the scene to the game: the scene ticks the game and shows the title and the board view
     * over the game's table, which takes the keys.
     */
    public static void link(GameEntity scene, GameEntity game) {
        scene.slots[6] = game;
        GameEntity view = new GameEntity((GameEntity) game.slots[6], (GameEntity) game.slots[5], true, 0);
        GameState.addChild(scene, view);
        scene.slots[4] = view;
        GameState.addChild(scene, (GameEntity) scene.slots[10]);
    }

    public static void markReady(GameEntity e) {
        GameState.markReady(e);
    }

    // An empty child list and no held key.
    public static void reset(GameEntity e) {
        GameState.markReady(e);
        clear(e);
    }

    public static void clear(GameEntity e) {
        for (int n = 0; n < e.counters.length; ++n) {
            e.counters[n] = 0;
        }
    }

    // After a pause: a key held when it began was released unseen, so no key stays held.
    public static void restore(boolean paused, GameEntity scene) {
        clear(scene);
        scene.values[3] = 1;
    }

    public static void prepare(GameEntity e) {
        e.slots[0] = new Vector();
    }

    public static void setValue(int id, int value, GameEntity e) {
        ((byte[]) e.slots[9])[id] = (byte) value;
    }

    public static void setFlag(boolean shown, GameEntity e) {
        e.values[2] = (short) (shown ? 1 : 0);
    }

    // Shows or hides e in the current scene.
    public static void setActive(boolean shown, GameEntity e) {
        GameEntity scene = GameState.currentScene();
        setFlag(shown, e);
        if (shown) {
            GameState.addChild(scene, e);
        } else {
            ((Vector) scene.slots[1]).removeElement(e);
            e.slots[0] = null;
        }
        scene.values[3] = 1;
    }

    public static Object valueAt(int index, GameEntity e) {
        return e.slots[index];
    }

    public static GameEntity findChild(byte kind, boolean deep, GameEntity parent) {
        Vector children = (Vector) parent.slots[1];
        for (int n = 0; n < children.size(); ++n) {
            GameEntity child = (GameEntity) children.elementAt(n);
            GameEntity found = child.kind == kind ? child : null;
            if (found == null && deep && child.slots[1] instanceof Vector) {
                found = findChild(kind, true, child);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static GameEntity createChild(GameEntity style, byte type) {
        GameEntity child = new GameEntity(type);
        child.slots[0] = style;
        return child;
    }

    public static void setSize(short width, short height, GameEntity e) {
        e.level = width;
        e.limit = height;
    }

    /**
     * Brings the row flags of a board view up to date with the falling piece, and asks for a
     * redraw.
     */
    public static void finish(GameEntity view) {
        GameEntity scene = GameState.currentScene();
        GameEntity game = (GameEntity) scene.slots[6];
        GameEntity piece = GameState.falling(game);
        for (int r = 0; r < 20; ++r) {
            boolean[] flags = (boolean[]) ((GameEntity[]) view.slots[5])[r].slots[2];
            for (int n = 0; n < 10; ++n) {
                flags[n] = false;
            }
            for (int n = 0; piece != null && n < 4; ++n) {
                if (piece.originY + ((int[]) piece.slots[4])[n] == r + 20) {
                    flags[piece.originX + ((int[]) piece.slots[3])[n]] = true;
                }
            }
        }
        scene.values[3] = 1;
    }

    // Fresh cell offsets for e: a copy of the source's where it has them.
    public static void copyFrom(GameEntity source, GameEntity e) {
        e.slots[3] = new int[4];
        e.slots[4] = new int[4];
        if (source.slots[3] instanceof int[]) {
            System.arraycopy(source.slots[3], 0, e.slots[3], 0, 4);
            System.arraycopy(source.slots[4], 0, e.slots[4], 0, 4);
        }
    }

    public static void initFrom(GameEntity source, Object data, GameEntity e) {
        e.slots[0] = source;
        e.slots[1] = data;
    }

    public static void initWithSize(GameEntity source, byte type, int size, boolean enabled, GameEntity e) {
        initFrom(source, new byte[size], e);
        e.index = type;
        e.status = (short) (enabled ? 1 : 0);
    }

    public static void configure(byte type, int v1, int v2, int v3, int v4, int v5, int v6, boolean flag, int v7, int v8, int v9, int v10, GameEntity e) {
        GameState.configureFull(type, v1, v2, v3, v4, v5, v6, flag, v7, v8, v9, v10, 0, 0, e);
    }

    public static void attach(GameEntity style, GameEntity e) {
        e.slots[4] = style;
    }

    // Gives the kind 9 target the text of source.
    public static void bind(GameEntity source, GameEntity target) {
        byte[] text = (byte[]) source.slots[0];
        setBytes(text, 0, GameState.lengthOf(text), target);
    }

    // Reads a big-endian int from the stream in slots[2].
    public static int readSize(GameEntity e) {
        int size = 0;
        try {
            for (int n = 0; n < 4; ++n) {
                size = size << 8 | ((InputStream) e.slots[2]).read();
            }
        } catch (IOException x) {
        }
        return size;
    }

    public static void setMode(int mode, GameEntity e) {
        e.status = (short) mode;
    }

    // Kind 9 text: len bytes from start, then a terminating 0.
    public static void setBytes(byte[] source, int start, int len, GameEntity e) {
        byte[] text = new byte[len + 1];
        System.arraycopy(source, start, text, 0, len);
        e.slots[0] = text;
    }

    public static GameEntity toName(String s) {
        return new GameEntity(s.getBytes());
    }

    public static int mapKey(int keyCode, GameScreen screen) {
        return screen.getGameAction(keyCode);
    }

    public static short[] toPoint(short x, short y) {
        return new short[] {x, y};
    }

    public static int packPoint(short[] point, byte button) {
        return point[0] << 16 | point[1] & 0xFFFF;
    }

    // Freezes game time and asks the loop to show the pause dialog.
    public static void pause(Tetris app) {
        app.pauseRequested = true;
        if (app.pauseTime == -1) {
            app.pauseTime = (int) System.currentTimeMillis();
        }
        GameState.postEvent(0, 2, app);
    }

    public static int screenHeight(GameScreen screen) {
        return screen.getHeight();
    }

    public static boolean hasSize(int width, int height, GameEntity scene) {
        return scene.level == width && scene.limit == height;
    }

    /**
     * Records the canvas size on the scene, clips drawing to it, and centres the board in it with
     * the title above; the numbers are drawn beside the board.
     */
    public static void resize(int width, int height, GameEntity scene) {
        setSize((short) width, (short) height, scene);
        setClip((short) 0, (short) width, (short) 0, (short) height, GameState.slot);
        GameEntity view = (GameEntity) scene.slots[4];
        GameEntity title = (GameEntity) scene.slots[10];
        GameState.placeAt((short) ((width - view.level) / 2), (short) ((height - view.limit) / 2), view);
        GameState.placeAt((short) ((width - title.level) / 2), (short) (view.originY - title.limit), title);
        scene.values[3] = 1;
    }

    public static short[] clipBounds(GameEntity screen) {
        return (short[]) screen.slots[3];
    }

    public static void setClip(short y, short width, short x, short height, GameEntity screen) {
        short[] clip = (short[]) screen.slots[3];
        clip[0] = y;
        clip[1] = width;
        clip[2] = x;
        clip[3] = height;
        ((Graphics) screen.slots[2]).setClip(x, y, width, height);
    }
}
