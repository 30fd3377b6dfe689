/*
 * Sends pointer and key events to GameState.screen and checks how the game maps them. A tap on the
 * board beside the piece steps it one column toward the tap, a tap on its own column turns it, and
 * taps off the board do nothing. A drag steps the piece once for each new column it enters.
 * Pausing stops the fall, and resizing the display recentres the board and the title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.junit.Test;

public class TouchTest {
    @BeforeClass
    public static void start() throws InterruptedException {
        Emulator.start();
    }

    /**
     * Presses and releases at one point, checking that the pointer entity's status is 1 while down
     * and 0 after release.
     */
    static void tap(int x, int y) throws InterruptedException {
        GameState.screen.pointerPressed(x, y);
        Emulator.settle();
        assertEquals(1, GameState.pointerEntity().status);
        GameState.screen.pointerReleased(x, y);
        Emulator.settle();
        assertEquals(0, GameState.pointerEntity().status);
    }

    @Test
    public void aPressLeftOrRightOfThePieceMovesItAndOneOnItsColumnTurnsIt() throws InterruptedException {
        GameEntity piece;
        synchronized (GameState.lock) {
            piece = Emulator.place(1, 4, 30);
        }
        // columnX and rowY give the screen position of a board column and a row; column 0 lies
        // left of the T at column 4, so the T steps one column, not all the way.
        tap(Emulator.columnX(0), Emulator.rowY());
        assertEquals(3, piece.originX);
        tap(Emulator.columnX(9), Emulator.rowY());
        assertEquals(4, piece.originX);
        // A tap on the piece's own column turns it just as UP does.
        tap(Emulator.columnX(4), Emulator.rowY());
        assertEquals(4, piece.originX);
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, -1, 0, 1}, Emulator.offsets(piece));
        // the title is no part of the board
        GameEntity title = (GameEntity) Emulator.scene.slots[10];
        tap(title.originX + 2, title.originY + 2);
        tap(10, Emulator.rowY());
        tap(350, Emulator.rowY());
        // Taps on the title and at x 10 and 350 have left the piece unmoved and unturned.
        assertEquals(4, piece.originX);
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, -1, 0, 1}, Emulator.offsets(piece));
    }

    @Test
    public void aDragOntoTheBoardStepsOnceForEachNewColumn() throws InterruptedException {
        GameEntity piece;
        synchronized (GameState.lock) {
            piece = Emulator.place(5, 4, 30);
        }
        // The press at x 10 starts off the board; dragging into column 6 steps the square once,
        // from 4 to 5.
        GameState.screen.pointerPressed(10, Emulator.rowY());
        GameState.screen.pointerDragged(Emulator.columnX(6), Emulator.rowY());
        Emulator.settle();
        assertEquals(5, piece.originX);
        // Moving within column 6, even 30 pixels lower, adds no step.
        GameState.screen.pointerDragged(Emulator.columnX(6) + 5, Emulator.rowY() + 30);
        Emulator.settle();
        assertEquals(5, piece.originX);
        GameState.screen.pointerDragged(Emulator.columnX(7), Emulator.rowY());
        Emulator.settle();
        assertEquals(6, piece.originX);
        // off the board and back onto the same column
        GameState.screen.pointerDragged(10, Emulator.rowY());
        // past the top edge the drag keeps its x
        GameState.screen.pointerDragged(Emulator.columnX(7), -5);
        Emulator.settle();
        // Index 0 of the pointer entity's point array holds the point just dragged to, with its
        // negative y kept.
        assertArrayEquals(new short[] {(short) Emulator.columnX(7), -5}, ((short[][]) GameState.pointerEntity().slots[1])[0]);
        GameState.screen.pointerDragged(Emulator.columnX(7), Emulator.rowY());
        GameState.screen.pointerReleased(Emulator.columnX(7), Emulator.rowY());
        Emulator.settle();
        // Coming back to column 7 after leaving it counts as no new column, so the piece ends at
        // 7.
        assertEquals(7, piece.originX);
    }

    @Test
    public void pauseKeepsThePieceWhereItWasAndItsTimeDoesNotCount() throws InterruptedException {
        GameEntity piece;
        synchronized (GameState.lock) {
            piece = Emulator.place(5, 4, 25);
            // The piece starts at row 25 and drops one row within 700 ms of resuming, while 1200
            // ms of pause leave it in place.
            Emulator.game.counters[3] = 500;
        }
        int gameTime = Emulator.app.gameTime;
        // LEFT goes down before the pause and comes up unseen
        GameState.screen.keyPressed(GameState.screen.getKeyCode(Canvas.LEFT));
        Emulator.app.pauseApp();
        Emulator.settle();
        GameEntity dialog = (GameEntity) GameState.root.slots[1];
        // values[2] of the dialog in root slot 1 is 1 while paused and 0 once resumed.
        assertEquals(1, dialog.values[2]);
        Thread.sleep(1200);
        assertEquals(25, piece.originY);

        Emulator.app.startApp();
        Emulator.settle();
        assertEquals(0, dialog.values[2]);
        assertFalse(Emulator.app.pendingSwitch);
        // gameTime has moved on by at least the 1200 ms slept.
        assertTrue(Emulator.app.gameTime - gameTime >= 1200);
        assertEquals(25, piece.originY);
        Thread.sleep(700);
        assertEquals(26, piece.originY);
        assertEquals("LEFT moved it once and no longer repeats", 3, piece.originX);
    }

    @Test
    public void aResizedScreenShowsTheBoardRecentred() throws Exception {
        // as the emulator's Resize button does it
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 480, 800));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        // The sleep gives the size change time to reach the game before settle.
        Thread.sleep(100);
        Emulator.settle();
        assertEquals((480 - 256) / 2, Emulator.view.originX);
        // (480 - 256) / 2 = 112 and (800 - 496) / 2 = 152, so the board view is 256 by 496 pixels.
        assertEquals((800 - 496) / 2, Emulator.view.originY);
        GameEntity title = (GameEntity) Emulator.scene.slots[10];
        // The title is centred using its level field as its width.
        assertEquals((480 - title.level) / 2, title.originX);
        Thread.sleep(100);
        // The frame and background pixels are checked again at the board's new position.
        assertEquals("the board's frame", 0xFFFFFF, Emulator.pixel(Emulator.view.originX + 4, Emulator.view.originY + 100));
        assertEquals("the background", 0, Emulator.pixel(Emulator.view.originX + 2, Emulator.view.originY + 100));
    }
}
