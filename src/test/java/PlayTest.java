/*
 * Exercises the game logic by calling GameState.tick and GameState.handleKey directly, or by
 * sending key events through the emulator, and checks falling, locking, moving, turning, key
 * repeat, row clearing, scoring and game over. Each direct call is made while holding
 * GameState.lock, so the running game cannot change the board between setup and the assertions.
 * Emulator.press and the screen's key events are sent outside the lock. Every test first places a
 * fresh piece with Emulator.place, which returns the piece with its origin at the given column and
 * row.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    // template indexes of the T, the square and the I
    static final int T = 1;
    static final int SQUARE = 5;
    static final int I = 6;

    @BeforeClass
    public static void start() throws InterruptedException {
        // One start serves the whole class, so no test relies on a board left empty by another.
        Emulator.start();
    }

    @Test
    public void aPieceFallsARowEachIntervalOfItsLevelAndLocksAtTheBottom() {
        synchronized (GameState.lock) {
            GameEntity piece = Emulator.place(I, 4, 38);
            // 999 ms is one short of the 1000 ms interval expected here, so the piece stays at row
            // 38.
            GameState.tick(0, 999, Emulator.game);
            assertEquals(38, piece.originY);
            // The remaining 1 ms completes the interval, so elapsed time carries over between tick
            // calls and the piece drops exactly one row.
            GameState.tick(0, 1, Emulator.game);
            assertEquals(39, piece.originY);
            // it cannot fall further: it locks in its colour, and the next piece comes at the top
            GameState.tick(0, 1000, Emulator.game);
            assertArrayEquals(new byte[] {0, 0, 0, 7, 7, 7, 7, 0, 0, 0}, (byte[]) Emulator.row(39).slots[0]);
            // The next piece appears with its origin at row 21.
            assertEquals(21, Emulator.piece().originY);

            piece = Emulator.place(I, 4, 30);
            // Counter 0 of number(2) holds the level; at level 5 the interval is 600 ms, so 599 ms
            // leaves the piece in place and 1 ms more drops it.
            Emulator.number(2).counters[0] = 5;
            GameState.tick(0, 599, Emulator.game);
            assertEquals(30, piece.originY);
            GameState.tick(0, 1, Emulator.game);
            assertEquals(31, piece.originY);
            // from level 10 on the interval stays at 100 ms
            Emulator.number(2).counters[0] = 15;
            // At level 15 a single 100 ms tick already drops a row, the same interval as at level
            // 10.
            GameState.tick(0, 100, Emulator.game);
            assertEquals(32, piece.originY);
        }
    }

    @Test
    public void movesAreRefusedAtTheWallAndBySettledCells() throws InterruptedException {
        GameEntity piece;
        synchronized (GameState.lock) {
            // The square at column 1 covers columns 1 and 2 of rows 29 and 30; fill's end column
            // is exclusive, so fill(30, 4, 5) settles only column 4 of row 30.
            piece = Emulator.place(SQUARE, 1, 30);
            Emulator.fill(30, 4, 5);
        }
        // From column 1, the first LEFT reaches column 0 and the second is refused by the wall.
        Emulator.press(Canvas.LEFT);
        assertEquals(0, piece.originX);
        Emulator.press(Canvas.LEFT);
        assertEquals(0, piece.originX);
        Emulator.press(Canvas.RIGHT);
        assertEquals(1, piece.originX);
        Emulator.press(Canvas.RIGHT);
        assertEquals(2, piece.originX);
        // the square would take column 4 of row 30
        Emulator.press(Canvas.RIGHT);
        assertEquals(2, piece.originX);
        // DOWN moves the piece one row only; it does not drop it to the bottom.
        Emulator.press(Canvas.DOWN);
        assertEquals(31, piece.originY);
    }

    @Test
    public void upAndFireTurnEveryPieceButTheSquare() {
        synchronized (GameState.lock) {
            GameEntity piece = Emulator.place(T, 4, 30);
            // A false second argument makes handleKey act as a press, and true acts as the
            // matching release.
            GameState.handleKey(Canvas.UP, false, Emulator.scene);
            // (x, y) becomes (-y, x)
            assertArrayEquals(new int[] {0, 0, 1, 0, 0, -1, 0, 1}, Emulator.offsets(piece));
            // Turning again by the same rule moves cell (1, 0) to (0, 1), (0, -1) to (1, 0) and
            // (0, 1) to (-1, 0).
            GameState.handleKey(Canvas.FIRE, false, Emulator.scene);
            assertArrayEquals(new int[] {0, 0, 0, 1, 1, 0, -1, 0}, Emulator.offsets(piece));

            piece = Emulator.place(SQUARE, 4, 30);
            GameState.handleKey(Canvas.UP, false, Emulator.scene);
            // The square's offsets stay as placed; UP leaves them unchanged.
            assertArrayEquals(new int[] {0, 0, 1, 0, 0, -1, 1, -1}, Emulator.offsets(piece));

            // an I lying on the bottom row cannot stand up
            piece = Emulator.place(I, 4, 39);
            // Standing up would move cell (2, 0) to (0, 2), row 41, below the last row 39, so the
            // turn is refused.
            GameState.handleKey(Canvas.UP, false, Emulator.scene);
            assertArrayEquals(new int[] {0, 0, 1, 0, 2, 0, -1, 0}, Emulator.offsets(piece));
            GameState.handleKey(Canvas.UP, true, Emulator.scene);
        }
    }

    @Test
    public void aHeldSteeringKeyRepeatsAfter500msThenEvery150ms() throws InterruptedException {
        GameEntity piece;
        synchronized (GameState.lock) {
            piece = Emulator.place(SQUARE, 8, 25);
        }
        // Events go through the screen as on a device, and settle is called before each assertion
        // that depends on the game having handled them.
        int left = GameState.screen.getKeyCode(Canvas.LEFT);
        long pressed = System.currentTimeMillis();
        GameState.screen.keyPressed(left);
        Emulator.settle();
        assertEquals(7, piece.originX);
        // The time already spent since the press is subtracted, so this check falls 300 ms after
        // the press, before the 500 ms repeat delay.
        Thread.sleep(300 - (System.currentTimeMillis() - pressed));
        assertEquals(7, piece.originX);
        // repeats near 500, 650, 800 and 950 ms of game time
        Thread.sleep(1050 - (System.currentTimeMillis() - pressed));
        GameState.screen.keyReleased(left);
        Emulator.settle();
        int x = piece.originX;
        // The first move plus four repeats would give 3; the range 3 to 5 allows for up to two
        // repeats lost to timing.
        assertTrue("moved to " + x, x >= 3 && x <= 5);
        Thread.sleep(400);
        // After release, 400 ms more must bring no further move.
        assertEquals(x, piece.originX);

        // UP does not repeat
        synchronized (GameState.lock) {
            piece = Emulator.place(T, 4, 25);
        }
        int up = GameState.screen.getKeyCode(Canvas.UP);
        GameState.screen.keyPressed(up);
        Thread.sleep(900);
        GameState.screen.keyReleased(up);
        Emulator.settle();
        // 900 ms is past the repeat delay, yet the T has turned only once.
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, -1, 0, 1}, Emulator.offsets(piece));
    }

    @Test
    public void fullRowsVanishAndScoreByTheirNumberAndTheLevel() throws InterruptedException {
        synchronized (GameState.lock) {
            // four rows full but for column 0, with a settled cell above them
            Emulator.place(I, 0, 37);
            for (int r = 36; r < 40; ++r) {
                Emulator.fill(r, 1, 10);
            }
            // This settles the single cell at column 5 of row 35.
            Emulator.fill(35, 5, 6);
            GameState.handleKey(Canvas.UP, false, Emulator.scene);
            GameState.handleKey(Canvas.UP, true, Emulator.scene);
            // Counter 0 of number(1) counts cleared rows; starting from 6, the four rows cleared
            // here make 10.
            Emulator.number(1).counters[0] = 6;
            // One full interval locks the I, and the four rows are cleared within this tick,
            // leaving no piece until the game thread runs.
            GameState.tick(0, 1000, Emulator.game);
            assertNull(Emulator.piece());
            assertEquals(1, ((Vector) GameState.root.slots[9]).size());
        }
        Emulator.settle();
        // The score, row count and level are read after settle. The cell from row 35 has dropped
        // four rows to row 39, and row 38 above it is empty.
        assertEquals(800, Emulator.number(0).counters[0]);
        assertEquals(10, Emulator.number(1).counters[0]);
        assertEquals(2, Emulator.number(2).counters[0]);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 0}, (byte[]) Emulator.row(39).slots[0]);
        assertArrayEquals(new byte[10], (byte[]) Emulator.row(38).slots[0]);
        assertNotNull(Emulator.piece());

        synchronized (GameState.lock) {
            Emulator.place(I, 4, 38);
            Emulator.number(1).counters[0] = 10;
            Emulator.number(2).counters[0] = 2;
            Emulator.row(39).slots[0] = new byte[] {1, 1, 1, 0, 0, 0, 0, 1, 1, 1};
            Emulator.fill(38, 0, 1);
            GameState.tick(0, 1000, Emulator.game);
            GameState.tick(0, 1000, Emulator.game);
        }
        Emulator.settle();
        // one row at level 2
        assertEquals(200, Emulator.number(0).counters[0]);
        assertEquals(11, Emulator.number(1).counters[0]);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, (byte[]) Emulator.row(39).slots[0]);
    }

    @Test
    public void aPieceWithNoRoomEndsTheGameAndAKeyStartsANewOne() throws InterruptedException {
        synchronized (GameState.lock) {
            // Columns 0 to 8 of rows 20 to 39 are settled, and the square at column 7 covers
            // columns 7 and 8 of rows 18 and 19, resting on them.
            Emulator.place(SQUARE, 7, 19);
            for (int r = 20; r < 40; ++r) {
                Emulator.fill(r, 0, 9);
            }
            // Once the square locks, the next piece has no room, so the game ends with no piece,
            // and 5000 ms more brings none.
            GameState.tick(0, 1000, Emulator.game);
            assertNull(Emulator.piece());
            GameState.tick(0, 5000, Emulator.game);
            assertNull(Emulator.piece());
        }
        // Any key, here LEFT, starts a new game: score and rows go back to 0, the level to 1, and
        // all 40 rows are emptied.
        Emulator.press(Canvas.LEFT);
        assertNotNull(Emulator.piece());
        assertEquals(0, Emulator.number(0).counters[0]);
        assertEquals(0, Emulator.number(1).counters[0]);
        assertEquals(1, Emulator.number(2).counters[0]);
        for (int r = 0; r < 40; ++r) {
            assertArrayEquals(new byte[10], (byte[]) Emulator.row(r).slots[0]);
        }
    }
}
