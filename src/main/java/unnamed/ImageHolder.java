/*
 * Wraps one MIDP Image and exposes its size, its pixels and a GraphicsWrapper that draws onto it.
 * setImage must be given an Image before any other method is used.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder
{
    public Image image;

    public final void setImage(Object image)
    {
        this.image = (Image) image;
    }

    public final GraphicsWrapper createGraphics()
    {
        GraphicsWrapper gw = new GraphicsWrapper();
        gw.setGraphics(this.image.getGraphics());
        return gw;
    }

    public final int getWidth()
    {
        return image.getWidth();
    }

    public final int getHeight()
    {
        return image.getHeight();
    }

    /**
     * rgbData must be an int[] large enough for the requested region. The same array object is
     * returned, filled.
     */
    public final Object getRGB(Object rgbData, int offset, int scanlength, int x, int y, int width, int height)
    {
        image.getRGB((int[]) rgbData, offset, scanlength, x, y, width, height);
        return rgbData;
    }
}
