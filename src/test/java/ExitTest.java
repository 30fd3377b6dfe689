/*
 * Starts the emulated game, destroys the app, and checks that its game thread stops within two
 * seconds.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void destroyAppEndsTheGameThread() throws InterruptedException {
        Emulator.start();
        Emulator.app.destroyApp(true);
        Emulator.app.gameThread.join(2000);
        assertFalse(Emulator.app.gameThread.isAlive());
    }
}
