/*
 * Checks that destroyApp, called on the event thread while the game loop waits for its paint,
 * still returns and leaves the emulator with a different current MIDlet.
 */
package com.ea.sdk;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Host;
import unnamed.InMidlet;

@RunWith(InMidlet.class)
public class EventThreadExitTest
{
	@Test
	public void destroyAppOnTheEventThreadReturnsWhileTheLoopWaitsForItsPaint() throws Exception
	{
		Host.awaitDrawn();
		final SDKMIDlet midlet = SDKMIDlet.instance;
		final boolean[] returned = { false };
		// callSerially runs the task on the event thread, so that thread is busy while the loop
		// asks for its paint.
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run()
			{
				// Meanwhile the loop asks for a paint and waits in serviceRepaints.
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
				}
				midlet.destroyApp(true);
				returned[0] = true;
			}
		});
		// Polls up to 300 times 20 ms, about 6 s, before judging that destroyApp hangs.
		for (int i = 0; i < 300 && !returned[0]; i++)
			Thread.sleep(20);

		assertTrue("destroyApp hangs", returned[0]);
		assertNotSame(midlet, Host.currentMidlet());
	}
}
