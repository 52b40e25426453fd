/*
 * Drives SoundRegistry and the SoundManager singleton: registering resources by format, playing
 * only while sound is enabled, reading sound data from a stream, decoding by first byte, pushing
 * the enabled flag, the cache of loaded sounds, and vibration at a sound's end. Each test
 * registers what it needs, since the statics persist across the tests in this JVM.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Sound through the host's MMAPI players; stubs/asound.conf stands in for the speaker.
 */
@RunWith(InMidlet.class)
public class SoundTest
{
	/** A MIDI file of one short note. */
	private static final byte[]	MIDI	= { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte)0x90, 60, 100, 96, (byte)0x80, 60, 0, 0, (byte)0xFF, 0x2F, 0 };

	/**
	 * The singleton whose fields the tests set directly and read back.
	 */
	private final SoundManager		manager	= SoundManager.getInstance();

	public SoundTest() throws Exception
	{
		// Pauses the game so its loop leaves sounds alone; the MIDI file goes under the test
		// classes, where the registered beep resource is then found.
		Host.idle();
		FileOutputStream out = new FileOutputStream("target/test-classes/beep.mid");
		out.write(MIDI);
		out.close();
	}

	/** Registers the MIDI file under ids 0 to 19, with sound on in the registry and the manager. */
	private void register()
	{
		SoundRegistry.init(20);
		for (int i = 0; i < 20; i++)
			SoundRegistry.registerSound(i, "beep", 1, 0);
		SoundRegistry.soundsEnabled = true;
		manager.setSoundEnabled(true);
		// -1 leaves no sound marked as current.
		manager.currentSoundId = -1;
	}

	@Test
	public void aRegisteredSoundPlaysOnlyWhileSoundsAreEnabled()
	{
		register();
		SoundRegistry.soundsEnabled = false;
		// While disabled, playSound fails and loads nothing, so getSoundData stays null.
		assertFalse(SoundRegistry.playSound(0, 1));
		assertFalse(SoundRegistry.isPlaying(0, 0));
		assertNull(manager.getSoundData(0));

		SoundRegistry.soundsEnabled = true;
		assertTrue(SoundRegistry.playSound(0, 1));
		assertTrue(SoundRegistry.isPlaying(0, 0));
		// Once played, the loaded data is an MMAPI Player.
		assertTrue(manager.getSoundData(0) instanceof Player);
		SoundRegistry.stopAll();
		assertFalse(SoundRegistry.isPlaying(0, 0));
	}

	/**
	 * As on a device whose resource streams report no bytes available: the MIDlet's class path
	 * gains a folder that serves slow.mid through such a stream.
	 */
	@Test
	public void aSoundIsReadWholeFromAStreamThatReportsNoBytesAvailable() throws Exception
	{
		ClassLoader loader = getClass().getClassLoader();
		// The slow: handler serves only paths ending in /slow.mid and answers any other path with
		// FileNotFoundException.
		URL folder = new URL(null, "slow:/", new URLStreamHandler()
		{
			protected URLConnection openConnection(final URL url)
			{
				return new URLConnection(url)
				{
					public void connect()
					{
					}

					public InputStream getInputStream() throws FileNotFoundException
					{
						if (!url.getPath().endsWith("/slow.mid"))
							throw new FileNotFoundException(url.toString());
						final ByteArrayInputStream data = new ByteArrayInputStream(MIDI);
						// Overriding only read() leaves available() at InputStream's default of 0,
						// so the reader must keep reading until the stream ends.
						return new InputStream()
						{
							public int read()
							{
								return data.read();
							}
						};
					}
				};
			}
		});
		// addURL is called reflectively on the MIDlet's class loader, adding the folder to the
		// paths its resource lookups search.
		loader.getClass().getMethod("addURL", new Class[] { URL.class }).invoke(loader, new Object[] { folder });
		register();
		// Registering id 2 again points it at the folder's resource.
		SoundRegistry.registerSound(2, "slow", 1, 0);

		assertTrue(SoundRegistry.playSound(2, 1));
		assertTrue(manager.getSoundData(2) instanceof Player);
		SoundRegistry.stopAll();
	}

	@Test
	public void registerSoundAddsTheFormatsExtension()
	{
		SoundRegistry.init(5);
		int[] formats = { 1, 6, 8, 9, 3 };
		String[] names = { "a.mid", "a.wav", "a.mp3", "a.qcp", "a" };
		for (int i = 0; i < formats.length; i++)
		{
			// Each format gets its extension and format 3 gets none; registerSound returns -4 in
			// every case.
			assertEquals(-4, SoundRegistry.registerSound(i, "a", formats[i], 0));
			assertEquals(names[i], SoundRegistry.resourceNames[i]);
		}
	}

	@Test
	public void soundDataIsDecodedByItsFirstByte()
	{
		assertTrue(manager.decodeSound(MIDI) instanceof Player);
		// Data starting with the MIDI header's M becomes a Player; data starting with X gives
		// null.
		assertNull(manager.decodeSound(new byte[] { 'X', 0, 0, 0 }));
	}

	@Test
	public void applySoundsEnabledPushesOnlyAChangeAndOffStopsTheCurrentSound()
	{
		register();
		manager.setSoundEnabled(false);
		// The manager is off while the registry's last pushed value says on and soundsEnabled is
		// on; as the two values match, nothing is pushed, the manager stays off and playSound
		// loads nothing.
		SoundRegistry.lastSoundsEnabled = true;
		SoundRegistry.applySoundsEnabled();
		SoundRegistry.playSound(1, 1);
		assertNull(manager.getSoundData(1));

		// Making the last value differ forces the push, which turns the manager on.
		SoundRegistry.lastSoundsEnabled = false;
		SoundRegistry.applySoundsEnabled();
		SoundRegistry.playSound(1, 1);
		assertNotNull(manager.getSoundData(1));

		manager.currentSoundId = 1;
		SoundRegistry.soundsEnabled = false;
		SoundRegistry.applySoundsEnabled();
		// Switching off stops the current sound, resetting currentSoundId to -1, and records false
		// as the last pushed value.
		assertEquals(-1, manager.currentSoundId);
		assertFalse(SoundRegistry.lastSoundsEnabled);
	}

	@Test
	public void theCacheKeepsTheNewestSoundsAndLoadsNoneTwice()
	{
		register();
		// Fills the cache with as many sounds as Config allows, ids 10 upward.
		for (int id = 10; id < 10 + Config.getMaxLoadedSounds(); id++)
			manager.loadSound(id);
		manager.loadSound(10);
		manager.loadSound(17);
		// After 10 and 17 are asked for again, 10 is gone while 11 and 17 stay loaded.
		assertNull(manager.getSoundData(10));
		assertNotNull(manager.getSoundData(11));
		assertNotNull(manager.getSoundData(17));

		manager.progress = 50;
		// getLoadProgress reads the manager's progress, which is then set back to the maximum.
		assertEquals(50, SoundRegistry.getLoadProgress(0));
		manager.progress = GameConstants.getMaxProgress();
	}

	@Test
	public void aSoundsEndVibratesTheDevice() throws Exception
	{
		final Object device = Host.emulator("org.microemu.device.DeviceFactory", "getDevice", new Object[0]);
		final int[] vibrated = { -1 };
		Class type = ClassLoader.getSystemClassLoader().loadClass("org.microemu.device.Device");
		// A proxy over the emulator's Device interface records the vibrate duration and forwards
		// every call to the real device.
		Object recorder = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if (method.getName().equals("vibrate"))
					vibrated[0] = ((Integer)args[0]).intValue();
				return method.invoke(device, args);
			}
		});

		// Swapped in through DeviceFactory and restored in finally, so other code gets the real
		// device back.
		Host.emulator("org.microemu.device.DeviceFactory", "setDevice", new Object[] { recorder });
		try
		{
			// Ending a sound with 300 must make the device vibrate for 300.
			manager.onSoundEnded(300);
		}
		finally
		{
			Host.emulator("org.microemu.device.DeviceFactory", "setDevice", new Object[] { device });
		}
		assertEquals(300, vibrated[0]);
	}
}
