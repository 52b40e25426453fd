package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * Launcher created by the first SDKMIDlet.startApp: initialises the MIDlet, then starts the game.
 */
public final class Display2
{
	private SDKMIDlet midlet;

	public Display2(SDKMIDlet midlet)
	{
		this.midlet = midlet;
	}

	public final void start()
	{
		// init runs before startGame, so the game always starts on an initialised MIDlet.
		midlet.init();
		midlet.startGame();
	}
}
