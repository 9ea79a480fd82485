/*
 * Drives the heart-rate screens against Robolectric's Bluetooth shadows and the test server.
 * Helpers build a named strap and answer the app's newest GATT connection with the heart-rate
 * service, adding a record sync service when asked. Values and sync packets are then pushed
 * straight into the app's GATT callback. Live-session tests space values a little over a second
 * apart and check the shown figures, the stored rows and what the server returns through the app's
 * own requests. Sync tests play the strap's packet exchange, where each packet ends in the low
 * byte of its sum, and read the app's answers from the latest written bytes.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.lornelix.accuroapp.bean.HeartItemBean;
import com.lornelix.accuroapp.bean.HeartValue;
import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.profile.AccuroHRSManager;
import com.lornelix.accuroapp.ui.activity.HeartHistoryActvitiy;
import com.lornelix.accuroapp.ui.activity.HeartRealtimeActvitiy;
import com.lornelix.accuroapp.ui.activity.MainActivity;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.android.core.callback.IHttpCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The heart-rate strap, live session, sync, history, download, class, upload, delete. */
public class HeartTest extends AppTestBase {

	private static UUID uuid(String s) {
		return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
	}

	/**
	 * 2a37 is the standard Heart Rate Measurement characteristic; a leading flags byte of 0 means
	 * the next single byte is the rate, so (0, 90) reads as 90 bpm.
	 */
	private static final UUID HRM = uuid("2a37");
	/**
	 * Strap records arrive as notifications on fc20, and the app answers by writing to fc21 in the
	 * fc00 service.
	 */
	private static final UUID SYNC_NOTIFY = uuid("fc20");

	private static BluetoothGattCharacteristic notifying(UUID id) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// The 2902 descriptor lets the app switch notifications on.
		c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}

	/** The strap's manager is kept for the process: each test is a new one. */
	@Before
	public void newProcess() throws Exception {
		// Reflection clears the static field so the next getInstance builds a fresh manager; this
		// breaks if the field is renamed.
		Field instance = AccuroHRSManager.class.getDeclaredField("managerInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A named strap, with Bluetooth on and allowed. */
	private BluetoothDevice strap(String addr) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothDevice device = adapter.getRemoteDevice(addr);
		shadowOf(device).setName("HR strap");
		return device;
	}

	/** Answers the app's latest connection to the strap: heart rate, and with records the sync service. */
	private static BluetoothGatt connect(BluetoothDevice device, boolean records) {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		// The last GATT is the connection just opened; reconnects add new ones.
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService hrs = new BluetoothGattService(uuid("180d"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		hrs.addCharacteristic(notifying(HRM));
		shadowOf(gatt).addDiscoverableService(hrs);
		// With records the sync service is offered too; without it the app goes straight to a live
		// session, as the first test shows.
		if (records) {
			BluetoothGattService sync = new BluetoothGattService(uuid("fc00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			sync.addCharacteristic(notifying(SYNC_NOTIFY));
			sync.addCharacteristic(new BluetoothGattCharacteristic(uuid("fc21"),
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			shadowOf(gatt).addDiscoverableService(sync);
		}
		gatt.connect();
		// A condition that holds at once, so the wait only lets the main looper run the callbacks
		// the connection posted.
		waitFor("connected", () -> true);
		return gatt;
	}

	private static void notify(BluetoothGatt gatt, UUID id, byte... bytes) {
		BluetoothGattCharacteristic c = null;
		// Searches every discovered service, the last match winning; if none has the id, the app
		// is handed a null characteristic.
		for (BluetoothGattService s : gatt.getServices()) {
			if (s.getCharacteristic(id) != null) {
				c = s.getCharacteristic(id);
			}
		}
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, bytes);
		waitFor("notified", () -> true);
	}

	/** Sends one of the app's own requests and waits for the server's reply. */
	private static String request(BaseRequest req, boolean put) {
		final String[] reply = new String[1];
		IHttpCallback<String> keep = new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				reply[0] = result;
			}

			@Override
			public void error(int code, String msg) {
				// A failed request also fills the reply, so the wait ends on errors instead of
				// hanging.
				reply[0] = "error " + code;
			}
		};
		if (put) {
			PostDataFactory.httpPut(req, keep, String.class);
		} else {
			PostDataFactory.httpPost(req, keep, String.class);
		}
		waitFor("reply", () -> reply[0] != null);
		return reply[0];
	}

	/** How many heart values the server holds for the body, and the first with its session header. */
	private static String serverHeart(int bodyId) {
		// The first figure is the server's value count; the second is the downloaded data, whose
		// shape the tests match with regexes.
		String count = serverGet("Msync?id=" + bodyId + "&exist=");
		return count + " " + request(PostDataFactory.getHeartValueDownloadReq(bodyId, 0), true);
	}

	private <T> List<T> rows(Class<T> cls) {
		return app().getDatabase().findAllByWhere(cls, "");
	}

	/** A sync packet: its bytes and the low byte of their sum. */
	private static byte[] packet(int... b) {
		// One extra byte holds the checksum.
		byte[] p = new byte[b.length + 1];
		for (int i = 0; i < b.length; i++) {
			p[i] = (byte) b[i];
			// Byte addition wraps, so the last byte is the low byte of the sum; e.g. packet(0x38,
			// 5) ends in 56 + 5 = 61.
			p[b.length] += p[i];
		}
		return p;
	}

	private static String text(android.app.Activity act, int id) {
		return AccountTest.text(act, id);
	}

	/** A row of the history's session list, as its adapter makes it. */
	private static View listRow(HeartHistoryActvitiy history, int pos) {
		click(history, R.id.text_view_device_name);
		// The device-name click opens the session dialog; building a row with a null convertView
		// yields a fresh row from the adapter.
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.heart_item_list_view);
		return list.getAdapter().getView(pos, null, list);
	}

	/** Runs the main looper for ms milliseconds. */
	private static void pause(long ms) {
		// Uses the wall clock, and waitFor keeps serving the main looper until the time has
		// passed.
		long end = System.currentTimeMillis() + ms;
		waitFor("pause", () -> System.currentTimeMillis() >= end);
	}

	/** The max heart goal a screen saves is the reference rate of the user (male, born 1990, 70 kg). */
	private void assertMaxHeartGoalIsTheUsers() {
		// The age comes from the calendar year alone, matching how the goal is expected to be
		// computed.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals(AppUtil.getReferMaxHeartRate(age, true, 70),
				app().getPreferncesObject(UserGoalInfo.class).getMaxHeart());
	}

	@Test
	public void chooseStrapRunSessionUploadItAndReplayItInHistory() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		BluetoothDevice device = strap("00:11:22:33:44:01");
		MainActivity main = start(MainActivity.class);
		settle();
		click(main, R.id.btn_run);
		HeartRealtimeActvitiy live = start(HeartRealtimeActvitiy.class, nextStarted(main));
		assertMaxHeartGoalIsTheUsers();
		// figures an earlier session left behind
		app().setHeartMaxValue(150);

		// the scan lists the strap, choosing it saves it and connects
		click(live, R.id.text_view_device_name);
		// Every scanner callback gets the result, so whichever one feeds the dialog lists the
		// strap.
		for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
		}
		waitFor("scan", () -> true);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(device.getAddress(), app().getHeartDeviceId());
		assertEquals("HR strap", text(live, R.id.text_view_device_name));

		// a strap without records starts a live session at once
		BluetoothGatt gatt = connect(device, false);
		waitFor("started", () -> text(live, R.id.text_view_btn).equals("STOP"));
		for (int v : new int[] { 100, 80, 120 }) {
			// Spacing values by 1.1 s gives each earlier value exactly one whole second of weight.
			pause(1100);
			notify(gatt, HRM, (byte) 0, (byte) v);
		}
		// the average weighs each value by its whole seconds and is taken before the newest one
		assertEquals("120 bpm", text(live, R.id.text_view_hrm_value));
		// Worked: (100 * 1 + 80 * 1) / 2 = 90; the newest value, 120, is not yet counted.
		assertEquals("90 bpm", text(live, R.id.text_view_avg_hr));
		// The max is 120, not the 150 set earlier, so figures from an earlier session do not carry
		// over.
		assertEquals("120 bpm", text(live, R.id.text_view_max_hr));
		assertTrue(text(live, R.id.text_view_time_value).matches("00:00:0[23]"));
		assertTrue(Double.parseDouble(text(live, R.id.text_view_cals_burn)) > 0);
		assertEquals(3, ((LineChart) live.findViewById(R.id.chart1)).getData().getDataSets().get(0).getYVals().size());
		float zoneMinutes = 0;
		for (BarEntry e : ((BarChart) live.findViewById(R.id.barChart)).getData().getDataSets().get(0).getYVals()) {
			zoneMinutes += e.getVal();
		}
		// Three seconds spent in zones is 3 / 60 = 0.05 minutes across the bars.
		assertEquals(3 / 60f, zoneMinutes, 0.01);
		click(live, R.id.btn_start);
		assertEquals("START", text(live, R.id.text_view_btn));
		// Three values on the server, an end time already set, and the list closing with the first
		// value, 100.
		waitFor("uploaded", () -> serverHeart(id).matches("3 .*\"DtEnd\":\"\\d.*\"_nHrateVal\":100}]"));
		waitFor("saved", () -> rows(HeartValue.class).size() == 3 && rows(HeartItemBean.class).size() == 1);
		HeartItemBean item = rows(HeartItemBean.class).get(0);
		// A positive id is the server's session id, set because the upload succeeded.
		assertTrue(Integer.parseInt(item.getHeartItemId()) > 0);
		assertEquals(1, item.getIsRealData());

		// the history opens the newest session and replays its values
		click(main, R.id.btn_history);
		HeartHistoryActvitiy history = start(HeartHistoryActvitiy.class, nextStarted(main));
		waitFor("replayed", () -> text(history, R.id.text_view_max_hr).equals("120 bpm"));
		// The history's average is the plain mean, (100 + 80 + 120) / 3 = 100, unlike the live
		// figure of 90.
		assertEquals("100 bpm", text(history, R.id.text_view_avg_hr));
		assertEquals(3, ((LineChart) history.findViewById(R.id.chart1)).getData().getDataSets().get(0).getYVals().size());
		View row = listRow(history, 0);
		String rowText = ((TextView) row.findViewById(R.id.date_text_view)).getText().toString();
		// A row shows the start time, a line break, "R", four spaces, and the time part of the end
		// time.
		assertEquals(item.getStrStartTime() + "\nR    " + item.getStrEndTime().split(" ")[1], rowText);
	}

	@Test
	public void savedStrapIsFoundAgainAndItsRecordsSyncIntoASessionThatIsUploaded() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		BluetoothDevice device = strap("00:11:22:33:44:02");
		app().setHeartDeviceId(device.getAddress());
		HeartRealtimeActvitiy live = start(HeartRealtimeActvitiy.class);
		// the next start scans for the saved strap; START connects to it
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		assertEquals(0, shadowOf(device).getBluetoothGatts().size());
		click(live, R.id.btn_start);
		BluetoothGatt gatt = connect(device, true);

		// the strap's packets are answered with their checksums and its record is stored
		notify(gatt, SYNC_NOTIFY, (byte) 0x31);
		// The app answers 0x31 with this fixed packet, checksum included.
		assertArrayEquals(packet(0xe1, 3, 3, 3, 0x22, 0xaf, 70, 1, 0, 0, 0), shadowOf(gatt).getLatestWrittenBytes());
		notify(gatt, SYNC_NOTIFY, (byte) 0x32);
		byte[] now = shadowOf(gatt).getLatestWrittenBytes();
		// Rebuilds big-endian seconds from bytes 2 to 5; the masks stop sign extension, and the
		// first shift is done on a long so a set top bit does not go negative.
		long secs = ((now[2] & 0xffL) << 24) | ((now[3] & 0xff) << 16) | ((now[4] & 0xff) << 8) | (now[5] & 0xff);
		assertEquals(System.currentTimeMillis() / 1000, secs, 5);
		// The whole answer is type 0xe2 followed by those time bytes, with a matching checksum.
		assertArrayEquals(packet(0xe2, 3, now[2], now[3], now[4], now[5]), now);
		long t = System.currentTimeMillis() / 1000 - 3600;
		// A record packet carrying the start time t as four big-endian bytes and the values 70 and
		// 72; each int is narrowed to its low byte inside packet().
		notify(gatt, SYNC_NOTIFY, packet(0x38, 1, (int) (t >> 24), (int) (t >> 16), (int) (t >> 8), (int) t, 70, 72));
		// a packet with a wrong checksum is dropped and the sync goes on
		byte[] wrongSum = packet(0x38, 2, 99);
		// Raising the value from 99 to 100 breaks the checksum; the sum checked below shows
		// neither value was stored.
		wrongSum[3]++;
		notify(gatt, SYNC_NOTIFY, wrongSum);
		notify(gatt, SYNC_NOTIFY, packet(0x38, 2, 74, 76));
		notify(gatt, SYNC_NOTIFY, packet(0x38, 5));
		// The app acknowledges the end-of-records packet with this reply.
		assertArrayEquals(packet(0xe0, 3, 0), shadowOf(gatt).getLatestWrittenBytes());
		assertEquals("Synchronized Heart Data (1)", text(live, R.id.text_view_state));
		notify(gatt, SYNC_NOTIFY, (byte) 0x36);
		waitFor("synced", () -> rows(HeartValue.class).size() == 4 && rows(HeartItemBean.class).size() == 1);
		HeartItemBean item = rows(HeartItemBean.class).get(0);
		// A synced session keeps id -1 until it is uploaded and is marked as not live data.
		assertEquals("-1", item.getHeartItemId());
		assertEquals(0, item.getIsRealData());
		assertEquals(t * 1000, item.getStartTimes());
		assertEquals((t + 6) * 1000, item.getEndTimes());
		int sum = 0;
		for (HeartValue v : rows(HeartValue.class)) {
			assertEquals(-1, v.getItemId());
			sum += v.getHeartValue();
		}
		// 70 + 72 + 74 + 76 = 292, so all four good values were kept and the bad packet added
		// nothing.
		assertEquals(70 + 72 + 74 + 76, sum);

		// the class of a session only on the phone changes on the phone
		HeartHistoryActvitiy history = start(HeartHistoryActvitiy.class);
		waitFor("replayed", () -> text(history, R.id.text_view_max_hr).equals("76 bpm"));
		listRow(history, 0).findViewById(R.id.class_btn).performClick();
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) classes.findViewById(R.id.radio_3)).setChecked(true);
		classes.findViewById(R.id.dialog_left_btn).performClick();
		waitFor("class", () -> rows(HeartItemBean.class).get(0).getActLevel() == 3);
		// The server still holds no values, so the class change stayed on the phone.
		assertEquals("0", serverGet("Msync?id=" + id + "&exist="));

		// uploading it gives it a server id, and the server its values and class
		listRow(history, 0).findViewById(R.id.upload_btn).performClick();
		waitFor("upload", () -> "Upload data sucess!".equals(toast()));
		waitFor("renamed", () -> rows(HeartItemBean.class).size() == 1
				&& !rows(HeartItemBean.class).get(0).getHeartItemId().equals("-1"));
		int sid = Integer.parseInt(rows(HeartItemBean.class).get(0).getHeartItemId());
		for (HeartValue v : rows(HeartValue.class)) {
			assertEquals(sid, v.getItemId());
		}
		waitFor("class uploaded", () -> serverHeart(id).matches("4 .*\"nHrateId\":" + sid + ",\"_nActType\":3,.*"));
	}

	@Test
	public void aSessionStartedBeforeItsStrapIsFoundGoesOnAfterTheStrapsRecordsSync() {
		registerVerified(AccountTest.newEmail(), "pw");
		BluetoothDevice device = strap("00:11:22:33:44:03");
		app().setHeartDeviceId(device.getAddress());
		// an earlier heart screen of this process has left sync mode
		AccuroHRSManager.getInstance(app()).setSync(false);
		HeartRealtimeActvitiy live = start(HeartRealtimeActvitiy.class);
		click(live, R.id.btn_start);
		settle();
		// The session runs, showing STOP, before the strap has been found.
		assertEquals("STOP", text(live, R.id.text_view_btn));

		// the saved strap is found, and its records are synced before it goes live
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		click(live, R.id.btn_start);
		BluetoothGatt gatt = connect(device, true);
		long t = System.currentTimeMillis() / 1000 - 3600;
		notify(gatt, SYNC_NOTIFY, packet(0x38, 1, (int) (t >> 24), (int) (t >> 16), (int) (t >> 8), (int) t, 70, 72));
		notify(gatt, SYNC_NOTIFY, packet(0x38, 5));
		notify(gatt, SYNC_NOTIFY, (byte) 0x36);
		// The idle lets the app reconnect after the sync; the new connection is then answered with
		// only the heart-rate service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		gatt = connect(device, false);
		notify(gatt, HRM, (byte) 0, (byte) 90);
		assertEquals("90 bpm", text(live, R.id.text_view_hrm_value));

		click(live, R.id.btn_start);
		assertEquals("START", text(live, R.id.text_view_btn));
		// Three values (70 and 72 from the records, 90 live) under two sessions.
		waitFor("saved", () -> rows(HeartValue.class).size() == 3 && rows(HeartItemBean.class).size() == 2);
		// the live part is kept under the server's session id, not as a session still to upload
		assertTrue(rows(HeartItemBean.class).stream().anyMatch(i -> Integer.parseInt(i.getHeartItemId()) > 0));
	}

	@Test
	public void freshInstallDownloadsASessionThenChangesItsClassAndDeletesIt() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		// Asks the server for a new session id; the reply is quoted, so the quotes are stripped.
		int sid = Integer.parseInt(request(PostDataFactory.getHeartItemIdReq(id), false).replace("\"", ""));
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
		long t0 = System.currentTimeMillis() - 600000;
		// Builds the session on the server: a start at t0, values 90, 110 and 130 at 10, 20 and 30
		// seconds, and an end at t0 + 30 s.
		request(PostDataFactory.getHeartUploadStartTimesReq(id, f.format(new Date(t0)), sid), true);
		int[] values = { 90, 110, 130 };
		for (int i = 0; i < values.length; i++) {
			request(PostDataFactory.getHeartValueUploadReq(id, f.format(new Date(t0 + 10000 * (i + 1))), values[i], sid), true);
		}
		request(PostDataFactory.getHeartUploadEndTimesReq(id, f.format(new Date(t0)), f.format(new Date(t0 + 30000)), sid), true);

		// a fresh install downloads the session from the server and replays it
		start(MainActivity.class);
		settle();
		HeartHistoryActvitiy history = start(HeartHistoryActvitiy.class);
		assertMaxHeartGoalIsTheUsers();
		click(history, R.id.text_view_device_name);
		// With nothing downloaded yet, opening the session list only asks for a download.
		assertEquals("Please download HRM record!", toast());
		click(history, R.id.text_view_btn);
		waitFor("downloaded", () -> text(history, R.id.text_view_max_hr).equals("130 bpm"));
		assertEquals("Download HRM data success!", toast());
		assertEquals("110 bpm", text(history, R.id.text_view_avg_hr));
		// The 30 seconds between the uploaded start and end show as 00:00:30; the average is the
		// mean of the three values, 110.
		assertEquals("00:00:30", text(history, R.id.text_view_time_value));
		waitFor("stored", () -> rows(HeartValue.class).size() == 3 && rows(HeartItemBean.class).size() == 1);
		assertEquals(String.valueOf(sid), rows(HeartItemBean.class).get(0).getHeartItemId());

		// the class goes to the server, then to the phone
		click(history, R.id.image_view_act_class);
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) classes.findViewById(R.id.radio_2)).setChecked(true);
		classes.findViewById(R.id.dialog_left_btn).performClick();
		waitFor("class", () -> rows(HeartItemBean.class).get(0).getActLevel() == 2);
		// The server now holds class 2 for the session.
		assertTrue(serverHeart(id).contains("\"_nActType\":2"));

		// deleted on the server and on the phone
		listRow(history, 0).findViewById(R.id.delete_btn).performClick();
		assertEquals("Delete success!", toast());
		// Done when the server's count is 0 and both local tables are empty.
		waitFor("deleted", () -> serverGet("Msync?id=" + id + "&exist=").equals("0")
				&& rows(HeartItemBean.class).isEmpty() && rows(HeartValue.class).isEmpty());
	}

	@Test
	public void aFailedDownloadIsToldAndCanBeTriedAgain() throws Exception {
		registerVerified(AccountTest.newEmail(), "pw");
		HeartHistoryActvitiy history = start(HeartHistoryActvitiy.class);
		// Port 1 on localhost is unreachable, so the download fails.
		System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:1");
		click(history, R.id.text_view_btn);
		waitFor("failed", () -> "Download HRM data failed!".equals(toast()));
		assertEquals("Download HRM data failed!", text(history, R.id.text_view_state));
		// Points the app back at the test server so the retry can succeed.
		pointAppAtServer();
		click(history, R.id.text_view_btn);
		waitFor("retried", () -> text(history, R.id.text_view_state).equals("Heart Rate Record"));
	}
}
