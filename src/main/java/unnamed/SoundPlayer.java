/*
 * Plays sounds through the MIDP media API as a SoundManager. decodeSound turns raw bytes into a
 * Player, choosing the content type from the first byte, and loadSound realizes that Player after
 * the base class loads it. onSoundStarted rewinds the player, starts it and sets the volume,
 * recording currentSoundId. onSoundStopped stops and deallocates the player and sets
 * currentSoundId back to -1; isSoundPlaying reads currentSoundId.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends SoundManager
{
	private boolean wavSupported;

	public SoundPlayer ()
	{
		// audio/x-wav is used for WAV data only when the device lists it; otherwise decodeSound
		// falls back to audio/wav.
		String contentTypes[] = Manager.getSupportedContentTypes(null);

		for (int i = 0; i < contentTypes.length; i++)
		{
			if (contentTypes[i].equals("audio/x-wav"))
			{
				wavSupported = true;
				break;
			}
		}
	}

	public final Object decodeSound (byte[] soundData) {

		String contentType = null;

		// An empty array throws ArrayIndexOutOfBoundsException here, since no catch covers this
		// read.
		switch (soundData[0])
		{
			case (byte)'M':
				contentType = "audio/midi";
				break;
			case (byte)'#':
				contentType = "audio/amr";
				break;
			case (byte)'R':
				contentType = wavSupported ? "audio/x-wav" : "audio/wav";
				break;
			default:
				// Content type undefined :(
				break;
		}

		if (contentType == null)
		{
			if (Config.isLogging())
			{
				TextManager.log("SDKSoundcreatePlayer::Content type of the sound not recognized",4);
			}
			return null;
		}
		else
		{
			if (Config.isLogging())
			{
				TextManager.log("SDKSoundcreatePlayer::A valid content type detected :" + contentType,1);
			}
		}

		Player player = null;
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(soundData);
			player = Manager.createPlayer(stream, contentType);
			stream.close();
		}
		catch(Exception e)
		{
			if (Config.isLogging())
			{
				TextManager.log("SDKSoundcreatePlayer::Exception while trying to create player: " + e.getMessage(),4);
			}
		}

		// Null when the type was not recognised or the player could not be created.
		return player;
	}

	public final void loadSound(int soundID)
	{
		super.loadSound(soundID);

		try
		{
			Player player = (Player)getSoundData(soundID);
			// A failure here, including the NullPointerException of a missing player, is only
			// logged.
			player.realize();
		}
		catch(Exception e)
		{
			if (Config.isLogging())
			{
				TextManager.log("SDKSound An error occured while trying to prefecth the sound  :" + soundID + " " + e.getMessage(),3);
			}
		}
	}

	public final void onSoundStarted(int soundID)
	{
		Player player = (Player)getSoundData(soundID);
		if (player == null){ return; }

		try
		{
			player.setLoopCount(loopCount);
			// Failures of these two calls are ignored, so start is still tried.
			player.setMediaTime(0);
		}
		catch(Exception e){}

		try
		{
			// currentSoundId is recorded once start succeeds, then the volume is set.
			player.start();
			currentSoundId = soundID;
			((VolumeControl)player.getControl("VolumeControl")).setLevel(getProgressPercent());
		}
		catch(Exception e){}
	}

	public final void onSoundStopped(int soundID)
	{
		// stop Sound
		if (Config.isLogging())
		{
			TextManager.log("SDKSound[SDKSoundManagerMIDP2.stopSoundInternal] stop sound ID: " + soundID,1);
		}

		if (currentSoundId == -1) { return; }

		Player player = (Player)getSoundData(soundID);
		if (player == null){ return; }

		try
		{
			// stop returns a STARTED player to PREFETCHED, so the check below then deallocates it
			// too.
			if (player.getState() == Player.STARTED )
			{
				if (Config.isLogging())
				{
					TextManager.log("SDKSound Stop the sound ID :" + soundID,1);
				}
				player.stop();
			}

			// Releases device resources once stopped; on an exception, currentSoundId keeps its
			// value.
			if (player.getState() == Player.PREFETCHED)
			{
				player.deallocate();
			}
		}
		catch(Exception e)
		{
			if (Config.isLogging())
			{
				TextManager.log("SDKSound An error occured while stopping the sound :" + soundID + ":" + e.getMessage(),4);
			}
			return;
		}
		// no sound is playing anymore
		currentSoundId = -1;
	}

	public final void onSoundEnded(int soundID) {
		int vibrationDuration = soundID * GameConstants.getVersionMinor() / GameConstants.getVersionMajor();
		Display.getDisplay(TextManager.midlet).vibrate(vibrationDuration);
	}

	public final boolean isSoundPlaying ()
	{
		// A player that reached the end of its media leaves STARTED, so this returns false even
		// though currentSoundId still names it.
		if (currentSoundId == -1) { return false; }

		Player player = (Player)getSoundData(currentSoundId);
		// Assumes currentSoundId always maps to a loaded player.
		if (player.getState() != Player.STARTED ) { return false; }
		return true;
	}

}
