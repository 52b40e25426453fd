package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameImpl
{
    public static GameCanvas canvas;
    public boolean started = false;
    public SplashCanvas view;
    public static SDKMIDlet midlet;

    /* xjoys.txt */
    public static String primaryData;
    public static String secondaryData;
    public static SDKString primaryReader;
    public static SDKString secondaryReader;

    public GameImpl(GameCanvas canvasArg)
    {
        canvas = canvasArg;
        Battlefield.canvas = canvasArg;
        loadData();
        midlet = SDKMIDlet.instance;
        view = new SplashCanvas(midlet, canvas, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
    }

    public final void waitForLoad()
    {
        // Calls showLogos repeatedly until the view reports it has finished.
        while (!view.finished) {
            view.showLogos();
        }
    }

    public final void update(long elapsed)
    {
                if (Bootstrap.screen == null) {
                        return;
                }

                // The first update after a screen exists only resets the battlefield; state
                // updates begin on the next call.
                if (!started) {
                        started = true;
                        try {
                            Battlefield.resetPending();
                            return;
                        } catch (Exception e) {
							Bootstrap.log(e.getMessage());
							e.printStackTrace();
							return;
                        }
                }

                Battlefield.updateState();
    }

	public final void setScreen( GraphicsWrapper grf)
	{
		grf.fillRect(-4, -4, 2, 2);

		// Everything is invalidated only when the wrapper changes, not on every paint.
		if (Bootstrap.screen != grf) {
            Bootstrap.screen = grf;
            Bootstrap.invalidate(-1);
		}
	}

	public final void pause() {
		Bootstrap.log("GameImpl.pause()");
		Bootstrap.currentKey = 0;
		Bootstrap.needsRepaint = true;
		SoundRegistry.stopAll();
		SoundRegistry.applySoundsEnabled();
		Bootstrap.onPause();
	}

	public final void resume()
    {
		Bootstrap.log("GameImpl.resume()");
    }

	public final void shutdown()
	{
		Bootstrap.log("GameImpl.exiting()");
	}

        public final void onKeyDown( int key, long timestamp){
            Bootstrap.keyPressed(key);
        }

    public final void onKeyUp( int key, long timestamp) {
            Bootstrap.keyReleased(key);
    }

	public final void loadData()
	{
            InputStream stream = Bootstrap.getResourceAsStream("".getClass(), "/xjoys.txt");

            try
            {
                primaryData = extractValue(readLine(stream));
                char[] chars = primaryData.toCharArray();
                primaryReader = new SDKString(chars, 0, chars.length);
                secondaryData = extractValue(readLine(stream));
                chars = secondaryData.toCharArray();
                secondaryReader = new SDKString(chars, 0, chars.length);
            }
            catch (IOException e)
            {
                return;
            }
            finally
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                }
            }
	}

    public final String extractValue(String line)
    {
        // If the line has no ':', indexOf returns -1, so the whole line is kept.
        return line.substring(line.indexOf(":") + 1);
    }

    /**
     * Reads a single line of UTF-8 text from an input stream. A line is
     * terminated by a '\n'; '\r' characters are skipped.
     *
     * @param in The input stream to read from.
     * @return a string which contains one line of UTF-8 text
     */
    public static final String readLine(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream dst = new ByteArrayOutputStream();
            int c = 0;
            // Reading stops at '\n' or at end of stream. '\r' is dropped, so CRLF and LF lines
            // read the same.
            while (((c = in.read()) != -1) && (c != '\n'))
            {
                if (c != '\r')
                {
                    dst.write(c);
                }
            }
            dst.close();
            byte[] segment = dst.toByteArray();
            String str = "";
            // An empty line returns "", but end of stream with no data returns null.
            if (segment.length > 0)
            {
                // if the stream had data, use it.
                str = decodeUtf8(segment);
            }
            else if (c != -1)
            {
                // if the stream is at the end of a line, return an empty string not a null string.
                str = "";
            }
            else
            {
                // if the stream is at eof, return a null string!
                str = null;
            }
            System.out.println("str=" + str);
            return str;
        }
        catch (Exception e)
        {
            System.out.println("222");
            // Any exception here returns "x", not null.
            return "x";
        }
    }

    /**
     * Parses a byte array of UTF-8 data into a Unicode string.
     *
     * @param utf8_data The byte array containing the UTF-8 data to be parsed.
     * @return a unicode string
     */
    public static final String decodeUtf8(byte[] utf8_data)
    {
        if (utf8_data == null)
        {
            return null;
        }
        try
        {
            /*Having to prefix the length of the utf8 to the byte stream
             * is the DataInputStream's way of decoding the string. */
            int len = utf8_data.length;
            // readUTF expects a 2-byte big-endian length first; for example 300 bytes gives the
            // prefix 0x01, 0x2C.
            byte[] data_with_len = new byte[len + 2];
            data_with_len[0] = (byte) (len >>> 8);
            data_with_len[1] = (byte) len;

            System.arraycopy(utf8_data, 0, data_with_len, 2, len);

            DataInputStream din = new DataInputStream(
                    new ByteArrayInputStream(data_with_len));
            // DataInputStream decodes modified UTF-8 and throws on malformed input, which the
            // catch turns into null.
            return din.readUTF();
        }
        catch (Exception e)
        {
            System.out.println("333");
            return null;
        }
    }
}
