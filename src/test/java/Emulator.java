import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator with no window, once for the test JVM, and sets up game
 * positions as tests need them.
 */
final class Emulator {
    static Tetris app;
    static GameEntity scene;
    static GameEntity game;
    static GameEntity view;

    static void start() throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "360", "640", "--appclassloader", "system", "Tetris"});
        while (GameState.screen == null || GameState.currentScene().level == 0) {
            Thread.sleep(10);
        }
        app = GameState.mainApp;
        scene = GameState.currentScene();
        game = (GameEntity) scene.slots[6];
        view = (GameEntity) scene.slots[4];
        // the first tick starts the game, and the frames after it show it
        while (game.status == 0) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
    }

    // Waits until the game thread has handled every queued event and callback.
    static void settle() throws InterruptedException {
        while (app.queueSize > 0 || !((Vector) GameState.root.slots[9]).isEmpty()) {
            Thread.sleep(5);
        }
        synchronized (GameState.lock) {
            Thread.sleep(0);
        }
    }

    // The score (0), lines (1) and level (2).
    static GameEntity number(int n) {
        return ((GameEntity[]) game.slots[0])[n];
    }

    // The RGB of a point of the canvas' off-screen buffer, which each frame is drawn into; read
    // under the game's lock, so never in the middle of a frame.
    static int pixel(int x, int y) throws ReflectiveOperationException {
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[1];
        synchronized (GameState.lock) {
            ((Image) buffer.get(GameState.screen)).getRGB(rgb, 0, 1, x, y, 1, 1);
        }
        return rgb[0] & 0xFFFFFF;
    }

    static GameEntity piece() {
        return GameState.falling(game);
    }

    /**
     * A game at level 1 with no score or lines, an empty table and template n (11, 39, 43, 82, 83,
     * 88, 96) falling at column x, row y, at the start of its fall interval. Call it holding
     * GameState.lock.
     */
    static GameEntity place(int n, int x, int y) {
        number(0).counters[0] = 0;
        number(1).counters[0] = 0;
        number(2).counters[0] = 1;
        for (int r = 0; r < 40; ++r) {
            fill(r, 0, 0);
        }
        GameEntity piece = new GameEntity(((GameEntity[]) game.slots[3])[n], 78);
        piece.originX = (short) x;
        piece.originY = (short) y;
        ((GameEntity[]) game.slots[4])[n] = piece;
        game.counters[4] = n;
        game.counters[3] = 0;
        game.status = 1;
        return piece;
    }

    // Sets the columns from..to - 1 of a table row to colour 1, the others empty.
    static void fill(int row, int from, int to) {
        byte[] cells = new byte[10];
        for (int n = from; n < to; ++n) {
            cells[n] = 1;
        }
        row(row).slots[0] = cells;
    }

    static GameEntity row(int row) {
        return ((GameEntity[]) ((GameEntity) game.slots[6]).slots[0])[row];
    }

    static void press(int action) throws InterruptedException {
        int code = GameState.screen.getKeyCode(action);
        GameState.screen.keyPressed(code);
        GameState.screen.keyReleased(code);
        settle();
    }

    // The canvas point in the middle of a board column, on visible row 10.
    static int columnX(int column) {
        return view.originX + 8 + column * 24 + 12;
    }

    static int rowY() {
        return view.originY + 8 + 10 * 24;
    }

    static int[] offsets(GameEntity piece) {
        int[] xs = (int[]) piece.slots[3];
        int[] ys = (int[]) piece.slots[4];
        return new int[] {xs[0], ys[0], xs[1], ys[1], xs[2], ys[2], xs[3], ys[3]};
    }
}
