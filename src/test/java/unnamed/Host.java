package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Image;

/**
 * Helpers for tests that run in the MIDlet's class space (see InMidlet).
 */
public final class Host
{
	private static PrintStream stdout;

	/** Waits until the game loop has run its first update and drawn its screen. */
	public static void awaitDrawn() throws InterruptedException
	{
		// Waits up to 20 s for the game to start, then one step more so its first update can ask
		// for a redraw.
		for (int i = 0; i < 1000 && !(Battlefield.canvas != null && Battlefield.canvas.game != null && Battlefield.canvas.game.started); i++)
			Thread.sleep(20);
		Thread.sleep(20);
		// needsRepaint drops only after drawing, so its falling marks a drawn screen; waits up to
		// 4 s.
		for (int i = 0; i < 200 && Bootstrap.needsRepaint; i++)
			Thread.sleep(20);
		if (Bootstrap.needsRepaint)
			throw new AssertionError("the game loop did not draw its screen");
	}

	/** Leaves the SDK to a test alone: waits for the game's first screen, then pauses the game. */
	public static void idle() throws InterruptedException
	{
		// While paused the loop stands still, so awaitDrawn would wait for a screen that never
		// comes.
		if (SDKMIDlet.instance.paused)
			return;
		awaitDrawn();
		SDKMIDlet.instance.pauseApp();
	}

	/** Waits up to 2 s for Bootstrap.currentKey to become the given code; returns the code it holds. */
	public static int awaitKey(int key) throws InterruptedException
	{
		// On a timeout the held code is returned, so the caller's assertEquals shows what came
		// instead.
		for (int i = 0; i < 100 && Bootstrap.currentKey != key; i++)
			Thread.sleep(20);
		return Bootstrap.currentKey;
	}

	/**
	 * Calls a public method of the emulator's own classes: in the MIDlet's class space, org.microemu
	 * names other copies, whose statics are empty. The target is a class name for a static method.
	 */
	public static Object emulator(Object target, String method, Object[] args) throws Exception
	{
		// A class name is loaded by the system loader, where the emulator's live statics are.
		Class cls = target instanceof String ? ClassLoader.getSystemClassLoader().loadClass((String)target) : target.getClass();
		Method[] methods = cls.getMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length)
				return methods[i].invoke(target instanceof String ? null : target, args);
		throw new NoSuchMethodException(method);
	}

	/** The pixels on the device's display, row after row. */
	public static int[] screen() throws Exception
	{
		Object display = emulator(emulator(emulator("org.microemu.device.DeviceFactory", "getDevice", new Object[0]), "getDeviceDisplay", new Object[0]), "getDisplayImage", new Object[0]);
		// 240 x 320 is the size InMidlet gives the resizable device.
		int[] pixels = new int[240 * 320];
		((Image)display).getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	/**
	 * Collects what is printed until restoreOut. In the MIDlet's class space System.out names the
	 * emulator's redirector, which prints to the real stream; that one is reached by reflection.
	 */
	public static ByteArrayOutputStream captureOut() throws Exception
	{
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		stdout = (PrintStream)System.class.getField("out").get(null);
		System.setOut(new PrintStream(log, true));
		return log;
	}

	public static void restoreOut()
	{
		// Has to follow every captureOut, or later output keeps going to that test's buffer.
		System.setOut(stdout);
	}

	/**
	 * Sets, or with null removes, an attribute of the suite's descriptor (the test.jad that
	 * InMidlet hands the emulator with --propertiesjad).
	 */
	public static void setAppProperty(String key, String value) throws Exception
	{
		// The field is private, so it is read through setAccessible.
		Field jad = ClassLoader.getSystemClassLoader().loadClass("org.microemu.app.Common").getDeclaredField("jad");
		jad.setAccessible(true);
		Attributes attributes = ((Manifest)jad.get(emulator("org.microemu.MIDletBridge", "getMicroEmulator", new Object[0]))).getMainAttributes();
		// This changes the live descriptor, so a value stays for the rest of this JVM until it is
		// removed.
		if (value == null)
			attributes.remove(new Attributes.Name(key));
		else
			attributes.putValue(key, value);
	}

	/** Sets the device's microedition.locale. */
	public static void setLocale(String locale) throws Exception
	{
		emulator("org.microemu.app.util.MIDletSystemProperties", "setProperty", new Object[] { "microedition.locale", locale });
	}

	public static Object currentMidlet() throws Exception
	{
		return emulator("org.microemu.MIDletBridge", "getCurrentMIDlet", new Object[0]);
	}
}
