/*
 * Gives an activity the BleLink calls: startConnectDevice, sendDataToDevice and disconnectDevice.
 * The link's Callback events are forwarded to the abstract onDevice… hooks and onCanSend, all of
 * which run on the main thread. A subclass implements those hooks together with the two
 * device-chooser methods.
 */
package com.lornelix.bluetoothLib;

import android.bluetooth.BluetoothDevice;

import com.lornelix.accuroapp.ui.activity.AppBaseActivity;

/**
 * Base of screens that talk to a BLE device through one notify and one write characteristic.
 * The on... callbacks run on the UI thread.
 */
public abstract class LibBaseActivity extends AppBaseActivity {

	/**
	 * One link per activity. Calling startConnectDevice again drops the previous device first.
	 */
	private final BleLink mBleLink = new BleLink(new BleLink.Callback() {
		@Override
		public void onConnect() {
			onDeviceConnect();
		}

		@Override
		public void onCanSend() {
			// Qualified because a bare onCanSend() here would call this anonymous class's own
			// method and recurse forever.
			LibBaseActivity.this.onCanSend();
		}

		@Override
		public void onDisconnect() {
			onDeviceDisconnect();
		}

		@Override
		public void onRead(byte[] data) {
			onDeviceRead(data);
		}

		@Override
		public void onWrite(boolean isSuccess, byte[] data) {
			onDeviceWrite(isSuccess, data);
		}
	});

	/**
	 * Connects to the device at address; notifications of notifyUuid come to onDeviceRead and
	 * sendDataToDevice writes to writeUuid.
	 */
	protected void startConnectDevice(String notifyUuid, String writeUuid, String address) {
		// The activity is passed only as the context; BleLink hands the GATT its application
		// context.
		mBleLink.connect(this, notifyUuid, writeUuid, address);
	}

	protected void sendDataToDevice(byte[] data) {
		mBleLink.send(data);
	}

	protected void disconnectDevice() {
		mBleLink.disconnect();
	}

	/** Device chooser callbacks, as in BleBaseActivity. */
	public abstract void onDeviceSelected(BluetoothDevice device, String name);

	public abstract void onDialogCanceled();

	protected abstract void onDeviceConnect();

	/** The device is connected and its notifications are on. */
	protected abstract void onCanSend();

	/**
	 * Comes after disconnectDevice() or a lost link, but only if onDeviceConnect was reached or
	 * the device dropped the link itself.
	 */
	protected abstract void onDeviceDisconnect();

	protected abstract void onDeviceRead(byte[] data);

	protected abstract void onDeviceWrite(boolean isSuccess, byte[] data);
}
