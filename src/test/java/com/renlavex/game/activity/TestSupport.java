/*
 * Starts the test server, registers users through the app's own web calls and writes the app's
 * "USER" preferences. It also runs the Robolectric main looper while background work finishes, and
 * flattens a view tree's visible texts into one string. The screen tests call these in a set
 * order: startServer first, then register or login, then waitUntil for each asynchronous result.
 */
package com.renlavex.game.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.web.BBPWebServiceWrapper;

import java.util.concurrent.Callable;

/** What the screen tests share: the server stand-in, waiting for the screens' threads, a user. */
public class TestSupport {

	/**
	 * Counts registrations in this run; together with System.nanoTime it keeps every generated
	 * email distinct.
	 */
	private static int users;

	static void startServer() {
		stubserver.StubServer.start();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once, so the total wait is capped at ten seconds no matter how
		// many rounds the loop makes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs every task posted to the main looper, so messages that background
			// threads sent to handlers are delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause gives background threads time to work before the next idle and check.
			Thread.sleep(20);
		}
	}

	/** A new user on the server with password "secret", registered through the app's own call. */
	static String register() {
		// The third registration might give "user3x" followed by the current nanoTime and
		// "@test.example".
		String email = "user" + (++users) + "x" + System.nanoTime() + "@test.example";
		BBPWebServiceWrapper.doRegist(email, "secret", "secret");
		return email;
	}

	/** Registers a new user and loads it into the "USER" preferences as the app does. */
	static String login(Activity activity) {
		String email = register();
		activity.getSharedPreferences("USER", 0).edit().putString("EMAIL", email).putString("PASSWORD", "secret")
				.commit();
		// commit writes synchronously, so both keys are already stored when loginForRefresh is
		// called.
		new CommonDialog().loginForRefresh(activity);
		return email;
	}

	/** The logged-in user's email, s_key1 and s_key2 from the "USER" preferences. */
	static String[] keys(Activity activity) {
		SharedPreferences p = activity.getSharedPreferences("USER", 0);
		// A key that was never written comes back as null.
		return new String[] { p.getString("EMAIL", null), p.getString("S_KEY1", null), p.getString("S_KEY2", null) };
	}

	/** The texts shown in a view tree, each in brackets. */
	static String texts(View view) {
		// Only TextViews that are currently shown add text, so hidden branches add nothing. Two
		// visible labels give " [a] [b]", and an empty tree gives "".
		String s = view instanceof TextView && view.isShown() ? " [" + ((TextView) view).getText() + "]" : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				s += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return s;
	}
}
