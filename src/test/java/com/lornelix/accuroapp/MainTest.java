/*
 * Drives MainActivity under Robolectric with the Bluetooth adapter shadowed on or off. The first
 * test registers a user, seeds the app's cached weight, heart and pressure values, then checks the
 * header, the tab captions and switching between tabs by the header row and by the TabWidget. The
 * second test checks that an adapter left off brings up the enable prompt, and that its positive
 * button turns the adapter on.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.ui.activity.MainActivity;
import com.lornelix.accuroapp.ui.fragment.StepsFragment;
import com.lornelix.accuroapp.ui.fragment.WeightFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard, its tabs and header, and the Bluetooth prompt. */
public class MainTest extends AppTestBase {

	/**
	 * Looks a fragment up by its class name used as tag, and returns it only while it is added and
	 * not hidden, so null means that tab is not on screen now.
	 */
	private static Fragment shown(MainActivity main, Class<?> cls) {
		Fragment f = main.getFragmentManager().findFragmentByTag(cls.getName());
		return f != null && f.isAdded() && !f.isHidden() ? f : null;
	}

	@Test
	public void mainLoadsProfileShowsHeaderAndTabsAndOpensTheStepsTab() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter on, Main raises no enable prompt, which the null-dialog check below
		// relies on.
		shadowOf(adapter).setEnabled(true);
		registerVerified(AccountTest.newEmail(), "pw");
		app().setWgtKgValue(70);
		app().setHeartAvgValue(72);
		app().setBloodHighValue(120);
		app().setBloodLowValue(80);
		// This first start only fetches the profile; the wait ends once a positive body weight is
		// cached, and the second start below builds its header from it.
		start(MainActivity.class);
		waitFor("profile", () -> app().getPreferncesObject(AppUserBean.class).getBodyWgt() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		MainActivity main = start(MainActivity.class);
		assertEquals("70.0 kg", AccountTest.text(main, R.id.weight_text_value));
		// BMI from the cached 70 kg and the profile's 1.75 m: 70 / 1.75² ≈ 22.86, shown as 22.9.
		assertEquals("22.9", AccountTest.text(main, R.id.mass_index_text_value));
		String tabs = visibleTexts(main.findViewById(android.R.id.tabs));
		// Steps has no data yet, so its caption shows dashes instead of a count.
		assertTrue(tabs, tabs.contains("Average Heart Rate\n72 bpm\nBlood Pressure\n120/80mmHg\nPedo's Steps\n----"));

		// The heart tab is the one shown before any click.
		assertTrue(shown(main, com.lornelix.accuroapp.ui.fragment.HeartFragment.class) != null);
		main.findViewById(R.id.layout_weight).performClick();
		waitFor("weight tab", () -> shown(main, WeightFragment.class) != null);
		((android.widget.TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		// Opening the steps tab must also take the weight tab off screen, which the next line
		// checks.
		waitFor("steps tab", () -> shown(main, StepsFragment.class) != null);
		assertNull(shown(main, WeightFragment.class));
	}

	@Test
	public void bluetoothOffAsksToTurnItOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		// The permission is granted so the adapter can be asked to enable itself once the prompt
		// is accepted.
		shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		registerVerified(AccountTest.newEmail(), "pw");
		start(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please open Bluetooth!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("bluetooth on", adapter::isEnabled);
	}
}
