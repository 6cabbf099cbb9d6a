package com.brabevel.mobile.doctorclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Server;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in and runs the main looper, where Volley and Qiniu deliver, until a job is done. */
public final class TestSupport {

	public static Server server() {
		try {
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
