/*
 * Base of the app's Robolectric tests. It starts a single CloudServer on a free local port for the
 * whole JVM and points the app at it before every test. It also copies standard output into a
 * buffer, which is where the server's mail is read back from. The helpers register accounts, read
 * mailed values, call the server's API directly, and drive activities. waitFor and settle keep the
 * main looper running, because NetworkDelegate posts every reply there.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.android.core.callback.ICallback;
import com.lornelix.expand.http.NetworkDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cloudstub.CloudServer;

/**
 * Runs the app under Robolectric against the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public abstract class AppTestBase {

	// Static, so one server serves every test class in the JVM.
	protected static CloudServer server;

	/** What the server printed: its mail goes to the console. */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) {
			final PrintStream out = System.out;
			// Every byte still reaches the real console, and a copy goes to the buffer. Both write
			// and read lock the buffer, so mailed sees a consistent snapshot while output is still
			// being written.
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					out.write(b);
					synchronized (console) {
						console.write(b);
					}
				}
			}, true));
			// Port 0 lets the system pick a free port; getPort gives the actual number.
			server = CloudServer.start(0);
		}
		// Set before every test, because a test may clear it.
		System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
	}

	/** The last "MAIL to email: what value" line's value, or null. */
	protected static String mailed(String email, String what) {
		String text;
		synchronized (console) {
			text = console.toString();
		}
		// The address is quoted, so characters such as '.' and '+' match literally. The value is
		// the run of non-space characters after what.
		Matcher m = Pattern.compile("MAIL to " + Pattern.quote(email) + ": " + what + " (\\S+)").matcher(text);
		String found = null;
		// Keeps the last match, so a code sent again replaces an earlier one.
		while (m.find()) {
			found = m.group(1);
		}
		return found;
	}

	/** A plain GET of the server's API, outside the app. */
	protected static String serverGet(String path) {
		try {
			URL url = new URL("http://127.0.0.1:" + server.getPort() + "/AccuroFitSvr/api/" + path);
			try (InputStream in = url.openStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers and verifies an account through the app's requests, sends its personal info (male,
	 * 1.75 m, 70 kg) and logs the app in with it.
	 */
	protected int registerVerified(String email, String pwd) {
		// A one-element array, so the anonymous callback can store into it.
		final String[] reply = new String[1];
		ICallback<String> keep = new ICallback<String>() {
			@Override
			public void callback(String result) {
				reply[0] = result;
			}
		};
		PostDataFactory.httpPost(PostDataFactory.getRegisterReqParam(email, pwd, "Ann", "Lee"), keep, String.class);
		waitFor("register", () -> reply[0] != null);
		// With its quotes removed, the register reply must have the id as the text between the
		// first colon and the next one (or the end). For example, a reply of x:42 gives 42.
		int id = Integer.parseInt(reply[0].replace("\"", "").split(":")[1]);
		// Cleared before each request, so the next waitFor waits for that request's own reply.
		reply[0] = null;
		PostDataFactory.httpPost(PostDataFactory.getVerificaReq(id, mailed(email, "code"), email, "Ann Lee"), keep,
				String.class);
		waitFor("verify", () -> reply[0] != null);
		reply[0] = null;
		PostDataFactory.httpPost(PostDataFactory.getRegiPersonReq(id, 1, "1.75", "70", 1, 1, "05/01/1990", 1), keep,
				String.class);
		waitFor("personal info", () -> reply[0] != null);
		// Puts the app in the same state a real login would, without going through the screens.
		app().setBodyId(id);
		app().setUsername(email);
		app().setPassword(pwd);
		app().setLogin(true);
		return id;
	}

	protected AccuroApp app() {
		return (AccuroApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (the app's HTTP replies come back on it). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, true);
	}

	/** Without idle, the main looper runs nothing meanwhile: the replies wait on it. */
	protected static void waitFor(String what, BooleanSupplier condition, boolean idle) {
		// Gives up after 10 seconds, checking about every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			if (idle) {
				// Runs the replies that NetworkDelegate has posted to the main looper, so the
				// condition can change.
				shadowOf(Looper.getMainLooper()).idle();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (idle) {
			// One last pass runs anything posted just as the condition came true.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits until no request of the app's is in flight and the main looper has nothing left, at
	 * three checks in a row, so that a late reply cannot overwrite what the test does next.
	 */
	protected static void settle() {
		ThreadPoolExecutor pool;
		try {
			// Reads the private executor by name; renaming mExecutor in NetworkDelegate breaks
			// this. newCachedThreadPool returns a ThreadPoolExecutor, which is what allows the
			// cast.
			Field field = NetworkDelegate.class.getDeclaredField("mExecutor");
			field.setAccessible(true);
			pool = (ThreadPoolExecutor) field.get(NetworkDelegate.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		int[] quiet = new int[1];
		waitFor("replies", () -> {
			// Any busy check resets the count, so only three quiet checks in a row end the wait.
			quiet[0] = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] == 3;
		});
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// setup() takes the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent nextStarted(Activity act) {
		// Consumes the intent, unlike peekNextStartedActivity.
		return shadowOf(act).getNextStartedActivity();
	}

	protected static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper, so the click's effects are visible on
		// return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible text views under a view, one per line. */
	protected static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		// An invisible view hides its whole subtree, not just its own text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are visited depth first in layout order, so the lines come out in that
				// order.
				sb.append(visibleTexts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
