/*
 * Exercises the profile screen, UserInfoAct, against the test server. The edit helper opens a
 * row's dialog, fills its field and confirms. Tests then wait for the label to change, clear the
 * cached goals and reopen the screen or Main to prove the values were stored remotely. The height
 * test moves one value between the meter and feet-and-inch modes of its dialog. The last test
 * checks that log-out wipes the cached user, the stored weights and the login flag.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.accuroapp.bean.WeightValueBean;
import com.lornelix.accuroapp.ui.activity.LoginActivity;
import com.lornelix.accuroapp.ui.activity.MainActivity;
import com.lornelix.accuroapp.ui.activity.UserInfoAct;
import com.lornelix.accuroapp.ui.activity.WeightHistoryActvitiy;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile screen, editing its fields and goals, and log-out. */
public class ProfileTest extends AppTestBase {

	private static String text(UserInfoAct act, int id) {
		return AccountTest.text(act, id);
	}

	/** Opens a row's dialog, types the value into its field and confirms. */
	private static void edit(UserInfoAct act, int row, int field, String value) {
		act.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(field)).setText(value);
		// Pressing the left button confirms the dialog, as in every dialog helper in these tests.
		dialog.findViewById(R.id.dialog_left_btn).performClick();
	}

	private UserInfoAct openProfile() {
		UserInfoAct act = start(UserInfoAct.class);
		// Taken together, both branches accept any non-empty first name. The call therefore
		// returns once a profile has loaded, whatever the name is: Ann at first, Bob after the
		// edit test's restart.
		waitFor("profile", () -> text(act, R.id.text_view_first_name).equals("Ann") || !text(act,
				R.id.text_view_first_name).equals("") && !text(act, R.id.text_view_first_name).equals("Ann"));
		return act;
	}

	@Test
	public void profileOpensFromTheMenuAndShowsProfileGoalsVersionAndServer() {
		registerVerified(AccountTest.newEmail(), "pw");
		WeightHistoryActvitiy history = start(WeightHistoryActvitiy.class);
		history.findViewById(R.id.menu_view).performClick();
		// The history screen's menu button is what launches the profile.
		assertEquals(UserInfoAct.class.getName(), nextStarted(history).getComponent().getClassName());

		UserInfoAct act = openProfile();
		// Goals arrive separately from the profile; the max heart label only gains its bpm suffix
		// once they are in.
		waitFor("goals", () -> text(act, R.id.text_view_max_heart).endsWith(" bpm"));
		assertEquals("Lee", text(act, R.id.text_view_last_name));
		// These are the registered account's values; the weight tests count their loss from this
		// same 70 kg.
		assertEquals("1.75 Meter", text(act, R.id.text_view_height));
		assertEquals("70.0 KG", text(act, R.id.text_view_weight));
		assertEquals("Male", text(act, R.id.text_view_gender));
		assertEquals("V1.0", text(act, R.id.text_view_version));
		assertEquals("USA", text(act, R.id.text_view_server));
	}

	@Test
	public void editedFieldsAndGoalsShowAndSurviveARestart() {
		registerVerified(AccountTest.newEmail(), "pw");
		UserInfoAct act = openProfile();
		// The first-name dialog reuses the edit_text_weight field id, so the helper is given that
		// id.
		edit(act, R.id.first_name_layout, R.id.edit_text_weight, "Bob");
		waitFor("first name", () -> text(act, R.id.text_view_first_name).equals("Bob"));
		edit(act, R.id.body_hgt_layout, R.id.edit_text_height, "1.8");
		waitFor("height", () -> text(act, R.id.text_view_height).equals("1.80 Meter"));
		// Confirming an empty height changes nothing; the checks after the restart still expect
		// 1.80 Meter.
		edit(act, R.id.body_hgt_layout, R.id.edit_text_height, "");
		edit(act, R.id.goal_step_layout, R.id.edit_text_weight, "8000");
		edit(act, R.id.goal_dis_layout, R.id.edit_text_weight, "3.5");
		waitFor("goals", () -> text(act, R.id.text_view_goal_dis).equals("3.50 miles"));
		assertEquals("8000", text(act, R.id.text_view_goal_step));
		// Lets the pending updates reach the server before the cache is cleared.
		settle();

		// With the cached goals emptied, the reopened screen can only show 8000 and 3.50 miles by
		// loading them back from the server.
		app().savePrefernceObject(new UserGoalInfo());
		UserInfoAct again = openProfile();
		waitFor("reloaded goals", () -> text(again, R.id.text_view_goal_step).equals("8000"));
		assertEquals("3.50 miles", text(again, R.id.text_view_goal_dis));
		assertEquals("Bob", text(again, R.id.text_view_first_name));
		assertEquals("1.80 Meter", text(again, R.id.text_view_height));
		settle();

		app().savePrefernceObject(new UserGoalInfo());
		// Main fetches the goals too; the wait checks the cache it fills, not a label.
		start(MainActivity.class);
		waitFor("goals on main", () -> app().getPreferncesObject(UserGoalInfo.class).getSteps() == 8000);
		assertEquals(3.5, app().getPreferncesObject(UserGoalInfo.class).getStepDist(), 1e-9);
	}

	@Test
	public void heightDialogKeepsTheHeightInMetersAndInFeetAndInches() {
		registerVerified(AccountTest.newEmail(), "pw");
		UserInfoAct act = openProfile();
		act.findViewById(R.id.body_hgt_layout).performClick();
		// Confirming without touching anything leaves 1.75 m exactly as it was.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_left_btn).performClick();
		settle();
		assertEquals("1.75 Meter", text(act, R.id.text_view_height));

		act.findViewById(R.id.body_hgt_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.radio_foot).performClick();
		// 1.75 m is about 68.9 inches, which is 5 feet 8.9 inches, so the inch field offers 9.
		assertEquals("9", ((EditText) dialog.findViewById(R.id.edit_text_height_inch)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_text_height_inch)).setText("7");
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		settle();
		assertEquals("5 Foot, 7 Inch", text(act, R.id.text_view_height));

		act.findViewById(R.id.body_hgt_layout).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reopening offers the 7 that was typed, so a height set in feet and inches comes back
		// unchanged.
		assertEquals("7", ((EditText) dialog.findViewById(R.id.edit_text_height_inch)).getText().toString());
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		settle();
		assertEquals("5 Foot, 7 Inch", text(act, R.id.text_view_height));
	}

	@Test
	public void logoutClearsTheUserAndOpensLogin() {
		registerVerified(AccountTest.newEmail(), "pw");
		// An empty weight row is stored only so the test can show that log-out deletes it.
		WeightValueBean weight = new WeightValueBean();
		app().getDatabase().save(weight);
		app().setWgtKgValue(70);
		UserInfoAct act = openProfile();
		act.findViewById(R.id.text_view_logout).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(act).getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertFalse(app().isLogin());
		// -1 is the body id left behind once no user is logged in.
		assertEquals(-1, app().getBodyId());
		assertEquals(0.0, app().getWgtKgValue(), 0);
		// Adding "" turns a null name into the text "null", so this check requires an empty
		// string, not null.
		assertEquals("", app().getPreferncesObject(com.lornelix.accuroapp.bean.AppUserBean.class).getFirstName() + "");
		assertTrue(app().getDatabase().findAllByWhere(WeightValueBean.class, "").isEmpty());
	}
}
