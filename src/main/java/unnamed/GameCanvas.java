/*
 * Full-screen MIDP canvas that turns device key callbacks into queued events and bit masks, and
 * hands painting to GameImpl. Each key callback translates the raw code into one bit and ORs it
 * into a static mask; press and release callbacks also push the raw code into a 16-slot ring
 * buffer. updateKeys, called once per frame, merges the masks into pressedKeys and drains the
 * buffer into game.onKeyDown and onKeyUp. startGame must run before paint draws anything, because
 * it creates both the game and the renderer.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    /**
     * Set by the constructor. lockInput reaches the key buffer through it, so a GameCanvas must
     * exist before lockInput is called.
     */
    private static GameCanvas instance = null;
	private static String logPrefix = null;
        private GraphicsWrapper renderer;
	public GameImpl game;

	/* ring buffer of pending key events */
    private int[] keyTypes = new int[ 16];
    private int[] keyCodes = new int[ 16];
    private long[] keyTimes = new long[ 16];
    /**
     * keyWriteIndex is the next slot to fill and keyReadIndex the next slot to consume. Equal
     * indices mean the buffer is empty, so at most 15 events are held at once.
     */
    private int keyWriteIndex = 0;
    private int keyReadIndex = 0;
    /**
     * Masks hold the bits from translateKeyCode. pressedMask, repeatedMask and releasedMask gather
     * one frame's callbacks, and pressedKeys is the held state that updateKeys builds from them.
     */
    private static int pressedKeys = 0, pressedMask = 0,
            repeatedMask = 0, releasedMask = 0;
    /**
     * Frames left during which key callbacks are ignored; updateKeys counts it down by one per
     * call.
     */
    private static int inputLockCount = 0;

	private long paintStartTime = 0;

        static {
            // logPrefix is only set when logging is on, and every use of it sits behind a
            // Config.isLogging() check.
            logPrefix = null;
            if (Config.isLogging()) {
                logPrefix = "SDKCanvas::";
            }
        }

        /**
         * Reports the fixed 240x320 size from GameConstants instead of the device's canvas size.
         */
        public final int getWidth()
        {
            return GameConstants.getScreenWidth();
        }


        public final int getHeight()
        {
            return GameConstants.getScreenHeight();
        }

	public GameCanvas()
	{
		instance = this;
	}

    public final synchronized void updateKeys()
    {
		if (inputLockCount > 0) {
			inputLockCount--;
		}

        /* pressed mask remains until next frame, unless key was also released */
        pressedKeys = (pressedKeys & (~releasedMask)) | pressedMask;
		/* keep only releases of keys pressed in this frame */
		releasedMask &= pressedMask;
		// Example: bit 16 pressed and released in the same frame enters pressedKeys for this frame
		// and stays in releasedMask, so the next call clears it. A key held from earlier and
		// released now is cleared at once, and its release bit is dropped.
		pressedMask = 0;
		repeatedMask = 0;

        int type;
        int code;
        long time;

    	// Drains all pending events in arrival order. Only types 1 and 2 reach the game; any other
    	// type is read and discarded.
    	while (keyWriteIndex != keyReadIndex) {
			type = keyTypes[ keyReadIndex];
                        /* translate the code unless the event type is 3 or 4 */
                        code =
                          (type == 3) || (type == 4) ?
                            keyCodes[keyReadIndex] :
                            translateKeyCode(keyCodes[keyReadIndex]);
                        time = keyTimes[ keyReadIndex];

                        if(Config.isLogging())
                            TextManager.log(logPrefix + "updateKeys::processing key event type: " + type, 1);

    		// The slot is consumed before dispatch, so it is not replayed if a handler throws.
    		keyReadIndex++;
			if (keyReadIndex == 16) {
				keyReadIndex = 0;
			}

            if (type == 1 /* pressed */) {
    	    	game.onKeyDown(code, time);
            }
            if (type == 2 /* released */) {
				game.onKeyUp(code, time);
			}
		}
    }

    /**
     * Returns one bit per key, and the first matching test wins: -11 gives 524288 through
     * getKeyClear, although getKeyBack also returns -11. Digits 48..57 reach the range test, so
     * '3' gives 128 << 3 = 1024. Unmatched codes give 0, which adds no bit.
     */
    private static int translateKeyCode(int code) {
		if (code == GameConstants.getKeyNum0()) {
            return 128;
		}
		if (code == GameConstants.getKeyNum1()) {
            return 256;
		}
		if (code == GameConstants.getKeyNum2()) {
            return 512;
		}
		if (code == GameConstants.getKeyNum3()) {
            return 1024;
		}
		if (code == GameConstants.getKeyNum4()) {
            return 2048;
		}
		if (code == GameConstants.getKeyNum5()) {
            return 4096;
		}
		if (code == GameConstants.getKeyNum6()) {
            return 8192;
		}
		if (code == GameConstants.getKeyNum7()) {
            return 16384;
		}
		if (code == GameConstants.getKeyNum8()) {
            return 32768;
		}
		if (code == GameConstants.getKeyNum9()) {
            return 65536;
		}
		if (code == GameConstants.getKeyStar()) {
            return 131072;
		}
		if (code == GameConstants.getKeyPound()) {
            return 262144;
		}
		if (code == GameConstants.getActionFire()) {
            return 16;
		}
		if (code == GameConstants.getActionLeft()) {
            return 4;
		}
		if (code == GameConstants.getActionRight()) {
            return 8;
		}
		if (code == GameConstants.getActionUp()) {
            return 1;
		}
		if (code == GameConstants.getActionDown()) {
            return 2;
		}

		if (code == GameConstants.getKeyClear()) {
            return 524288;
		}
		if (code == GameConstants.getUnassignedKey1()) {
            return 8388608;
		}

		if (code == GameConstants.getKeyUp()) {
            return 1;
		}
		if (code == GameConstants.getKeyDown()) {
            return 2;
		}
		if (code == GameConstants.getKeyLeft()) {
            return 4;
		}
		if (code == GameConstants.getKeyRight()) {
            return 8;
		}
		if (code == GameConstants.getKeyFire()) {
            return 16;
		}
		if (code == GameConstants.getKeyGameA()) {
            return 32;
		}
		if (code == GameConstants.getKeyGameC()) {
            return 524288;
		}
		if (code == GameConstants.getKeyBack()) {
            return 8388608;
		}
		if (code == GameConstants.getKeyGameB()) {
            return 64;
		}
		if ((code >= KEY_NUM0) && (code <= KEY_NUM9)) {
            return 128 << code - KEY_NUM0;
		}
		// '*' and '#' map to 131072 and 262144.
		if (code == KEY_STAR) {
            return 131072;
		}
		if (code == KEY_POUND) {
            return 262144;
		}
		return 0;
    }

	/* ignores key input for the given number of frames and clears all key state */
    public static final void lockInput(int frames)
    {
            inputLockCount = frames;

            // pressedKeys must be cleared as well, because release callbacks are ignored during
            // the lock and held keys would otherwise stay down. Queued events are then dropped by
            // making both indices equal.
            pressedKeys = 0;
            pressedMask = 0;
            repeatedMask = 0;
            releasedMask = 0;

            /* discard all input */
            instance.keyWriteIndex = instance.keyReadIndex;
    }

		/**
		 * The press arrives both as a queued event for onKeyDown and as a mask bit for the next
		 * updateKeys merge.
		 */
		public final void keyPressed( int code)
		{
			if (inputLockCount > 0) {
				return;
			}

    		pushKey( 1 /* PRESSED */, code, Bootstrap.currentTime() - SDKMIDlet.instance.pausedTotal);
        	pressedMask |= translateKeyCode(code);
		}

		public final void keyReleased( int code)
		{
			if (inputLockCount > 0) {
				return;
			}

			// updateKeys uses this bit to clear the key from pressedKeys.
			releasedMask |= translateKeyCode(code);

    		pushKey( 2 /* RELEASED */, code, Bootstrap.currentTime() - SDKMIDlet.instance.pausedTotal);
		}

		public final void keyRepeated( int keyCode) {
			if (inputLockCount > 0) {
				return;
			}

			// Repeats only set a mask bit and are never queued, so no onKeyDown follows a repeat.
			repeatedMask |= translateKeyCode(keyCode);
		}

        /**
         * Synchronized like updateKeys, so the two never move the indices at the same time.
         */
        private synchronized void pushKey(int type, int code, long time)
        {
            if (Config.isLogging()) {
                TextManager.log(logPrefix + "updateKeys::push(event=" + type + ", nativeCode=" + code + " (translatedCode=" + translateKeyCode(code) + "), time=" + time + ")", 1);
            }

    	    keyTypes[ keyWriteIndex] = type;
    	    keyCodes[ keyWriteIndex] = code;
    	    keyTimes[ keyWriteIndex] = time;
    	    keyWriteIndex++;
                if (keyWriteIndex == 16) {
                    keyWriteIndex = 0;
                }

            // When write catches up with read the buffer would look empty, so the oldest event is
            // dropped. Example: with read 5 and write 4, writing slot 4 moves write to 5, then
            // read moves to 6 and the event in slot 5 is lost.
            if (keyWriteIndex == keyReadIndex) {
                // keybuffer overflow, increment read index
                if (Config.isLogging()) {
                    TextManager.log(logPrefix + "key buffer is dropping one key", 1);
                }
                    keyReadIndex++;
				if (keyReadIndex == 16) {
                    keyReadIndex = 0;
			    }
    	    }
        }

    public final void paint(Graphics g)
    {
            // Nothing is drawn until startGame has set both fields, or while the MIDlet is paused.
            if ((game == null) || (renderer == null)) {
            return;
        }

        if (SDKMIDlet.instance.paused) {
            return;
        }

if (Config.isLogging()) paintStartTime = System.currentTimeMillis();

        // One renderer is reused for every frame and is rebound to this call's Graphics before the
        // game draws.
        renderer.setGraphics(g);
        // Drawing exceptions are swallowed so that paint still returns; with logging off they
        // leave no trace.
        try {
                game.setScreen(renderer);
        } catch (Exception e) {
            if(Config.isLogging())
                TextManager.log(logPrefix + "paint/myPaint::Exception thrown by client app while drawing: " + e.getMessage(), 4);
        }

if (Config.isLogging()) SDKMIDlet.instance.paintMillis += System.currentTimeMillis() - paintStartTime;
        }

        public final void startGame()
        {
                if (initialized) {
                        return;
                }

        	// The GameImpl constructor loads data and builds the splash view. waitForLoad then
        	// blocks until the splash finishes, so startGame does not return before that.
        	game = new GameImpl(this);
                game.waitForLoad();

                this.setFullScreenMode(true);
                // paint tests renderer, so drawing can begin only once this assignment has been
                // made.
                renderer = TextManager.createGraphics();
                initialized = true;
        }

        public final void hideNotify()
        {
        	// The current sound is stopped before the MIDlet pauses.
        	SoundManager.getInstance().stopCurrentSound();
		SDKMIDlet.instance.pause();
        }

        public final void showNotify()
        {
		SDKMIDlet.instance.resume();
        }

        private boolean initialized = false;
}
