package unnamed;

import java.io.InputStream;

/**
 * The game's platform side: the screen it draws on, the key held now, redraw requests, time, logging
 * and resources.
 */
public final class Bootstrap
{
	public static GraphicsWrapper	screen;
	/** Translated code of the key held now; 0 for none. */
	public static int				currentKey;
	/**
	 * Set by invalidate and cleared by Battlefield.updateState once it has drawn.
	 */
	public static boolean			needsRepaint;

	public static final long currentTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Asks for a redraw of the given region; -1 is the whole screen.
	 */
	public static final void invalidate(int region)
	{
		// The region is not looked at, so every request redraws the whole screen.
		needsRepaint = true;
	}

	public static final void log(String message)
	{
		System.out.println(message);
	}

	public static final void keyPressed(int key)
	{
		currentKey = key;
	}

	public static final void keyReleased(int key)
	{
		// A key released after another was pressed leaves the newer one held.
		if (currentKey == key)
			currentKey = 0;
	}

	public static final void onPause()
	{
		Battlefield.resetPending();
	}

	/**
	 * The named resource of the MIDlet suite, as Class.getResourceAsStream gives it on the device.
	 */
	public static final InputStream getResourceAsStream(Class cls, String name)
	{
		return cls.getResourceAsStream(name);
	}
}
