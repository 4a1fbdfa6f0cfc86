package com.example.smartwuhan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

/** Starts the stand-in server once and points the app at it; waits for the app's threads. */
public class Stand {
	public static final int PORT;
	public static final String BASE;
	static {
		try {
			PORT = backend.Backend.start(new File("stubs/server/seed.json"), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		BASE = "http://127.0.0.1:" + PORT + "/";
		System.setProperty("smartwuhan.server", "127.0.0.1:" + PORT);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void until(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
