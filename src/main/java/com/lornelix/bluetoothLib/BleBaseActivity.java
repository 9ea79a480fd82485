/*
 * Gives BLE screens a device picker and default reactions to BleManager events. onCreate asks the
 * subclass for its manager. startScanDevice opens a dialog and starts a low-latency scan, and both
 * feed two parallel lists. The scan ends through stopScan on a device choice, a cancel, the
 * ten-second timer or onDestroy. Connection events only track mDeviceConnected, and errors become
 * toasts posted to the UI thread.
 */
package com.lornelix.bluetoothLib;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.lornelix.accuroapp.profile.BleManager;
import com.lornelix.accuroapp.profile.BleManagerCallbacks;
import com.lornelix.accuroapp.ui.activity.AppBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Base of screens that use a BleManager: the subclass supplies the manager and the service to scan
 * for; this class offers a scan with a device list to choose from and default handling of the
 * manager's events.
 */
public abstract class BleBaseActivity extends AppBaseActivity implements BleManagerCallbacks {
	private static final int REQUEST_ENABLE_BT = 2;
	private static final long SCAN_DURATION = 10000;

	protected BleManager<? extends BleManagerCallbacks> mBleManager;
	/** The tag the manager logs under. */
	protected String mLogSession = getClass().getSimpleName();
	protected boolean mDeviceConnected = false;

	/**
	 * Bound to the main looper, so the timed stop runs on the UI thread together with the dialog
	 * callbacks.
	 */
	private final Handler mScanHandler = new Handler(Looper.getMainLooper());
	private ScanCallback mScanCallback;
	private AlertDialog mScanDialog;
	/**
	 * Kept as a single instance so that stopScan can cancel a pending timed stop by identity.
	 */
	private final Runnable mStopScanRunnable = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBleManager = initializeManager();
	}

	@Override
	protected void onDestroy() {
		// Stops a running scan and its timer before the dialog goes, so neither outlives the
		// screen.
		stopScan();
		if (mScanDialog != null) {
			mScanDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Creates the manager and sets this screen as its callbacks.
	 */
	protected abstract BleManager<? extends BleManagerCallbacks> initializeManager();

	/**
	 * The service the scan looks for, or null for every device.
	 */
	protected abstract UUID getFilterUUID();

	/** Called when a device is chosen from the list. */
	public abstract void onDeviceSelected(BluetoothDevice device, String name);

	/** Called when the list is closed without a choice. */
	public abstract void onDialogCanceled();

	/**
	 * Keeps the screen on while measuring.
	 */
	protected void initCommontUI() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private BluetoothAdapter getBleAdapter() {
		return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	protected boolean isBLEEnabled() {
		BluetoothAdapter adapter = getBleAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Asks the user to turn Bluetooth on.
	 */
	protected void showBLEDialog() {
		startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}

	/**
	 * Scans for SCAN_DURATION ms for devices offering getFilterUUID() and lists them in a dialog;
	 * choosing one stops the scan and calls onDeviceSelected.
	 */
	protected void startScanDevice() {
		BluetoothAdapter adapter = getBleAdapter();
		final BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
		// getBluetoothLeScanner gives null while Bluetooth is off, so the user is asked to turn it
		// on instead of scanning.
		if (scanner == null) {
			showBLEDialog();
			return;
		}
		// Ends any earlier scan and its timer, so only one ScanCallback is registered at a time.
		stopScan();
		// devices and names grow together, so the position passed to the click listener picks the
		// same device in both.
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		final ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mScanDialog = new AlertDialog.Builder(this)
				.setTitle("Select device")
				.setAdapter(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopScan();
						// Choosing an item dismisses the dialog without cancelling it, so
						// onDialogCanceled is not called after a choice.
						BluetoothDevice device = devices.get(which);
						onDeviceSelected(device, names.getItem(which));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel, unlike dismiss, runs the cancel listener, so the button and the
						// back key end in the same place.
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						stopScan();
						onDialogCanceled();
					}
				})
				.show();
		mScanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				final BluetoothDevice device = result.getDevice();
				// The lists are changed only on the UI thread, where the dialog reads the adapter.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A device reported by several advertisements is listed once, because
						// BluetoothDevice equality goes by address.
						if (!devices.contains(device)) {
							devices.add(device);
							names.add(device.getName() != null ? device.getName() : device.getAddress());
						}
					}
				});
			}
		};
		List<ScanFilter> filters = null;
		// With no UUID the filter list stays null and every advertising device is reported.
		if (getFilterUUID() != null) {
			filters = Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(getFilterUUID())).build());
		}
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		scanner.startScan(filters, settings, mScanCallback);
		// After SCAN_DURATION the scan stops, but the dialog stays open with the devices found so
		// far.
		mScanHandler.postDelayed(mStopScanRunnable, SCAN_DURATION);
	}

	private void stopScan() {
		// Removing the timer first keeps an old timeout from stopping a later scan.
		mScanHandler.removeCallbacks(mStopScanRunnable);
		if (mScanCallback != null) {
			BluetoothAdapter adapter = getBleAdapter();
			BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
			if (scanner != null) {
				scanner.stopScan(mScanCallback);
			}
			// Cleared so that a second stopScan, such as from the dialog and then from onDestroy,
			// does nothing.
			mScanCallback = null;
		}
	}

	@Override
	public void onDeviceConnected() {
		mDeviceConnected = true;
	}

	@Override
	public void onDeviceDisconnecting() {
	}

	@Override
	public void onBatteryValueReceived(int value) {
	}

	@Override
	public void onBonded() {
	}

	@Override
	public void onBondingRequired() {
	}

	@Override
	public void onLinklossOccur() {
		// Only link loss clears the flag; onDeviceDisconnecting leaves it as it is.
		mDeviceConnected = false;
	}

	@Override
	public void onDeviceNotSupported() {
		toastOnUiThread("Device not supported");
	}

	@Override
	public void onError(String message, int errorCode) {
		// A message "Failed" with code 5 shows "Failed (5)".
		toastOnUiThread(message + " (" + errorCode + ")");
	}

	private void toastOnUiThread(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(msg);
			}
		});
	}
}
