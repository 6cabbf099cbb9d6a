package com.brabevel.mobile.doctorclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Server;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in and runs the main looper, where Volley and Qiniu deliver, until a job is done. */
public final class TestSupport {

	private static Object sApplication;

	/** The backend stand-in, started afresh from its seed data for each test (each test has its own Application). */
	public static Server server() {
		try {
			if (sApplication != RuntimeEnvironment.getApplication()) {
				sApplication = RuntimeEnvironment.getApplication();
				Server.start().stop();
			}
			return Server.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
