/*
 * Shows the logo images /logo0.png and /logo1.png full screen, one every 2 s, centred on white,
 * and then hands the display to nextDisplayable. The constructor loads the logos and makes the
 * canvas current; showLogos then blocks its caller for the whole sequence. visible and logoIndex
 * are static, so all instances share them and nothing here resets them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas {

	public boolean			finished	 = false;

	public static boolean				visible		 = true;

	public int				clipHeight, clipWidth, screenHeight, screenWidth;

	public MIDlet			midlet;

	public Displayable		nextDisplayable;

	public Image[] logos;
	public static int logoIndex = 0;

	public SplashCanvas(MIDlet _midlet, Displayable _nextDisplayable, int _screenWidth, int _screenHeight) {

		setFullScreenMode(true);

		midlet			 = _midlet;
		nextDisplayable	 = _nextDisplayable;
		screenWidth		 = GameConstants.getScreenWidth();		// fixed size; the size arguments are not used
		screenHeight	 = GameConstants.getScreenHeight();
		clipWidth		 = screenWidth;
		clipHeight		 = screenHeight;

		loadLogos();

		Display.getDisplay(this.midlet).setCurrent(this);
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, clipWidth, clipHeight);

		if (visible)
		{
			drawLogo(g);

			return;
		}

		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	}

	/**
	 * With two logos: paint index 0, sleep, move to 1; paint index 1, sleep, clear visible and
	 * move to 2; the loop then stops. The finally block sets finished, drops the images and
	 * switches the display even when an exception ends the loop.
	 */
	public final void showLogos() {
		try
		{
			while(true)
			{
				if (!visible)
				{
					break;
				}
				repaint();
				serviceRepaints();
				Thread.sleep(2000);

				// visible is cleared before the index passes the last logo, so no paint draws past it.
				if (logoIndex + 1 >= logos.length)
				{
					visible = false;
				}
				logoIndex++;
			}
		}
		catch (Exception exception)
		{
		}
		finally
		{
			finished = true;
			releaseLogos();
			Display.getDisplay(this.midlet).setCurrent(nextDisplayable);
		}
	}

	public final void loadLogos() {
		try {
			logos = new Image[2];

			for (int i = 0; i < 2; i++) {
				logos[i] = Image.createImage("/logo" + i + ".png");
			}
		} catch (Exception exception) {
			return;
		}
	}

	public final void releaseLogos () {
		logos = null;
	}

	public final void drawLogo (Graphics g) {
		g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor( 0x00FFFFFF );
		g.fillRect( 0, 0, g.getClipWidth(), g.getClipHeight() );

		// Centres the logo by halving the free space, e.g. a 100 px logo on a 240 px wide screen
		// sits at x 70; anchor 0 means top left.
		int x = (getWidth() - logos[logoIndex].getWidth()) >> 1;
		int y = ((getHeight() - logos[logoIndex].getHeight()) >> 1) ;

		g.drawImage(logos[logoIndex], x, y, 0);
	}
}
