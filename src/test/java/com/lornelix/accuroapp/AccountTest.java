/*
 * Drives the account screens under Robolectric against the local CloudServer that AppTestBase
 * starts. The flows covered are registering, verifying with the code the server mails, filling in
 * personal info, logging in, the forgot-password mail, and the choice of server. Each test types
 * into views, clicks, and then waits with waitFor until the app's HTTP replies have been run on
 * the main looper. Results are checked through toasts, started intents, the app's stored state and
 * direct server reads. The server is shared by all tests, so every test registers a fresh address
 * from newEmail.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.ui.activity.LoginActivity;
import com.lornelix.accuroapp.ui.activity.MainActivity;
import com.lornelix.accuroapp.ui.activity.PersonalInfoActivity;
import com.lornelix.accuroapp.ui.activity.RegisterActivity;
import com.lornelix.accuroapp.ui.activity.VerificationCodeActivity;
import com.lornelix.accuroapp.ui.activity.WelcomeActivity;
import com.lornelix.accuroapp.ui.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Server choice, register, log in, forgot password, verify, personal info. */
public class AccountTest extends AppTestBase {

	/**
	 * Shared by all tests in the JVM, so every address made in one run differs from the others.
	 */
	private static int count;

	static String newEmail() {
		// The counter keeps addresses apart within a run. nanoTime keeps them apart from accounts
		// already on the server from earlier runs.
		return "user" + (++count) + "." + System.nanoTime() + "@example.com";
	}

	/**
	 * Consumes the next started intent, so a second call sees the one after it.
	 */
	private static String startedClass(android.app.Activity act) {
		Intent next = nextStarted(act);
		return next == null ? null : next.getComponent().getClassName();
	}

	private Intent register(RegisterActivity reg, String email, String pwd, String confirm) {
		type(reg, R.id.edit_text_user_name, email);
		type(reg, R.id.edit_text_password, pwd);
		type(reg, R.id.edit_text_confirm_pwd, confirm);
		type(reg, R.id.edit_text_first_name, "Ann");
		type(reg, R.id.edit_text_last_name, "Lee");
		click(reg, R.id.text_view_save);
		// Peeks rather than consumes, so the caller can still take the intent with nextStarted. A
		// null result means the form was refused before any screen was started.
		return shadowOf(reg).peekNextStartedActivity();
	}

	@Test
	public void newUserRegistersVerifiesFillsInfoAndStaysLoggedIn() {
		String email = newEmail();
		RegisterActivity reg = start(RegisterActivity.class);
		register(reg, email, "pw1", "pw1");
		// A positive body id shows that the register reply has been stored by the app.
		waitFor("register reply", () -> app().getBodyId() > 0);
		Intent verify = nextStarted(reg);
		assertEquals(VerificationCodeActivity.class.getName(), verify.getComponent().getClassName());

		VerificationCodeActivity ver = start(VerificationCodeActivity.class, verify);
		// A code that cannot match, so the screen must stay open and say so.
		type(ver, R.id.edit_text_verify_code, "000000x");
		click(ver, R.id.text_view_verify);
		waitFor("wrong code told", () -> toast() != null && toast().contains("wrong"));
		assertNull(nextStarted(ver));
		assertFalse(ver.isFinishing());

		// A second instance with the same intent repeats the step with the real code, taken from
		// the server's mail output.
		VerificationCodeActivity ver2 = start(VerificationCodeActivity.class, verify);
		type(ver2, R.id.edit_text_verify_code, mailed(email, "code"));
		click(ver2, R.id.text_view_verify);
		waitFor("verified", () -> shadowOf(ver2).peekNextStartedActivity() != null);
		assertEquals(PersonalInfoActivity.class.getName(), startedClass(ver2));

		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		// Starting the screen without an intent, it loads the profile from the server; "Ann" is
		// the first name typed at registration.
		waitFor("profile names", () -> "Ann".equals(text(info, R.id.edit_text_first_name)));
		click(info, R.id.text_view_birth);
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(90);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(4);
		picker.findViewById(R.id.sure).performClick();
		// With year item 90 and month item 4 the screen shows "1990-05", which is the value the
		// server check below relies on.
		assertEquals("1990-05", text(info, R.id.text_view_birth));
		type(info, R.id.edit_text_height, "1.75");
		// Switching to imperial units converts 1.75 m on screen: 1.75 m is about 68.9 in, shown as
		// 5 ft 9 in.
		info.findViewById(R.id.radio_lb).performClick();
		assertEquals("5", text(info, R.id.edit_text_height_foot));
		assertEquals("9", text(info, R.id.edit_text_height_inch));
		type(info, R.id.edit_text_height_foot, "5");
		type(info, R.id.edit_text_height_inch, "9");
		type(info, R.id.edit_text_weight, "154");
		click(info, R.id.text_view_save);
		waitFor("logged in", () -> shadowOf(info).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), startedClass(info));
		assertTrue(app().isLogin());

		String profile = serverGet("User/" + app().getBodyId());
		// The month picked is stored with day 01 in month/day/year form.
		assertTrue(profile, profile.contains("\"BodyBirthDay\":\"05/01/1990\""));
		assertTrue(profile, profile.contains("\"WgtUnit\":2"));
		// 5 ft 9 in is saved as feet, so 5 + 9/12 = 5.75.
		assertTrue(profile, profile.contains("\"BodyHgt\":5.75"));

		WelcomeActivity welcome = start(WelcomeActivity.class);
		// Two seconds covers WelcomeActivity's delay before it moves on. A logged-in app goes
		// straight to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), startedClass(welcome));
	}

	@Test
	public void registerMistakesAreToldAndNothingIsSent() {
		RegisterActivity reg = start(RegisterActivity.class);
		// Each bad form must start no screen and show its own toast.
		assertNull(register(reg, "not-an-email", "a", "a"));
		assertEquals("Please input valid email", toast());
		assertNull(register(reg, newEmail(), "", ""));
		assertEquals("Please input password", toast());
		assertNull(register(reg, newEmail(), "a", "b"));
		assertEquals("Password must be the same", toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A register reply would set a positive body id, so -1 after a second of idling shows that
		// no register request was answered.
		assertEquals(-1, app().getBodyId());
	}

	@Test
	public void takenEmailIsRefused() {
		String email = newEmail();
		registerVerified(email, "pw");
		// Reset so that a stored id can only come from the second registration, which must be
		// refused.
		app().setBodyId(-1);
		RegisterActivity reg = start(RegisterActivity.class);
		register(reg, email, "pw", "pw");
		waitFor("refusal", () -> toast() != null && toast().toLowerCase().contains("sorry"));
		assertEquals(-1, app().getBodyId());
	}

	@Test
	public void loginOpensMainAndIsRememberedWrongPasswordIsTold() {
		String email = newEmail();
		int id = registerVerified(email, "secret");
		// Forgets the session that registerVerified set up, so only this screen's login can set it
		// again.
		app().setBodyId(-1);
		app().setLogin(false);

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edit_text_user_name, email);
		type(login, R.id.edit_text_password, "wrong");
		click(login, R.id.text_view_login);
		waitFor("failure told", () -> "User login failed!".equals(toast()));
		// The wrong password must not log the app in.
		assertTrue(!app().isLogin());

		type(login, R.id.edit_text_password, "secret");
		click(login, R.id.text_view_login);
		waitFor("login", () -> app().isLogin());
		assertEquals(id, app().getBodyId());
		assertEquals(MainActivity.class.getName(), startedClass(login));

		LoginActivity again = start(LoginActivity.class);
		// A new login screen is filled with the last successful credentials.
		assertEquals(email, text(again, R.id.edit_text_user_name));
		assertEquals("secret", text(again, R.id.edit_text_password));
	}

	@Test
	public void unverifiedLoginAsksForNewCode() {
		String email = newEmail();
		RegisterActivity reg = start(RegisterActivity.class);
		register(reg, email, "pw", "pw");
		waitFor("register reply", () -> app().getBodyId() > 0);
		String firstCode = mailed(email, "code");
		// Discards the verification intent from registration, so that the next intent seen is the
		// one the login starts.
		nextStarted(reg);
		app().setBodyId(-1);

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edit_text_user_name, email);
		type(login, R.id.edit_text_password, "pw");
		click(login, R.id.text_view_login);
		waitFor("verification screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent verify = nextStarted(login);
		assertEquals(VerificationCodeActivity.class.getName(), verify.getComponent().getClassName());
		// The flag tells the verification screen to ask for a fresh code when it opens.
		assertTrue(verify.getBooleanExtra("is_request_code", false));

		start(VerificationCodeActivity.class, verify);
		// The body id comes back from the new-code request, and the mail output must show a code
		// different from the first one.
		waitFor("new code", () -> app().getBodyId() > 0 && !firstCode.equals(mailed(email, "code")));
		assertTrue(!app().isLogin());
	}

	@Test
	public void forgotPasswordMailsIt() {
		String email = newEmail();
		registerVerified(email, "pw9");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edit_text_user_name, email);
		click(login, R.id.forget_text_view);
		// The dialog's left button confirms sending the password.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		waitFor("mail", () -> "pw9".equals(mailed(email, "password")));
		waitFor("status", () -> text(login, R.id.text_view_status).startsWith("Password has sent"));

		type(login, R.id.edit_text_user_name, newEmail());
		click(login, R.id.forget_text_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		// An address that was never registered gets the server's refusal as a toast.
		waitFor("unknown account", () -> "The account is not registered".equals(toast()));
	}

	@Test
	public void serverChoiceSetsTheServerAddress() {
		// @Before pinned the app to the local server through this property. Clearing it lets the
		// on-screen choice decide the address.
		System.clearProperty(AppConfig.SERVER_PROPERTY);
		LoginActivity login = start(LoginActivity.class);
		// This choice gives server id 1.
		click(login, R.id.china_text_view);
		assertEquals(1, app().getServerId());
		assertEquals("http://www.server-secondary.example:81/AccuroFitSvr/api/", UrlFactory.getPrefix());
		RegisterActivity reg = start(RegisterActivity.class);
		// This choice gives server id 0.
		click(reg, R.id.usa_text_view);
		assertEquals(0, app().getServerId());
		assertEquals("http://www.server-primary.example:80/AccuroFitSvr/api/", UrlFactory.getPrefix());
	}

	static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
