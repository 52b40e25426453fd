/*
 * Checks that SDKMIDlet.stopLoop ends the loop through the game's shutdown, seen as
 * GameImpl.exiting() in the captured output, after which the MIDlet destroys itself.
 */
package com.ea.sdk;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Host;
import unnamed.InMidlet;

@RunWith(InMidlet.class)
public class StopLoopTest
{
	@Test
	public void stopLoopEndsTheLoopAfterShutdownAndTheMidletDestroysItself() throws Exception
	{
		Host.awaitDrawn();
		SDKMIDlet midlet = SDKMIDlet.instance;
		ByteArrayOutputStream log = Host.captureOut();
		try
		{
			SDKMIDlet.stopLoop();
			// Waits up to 100 times 20 ms, about 2 s, for the emulator's current MIDlet to change.
			for (int i = 0; i < 100 && Host.currentMidlet() == midlet; i++)
				Thread.sleep(20);
		}
		finally
		{
			Host.restoreOut();
		}

		assertTrue(log.toString(), log.toString().indexOf("GameImpl.exiting()") >= 0);
		assertNotSame(midlet, Host.currentMidlet());
	}
}
