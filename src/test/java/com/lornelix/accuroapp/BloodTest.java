/*
 * Drives the blood pressure screens under Robolectric, with a Cuff object that plays a cuff
 * through the Bluetooth shadows. The Cuff answers the screen's scan with a GATT connection: frames
 * go in through the FFF1 callback, and the app's latest write to FFF2 is read back. Tests reach
 * the realtime and history screens through the main screen's blood tab or start them directly.
 * They then check the shown text, the charts, the local database rows and what the test server
 * returns through the app's own requests. A Cuff must exist before a screen scans, and send() and
 * written() work only after found() has set gatt and notify.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabWidget;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.lornelix.accuroapp.bean.BloodValueBean;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.ui.activity.BloodHistoryActvitiy;
import com.lornelix.accuroapp.ui.activity.BloodRealtimeActivity;
import com.lornelix.accuroapp.ui.activity.MainActivity;
import com.lornelix.accuroapp.ui.fragment.BloodFragment;
import com.lornelix.android.core.callback.ICallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** Measuring blood pressure on a cuff, and the blood history with its sync. */
public class BloodTest extends AppTestBase {

	/**
	 * Every Cuff asks the adapter for its remote device at this address, so all tests in the file
	 * use one device.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * Command the screen writes to FFF2 when a measurement begins; measure() and the stop test
	 * compare the latest written bytes against it.
	 */
	private static final byte[] START = { (byte) 0xFD, (byte) 0xFD, (byte) 0xFA, 5, 13, 10 };
	/**
	 * Command written when a running measurement is stopped from the button; the stop test expects
	 * it to stay the latest write until the next start.
	 */
	private static final byte[] STOP = { (byte) 0xFD, (byte) 0xFD, (byte) 0xFE, 6, 13, 10 };

	/** A cuff played through the Bluetooth shadows: FFF1 notifies, FFF2 takes writes. */
	private static class Cuff {
		final BluetoothDevice device;
		/**
		 * Set only by found(); until then send() and written() have no connection to act on.
		 */
		BluetoothGatt gatt;
		BluetoothGattCharacteristic notify;

		Cuff() {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Turns the adapter on and grants the scan and connect permissions, so the screen's
			// scan and connection go ahead.
			shadowOf(adapter).setEnabled(true);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
					Manifest.permission.BLUETOOTH_SCAN);
			device = adapter.getRemoteDevice(ADDRESS);
			shadowOf(device).setName("Bluetooth BP");
		}

		/** Answers the screen's scan and takes the connection it opens. */
		void found() {
			// Hands the device to the single LE scan callback the screen registered, as if the
			// cuff had answered the scan.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
			List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
			// The last GATT in the list is the connection just opened; earlier measurements leave
			// older ones behind, which the error-frame test relies on.
			gatt = gatts.get(gatts.size() - 1);
			BluetoothGattService service = new BluetoothGattService(uuid("fff0"),
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			notify = new BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ);
			// The 2902 descriptor lets the app write the notification switch on FFF1.
			notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notify);
			service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"),
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			shadowOf(gatt).addDiscoverableService(service);
			// Connecting through the shadow fires the app's connection callback, so the app
			// discovers the service and moves on to the start command.
			gatt.connect();
		}

		/**
		 * Takes ints so frames can be written as 0xFD or 180 without casts; each is narrowed to a
		 * byte, so 180 goes out as the signed byte -76.
		 */
		void send(int... bytes) {
			byte[] data = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				data[i] = (byte) bytes[i];
			}
			// Calls the app's GATT callback directly, as if the cuff had notified on FFF1.
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, data);
		}

		byte[] written() {
			// Only the newest write is visible, so tests can check the last command but not how
			// many were sent.
			return shadowOf(gatt).getLatestWrittenBytes();
		}

		private static UUID uuid(String s) {
			// Expands a short id into the Bluetooth base UUID, e.g. "fff1" gives
			// 0000fff1-0000-1000-8000-00805f9b34fb.
			return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
		}
	}

	/** The readings the server holds for the body, through the app's own download request. */
	private static String serverBloods(int bodyId) {
		// A one-element array lets the anonymous callback hand its result out; waitFor polls until
		// it is set.
		final String[] reply = new String[1];
		// The date range is wide enough to return every reading the body has on the server.
		PostDataFactory.httpPost(PostDataFactory.bloodDownloadReq(bodyId, "01/01/2000 00:00:00", "01/01/2100 00:00:00"),
				new ICallback<String>() {
					@Override
					public void callback(String result) {
						reply[0] = result;
					}
				}, String.class);
		waitFor("download", () -> reply[0] != null);
		return reply[0];
	}

	private List<BloodValueBean> stored() {
		// An empty where clause returns every saved reading.
		return app().getDatabase().findAllByWhere(BloodValueBean.class, "");
	}

	private static String text(android.app.Activity act, int id) {
		return AccountTest.text(act, id);
	}

	private static int background(android.app.Activity act, int id) {
		// Reports which drawable the background was inflated from, so tests can tell the start
		// image from the stop image.
		return shadowOf(act.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int visibility(android.app.Activity act, int id) {
		return act.findViewById(id).getVisibility();
	}

	/** Starts a measurement on the screen: the scan finds the cuff, the start command goes out. */
	private static void measure(BloodRealtimeActivity act, Cuff cuff) {
		click(act, R.id.btn_start);
		cuff.found();
		// Runs the work the connection posted on the main looper, up to and including the write of
		// the start command.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(START, cuff.written());
	}

	/** The last reading as the blood tab shows it. */
	private String bloodValue() {
		return ((android.widget.TextView) bloodTab().getView().findViewById(R.id.text_view_value)).getText().toString();
	}

	/** The blood tab of a new Main. */
	private static BloodFragment bloodTab() {
		MainActivity main = start(MainActivity.class);
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (BloodFragment) main.getFragmentManager().findFragmentByTag(BloodFragment.class.getName());
	}

	/** Clicks one of the blood tab's buttons and starts the screen that the app asks for. */
	private static <T extends android.app.Activity> T open(int button, Class<T> cls) {
		BloodFragment tab = bloodTab();
		tab.getView().findViewById(button).performClick();
		// The intent is taken from what the tab asked for and checked before use, so its extras
		// reach the started screen.
		Intent intent = nextStarted(tab.getActivity());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	@Test
	public void twoMeasurementsShowTheirValuesAndReachTheServer() {
		Cuff cuff = new Cuff();
		int bodyId = registerVerified(AccountTest.newEmail(), "pw");
		BloodRealtimeActivity act = open(R.id.btn_run, BloodRealtimeActivity.class);

		measure(act, cuff);
		// A pressure frame; its two value bytes 0 and 180 show as "180" and set the progress bar
		// to 180.
		cuff.send(0xFD, 0xFD, 0xFB, 0, 180, 13, 10);
		assertEquals("180", text(act, R.id.text_view_state));
		assertEquals(180, ((ProgressBar) act.findViewById(R.id.progress_bar_blood)).getProgress());
		assertEquals(View.VISIBLE, visibility(act, R.id.gif));
		cuff.send(0xFD, 0xFD, 0xFB, 0, 150, 13, 10);
		// A result frame carrying high, low and pulse: 135, 88 and 66 give "135/88 mmHg" and "HR:
		// 66 bpm".
		cuff.send(0xFD, 0xFD, 0xFC, 135, 88, 66, 13, 10);
		assertEquals("135/88 mmHg", text(act, R.id.text_view_blood_value));
		assertEquals("HR: 66 bpm", text(act, R.id.text_view_heart_value));
		assertEquals("135 mmHg", text(act, R.id.text_view_high_value));
		assertEquals("88 mmHg", text(act, R.id.text_view_low_value));
		View bar = act.findViewById(R.id.red_bar_lay);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(121, bar.getPaddingTop());
		assertEquals(88, bar.getPaddingBottom());
		assertEquals(R.drawable.btn_start, background(act, R.id.btn_start));
		// Saving and uploading happen off the test thread, so the wait polls until the row exists
		// and is marked uploaded.
		waitFor("first saved", () -> stored().size() == 1 && stored().get(0).getIsUpload() == 1);

		measure(act, cuff);
		// A new measurement clears the previous result to dashes.
		assertEquals("-----", text(act, R.id.text_view_blood_value));
		// Value bytes 1 and 4 read as 1 * 256 + 4 = 260, so the two bytes form a big-endian
		// pressure.
		cuff.send(0xFD, 0xFD, 0xFB, 1, 4, 13, 10);
		assertEquals("260", text(act, R.id.text_view_state));
		cuff.send(0xFD, 0xFD, 0xFC, 142, 95, 130, 13, 10);
		assertEquals("142/95 mmHg", text(act, R.id.text_view_blood_value));
		assertEquals("HR: 130 bpm", text(act, R.id.text_view_heart_value));
		waitFor("second saved", () -> stored().size() == 2 && stored().get(1).getIsUpload() == 1);
		String onServer = serverBloods(bodyId);
		assertTrue(onServer, onServer.contains("\"BldpHval\":135,\"BldpLval\":88,\"Hrate\":66"));
		assertTrue(onServer, onServer.contains("\"BldpHval\":142,\"BldpLval\":95,\"Hrate\":130"));
		// A fresh blood tab shows the newest reading, 142/95, not the first one.
		assertEquals("142/95 mmHg", bloodValue());
	}

	@Test
	public void aReadingWhoseUploadCannotStartIsKeptToBeSentLater() {
		Cuff cuff = new Cuff();
		registerVerified(AccountTest.newEmail(), "pw");
		BloodRealtimeActivity act = start(BloodRealtimeActivity.class);
		measure(act, cuff);
		// The server is made unreachable after the start command but before the result, so only
		// the upload is affected.
		System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:1");
		cuff.send(0xFD, 0xFD, 0xFC, 128, 84, 71, 13, 10);
		waitFor("saved", () -> stored().size() == 1);
		assertEquals(0, stored().get(0).getIsUpload());
		assertEquals(128, stored().get(0).getBldpHval());
	}

	@Test
	public void aScanStartedAgainIsNotEndedByTheEarlierScansTimer() throws Exception {
		Cuff cuff = new Cuff();
		registerVerified(AccountTest.newEmail(), "pw");
		BloodRealtimeActivity act = start(BloodRealtimeActivity.class);
		// Three clicks leave a scan running that began about two seconds after the first;
		// Thread.sleep uses real time, so the screen's timers see real time pass.
		click(act, R.id.btn_start);
		click(act, R.id.btn_start);
		Thread.sleep(2000);
		click(act, R.id.btn_start);
		// the first scan's 15 s are over, the second's are not
		Thread.sleep(14000);
		shadowOf(Looper.getMainLooper()).idle();
		// The stop image shows the later scan is still running, and found() can still complete a
		// measurement from it.
		assertEquals(R.drawable.btn_stop, background(act, R.id.btn_start));
		cuff.found();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(START, cuff.written());
	}

	/** A reading another phone uploaded earlier, through the app's own two requests. */
	private static void uploadedElsewhere(int bodyId, int high, int low, int pulse, long time) {
		final String[] reply = new String[1];
		ICallback<String> keep = new ICallback<String>() {
			@Override
			public void callback(String result) {
				reply[0] = result;
			}
		};
		PostDataFactory.httpPost(PostDataFactory.bloodPreUploadReq(bodyId), keep, String.class);
		waitFor("id", () -> reply[0] != null);
		// The reply is a quoted number; the quotes are stripped before parsing, e.g. "\"57\""
		// gives 57.
		int id = Integer.parseInt(reply[0].replace("\"", ""));
		// Cleared so the next wait ends on the PUT's reply and not on the earlier POST's.
		reply[0] = null;
		PostDataFactory.httpPut(PostDataFactory.bloodUploadReq(bodyId, id, high, low, pulse,
				new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(time))), keep, String.class);
		waitFor("upload", () -> reply[0] != null);
	}

	/** A reading held on the phone; isUpload 0: not yet on the server. */
	private void local(int high, int low, long time, int isUpload) {
		BloodValueBean bean = new BloodValueBean();
		// The id is taken from the time, so local readings stay distinct as long as their times
		// differ.
		bean.setId(String.valueOf(time));
		bean.setBldpHval(high);
		bean.setBldpLval(low);
		bean.setHrate(70);
		bean.setMeasTimes(time);
		bean.setIsUpload(isUpload);
		app().getDatabase().save(bean);
	}

	/** The values one chart of the history holds. */
	private static String values(BarLineChartBase<?> chart) {
		StringBuilder sb = new StringBuilder();
		// Reads only the first data set and truncates each value to an int, giving e.g. "160 127".
		for (Entry e : ((DataSet<?>) chart.getData().getDataSets().get(0)).getYVals()) {
			sb.append((int) e.getVal()).append(' ');
		}
		return sb.toString().trim();
	}

	private static String charts(BloodHistoryActvitiy act) {
		// The bar chart being visible decides which pair of charts is read; the prefix records
		// which kind was drawn.
		boolean bars = act.findViewById(R.id.barChart_high).getVisibility() == View.VISIBLE;
		BarLineChartBase<?> high = act.findViewById(bars ? R.id.barChart_high : R.id.chart_high);
		BarLineChartBase<?> low = act.findViewById(bars ? R.id.barChart_low : R.id.chart_low);
		return (bars ? "bars " : "lines ") + values(high) + " / " + values(low);
	}

	@Test
	public void historySyncUploadsPendingDownloadsTheYearAndChartsHoldIt() {
		int bodyId = registerVerified(AccountTest.newEmail(), "pw");
		long now = System.currentTimeMillis();
		long day = 86400000L;
		// On the server: 100 days old, 3 days old and 400 days old; on the phone: one pending
		// reading from 2 hours ago and one marked uploaded from 5 days ago that the server lacks.
		uploadedElsewhere(bodyId, 118, 79, 60, now - 100 * day);
		uploadedElsewhere(bodyId, 131, 85, 72, now - 3 * day);
		uploadedElsewhere(bodyId, 150, 99, 80, now - 400 * day);
		local(127, 83, now - 2 * 3600000L, 0);
		local(160, 100, now - 5 * day, 1);

		BloodHistoryActvitiy act = open(R.id.btn_history, BloodHistoryActvitiy.class);
		waitFor("read", () -> act.<BarChart>findViewById(R.id.barChart_high).getData() != null);
		// Before any sync the charts hold only the phone's two readings, older first.
		assertEquals("bars 160 127 / 100 83", charts(act));

		// the first sync's upload is refused: the server's id comes back, the values go nowhere
		settle();
		synchronized (server) {
			click(act, R.id.btn_sync);
		}
		// Waits until the main looper has a task queued, then runs just that one task with the
		// server unreachable and restores the real port afterwards, so only the request made in
		// that task fails.
		waitFor("id", () -> !shadowOf(Looper.getMainLooper()).isIdle(), false);
		System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:1");
		shadowOf(Looper.getMainLooper()).runOneTask();
		System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
		waitFor("sync", () -> visibility(act, R.id.btn_sync) == View.VISIBLE);
		// After the sync the charts hold 118 and 131 from the server and the pending 127; the
		// 400-day reading is not there, and neither is the phone's 160.
		assertEquals("bars 118 131 127 / 79 85 83", charts(act));
		// Three rows: the two downloaded readings and the pending one.
		waitFor("saved", () -> stored().size() == 3);
		String pending = "";
		for (BloodValueBean b : stored()) {
			// Joins the high value of every pending row, so "127" means exactly one row is still
			// pending.
			pending += b.getIsUpload() == 0 ? b.getBldpHval() : "";
		}
		assertEquals("127", pending);
		assertFalse(serverBloods(bodyId).contains("\"BldpHval\":127"));

		// the next sync sends it
		click(act, R.id.btn_sync);
		waitFor("sync", () -> visibility(act, R.id.btn_sync) == View.VISIBLE);
		// The second sync marks every row uploaded without adding or dropping any.
		waitFor("uploaded", () -> stored().size() == 3 && stored().stream().allMatch(b -> b.getIsUpload() == 1));
		assertEquals("bars 118 131 127 / 79 85 83", charts(act));
		assertEquals("127/83 mmHg", bloodValue());
		String onServer = serverBloods(bodyId);
		assertTrue(onServer, onServer.contains("\"BldpHval\":127,\"BldpLval\":83,\"Hrate\":70"));
	}

	@Test
	public void aSyncWhoseUploadGetsNoIdEndsAndFreesTheScreen() {
		registerVerified(AccountTest.newEmail(), "pw");
		local(127, 83, System.currentTimeMillis() - 3600000L, 0);
		BloodHistoryActvitiy act = start(BloodHistoryActvitiy.class);
		waitFor("read", () -> act.<BarChart>findViewById(R.id.barChart_high).getData() != null);

		// the server cannot be reached
		System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:1");
		click(act, R.id.btn_sync);
		waitFor("sync", () -> visibility(act, R.id.btn_sync) == View.VISIBLE);
		// The state text is back to its title and no dialog is left, so a failed sync does not
		// leave the screen blocked.
		assertEquals("Blood Pressure", text(act, R.id.text_view_state));
		assertNull(act.getFragmentManager().findFragmentByTag("dialog"));

		// a body the server does not know gets the id -1
		System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
		app().setBodyId(0);
		click(act, R.id.btn_sync);
		waitFor("sync", () -> visibility(act, R.id.btn_sync) == View.VISIBLE);
		assertEquals("Blood Pressure", text(act, R.id.text_view_state));
		assertNull(act.getFragmentManager().findFragmentByTag("dialog"));
		// With no usable id the reading stays pending for a later sync.
		assertEquals(0, stored().get(0).getIsUpload());
	}

	@Test
	public void framesOfAnotherShapeAreDroppedAndAnErrorFrameEndsTheMeasurement() {
		Cuff cuff = new Cuff();
		registerVerified(AccountTest.newEmail(), "pw");
		BloodRealtimeActivity act = start(BloodRealtimeActivity.class);
		measure(act, cuff);
		// Only this first frame has an accepted shape; the next three are rejected: the result
		// frame lacks its final byte, the pressure frame has one byte too many, and the last has
		// the wrong length for its type.
		cuff.send(0xFD, 0xFD, 0xFB, 0, 90, 13, 10);
		cuff.send(0xFD, 0xFD, 0xFC, 120, 80, 70, 13);
		cuff.send(0xFD, 0xFD, 0xFB, 0, 120, 80, 13, 10);
		cuff.send(0xFD, 0xFD, 0xFD, 13, 10, 0, 0, 0);
		assertEquals("90", text(act, R.id.text_view_state));
		assertEquals("-----", text(act, R.id.text_view_blood_value));
		assertEquals(View.VISIBLE, visibility(act, R.id.gif));
		// A short frame switches the state text to the disconnected message; the measurement has
		// not ended yet.
		cuff.send(0xFD, 0xFD, 7, 13, 10);
		assertEquals("Blood Disconected", text(act, R.id.text_view_state));

		BluetoothGatt first = cuff.gatt;
		// This frame ends the measurement: the animation hides, the start image returns and the
		// connection is closed.
		cuff.send(0xFD, 0xFD, 0xFD, 1, 13, 10);
		assertEquals(View.INVISIBLE, visibility(act, R.id.gif));
		assertEquals(R.drawable.btn_start, background(act, R.id.btn_start));
		assertTrue(shadowOf(first).isClosed());
		// A result arriving on the closed connection's callback changes nothing on screen.
		shadowOf(first).getGattCallback().onCharacteristicChanged(first, cuff.notify,
				new byte[] { (byte) 0xFD, (byte) 0xFD, (byte) 0xFC, 120, 80, 70, 13, 10 });
		assertEquals("-----", text(act, R.id.text_view_blood_value));

		measure(act, cuff);
		// A new measurement opens a fresh connection instead of reusing the closed one.
		assertTrue(first != cuff.gatt);
		// Idling two seconds shows that none of the earlier frames were saved later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, stored().size());
	}

	@Test
	public void stopSendsTheStopCommandUntilTheNextStartAndALateResultIsDropped() {
		Cuff cuff = new Cuff();
		registerVerified(AccountTest.newEmail(), "pw");
		BloodRealtimeActivity act = start(BloodRealtimeActivity.class);
		measure(act, cuff);
		cuff.send(0xFD, 0xFD, 0xFB, 0, 60, 13, 10);
		assertEquals(R.drawable.btn_stop, background(act, R.id.btn_start));
		// Clicking during a measurement writes the stop command and restores the start image at
		// once.
		click(act, R.id.btn_start);
		assertArrayEquals(STOP, cuff.written());
		assertEquals(R.drawable.btn_start, background(act, R.id.btn_start));
		cuff.send(0xFD, 0xFD, 0xFC, 120, 80, 70, 13, 10);
		assertEquals("-----", text(act, R.id.text_view_blood_value));
		// Three idle seconds leave the stop command as the newest write.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertArrayEquals(STOP, cuff.written());

		// The next click writes the start command straight away, with no new scan, so the open
		// connection is reused.
		click(act, R.id.btn_start);
		assertArrayEquals(START, cuff.written());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertArrayEquals(START, cuff.written());
		assertEquals(0, stored().size());
	}

	@Test
	public void dateTabsKeepTheirWindowsAndMoreThanSevenReadingsDrawLines() {
		registerVerified(AccountTest.newEmail(), "pw");
		long now = System.currentTimeMillis();
		long day = 86400000L;
		// Seven readings of these ages in days get high values 100 to 106; two more from 3 hours
		// and 1 hour ago follow as 110 and 111.
		int[] ages = { 380, 300, 200, 100, 40, 10, 2 };
		for (int i = 0; i < ages.length; i++) {
			local(100 + i, 60 + i, now - ages[i] * day, 1);
		}
		local(110, 70, now - 3 * 3600000L, 1);
		local(111, 71, now - 3600000L, 1);
		BloodHistoryActvitiy act = start(BloodHistoryActvitiy.class);
		waitFor("read", () -> act.<LineChart>findViewById(R.id.chart_high).getData() != null);
		// Nine readings is more than seven, so the default view draws lines, oldest first.
		assertEquals("lines 100 101 102 103 104 105 106 110 111 / 60 61 62 63 64 65 66 70 71", charts(act));
		int[] tabs = { R.id.text_view_date_2, R.id.text_view_date_3, R.id.text_view_date_4, R.id.text_view_date_5,
				R.id.text_view_date_6 };
		// Each tab widens the window: today only (110, 111); then adding 2 days (106); 10 days
		// (105); 100 days (103, 104), still six readings so bars; then 300 days (101, 102), eight
		// readings so lines, while the 380-day reading stays out.
		String[] shown = { "bars 110 111 / 70 71", "bars 106 110 111 / 66 70 71", "bars 105 106 110 111 / 65 66 70 71",
				"bars 103 104 105 106 110 111 / 63 64 65 66 70 71",
				"lines 101 102 103 104 105 106 110 111 / 61 62 63 64 65 66 70 71" };
		for (int i = 0; i < tabs.length; i++) {
			click(act, tabs[i]);
			assertEquals(shown[i], charts(act));
		}
		// The stored high value is that of the newest reading, 111.
		assertEquals(111, app().getBloodHighValue());
	}
}
