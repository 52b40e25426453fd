/*
 * Checks image creation, decoding and reading back through ImageHolder, and that GraphicsWrapper
 * produces the same pixels as the MIDP Graphics it wraps. Each case draws or decodes, then
 * compares RGB values with the alpha byte dropped.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InMidlet.class)
public class ImageTest
{
	private static int pixel(ImageHolder image, int x, int y)
	{
		// Reads a single pixel through getRGB into a one-element array with scan length 1.
		return ((int[])image.getRGB(new int[1], 0, 1, x, y, 1, 1))[0] & 0xFFFFFF;
	}

	private static int[] pixels(ImageHolder image)
	{
		// The whole 40 by 40 image, as rows of 40 pixels.
		return (int[])image.getRGB(new int[40 * 40], 0, 40, 0, 0, 40, 40);
	}

	/** A PNG of 2x1 pixels, red then blue, after three bytes that are not part of it. */
	private static byte[] png() throws Exception
	{
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		image.setRGB(1, 0, 0x0000FF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Three leading zero bytes make createImageFromBytes prove that it honours its offset.
		out.write(new byte[3]);
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Test
	public void imagesAreCreatedDrawnOnAndReadBack() throws Exception
	{
		ImageHolder image = TextManager.createImage(10, 10);
		GraphicsWrapper g = image.createGraphics();
		g.setColor(0x00FF00);
		g.fillRect(2, 2, 3, 3);
		assertEquals(0x00FF00, pixel(image, 3, 3));
		// fillRect(2, 2, 3, 3) covers x and y from 2 to 4, so (3, 3) is green while (6, 6) keeps
		// the new image's white.
		assertEquals(0xFFFFFF, pixel(image, 6, 6));

		byte[] png = png();
		// Offset 3 and length png.length - 3 skip the three padding bytes.
		ImageHolder decoded = TextManager.createImageFromBytes(png, 3, png.length - 3);
		assertEquals(2, decoded.getWidth());
		assertEquals(1, decoded.getHeight());
		assertEquals(0x0000FF, pixel(decoded, 1, 0));

		ImageHolder logo = TextManager.createImageFromPath("/logo0.png");
		assertEquals(64, logo.getWidth());
		assertEquals(0xFFFFFF, pixel(logo, 10, 10));
	}

	@Test
	public void graphicsWrapperDrawsAsMidpGraphicsDoes() throws Exception
	{
		byte[] png = png();
		ImageHolder source = TextManager.createImageFromBytes(png, 3, png.length - 3);
		ImageHolder wrapped = TextManager.createImage(40, 40), plain = TextManager.createImage(40, 40);
		GraphicsWrapper w = wrapped.createGraphics();
		// plain draws straight on the MIDP Graphics of a second image, the reference that each
		// wrapper call is compared against.
		Graphics p = plain.createGraphics().graphics;
		int[] rgb = { 0xFF123456, 0xFF654321, 0xFF0000FF, 0xFF00FF00 };

		w.setColor(0x102030);
		p.setColor(0x102030);
		assertEquals(0x102030, w.getColor());
		w.drawArc(1, 1, 12, 8, 0, 270);
		p.drawArc(1, 1, 12, 8, 0, 270);
		w.drawLine(0, 39, 39, 20);
		p.drawLine(0, 39, 39, 20);
		w.drawRect(15, 2, 6, 9);
		p.drawRect(15, 2, 6, 9);
		w.fillArc(24, 1, 10, 12, 90, 180);
		p.fillArc(24, 1, 10, 12, 90, 180);
		w.fillTriangle(2, 15, 12, 18, 5, 28);
		p.fillTriangle(2, 15, 12, 18, 5, 28);
		// Offset 1 with scan length 2 draws rgb[1] and rgb[2] as a 2 by 1 block at (20, 20).
		w.drawRGB(rgb, 1, 2, 20, 20, 2, 1, false);
		p.drawRGB(rgb, 1, 2, 20, 20, 2, 1, false);
		// RIGHT | BOTTOM puts the 2 by 1 image's lower right corner at (30, 30), so it covers x 28
		// and 29 on row 29, which is why (28, 29) reads red below.
		w.drawImage(source, 30, 30, Graphics.RIGHT | Graphics.BOTTOM);
		p.drawImage(source.image, 30, 30, Graphics.RIGHT | Graphics.BOTTOM);
		// The single blue source pixel at (1, 0), rotated, lands at (35, 35).
		w.drawRegion(source, 1, 0, 1, 1, Sprite.TRANS_ROT90, 35, 35, Graphics.LEFT | Graphics.TOP);
		p.drawRegion(source.image, 1, 0, 1, 1, Sprite.TRANS_ROT90, 35, 35, Graphics.LEFT | Graphics.TOP);
		// The clip is set last, so the fillRect only paints x and y from 5 to 9 over what is
		// already drawn there.
		w.setClip(0, 0, 10, 10);
		p.setClip(0, 0, 10, 10);
		w.fillRect(5, 5, 20, 20);
		p.fillRect(5, 5, 20, 20);

		assertArrayEquals(pixels(plain), pixels(wrapped));
		assertEquals(0x0000FF, pixel(wrapped, 35, 35));
		assertEquals(0xFF0000, pixel(wrapped, 28, 29));
	}
}
