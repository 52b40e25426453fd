/*
 * Runs the MIDlet lifecycle and a fixed-rate game loop on its own thread. The first startApp only
 * starts a Display2 launcher. Later startApp and restart calls reach startGame, which the first
 * time creates the GameCanvas, makes it current and starts a thread in run, and otherwise resumes
 * the game. Each frame reads keys, updates the game with a clock that leaves out paused time,
 * paints synchronously and sleeps out the rest of the frame. When running is cleared, by stopLoop
 * or destroyApp, the loop shuts the game down, sets loopFinished and, unless destroyApp began the
 * stop, calls destroyApp itself.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Display2;
import unnamed.SoundManager;
import unnamed.TextManager;
import unnamed.Config;
import unnamed.GameCanvas;

public class SDKMIDlet extends MIDlet implements Runnable
{

	/**
	 * Frame period in ms by integer division, e.g. 25 gives 40 ms and 30 gives 33 ms.
	 */
	private static long	frameMillis	= 1000 / Config.getFrameInterval();

	/**
	 * Static so stopLoop can clear it without an instance; volatile because the loop thread reads
	 * it while lifecycle callbacks write it.
	 */
	private static volatile boolean	running			= false;
	private volatile boolean		loopFinished;
	private volatile boolean		destroyRequested;

	private GameCanvas gameCanvas;

	private static String logPrefix = null;

	private long	fpsStartTime;
	private long	updateMillis;
	private short	frameCount;
	public long		paintMillis;

	public volatile boolean paused;
	private long	pauseStartTime;
	public long		pausedTotal;
	private boolean	started;

	public static SDKMIDlet	instance;

	static
	{
		if (Config.isLogging())
		{
			logPrefix = "SDKMIDlet::";
		}
	}

	/**
	 * Called by init; instance is assigned only here, so getProperty needs this to have run first.
	 */
	public void initState()
	{
		instance = this;

		loopFinished	= false;
		destroyRequested = false;

		gameCanvas = null;

		fpsStartTime = System.currentTimeMillis();
		updateMillis = 0;
		frameCount	 = 0;
		paintMillis	 = 0;

		paused			= false;
		pauseStartTime	= 0;
		pausedTotal		= 0;

		started = false;
	}

	public final void destroyApp(boolean unconditional)
	{
		if (gameCanvas != null && running)
		{
			running			 = false;
			destroyRequested = true;

			// Busy-waits on loopFinished, which run sets only after game.shutdown returns. Called
			// on the event thread, this would wait forever on a loop that waits in serviceRepaints
			// for that thread, so the wait ends after 2 s and the loop shuts down later.
			long giveUp = System.currentTimeMillis() + 2000;
			while (!loopFinished && System.currentTimeMillis() < giveUp)
				Thread.yield();
		}

		notifyDestroyed();
	}

	public final void pauseApp()
	{
		if (gameCanvas != null)
			pause();
	}

	public static int startCount = 0;

	/**
	 * startCount is static, so only the first call in the process goes to the launcher; each later
	 * call starts or resumes the game.
	 */
	public final void startApp()
	{
		if (startCount == 0)
		{
			Display2 launcher = new Display2(this);
			launcher.start();
			startCount++;
		}
		else
			startGame();
	}

	public void restart()
	{
		startGame();
	}

	public void init()
	{
		initState();
	}

	public void startGame()
	{
		if (gameCanvas == null)
		{
			TextManager.setMidlet(this);

			gameCanvas = new GameCanvas();

			Display.getDisplay(this).setCurrent(gameCanvas);
			gameCanvas.setFullScreenMode(true);

			(new Thread(this)).start();
		}
		else
			resume();
	}

	public final void run()
	{
		if (!started)
		{
			started = true;

			gameCanvas.startGame();

			running				 = true;
			loopFinished		 = false;
			destroyRequested	 = false;
		}

		while (running)
		{
			if (paused)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (Exception ex)
				{
				}

				continue;
			}

			long start = System.currentTimeMillis();
			// The deadline is fixed before update and paint, so their time comes out of the frame:
			// with 40 ms frames and 15 ms of work, the sleep is 25 ms.
			long done	 = start + frameMillis;

			gameCanvas.updateKeys();

			try
			{
				// Passing start minus pausedTotal keeps the game clock from jumping across a
				// pause; an Exception thrown here is logged and the loop goes on.
				gameCanvas.game.update(start - pausedTotal);
			}
			catch (Exception ex)
			{
				if (Config.isLogging())
				{
					TextManager.log(logPrefix + "run::Application code threw: " + ex.getMessage(), 4);
				}
			}

			if (Config.isLogging())
			{
				updateMillis += System.currentTimeMillis() - start;
			}

			gameCanvas.repaint();
			gameCanvas.serviceRepaints();

			long delay = done - System.currentTimeMillis();

			try
			{
				// Sleeps at least 1 ms, so even a frame that overran still yields to other
				// threads.
				Thread.sleep((delay < 1) ? 1 : delay);
			}
			catch (InterruptedException ex)
			{
			}

			if (Config.isLogging())
			{
				frameCount++;

				// Statistics are reported every 255 frames, e.g. 255 frames in 10200 ms reports
				// fps=25; the counters are reset afterwards even when runtime is zero.
				if (frameCount == 255)
				{
					long runtime = System.currentTimeMillis() - fpsStartTime;
					// fps is 1000 * frames / ms, and the percentages below are time over runtime
					// with two decimals, e.g. 123 ms of 5000 ms gives 2.46%.
					int	 runtimeMillis = (int)runtime;

					if (runtimeMillis > 0)
					{
						int		updatePercent;
						int		updateDecimals;

						int		paintPercent;
						int		paintDecimals;

						String	updateDecimalsText;
						String	paintDecimalsText;

						updatePercent	= (int)(100 * updateMillis / runtimeMillis);
						updateDecimals	= (int)(10000 * updateMillis / runtimeMillis % 100);

						paintPercent	= (int)(100 * paintMillis / runtimeMillis);
						paintDecimals	= (int)(10000 * paintMillis / runtimeMillis % 100);

						updateDecimalsText = updateDecimals + "";
						paintDecimalsText	= paintDecimals + "";

						// Pads to two digits, so 5 hundredths prints as 2.05% and not 2.5%.
						if (updateDecimals < 10)
							updateDecimalsText = "0" + updateDecimals;

						if (paintDecimals < 10)
							paintDecimalsText = "0" + paintDecimals;

						if (Config.isLogging())
						{
							TextManager.log(logPrefix + "fps=" + (1000 * frameCount / runtimeMillis) + " updateTime=" + updateMillis + "ms (" + updatePercent + "." + updateDecimalsText + "%) paintTime=" + paintMillis + "ms (" + paintPercent + "." + paintDecimalsText + "%)", 2);
						}
					}

					fpsStartTime = System.currentTimeMillis();
					updateMillis = 0;
					paintMillis	 = 0;
					frameCount	 = 0;
				}
			}
		}

		gameCanvas.game.shutdown();

		loopFinished = true;

		// destroyRequested is false when stopLoop ended the loop, so the loop notifies destruction
		// itself; destroyApp then skips its wait because running is already false.
		if (!destroyRequested)
			destroyApp(false);
	}

	public final void pause()
	{
		if (paused)
			return;

		pauseStartTime = System.currentTimeMillis();

		if (gameCanvas.game != null)
		{
			gameCanvas.game.pause();
		}

		paused = true;
		SoundManager.getInstance().stopCurrentSound();
	}

	public final void resume()
	{
		if (!paused)
			return;

		// Adds the length of the pause, e.g. paused at 10000 and resumed at 13000 adds 3000 ms,
		// which run subtracts from the time it passes to update.
		pausedTotal += System.currentTimeMillis() - pauseStartTime;
		GameCanvas.lockInput(0);
		gameCanvas.game.resume();

		paused = false;
	}

	public final static void stopLoop()
	{
		running = false;
	}

	public final static String getProperty(String key)
	{
		return instance.getAppProperty(key);
	}

}
