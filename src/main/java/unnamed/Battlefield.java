package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game that GameImpl.update drives: draws the two texts of xjoys.txt on Bootstrap.screen.
 */
public final class Battlefield
{
	public static GameCanvas canvas;

	/**
	 * Drops what is pending: no key held, the system font set for TextManager, the whole screen
	 * invalidated.
	 */
	public static final void resetPending()
	{
		Bootstrap.currentKey = 0;
		TextManager.setFont(Font.getDefaultFont());
		Bootstrap.invalidate(-1);
	}

	/**
	 * Draws only when a redraw was asked for: a black screen, then the primary text from the top
	 * and the secondary text right below it, both in white.
	 */
	public static final void updateState()
	{
		if (!Bootstrap.needsRepaint)
			return;

		GraphicsWrapper screen = Bootstrap.screen;

		TextManager.setGraphics(screen);
		screen.setColor(0x000000);
		screen.fillRect(0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
		screen.setColor(0xFFFFFF);

		int y = drawWrapped(GameImpl.primaryReader, 0);
		drawWrapped(GameImpl.secondaryReader, y);

		// Cleared only after both texts are drawn, so Host.awaitDrawn's wait for needsRepaint to
		// drop ends on a finished screen.
		Bootstrap.needsRepaint = false;
	}

	/**
	 * Draws text wrapped to the screen width from y down; returns the y below its last line.
	 */
	private static int drawWrapped(SDKString text, int y)
	{
		// lines[0] is the line count, which is also how many entries from index 1 on are drawn.
		short[] lines = TextManager.wrapString(text, null, GameConstants.getScreenWidth(), (short)'\n');

		TextManager.drawWrappedString(text, lines, 1, lines[0], 0, y, TextManager.ANCHOR_LEFT | TextManager.ANCHOR_TOP);
		// For example, 3 lines of 20 pixels put the next text at y + 60.
		return y + lines[0] * TextManager.getLineSize();
	}
}
