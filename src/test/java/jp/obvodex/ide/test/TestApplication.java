/*
 * Runs the test classes inside a live IDE workbench. start creates the IDE's workbench application
 * from its extension, registers itself as the test harness, and starts the workbench, which calls
 * runTests once it is up. The JUnit result that runTests stores is read after the workbench
 * returns.
 */
package jp.obvodex.ide.test;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * Starts the IDE workbench and, once it is up, runs the tests on its UI thread; prints
 * "N passed, N failed" last and closes the workbench.
 */
public class TestApplication implements IApplication, ITestHarness {

	/**
	 * JUnitCore runs these classes in this order; only classes listed here are tested.
	 */
	static final Class<?>[] TESTS = { PluginTest.class, DiagramTest.class, ContainerTest.class, ParameterTest.class, DialogTest.class,
			ProjectSearchTest.class, SourceTest.class };

	private TestableObject testableObject;
	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		// Takes the first run element of the IDE workbench application's extension and
		// instantiates its class.
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		IApplication workbench = (IApplication) run.createExecutableExtension("class");
		testableObject = PlatformUI.getTestableObject();
		testableObject.setTestHarness(this);
		// Blocks until the workbench closes.
		workbench.start(context);
		int total = result == null ? 0 : result.getRunCount();
		// With no result recorded, one failure is reported so the run cannot appear to have
		// passed.
		int failed = result == null ? 1 : result.getFailureCount();
		System.out.println((total - failed) + " passed, " + failed + " failed");
		return EXIT_OK;
	}

	public void runTests() {
		// runTest executes the Runnable on the UI thread, between testingStarting and
		// testingFinished.
		testableObject.testingStarting();
		testableObject.runTest(new Runnable() {
			public void run() {
				JUnitCore core = new JUnitCore();
				core.addListener(new RunListener() {
					public void testFinished(Description description) {
						// Printed for each finished test, whether it passed or failed.
						System.out.println("ran " + description.getDisplayName());
					}

					public void testFailure(Failure failure) {
						System.out.println("FAILED " + failure.getTestHeader());
						System.out.println(failure.getTrace());
					}
				});
				result = core.run(TESTS);
			}
		});
		testableObject.testingFinished();
	}

	public void stop() {
	}
}
