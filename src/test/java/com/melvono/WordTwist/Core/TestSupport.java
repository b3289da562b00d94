package com.melvono.WordTwist.Core;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, a fresh ObjectRegistry, waiting on background work. */
class TestSupport {
	private static boolean started;

	/** Starts the stand-in server once per run at the port the url_* resources name. */
	static synchronized void serverUp() throws Exception {
		if (started)
			return;
		try {
			StandInServer.start(StandInServer.DEFAULT_PORT);
		} catch (BindException alreadyRunning) {
		}
		started = true;
	}

	/** The registry is a process-wide singleton; each test's application needs a fresh one. */
	static void freshRegistry() throws Exception {
		Field instance = ObjectRegistry.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds (background threads and AsyncTasks included). */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		assertTrue("timed out waiting", condition.call());
	}
}
