/*
 * Tests GameImpl's line reader and UTF-8 decoder on data held in memory.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InMidlet.class)
public class GameImplTest
{
	@Test
	public void readLineReadsLfAndCrlfLinesOfUtf8Text() throws Exception
	{
		// Mixes a CRLF end, an LF end, an empty line and a last line without a terminator, with
		// characters beyond ASCII encoded as UTF-8.
		InputStream in = new ByteArrayInputStream("one\r\nCaf\u00e9 \u0142\n\nlast".getBytes("UTF-8"));
		assertEquals("one", GameImpl.readLine(in));
		assertEquals("Caf\u00e9 \u0142", GameImpl.readLine(in));
		assertEquals("", GameImpl.readLine(in));
		assertEquals("last", GameImpl.readLine(in));
		// Null marks the end of the stream; a stream whose read throws gives "x" instead.
		assertNull(GameImpl.readLine(in));
		assertEquals("x", GameImpl.readLine(new InputStream()
		{
			public int read() throws IOException
			{
				throw new IOException();
			}
		}));
	}

	@Test
	public void decodeUtf8GivesNullForMalformedDataOrNone()
	{
		assertEquals("\u00e9", GameImpl.decodeUtf8(new byte[] { (byte)0xC3, (byte)0xA9 }));
		// A lead byte without its continuation byte gives null, as does a null array.
		assertNull(GameImpl.decodeUtf8(new byte[] { (byte)0xC3 }));
		assertNull(GameImpl.decodeUtf8(null));
	}
}
