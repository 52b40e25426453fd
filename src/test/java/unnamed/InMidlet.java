package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test class inside the running program: starts SDKMIDlet in headless MicroEmulator (once a
 * JVM; each test class gets a JVM of its own), then loads the test class through the MIDlet's class
 * loader, so that the statics it names are the running program's. Test classes use no @Before or
 * @After methods.
 */
public final class InMidlet extends BlockJUnit4ClassRunner
{
	private static ClassLoader midletLoader;

	public InMidlet(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	protected Object createTest() throws Exception
	{
		// Only the first test class in a JVM starts the emulator; later ones reuse its loader.
		if (midletLoader == null)
		{
			// 240 x 320 matches what Host.screen reads, and test.jad supplies the suite's
			// attributes.
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad", "target/test-classes/test.jad", "com.ea.sdk.SDKMIDlet" });
			midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		return midletLoader.loadClass(getTestClass().getName()).newInstance();
	}

	protected Statement methodInvoker(final FrameworkMethod method, final Object test)
	{
		return new Statement()
		{
			public void evaluate() throws Throwable
			{
				try
				{
					// Looked up on the reloaded class, since JUnit's method object belongs to the
					// other copy.
					test.getClass().getMethod(method.getName()).invoke(test);
				}
				catch (InvocationTargetException e)
				{
					// Unwrapped so that JUnit reports the test's own failure.
					throw e.getTargetException();
				}
			}
		};
	}
}
