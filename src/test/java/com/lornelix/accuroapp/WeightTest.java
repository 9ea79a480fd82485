/*
 * Drives the Weight tab end to end against the local test server. A user is registered and Main is
 * started twice so the profile and goals are cached. The tab is then driven through its chooser:
 * manual entry, a BLE scale played through the Bluetooth shadows, or a WiFi scale bound by a
 * scanned code. Results are checked in three places: the tab's text, the local database, and
 * direct HTTP calls to the server. Unless a test sets a start weight of its own, the loss and
 * progress figures count from the registered 70 kg.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.DataSet;
import com.lornelix.accuroapp.bean.FatValueBean;
import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.accuroapp.bean.WeightValueBean;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.ui.activity.MainActivity;
import com.lornelix.accuroapp.ui.activity.WeightHistoryActvitiy;
import com.lornelix.accuroapp.ui.fragment.WeightFragment;
import com.lornelix.accuroapp.util.AppUtil;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** The Weight tab, its goal, the BLE and WiFi scales, manual entry, history and sync. */
public class WeightTest extends AppTestBase {

	/**
	 * Characteristic ids placed in the fake scale's service; readings come in through NOTIFY.
	 */
	private static final UUID NOTIFY = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");

	/** A plain request to the server, as a device or another install would send it. */
	private static String http(String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path)
					.openConnection();
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private <T> List<T> stored(Class<T> cls) {
		// An empty where clause is used here to mean every stored row of the class.
		return app().getDatabase().findAllByWhere(cls, "");
	}

	/** Waits until n weights are stored and every one is marked uploaded. */
	private void waitUploaded(int n) {
		waitFor(n + " weights uploaded", () -> {
			List<WeightValueBean> list = stored(WeightValueBean.class);
			// Needs exactly n rows, each flagged uploaded and holding a positive meas id, so an
			// extra duplicate row or an unanswered upload keeps the wait going.
			return list.size() == n && list.stream().allMatch(w -> w.getIsUpload() == 1 && w.getMeasId() > 0);
		});
	}

	/** Main's profile and goals are loaded first, as after a first start, and all replies are in. */
	private MainActivity loadedMain() {
		// Emptying the cached goals makes the first start fetch them from the server.
		app().savePrefernceObject(new UserGoalInfo());
		start(MainActivity.class);
		waitFor("profile", () -> app().getPreferncesObject(com.lornelix.accuroapp.bean.AppUserBean.class)
				.getBodyWgt() > 0);
		// The second start finds the profile cached and builds its views from it; settle then lets
		// its requests finish.
		MainActivity main = start(MainActivity.class);
		settle();
		return main;
	}

	private static WeightFragment openTab(MainActivity main) {
		main.findViewById(R.id.layout_weight).performClick();
		// The one-element array lets the lambda hand back the fragment it found; the wait also
		// needs the view, since every text helper reads from it.
		WeightFragment[] f = new WeightFragment[1];
		waitFor("weight tab", () -> (f[0] = (WeightFragment) main.getFragmentManager()
				.findFragmentByTag(WeightFragment.class.getName())) != null && f[0].getView() != null);
		return f[0];
	}

	private static String text(WeightFragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The tab's weight, unit, fat, goal, loss and progress to goal. */
	private static String tab(WeightFragment f) {
		// Example output: "180.0 lb, Fat: 25.0%, goal 160.0 lb, loss 20.00 lb, to goal 50.0".
		return text(f, R.id.text_weight) + " " + text(f, R.id.text_kgs) + ", " + text(f, R.id.text_fat) + ", goal "
				+ text(f, R.id.text_goal_weight) + ", loss " + text(f, R.id.text_loss_goal_weight) + ", to goal "
				+ text(f, R.id.text_to_goal);
	}

	/** Weigh, then one of the chooser's options (wgt_ble, wgt_wifi, wgt_mul). */
	private static void choose(WeightFragment f, int option) {
		f.getView().findViewById(R.id.btn_run).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
		// Idling runs whatever the chosen option posted before the caller looks for the next
		// dialog or connection.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the latest weight dialog (set_weight_dialog) and confirms. */
	private static void confirm(String weight, String fat) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_text_weight)).setText(weight);
		// A null fat leaves the fat field as it is, for dialogs such as the goal one that may not
		// show it.
		if (fat != null) {
			((EditText) d.findViewById(R.id.edit_text_fat)).setText(fat);
		}
		d.findViewById(R.id.dialog_left_btn).performClick();
	}

	private void enter(WeightFragment f, String weight, String fat, int uploaded) {
		choose(f, R.id.wgt_mul);
		confirm(weight, fat);
		// uploaded is the total number of weight rows expected after this entry, not the number
		// added by it.
		waitUploaded(uploaded);
	}

	// ---- the Bluetooth scale, played through the shadows ----

	/** Chooses the BLE scale, lets a scale named ACCURO-FL301 be found and connects to it. */
	private static BluetoothGatt scale(WeightFragment f) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		choose(f, R.id.wgt_ble);
		BluetoothDevice device = adapter.getRemoteDevice("C4:7C:8D:6A:00:01");
		shadowOf(device).setName("ACCURO-FL301");
		// Feeds one scan result straight to the single LE scan callback the app registered, as
		// though the adapter had found the scale.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// The first GATT object is the one the app's connect attempt created for this device.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(
				"0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// 0x2902 is the standard Client Characteristic Configuration descriptor, which a client
		// writes to switch notifications on.
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		// Registering the service before connect lets the discovery that follows find both
		// characteristics.
		shadowOf(gatt).addDiscoverableService(service);
		gatt.connect();
		shadowOf(Looper.getMainLooper()).idle();
		return gatt;
	}

	/** A 17-byte measurement packet, weight and fat in hundredths, big-endian. */
	private static byte[] reading(int weight, int fat) {
		// Only bytes 0, 1, 11, 12, 15 and 16 are set. For example, reading(7230, 2150) puts 0x1C,
		// 0x3E at 11–12 and 0x08, 0x66 at 15–16, which the app reads back as 72.30 kg and 21.50 %.
		byte[] b = new byte[17];
		b[0] = 0x11;
		b[1] = (byte) 0x82;
		b[11] = (byte) (weight >> 8);
		b[12] = (byte) weight;
		b[15] = (byte) (fat >> 8);
		b[16] = (byte) fat;
		return b;
	}

	private static void notify(BluetoothGatt gatt, byte[] data) {
		// Calls the app's GATT callback as if the scale had notified, then idles so the handling
		// posted to the main thread runs.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
				gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")).getCharacteristic(NOTIFY), data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Both permissions are granted so scanning and connecting are allowed on newer API levels.
		shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
				android.Manifest.permission.BLUETOOTH_SCAN);
	}

	// ---- tests ----

	@Test
	public void weightTabShowsWeightFatGoalProgressAndLossInTheUsersUnit() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		int[] replies = { 0 };
		// Start weight 200 and goal 160 are both sent with unit 2; the counter array lets the
		// lambdas count the two replies before the tab opens.
		PostDataFactory.httpPut(PostDataFactory.updateUserStartWeightReq(id, 200, 2), r -> replies[0]++, String.class);
		PostDataFactory.httpPut(PostDataFactory.setUserGoalInfo(id, 0, 160, 2, 11), r -> replies[0]++, String.class);
		WeightValueBean w = new WeightValueBean();
		w.setWgtValue(180);
		// Unit 2 on the stored weight matches the pound display checked below.
		w.setMeasUnit(2);
		app().getDatabase().save(w);
		app().setFatValue(25);
		waitFor("start weight and goal in lb", () -> replies[0] == 2);

		WeightFragment f = openTab(loadedMain());
		waitFor("weight", () -> text(f, R.id.text_weight).equals("180.0"));
		// Loss is start minus current, 200 − 180 = 20 lb. Progress is that loss over start minus
		// goal: 20 / (200 − 160) = 50 %.
		assertEquals("180.0 lb, Fat: 25.0%, goal 160.0 lb, loss 20.00 lb, to goal 50.0", tab(f));
	}

	@Test
	public void theGoalIsSavedAndSentToTheServer() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		int[] replies = { 0 };
		PostDataFactory.httpPut(PostDataFactory.updateUserStartWeightReq(id, 154, 2), r -> replies[0]++, String.class);
		waitFor("a pound user", () -> replies[0] == 1);
		WeightFragment f = openTab(loadedMain());
		f.getView().findViewById(R.id.goal_layoyt).performClick();
		confirm("150", null);
		assertEquals("150.0 lb", text(f, R.id.text_goal_weight));
		// The goal is typed in pounds but cached in kilograms, 150 / kgToLb().
		double kg = 150 / AppUtil.kgToLb();
		assertEquals(kg, app().getPreferncesObject(UserGoalInfo.class).getGoalWgtKg(), 1e-9);

		// the server keeps it in pounds: a new start of Main loads it again
		MainActivity main = loadedMain();
		// The goal is still there after Main restarts with its cached goals emptied.
		assertEquals(kg, app().getPreferncesObject(UserGoalInfo.class).getGoalWgtKg(), 1e-9);
		f = openTab(main);
		assertEquals("150.0 lb", text(f, R.id.text_goal_weight));
	}

	@Test
	public void weighingOnABleScaleSendsTheUserAndKeepsTheFirstReading() {
		bluetoothOn();
		registerVerified(AccountTest.newEmail(), "pw");
		WeightFragment f = openTab(loadedMain());
		BluetoothGatt gatt = scale(f);
		assertEquals("BLE Device Connected", text(f, R.id.text_view_state));
		// The app answers the connection by writing a 15-byte packet; the wait ends once that
		// write is seen.
		waitFor("user packet", () -> shadowOf(gatt).getLatestWrittenBytes().length == 15);
		// The age byte depends on the current year, so the expected packet is computed at run
		// time.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertArrayEquals(new byte[] { 0x0f, (byte) 0x90, 1, 1, 0, 0, 0, (byte) 175, 1, (byte) age, 0x52, 0x66, 0x19,
				0x48, 1 }, shadowOf(gatt).getLatestWrittenBytes());

		notify(gatt, reading(7230, 2150));
		// A second reading after the first must add no row; waitUploaded(1) demands exactly one.
		notify(gatt, reading(9000, 3000));
		waitUploaded(1);
		WeightValueBean w = stored(WeightValueBean.class).get(0);
		// 7230 hundredths is 72.3 kg, and 2150 is 21.5 % fat.
		assertEquals(72.3, w.getWgtValue(), 1e-9);
		waitFor("fat uploaded", () -> stored(FatValueBean.class).size() == 1
				&& stored(FatValueBean.class).get(0).getIsUpload() == 1);
		assertEquals(21.5, stored(FatValueBean.class).get(0).get_dFatValue(), 1e-9);
		// No goal is set, so goal and progress show dashes; loss is 70 − 72.3 = −2.30 kg.
		assertEquals("72.3 kg, Fat: 21.5%, goal ---.- kg, loss -2.30 kg, to goal ---.-", tab(f));
	}

	@Test
	public void aBoundWifiScalesReadingComesThroughTheServer() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		loadedMain();
		// A controller-built Main is used here so it can be paused and resumed around the scanner.
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		WeightFragment f = openTab(ctl.get());
		choose(f, R.id.wgt_wifi);
		// The WiFi option starts the QR capture screen for a result.
		Intent scan = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		ctl.pause();
		CaptureActivity capture = start(CaptureActivity.class, scan);
		// Typing into the capture screen stands in for a scanned code: WS- plus the user id, the
		// same code the reading is posted under below.
		type(capture, android.R.id.edit, "WS-" + id);
		click(capture, android.R.id.button1);
		// Hands the capture's result back to Main as the answer to its request, then resumes it.
		shadowOf(ctl.get()).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		ctl.resume();
		// Straight after binding, no reading exists yet, so every value shows dashes.
		assertEquals("---.- kg, Fat: ---.-%", text(f, R.id.text_weight) + " " + text(f, R.id.text_kgs) + ", "
				+ text(f, R.id.text_fat));

		// nothing yet: the tab asks again every 2 s until the scale has sent a reading
		long t = System.currentTimeMillis();
		waitFor("polling", () -> {
			// Each pass moves the looper 2 s of virtual time, so several polls run during the half
			// second of real time, and the tab must still show dashes after them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return System.currentTimeMillis() - t > 500;
		});
		assertEquals("---.-", text(f, R.id.text_weight));
		// Posted as the scale itself would post it; the next poll picks it up.
		http("POST", "/scale/WS-" + id, "{\"weight\":80.5,\"fat\":22.5,\"water\":53}");
		waitFor("reading", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return text(f, R.id.text_weight).equals("80.5");
		});
		// Loss from the 70 kg start: 70 − 80.5 = −10.50 kg.
		assertTrue(tab(f), tab(f).startsWith("80.5 kg, Fat: 22.5%, goal ---.- kg, loss -10.50 kg"));
		waitFor("stored", () -> stored(WeightValueBean.class).size() == 1 && stored(FatValueBean.class).size() == 1);
		assertEquals(80.5, stored(WeightValueBean.class).get(0).getWgtValue(), 1e-9);
		assertEquals(22.5, stored(FatValueBean.class).get(0).get_dFatValue(), 1e-9);
	}

	@Test
	public void weightAndFatEnteredByHandAreStoredAndUploaded() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		WeightFragment f = openTab(loadedMain());
		enter(f, "68.5", "20", 1);
		waitFor("fat uploaded", () -> stored(FatValueBean.class).size() == 1
				&& stored(FatValueBean.class).get(0).getIsUpload() == 1);
		FatValueBean fat = stored(FatValueBean.class).get(0);
		assertEquals(20.0, fat.get_dFatValue(), 1e-9);
		// Water is stored as 55.0 although only the fat was typed.
		assertEquals(55.0, fat.get_dWatValue(), 1e-9);
		assertEquals(68.5, stored(WeightValueBean.class).get(0).getWgtValue(), 1e-9);
		assertEquals("68.5 kg, Fat: 20.0%, goal ---.- kg, loss 1.50 kg, to goal ---.-", tab(f));
		// BMI 68.5 / 1.75² ≈ 22.37, shown as 22.4.
		assertEquals("22.4", AccountTest.text(f.getActivity(), R.id.mass_index_text_value));
		assertEquals("55.0", AccountTest.text(f.getActivity(), R.id.fat_text_value));
		String api = "/AccuroFitSvr/api/";
		// The server answers 1 to both deletes. The PUT that follows asks from sync position 0,
		// and its reply still carries the entered fat and water.
		assertEquals("1", http("DELETE", api + "Wgt?id=" + id + "&exist=()&idx=1", null));
		assertEquals("1", http("DELETE", api + "Wgt?id=" + id + "&exist=()&idx=2", null));
		assertTrue(http("PUT", api + "Wgt?id=" + id, "{\"hType\":2,\"_nSyncPos\":0}")
				.contains("\"_dFatValue\":20.0,\"_dWatValue\":55.0"));
	}

	@Test
	public void historyShowsTheWeighingsChartsOverSixRangesAndTheLoss() {
		bluetoothOn();
		registerVerified(AccountTest.newEmail(), "pw");
		long day = 24 * 3600 * 1000L;
		// Five 75 kg weighings, already uploaded with their own meas ids, spaced so each history
		// range below takes in one more of them.
		for (int ago : new int[] { 3, 20, 100, 300, 500 }) {
			WeightValueBean w = new WeightValueBean();
			w.setId("old" + ago);
			w.setMeasTimes(System.currentTimeMillis() - ago * day);
			w.setWgtValue(75);
			w.setIsUpload(1);
			w.setMeasId(ago);
			app().getDatabase().save(w);
		}
		WeightFragment f = openTab(loadedMain());
		f.getView().findViewById(R.id.goal_layoyt).performClick();
		confirm("65", null);
		// The totals grow as follows: the five old rows plus this entry make 6, the next entry
		// makes 7, and the scale reading makes 8.
		enter(f, "72", "", 6);
		enter(f, "71", "", 7);
		BluetoothGatt gatt = scale(f);
		notify(gatt, reading(6950, 0));
		waitUploaded(8);
		// Current weight 69.5 kg: loss is 70 − 69.5 = 0.50 kg and progress is 0.5 / (70 − 65) = 10
		// %. The scale sent 0 fat, so fat shows dashes.
		assertEquals("69.5 kg, Fat: ---.-%, goal 65.0 kg, loss 0.50 kg, to goal 10.0", tab(f));

		f.getView().findViewById(R.id.btn_history).performClick();
		Intent intent = nextStarted(f.getActivity());
		ActivityController<WeightHistoryActvitiy> ctl = Robolectric.buildActivity(WeightHistoryActvitiy.class, intent)
				.setup();
		WeightHistoryActvitiy h = ctl.get();
		waitFor("history", () -> AccountTest.text(h, R.id.text_view_weight).equals("69.5 kg")
				&& chart(h, "Weight").size() == 8);
		assertEquals("65.0 kg 10.0 0.5 kg", AccountTest.text(h, R.id.text_view_goal_weight) + " "
				+ AccountTest.text(h, R.id.text_view_to_goal) + " " + AccountTest.text(h, R.id.text_wgt_loss));
		// The loss as a share of the start: 0.5 / 70 ≈ 0.71 %, shown as 0.7 %.
		assertEquals("0.7 %", AccountTest.text(h, R.id.text_view_wgt_loss_p));
		int[] tabs = { R.id.text_view_date_1, R.id.text_view_date_2, R.id.text_view_date_3, R.id.text_view_date_4,
				R.id.text_view_date_5, R.id.text_view_date_6 };
		// The first range shows all 8 weighings. The second shows only today's three, and each
		// later range adds the next older weighing: 3, 20, 100 and then 300 days ago. The 500-day
		// one therefore appears only in the first range.
		int[] counts = { 8, 3, 4, 5, 6, 7 };
		for (int i = 0; i < tabs.length; i++) {
			h.findViewById(tabs[i]).performClick();
			assertEquals("range " + i, counts[i], chart(h, "Weight").size());
		}
		// leaving the screen and coming back keeps its two charts and their values
		ctl.pause().resume();
		// After the pause and resume the pager still holds its two charts.
		assertEquals(2, ((ViewPager) h.findViewById(R.id.chart_pager)).getAdapter().getCount());
		// The last range clicked, the one with 7 points, stays selected: 300, 100, 20 and 3 days
		// ago, then 72, 71 and 69.5 from today, so index 6 is 69.5.
		assertEquals(69.5f, chart(h, "Weight").get(6), 1e-4);
	}

	/** Opens the history, syncs and waits for the end of the sync. */
	private static WeightHistoryActvitiy sync() {
		WeightHistoryActvitiy h = start(WeightHistoryActvitiy.class);
		h.findViewById(R.id.btn_sync).performClick();
		// The state text is the only sign of completion the helper waits on.
		waitFor("sync", () -> AccountTest.text(h, R.id.text_view_state).equals("Sync Data Success!"));
		return h;
	}

	@Test
	public void syncUploadsWhatIsPendingAndAFreshInstallDownloadsItsOwnValues() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		// measured three days ago, to the second: the server keeps these times, not the sync's
		long t = (System.currentTimeMillis() - 3 * 24 * 3600 * 1000L) / 1000 * 1000;
		WeightValueBean w = new WeightValueBean();
		w.setWgtValue(73);
		w.setMeasTimes(t);
		// Saved without an upload flag, so the sync has to upload it.
		app().getDatabase().save(w);
		for (int i = 0; i < 2; i++) {
			FatValueBean fat = new FatValueBean();
			fat.setId("fat" + i);
			// The two fats are one minute apart, with distinct ids, so both survive as separate
			// rows.
			fat.setMeasTimes(t + i * 60000);
			fat.set_dFatValue(20 + i);
			fat.set_dWatValue(55 - i);
			app().getDatabase().save(fat);
		}
		loadedMain();
		sync();
		waitUploaded(1);
		waitFor("fats uploaded", () -> stored(FatValueBean.class).stream().allMatch(fat -> fat.getIsUpload() == 1));

		// Log-out empties the local rows; restoring the same body id and login imitates a fresh
		// install of that account, so the next sync can only fill the database by downloading.
		app().userLogout();
		app().setBodyId(id);
		app().setLogin(true);
		loadedMain();
		WeightHistoryActvitiy h = sync();
		waitFor("stored", () -> stored(WeightValueBean.class).size() == 1 && stored(FatValueBean.class).size() == 2);
		w = stored(WeightValueBean.class).get(0);
		// An offset of 0 shows the download kept the original measurement time, and the row
		// arrives already flagged uploaded.
		assertEquals("73.0 1 0", w.getWgtValue() + " " + w.getIsUpload() + " " + (w.getMeasTimes() - t));
		List<String> fats = new ArrayList<>();
		stored(FatValueBean.class).forEach(fat -> fats.add(fat.get_dFatValue() + "/" + fat.get_dWatValue() + " "
				+ (fat.getMeasTimes() - t)));
		// Sorting makes the check independent of the order the rows were stored in.
		fats.sort(null);
		assertEquals("[20.0/55.0 0, 21.0/54.0 60000]", fats.toString());
		assertEquals("73.0 kg", AccountTest.text(h, R.id.text_view_weight));
		// The history shows the later fat, 21.0 %.
		assertEquals("21.0 %", AccountTest.text(h, R.id.text_view_fat));
		assertEquals(2, chart(h, "Fat").size());
	}

	@Test
	public void aSyncWhoseIdsAreRefusedEndsAndShowsTheSyncButtonAgain() {
		registerVerified(AccountTest.newEmail(), "pw");
		WeightValueBean w = new WeightValueBean();
		w.setWgtValue(73);
		app().getDatabase().save(w);
		FatValueBean fat = new FatValueBean();
		fat.set_dFatValue(20);
		app().getDatabase().save(fat);
		loadedMain();
		// a body the server doesn't know: it answers -1 for each id asked
		app().setBodyId(Integer.MAX_VALUE);
		WeightHistoryActvitiy h = start(WeightHistoryActvitiy.class);
		h.findViewById(R.id.btn_sync).performClick();
		// The end of the sync is judged by the button coming back and the spinner going away,
		// since no success message is expected.
		waitFor("sync ends", () -> h.findViewById(R.id.btn_sync).getVisibility() == View.VISIBLE
				&& h.findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
		// A sum of 0 means neither the weight nor the fat was flagged uploaded.
		assertEquals(0, stored(WeightValueBean.class).get(0).getIsUpload() + stored(FatValueBean.class).get(0).getIsUpload());
	}

	@Test
	public void emptyValuesInTheDialogsChangeNothing() {
		registerVerified(AccountTest.newEmail(), "pw");
		WeightFragment f = openTab(loadedMain());
		f.getView().findViewById(R.id.goal_layoyt).performClick();
		confirm("65", null);
		f.getView().findViewById(R.id.goal_layoyt).performClick();
		// An empty goal leaves the 65 kg one in place.
		confirm("", null);
		assertEquals(65.0, app().getPreferncesObject(UserGoalInfo.class).getGoalWgtKg(), 1e-9);

		enter(f, "69", "", 1);
		choose(f, R.id.wgt_mul);
		// With both fields empty, no weight is recorded; the cached 69 kg stays.
		confirm("", "");
		assertEquals(69.0, app().getWgtKgValue(), 1e-4);
		// A total of 2 shows that only this entry, not the empty one, added a row.
		enter(f, "69", "", 2);
		assertTrue(stored(FatValueBean.class).isEmpty());
		// Loss 70 − 69 = 1.00 kg; progress 1 / (70 − 65) = 20 %.
		assertEquals("69.0 kg, Fat: ---.-%, goal 65.0 kg, loss 1.00 kg, to goal 20.0", tab(f));
	}

	@Test
	public void malformedScalePacketsAreDroppedAndAFatOver100IsNoFat() {
		bluetoothOn();
		registerVerified(AccountTest.newEmail(), "pw");
		WeightFragment f = openTab(loadedMain());
		BluetoothGatt gatt = scale(f);
		// A packet one byte short, at 16 bytes, is expected to be ignored.
		notify(gatt, java.util.Arrays.copyOf(reading(6000, 2000), 16));
		byte[] live = reading(6100, 2000);
		// Changing the second byte from 0x82 to 0x80 is also expected to yield no weight, as the
		// next check shows.
		live[1] = (byte) 0x80;
		notify(gatt, live);
		assertEquals("---.-", text(f, R.id.text_weight));
		// Fat 10100 hundredths is 101 %: the weight of 62.0 is kept, but no fat row is made and
		// fat shows dashes.
		notify(gatt, reading(6200, 10100));
		waitUploaded(1);
		assertEquals(62.0, stored(WeightValueBean.class).get(0).getWgtValue(), 1e-9);
		assertTrue(stored(FatValueBean.class).isEmpty());
		assertEquals("Fat: ---.-%", text(f, R.id.text_fat));
	}

	/** The values on the history's chart with that name. */
	private static List<Float> chart(WeightHistoryActvitiy h, String name) {
		List<BarLineChartBase<?>> charts = new ArrayList<>();
		// Searches the whole pager, so charts on every page are found, not only the one in view.
		find(h.findViewById(R.id.chart_pager), charts);
		for (BarLineChartBase<?> c : charts) {
			DataSet<?> set = c.getData().getDataSets().get(0);
			// Charts are told apart by the label of their first data set.
			if (set.getLabel().equals(name)) {
				List<Float> values = new ArrayList<>();
				set.getYVals().forEach(e -> values.add(e.getVal()));
				return values;
			}
		}
		// Fails the test when no chart has that label.
		throw new AssertionError("no chart " + name);
	}

	private static void find(View v, List<BarLineChartBase<?>> out) {
		// Depth-first search: a chart is collected without looking inside it, and any other group
		// is searched child by child.
		if (v instanceof BarLineChartBase) {
			out.add((BarLineChartBase<?>) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
