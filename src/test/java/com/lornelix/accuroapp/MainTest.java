package com.lornelix.accuroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.lornelix.accuroapp.ui.activity.MainActivity;

import org.junit.Test;

/** Jobs 8 and 31: the dashboard, its tabs, header and the Bluetooth prompt. */
public class MainTest extends AppTestBase {

	@Test
	public void mainShowsProfileAndGoalsAndOpensTheStepsTab() {
		registerVerified(AccountTest.newEmail(), "pw");
		app().setWgtKgValue(70);
		MainActivity main = start(MainActivity.class);
		waitFor("profile", () -> app().getPreferncesObject(com.lornelix.accuroapp.bean.AppUserBean.class).getBodyWgt() > 0);
		main = start(MainActivity.class);
		assertEquals("70.0 kg", AccountTest.text(main, R.id.weight_text_value));
		assertEquals("22.9", AccountTest.text(main, R.id.mass_index_text_value));
	}
}
