/*
 * Shared helpers for the Robolectric tests. server starts the local backend and resets it once per
 * Application. waitFor runs the main looper until a condition holds. call and data read the JSON
 * answer to a URIUtil request, and register and login create and save users the way the app does.
 * The text helpers read TextViews by id from an activity's decor view or from any view.
 */
package com.brabevel.mobile.doctorclient;

import static com.brabevel.mobile.doctorclient.net.URIUtil.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Server;

import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in and runs the main looper, where Volley and Qiniu deliver, until a job is done;
 * the helpers that several tests share: requests to the stand-in, new users and logins, views. */
public final class TestSupport {

	/**
	 * The Application the server was last reset for; a different one means a new test has begun.
	 */
	private static Object sApplication;

	/** The backend stand-in, started afresh from its seed data for each test (each test has its own Application). */
	public static Server server() {
		// The first call in a test starts and stops the server once before the start it returns;
		// later calls in the same test skip that step and return the running server with the data
		// the test has built.
		try {
			if (sApplication != RuntimeEnvironment.getApplication()) {
				sApplication = RuntimeEnvironment.getApplication();
				Server.start().stop();
			}
			return Server.start();
		} catch (Exception e) {
			// Wraps checked exceptions so tests and static helpers can call this without a throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	public static void waitFor(BooleanSupplier done) {
		// Gives up after 15 seconds of polling.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs what is posted to the main looper, where the app's callbacks arrive; the
			// 20 ms sleep lets background threads progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A GET of a URIUtil request to the backend stand-in: its Result as JSON. */
	public static JsonObject call(URI uri) throws Exception {
		try (InputStreamReader in = new InputStreamReader(uri.toURL().openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	public static String msg(URI uri) throws Exception {
		return call(uri).get("msg").getAsString();
	}

	public static JsonObject data(URI uri) throws Exception {
		JsonObject r = call(uri);
		// Fails with the server's msg unless status is 0.
		assertEquals(r.get("msg").getAsString(), 0, r.get("status").getAsInt());
		return r.getAsJsonObject("data");
	}

	public static String token(URI uri) throws Exception {
		return data(uri).get("token").getAsString();
	}

	/** Registers tel through the SMS code the server sent it (invite may be null); the data of the answer, with the token. */
	public static JsonObject register(String tel, String pwd, String invite) throws Exception {
		Server server = server();
		data(getSendSms(tel, "register"));
		// The code is read back from the server for tel, so the SMS request has to go first.
		return data(getRegister(tel, server.lastSmsCode(tel), pwd, invite));
	}

	/** Logs in as the app does: the user of /user/info saved in Session (to file too when saveToFile). */
	public static User login(String token, boolean saveToFile) throws Exception {
		User u = new Gson().fromJson(data(getUserInfo(token)), User.class);
		Session.save(u, saveToFile);
		return u;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	public static String text(TextView v) {
		return v.getText().toString();
	}

	public static String text(View v, int id) {
		return text((TextView) v.findViewById(id));
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
