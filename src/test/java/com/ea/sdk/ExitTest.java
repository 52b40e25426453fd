/*
 * Checks that destroyApp runs the game's shutdown, seen as GameImpl.exiting() in the captured
 * output, ends the loop and replaces the current MIDlet.
 */
package com.ea.sdk;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Battlefield;
import unnamed.Bootstrap;
import unnamed.Host;
import unnamed.InMidlet;

@RunWith(InMidlet.class)
public class ExitTest
{
	@Test
	public void destroyAppEndsTheLoopAfterShutdownAndDestroysTheMidlet() throws Exception
	{
		Host.awaitDrawn();
		SDKMIDlet midlet = SDKMIDlet.instance;
		ByteArrayOutputStream log = Host.captureOut();
		try
		{
			midlet.destroyApp(true);
		}
		finally
		{
			// Restored in finally, so a failing destroyApp still leaves System.out as it was.
			Host.restoreOut();
		}

		assertTrue(log.toString(), log.toString().indexOf("GameImpl.exiting()") >= 0);
		assertNotSame(midlet, Host.currentMidlet());
		// The loop has ended: a key no longer reaches the game.
		Battlefield.canvas.keyPressed('1');
		// Gives a live loop time to translate '1' into 256, as GameLoopTest expects, so a 0 here
		// shows that no loop is running.
		Thread.sleep(300);
		assertEquals(0, Bootstrap.currentKey);
	}
}
