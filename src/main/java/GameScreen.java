/*
 * A full-screen canvas that turns platform callbacks into events posted to GameState.inputTarget:
 * key press and release become types 0 and 1, and pointer drag, release and press become types 5,
 * 6 and 7. A size change becomes type 8, with the width in the upper half and the height in the
 * lower half. Hiding pauses the game and marks it for restart, and showing calls startGame and
 * raises the scene's redraw flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
{
  public Graphics graphics;
  public short xPos;
  public short yPos;
  public GameEntity screenEntity;
  public short width;
  public int lastTickTime;
  public short height;

  public GameScreen ()
  {
    super (false);
    super.setFullScreenMode (true);
    this.graphics = super.getGraphics ();
    // Slot 2 of the shared screen entity holds the Graphics that rendering draws with, and the run
    // loop stores it there again before every frame.
    this.screenEntity = GameState.slot;
    this.screenEntity.slots[2] = this.graphics;
  }

  public final void hideNotify ()
  {
    GameHelper.pause (GameState.inputTarget);
    GameState.inputTarget.restartPending = true;
  }

  public final void showNotify ()
  {
    GameState.inputTarget.startGame ();
    GameState.currentScene ().values[0x03] = 0x01;
  }

  public final void sizeChanged (int width, int height)
  {
    GameState.postEvent ((short)width << 0x010 | (short)height, 0x08, GameState.inputTarget);
    // The new size comes with a new off-screen buffer, which only a new Graphics draws to.
    this.graphics = super.getGraphics ();
  }

  public final void pointerDragged (int x, int y)
  {
    // x goes into the upper 16 bits and y, masked so that a negative y cannot overwrite them, into
    // the lower 16; x=10 and y=20 give 0x000A0014.
    GameState.postEvent ((short)x << 0x010 | (short)y & 0x0ffff, 0x05, GameState.inputTarget);

  }

  public final void pointerPressed (int x, int y)
  {
    GameState.postEvent ((short)x << 0x010 | (short)y & 0x0ffff, 0x07, GameState.inputTarget);

  }

  public final void pointerReleased (int x, int y)
  {
    GameState.postEvent ((short)x << 0x010 | (short)y & 0x0ffff, 0x06, GameState.inputTarget);

  }

  public final void keyPressed (int keyCode)
  {
    GameState.postEvent (keyCode, 0x00, GameState.inputTarget);

  }

  public final void keyReleased (int keyCode)
  {
    GameState.postEvent (keyCode, 0x01, GameState.inputTarget);

  }
}
