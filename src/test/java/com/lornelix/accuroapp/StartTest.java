/*
 * Follows the app from the launcher intent through the splash screen to the first real screen,
 * with time advanced on the main looper instead of waited for. The second test recreates the
 * splash partway through its delay and checks that only one next screen is started.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lornelix.accuroapp.ui.activity.RegisterActivity;
import com.lornelix.accuroapp.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The README's start command: the launcher, past the splash, to the next screen. */
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensRegisterForNewUser() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The package's launch intent must resolve to the splash activity.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = start(WelcomeActivity.class, launch);
		assertTrue(welcome.findViewById(R.id.welcome_layout).getBackground() != null);

		// Advancing the looper by 2 s of virtual time lets the splash's delayed switch run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent next = nextStarted(welcome);
		// No user is stored yet, so the splash sends a new user to registration and finishes
		// itself.
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		RegisterActivity screen = start(RegisterActivity.class, next);
		// Prints the screen's visible text for the README start command; nothing here is asserted.
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.print(visibleTexts(screen.getWindow().getDecorView()));
	}

	@Test
	public void splashRecreatedOpensTheNextScreenOnce() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Recreating one second in lets the old instance's pending switch and the new instance's
		// switch both fall within the next 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		welcome.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(RegisterActivity.class.getName(), nextStarted(welcome.get()).getComponent().getClassName());
		// A second lookup finds nothing, so only one start happened despite the recreation.
		assertNull(nextStarted(welcome.get()));
	}
}
