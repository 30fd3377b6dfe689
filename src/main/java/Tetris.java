/*
 * A MIDlet whose own thread runs the game loop: about every 10 ms it empties a queue of up to 8
 * packed input events under GameState.lock. It then advances a game clock that leaves out paused
 * time, handles auto-repeat of a held key and ticks the scene. It redraws the canvas when the
 * frame is dirty and the scene's values[3] flag is set, and finally runs the root's callback queue
 * in order. startGame builds the entity tree and thread once, and after that it only posts resume
 * events.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Tetris extends MIDlet implements Runnable
{
  /**
   * Set when a type 4 event is handled; for 2000 ms afterwards every pass of the loop forces a
   * redraw.
   */
  public int resumeTime;
  /**
   * Zero point of the game clock, so elapsed game time is now minus gameTime; startGame moves it
   * forward by the length of each pause.
   */
  public int gameTime;
  /**
   * Set once a pending switch has been completed, so that the frame after the next render is drawn
   * as well.
   */
  public boolean frameReady;
  public boolean paused;
  public String label;
  public volatile boolean destroyed;
  /**
   * While true, the run loop stops taking events from the queue; it is cleared after each drain.
   */
  public boolean skipQueue;
  public volatile boolean pauseRequested;
  public boolean firstStart;
  public boolean stopRequested;
  public volatile boolean busy;
  public Thread gameThread;
  public volatile boolean pendingSwitch;
  public boolean initialized;

  // each entry packs the event type in the high 32 bits and its parameter in the low 32 bits
  public long[] eventQueue;

  /**
   * Count of live entries at the front of eventQueue; removal shifts only the first 8 slots, so it
   * never exceeds 8.
   */
  public int queueSize;
  public int lastEvent;
  /**
   * -1 while running; any other value is the clock reading at the pause, and elapsed time stays
   * frozen at pauseTime minus gameTime.
   */
  public int pauseTime;
  public boolean restartPending;

  public Tetris ()
  {
    super();
    this.gameTime = (int)System.currentTimeMillis ();
    this.pauseTime = -1;
    this.eventQueue = new long[8];
    this.skipQueue = false;
    this.initialized = false;
    this.label = "";
    this.frameReady = false;
    this.restartPending = false;
    this.lastEvent = -1;
    this.firstStart = true;
    GameState.mainApp = this;
    GameState.inputTarget = this;
  }

  public final void startApp ()
  {
    this.startGame ();

  }

  public final void startGame ()
  {
    // Shifting gameTime by the paused span hides the pause from the clock: paused at 5000 and
    // resumed at 8000 adds 3000.
    if (this.pauseTime != -1)
    {
      int elapsed = (int)System.currentTimeMillis () - this.pauseTime;
      this.gameTime += elapsed;
      this.pauseTime = -1;
    }
    // Only the first start builds the entity tree and starts the thread. Later starts post event
    // type 4, and only while a pause is requested or a switch is pending.
    if (this.gameThread == null && this.firstStart)
    {
      this.gameThread = new Thread (this);
      GameState.root = new GameEntity (0x41);
      GameState.root.slots[0] = this;
      GameState.install (GameHelper.createScreen (0x168, 0x280, 0x18));
      GameState.overlay = new GameEntity (0x01);
      this.gameThread.start ();
    }
    else
    {
      if (this.pauseRequested || this.pendingSwitch)
      {
        // The parameter -1 carries no data; only type 4 matters to the run loop.
        GameState.postEvent (-0x001, 0x04, this);
      }
    }
  }

  public final void pauseApp ()
  {
    GameHelper.pause (this);

  }

  public final void destroyApp (boolean unconditional)
  {
    // Only a flag is set; the game thread sees it and returns, either at the top of the loop or
    // just before rendering.
    if (!this.destroyed)
    {
      this.destroyed = true;
    }
  }

  public void run ()
  {
    // The canvas is created on the game thread and resized once to its real size before the loop
    // begins.
    GameState.screen = new GameScreen ();
    GameState.dirty = false;
    Display.getDisplay (this).setCurrent (GameState.screen);
    GameHelper.resize (GameState.screenWidth (GameState.screen), GameHelper.screenHeight (GameState.screen), GameState.currentScene ());
    this.firstStart = false;
    while (!this.destroyed)
    {
      try
      {
        // The 10 ms sleep paces the loop, and an interrupt only shortens that wait.
        Thread.sleep (0x0A);
      }
      catch (Exception e)
      {
      }
      synchronized (GameState.lock)
      {
        // Events are handled under GameState.lock, so the tick and render sections never see a
        // half-applied event.
        while (this.queueSize > 0 && !this.skipQueue)
        {
          int eventParam;
          int eventType;
          synchronized (this.eventQueue)
          {
            long[] q = this.eventQueue;
            long event = q[0];
            // Unpacks the head entry: the parameter is the low 32 bits and the type is the
            // arithmetic shift of the high 32 bits.
            eventParam = (int)(event & 0x0ffffffffL);
            eventType = (int)(event >> 0x020);
            // Shifting slots 1..7 down removes the head; with a single entry no shift is needed,
            // because queueSize becomes 0 and the stale slot is never read.
            if (this.queueSize > 0x01)
            {
              for (int i = 0x00; i < 0x07; i++)
              {
                q[i] = q[i + 0x01];
              }
            }
            this.queueSize--;
          }
          switch (eventType)
          {
            case 0x00:
              {
                int keyCode = GameHelper.mapKey (eventParam, GameState.screen);
                // A press of the key already recorded in the overlay's counters[1] is ignored, so
                // a held key is not pressed twice.
                if (GameState.overlay.counters[0x01] != keyCode)
                {
                  GameState.handleKey (keyCode, false, GameState.overlay);
                }
                break;
              }
            case 0x01:
              {
                GameState.handleKey (GameHelper.mapKey (eventParam, GameState.screen), true, GameState.overlay);
                break;
              }
            case 0x02:
              {
                // Starts a switch: if the dialog in root slot 1 has values[2] at 0, it is
                // activated and the scene is marked for redraw.
                this.pauseRequested = false;
                this.pendingSwitch = true;
                GameEntity dialog = (GameEntity)GameState.root.slots[0x01];
                if (dialog.values[0x02] == 0)
                {
                  GameState.currentScene ().values[0x03] = 0x01;
                  GameHelper.setActive (true, dialog);
                }
                this.stopRequested = true;
                break;
              }
            case 0x04:
              {
                // Resuming restarts the 2000 ms forced-redraw window; the rest of the work runs
                // only when a switch is pending.
                this.resumeTime = (int)System.currentTimeMillis ();
                this.busy = false;
                if (this.pendingSwitch)
                {
                  GameState.currentScene ().values[0x03] = 0x01;
                  GameEntity dialog = (GameEntity)GameState.root.slots[0x01];
                  // If the dialog is active it is deactivated, and a pointer with a nonzero status
                  // is detached and its status set to 1.
                  if (dialog.values[0x02] != 0)
                  {
                    GameState.currentScene ().values[0x03] = 0x01;
                    GameHelper.setActive (false, dialog);
                    GameEntity pointer = GameState.pointerEntity ();
                    if (pointer.status != 0)
                    {
                      GameState.detach (pointer);
                      pointer.status = 0x01;
                    }
                  }
                  GameHelper.restore (this.paused, GameState.activeEntity ());
                  try
                  {
                    Thread.sleep (0x01);
                  }
                  catch (InterruptedException e)
                  {
                  }
                  // Clearing pendingSwitch lets the loop tick and render again; frameReady asks
                  // for one extra frame afterwards.
                  this.pendingSwitch = false;
                  this.frameReady = true;
                }
                break;
              }
            case 0x05:
              {
                // x is read from the upper 16 bits and y from the lower 16, each narrowed to short
                // so that negative coordinates survive.
                short[] touchXY = GameHelper.toPoint ((short)(eventParam >>> 0x010), (short)(eventParam & 0x0ffff));
                GameEntity pointer = GameState.pointerEntity ();
                // Drags are handled only while the pointer entity's status is nonzero, and only
                // when the position differs from the last stored point.
                if (pointer.status != 0x00)
                {
                  short[] lastPoint = ((short[][])pointer.slots[0x01])[0x00];
                  boolean positionMatches = lastPoint[0x00] == touchXY[0x00] && lastPoint[0x01] == touchXY[0x01];
                  if (!positionMatches)
                  {
                    GameEntity touched = GameState.hitTest (touchXY[0x00], touchXY[0x01], GameState.currentScene ());
                    GameState.copyPoint (touchXY, ((short[][])pointer.slots[0x01])[0x00]);
                    GameEntity existingTarget = ((GameEntity[])pointer.slots[0x00])[0x00];
                    int packedPoint = GameHelper.packPoint (touchXY, (byte)0x00);
                    // When the hit target changes, the old target gets event -0x073 before the new
                    // one is recorded; the current target then gets -0x074.
                    if (touched != existingTarget)
                    {
                      if (existingTarget != null)
                      {
                        GameState.dispatch (null, -0x073, packedPoint, existingTarget);
                      }
                      ((GameEntity[])pointer.slots[0x00])[0x00] = touched;
                    }
                    if (touched != null)
                    {
                      GameState.dispatch (null, -0x074, packedPoint, touched);
                    }
                  }
                }
                break;
              }
            case 0x06:
              {
                GameState.onPointerReleased (GameHelper.toPoint ((short)(eventParam >>> 0x010), (short)(eventParam & 0x0ffff)), GameState.pointerEntity ());
                break;
              }
            case 0x07:
              {
                GameState.onPointerPressed (GameHelper.toPoint ((short)(eventParam >>> 0x010), (short)(eventParam & 0x0ffff)), GameState.pointerEntity ());
                break;
              }
            case 0x08:
              {
                GameHelper.resize (eventParam >>> 0x010, eventParam & 0x0ffff, GameState.currentScene ());
                break;
              }
            default:
              break;
          }
        }
        this.skipQueue = false;
      }
      // After hideNotify set restartPending, the game restarts once the canvas is shown again.
      if (this.restartPending && GameState.screen.isShown ())
      {
        this.restartPending = false;
        this.startGame ();
      }
      // During a switch the loop only drains events and skips ticking, rendering and callbacks
      // until a type 4 event completes it.
      if (this.pendingSwitch)
      {
        continue;
      }
      int currentTimeMs = (int)System.currentTimeMillis ();
      synchronized (GameState.lock)
      {
        GameScreen tickScreen = GameState.screen;
        int elapsed;
        // While paused, elapsed stays fixed, so delta becomes 0 after the first tick and the game
        // does not advance.
        if (this.pauseTime == -1)
        {
          elapsed = (int)System.currentTimeMillis () - this.gameTime;
        }
        else
        {
          elapsed = this.pauseTime - this.gameTime;
        }
        GameEntity scene = GameState.currentScene ();
        int delta = elapsed - tickScreen.lastTickTime;
        int heldKey = scene.counters[0x01];
        int repeatTimer = scene.counters[0x00];
        int nextTimer = repeatTimer;
        // auto-repeat for a held key
        if (heldKey != 0)
        {
          // Integer.MAX_VALUE marks a fresh hold: the timer is set to -350 and must climb past
          // 150, so the first repeat comes after about 500 ms and later ones after more than 150
          // ms each.
          if (repeatTimer == Integer.MAX_VALUE)
          {
            nextTimer = -0x15E;
          }
          else
          {
            nextTimer = repeatTimer + delta;
            if (nextTimer > 0x96)
            {
              GameEntity focus = (GameEntity)scene.slots[0x04];
              GameState.dispatch (focus, -0x077, GameState.repeatCode (heldKey, scene), focus);
              nextTimer = 0;
            }
          }
        }
        // With no key held, the stored timer is written back unchanged.
        scene.counters[0x00] = nextTimer;
        GameState.tick (elapsed, delta, (GameEntity)scene.slots[0x06]);
        // Storing elapsed on the screen is what lets the next pass compute delta as the time since
        // this tick.
        tickScreen.lastTickTime = elapsed;
        GameState.dirty = true;
      }
      // Checked again after the tick so a destroyed app does not draw another frame.
      if (this.destroyed)
      {
        return;
      }
      if (currentTimeMs - this.resumeTime < 0x07D0)
      {
        GameState.dirty = true;
        GameState.currentScene ().values[0x03] = 0x01;
      }
      if (GameState.dirty && GameState.currentScene ().values[0x03] != 0)
      {
        GameScreen canvas = GameState.screen;
        Graphics graphics = canvas.graphics;
        // When the scene's size no longer matches the canvas, a type 8 resize is queued, and the
        // loop handles it on its next pass.
        if (!GameHelper.hasSize (GameState.screenWidth (canvas), GameHelper.screenHeight (canvas), GameState.currentScene ()))
        {
          GameState.postEvent ((short)GameState.screenWidth (canvas) << 0x010 | (short)GameHelper.screenHeight (canvas), 0x08, GameState.inputTarget);
        }
        synchronized (GameState.lock)
        {
          // The four clip values are copied to the canvas and passed to setClip in the same order.
          short[] clip = GameHelper.clipBounds (GameState.slot);
          canvas.yPos = clip[0x00];
          canvas.width = clip[0x01];
          canvas.xPos = clip[0x02];
          canvas.height = clip[0x03];
          GameHelper.setClip (canvas.yPos, canvas.width, canvas.xPos, canvas.height, canvas.screenEntity);
          // The Graphics is stored again because sizeChanged can replace canvas.graphics between
          // frames.
          canvas.screenEntity.slots[0x02] = graphics;
          GameState.render (GameState.slot, GameState.currentScene ());
          // Clearing the scene flag stops further redraws until something raises it again.
          GameState.currentScene ().values[0x03] = 0x00;
        }
        GameState.dirty = false;
        if (GameState.inputTarget.frameReady)
        {
          GameState.dirty = true;
          GameState.currentScene ().values[0x03] = 0x01;
          GameState.inputTarget.frameReady = false;
        }
        // Nothing drawn reaches the display until flushGraphics copies the off-screen buffer.
        canvas.flushGraphics ();
      }
      synchronized (GameState.lock)
      {
        Vector callbackQueue = (Vector)GameState.root.slots[0x09];
        // Callbacks run strictly in order: the head is removed only once it is finished, otherwise
        // the loop stops and retries it on the next pass.
        while (!callbackQueue.isEmpty ())
        {
          GameEntity callbackEntity = (GameEntity)callbackQueue.elementAt (0);
          GameState.processCallback (callbackEntity);
          if (!GameState.isFinished (callbackEntity))
          {
            break;
          }
          callbackQueue.removeElement (callbackEntity);
        }
      }
    }
  }
}
