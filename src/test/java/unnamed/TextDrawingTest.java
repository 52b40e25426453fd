/*
 * Checks TextManager's system-font text output inside a MIDlet host. Each drawing test points
 * TextManager at a fresh blank image through target(), draws, and compares every pixel with an
 * image drawn directly by MIDP Graphics in expected(). The wrap tests read the short arrays
 * wrapString returns: the line count, then count + 1 character offsets bounding the lines, ending
 * with the separator value. drawWrappedString takes that array with a 1-based first line and a
 * line count.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InMidlet.class)
public class TextDrawingTest
{
	private static final int	WIDTH	= 120, HEIGHT = 80;
	private final Font			font	= Font.getDefaultFont();

	public TextDrawingTest() throws Exception
	{
		Host.idle();
	}

	private static SDKString wide(String s)
	{
		return new SDKString(s.toCharArray(), 0, s.length());
	}

	/** A blank image that TextManager draws on with the system font. */
	private ImageHolder target()
	{
		// A new image on each call, so no pixels from an earlier draw remain; TextManager keeps
		// this graphics and font as shared state for the calls that follow.
		ImageHolder image = TextManager.createImage(WIDTH, HEIGHT);
		TextManager.setGraphics(image.createGraphics());
		TextManager.setFont(font);
		return image;
	}

	/** The given lines drawn straight through MIDP at the given points. */
	private int[] expected(String[] lines, int[] x, int[] y, int anchor)
	{
		ImageHolder image = TextManager.createImage(WIDTH, HEIGHT);
		Graphics g = image.createGraphics().graphics;
		g.setFont(font);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], x[i], y[i], anchor);
		return pixels(image);
	}

	private static int[] pixels(ImageHolder image)
	{
		// Reads the whole image row by row, WIDTH ints a row, so two images compare pixel for
		// pixel.
		return (int[])image.getRGB(new int[WIDTH * HEIGHT], 0, WIDTH, 0, 0, WIDTH, HEIGHT);
	}

	private int width(String s)
	{
		// Sums per-character widths for use as wrap limits: width("aaa b") fits the first line
		// plus one letter of the next word, which forces the break right after the space.
		int width = 0;
		for (int i = 0; i < s.length(); i++)
			width += font.charWidth(s.charAt(i));
		return width;
	}

	@Test
	public void systemFontMeasuresAndDrawsAString()
	{
		ImageHolder image = target();
		SDKString hello = new SDKString("Hello");

		assertSame(font, TextManager.getFont());
		assertEquals(font.getHeight(), TextManager.getLineSize());
		assertEquals(font.stringWidth("Hello"), TextManager.getStringSize(hello));
		TextManager.drawString(hello, 5, 10, Graphics.LEFT | Graphics.TOP);
		assertArrayEquals(expected(new String[] { "Hello" }, new int[] { 5 }, new int[] { 10 }, Graphics.LEFT | Graphics.TOP), pixels(image));
	}

	@Test
	public void aSoftHyphenIsDrawnOnlyAtTheEndOfTheRange()
	{
		SDKString text = wide("xab\u00adcd");
		int anchor = Graphics.LEFT | Graphics.TOP;

		ImageHolder image = target();
		TextManager.drawSubString(text, 1, 5, 0, 0, anchor);
		assertArrayEquals(expected(new String[] { "abcd" }, new int[] { 0 }, new int[] { 0 }, anchor), pixels(image));
		image = target();
		TextManager.drawSubString(text, 1, 3, 0, 0, anchor);
		assertArrayEquals(expected(new String[] { "ab\u00ad" }, new int[] { 0 }, new int[] { 0 }, anchor), pixels(image));
	}

	@Test
	public void wrapBreaksAtTheSeparatorAfterASpaceOrSoftHyphenAndInsideAWordTooWide()
	{
		target();
		short bar = '|';
		assertArrayEquals(new short[] { 2, 0, 3, 5, bar }, TextManager.wrapString(wide("ab|cd"), null, 1000, bar));
		assertArrayEquals(new short[] { 2, 0, 4, 7, bar }, TextManager.wrapString(wide("aaa bbb"), null, width("aaa b"), bar));
		assertArrayEquals(new short[] { 2, 0, 4, 7, bar }, TextManager.wrapString(wide("aaa\u00adbbb"), null, width("aaa\u00adb"), bar));
		// No break point fits, so the word is split every three letters, giving offsets 0, 3, 6,
		// 7.
		assertArrayEquals(new short[] { 3, 0, 3, 6, 7, bar }, TextManager.wrapString(wide("aaaaaaa"), null, width("aaa"), bar));
		// Start 2 and length 6 cover "ab|cd"; the offsets stay absolute in the full string.
		assertArrayEquals(new short[] { 2, 2, 5, 8, bar }, TextManager.wrapSubString(wide("xxab|cdxx"), 2, 6, null, 1000, bar));
	}

	@Test
	public void theSharedWrapBufferGrowsButACallersArrayDoesNot()
	{
		target();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 60; i++)
			text.append("a|");

		// With null the shared buffer is used and grows: 120 characters ending in a separator give
		// 61 lines, the last one empty (offsets 120 and 120), in 61 + 3 shorts.
		short[] lines = TextManager.wrapString(wide(text.toString()), null, 1000, (short)'|');
		assertEquals(64, lines.length);
		assertEquals(61, lines[0]);
		assertEquals(118, lines[60]);
		assertEquals(120, lines[62]);
		try
		{
			// A 20-short array is too small for 61 lines.
			TextManager.wrapString(wide(text.toString()), new short[20], 1000, (short)'|');
			fail("a caller's array grew");
		}
		catch (ArrayIndexOutOfBoundsException expected)
		{
		}
	}

	@Test
	public void wrappedLinesAreDrawnWithoutTheirSeparatorAndPlacedByTheAnchor()
	{
		SDKString text = wide("ab|cd");
		short[] lines = TextManager.wrapString(text, null, 1000, (short)'|');
		int line = font.getHeight();
		String[] drawn = { "ab", "cd" };
		int[] left = { 0, 0 }, centre = { 60, 60 };

		ImageHolder image = target();
		TextManager.drawWrappedString(text, lines, 1, 2, 0, 0, Graphics.LEFT | Graphics.TOP);
		assertArrayEquals(expected(drawn, left, new int[] { 0, line }, Graphics.LEFT | Graphics.TOP), pixels(image));

		image = target();
		TextManager.drawWrappedString(text, lines, 1, 2, 0, 40, Graphics.LEFT | Graphics.VCENTER);
		// VCENTER centres the two-line block on y, so the first line's top is 40 - line.
		assertArrayEquals(expected(drawn, left, new int[] { 40 - line, 40 }, Graphics.LEFT | Graphics.TOP), pixels(image));

		image = target();
		TextManager.drawWrappedString(text, lines, 1, 2, 60, 80, Graphics.HCENTER | Graphics.BOTTOM);
		// BOTTOM puts the last line's bottom at y, and HCENTER centres each line on x.
		assertArrayEquals(expected(drawn, centre, new int[] { 80 - 2 * line, 80 - line }, Graphics.HCENTER | Graphics.TOP), pixels(image));

		image = target();
		TextManager.drawWrappedString(text, lines, 2, 1, 0, 0, Graphics.LEFT | Graphics.TOP);
		assertArrayEquals(expected(new String[] { "cd" }, left, new int[] { 0 }, Graphics.LEFT | Graphics.TOP), pixels(image));
	}
}
