/*
 * Checks that platformRequest passes its URL on, so that it shows up in the captured output, then
 * runs the game's shutdown and destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.ea.sdk.SDKMIDlet;

@RunWith(InMidlet.class)
public class PlatformRequestTest
{
	@Test
	public void platformRequestHandsTheUrlToTheHostThenEndsTheLoopAndDestroysTheMidlet() throws Exception
	{
		Host.awaitDrawn();
		SDKMIDlet midlet = SDKMIDlet.instance;
		ByteArrayOutputStream log = Host.captureOut();
		try
		{
			TextManager.platformRequest("http://localhost/update");
			// Both strings may show up later, so the log is polled up to 100 times 20 ms until
			// both are present.
			for (int i = 0; i < 100 && (log.toString().indexOf("GameImpl.exiting()") < 0 || log.toString().indexOf("http://localhost/update") < 0); i++)
				Thread.sleep(20);
		}
		finally
		{
			Host.restoreOut();
		}

		assertTrue(log.toString(), log.toString().indexOf("http://localhost/update") >= 0);
		assertTrue(log.toString(), log.toString().indexOf("GameImpl.exiting()") >= 0);
		assertNotSame(midlet, Host.currentMidlet());
	}
}
