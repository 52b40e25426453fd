/*
 * Forwards each drawing call unchanged to a javax.microedition.lcdui.Graphics held in the public
 * graphics field, and unwraps ImageHolder arguments to their image field. setGraphics must supply
 * the Graphics before any other method is called, or the calls throw NullPointerException.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps the platform graphics object.
 */
public final class GraphicsWrapper {

  /** the graphics member we are wrapping */
  public Graphics	graphics;
  
  public final void setGraphics(Object obj)
  {
    // The argument is cast, so anything other than a Graphics throws ClassCastException here.
    this.graphics = (Graphics)obj;
  }

	public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		this.graphics.drawArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x1, int y1, int width, int height)
	{
		this.graphics.drawRect(x1, y1, width, height);
	}

	public final void drawRegion(ImageHolder src, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		// The source is the ImageHolder's image field; transform takes the Sprite transform
		// constants and anchor takes the Graphics anchor constants.
		this.graphics.drawRegion(src.image, x_src, y_src, width, height,	transform, x_dest, y_dest, anchor);
	}

	public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		this.graphics.fillRect(x, y, width, height);
	}
	
	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public final int getColor()
	{
		return this.graphics.getColor();
	}
	
	public final void setClip(int x1, int y1, int width, int height)
	{
		this.graphics.setClip(x1, y1, width, height);
	}

	public final void setColor(int color)
	{
		this.graphics.setColor(color);
	}
	
	public final void drawRGB(Object rgbData, int offset, int scanlength, int x, int y,	int width, int height, boolean processAlpha)
	{
		// rgbData must be an int[] of ARGB pixels; offset and scanlength index into it as in
		// Graphics.drawRGB.
		this.graphics.drawRGB((int[])rgbData, offset, scanlength, x, y, width, height, processAlpha);
	}

	public final void drawImage(ImageHolder image, int x, int y, int anchor)
	{
		this.graphics.drawImage(image.image, x, y, anchor);
	}
	

}
