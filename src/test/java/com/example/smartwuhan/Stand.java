package com.example.smartwuhan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

/** Starts the stand-in server once and points the app at it; waits for the app's threads. */
public class Stand {
	public static final int PORT;
	public static final String BASE;
	static {
		try {
			// pom.xml sets the address for the whole run, so no screen reaches a fixed address
			String at = System.getProperty("smartwuhan.server", ":0");
			PORT = backend.Backend.start(new File("stubs/server/seed.json"), Integer.parseInt(at.substring(at.indexOf(':') + 1)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		BASE = "http://127.0.0.1:" + PORT + "/";
		System.setProperty("smartwuhan.server", "127.0.0.1:" + PORT);
		// The first native graphics calls of a run are made here, on the main thread: made first on
		// PictureServer's worker thread, they can abort the JVM (JniConstants finds no java/nio buffers).
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ByteBuffer buffer = ByteBuffer.allocate(4);
		b.copyPixelsToBuffer(buffer);
		buffer.rewind();
		b.copyPixelsFromBuffer(buffer);
		BitmapFactory.decodeFile("stubs/server/files/img/a.png");
	}

	/**
	 * Screens that host other screens (LocalActivityManager) need the SDK sandbox context flag off:
	 * Robolectric has no system context for it.
	 */
	public static void embeddable() {
		FakeFeatureFlagsImpl ff = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		ff.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", ff);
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
