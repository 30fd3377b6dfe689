/*
 * Starts the emulator and checks the entity tree it builds. The root holds the app, the game's
 * board slot is shared with the view, and the scene carries the title. The first frame draws the
 * board centred, with a white frame on a black background.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void startBuildsTheSceneOverTheGameAndDrawsAFrame() throws Exception {
        Emulator.start();
        assertEquals(65, GameState.root.kind);
        assertSame(Emulator.app, GameState.root.slots[0]);
        assertSame(Emulator.game, GameState.slot.slots[6]);
        assertEquals(25, Emulator.game.kind);
        assertEquals(1, Emulator.scene.kind);
        assertEquals(14, Emulator.view.kind);
        assertSame(Emulator.game.slots[6], Emulator.view.slots[4]);
        assertEquals(GameHelper.toName("Tetris"), ((GameEntity) Emulator.scene.slots[10]).slots[1]);
        // the board is centred on the 360 x 640 canvas
        assertEquals((360 - 256) / 2, Emulator.view.originX);
        assertEquals("the board's frame", 0xFFFFFF, Emulator.pixel(Emulator.view.originX + 4, Emulator.view.originY + 100));
        assertEquals("the background", 0, Emulator.pixel(Emulator.view.originX + 2, Emulator.view.originY + 100));
    }
}
