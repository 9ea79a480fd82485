/*
 * Keeps at most one GATT connection at a time and turns the platform's GATT callbacks into the
 * five Callback events, always delivered on the main thread. connect builds a Connection, which
 * holds that attempt's state and is also its GATT callback, and makes it current in mConnection.
 * Events are honoured only while their Connection is still current, so anything a replaced or
 * closed connection reports is dropped. The events come in order: onConnect, then service
 * discovery, then onCanSend once notifications are on (or cannot be), then onRead and onWrite, and
 * finally onDisconnect.
 */
package com.lornelix.bluetoothLib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * A BLE link to one device by address, reading from a notify characteristic and writing to a
 * write characteristic, both named by UUID string in whatever service holds them. Everything is
 * reported to the Callback on the UI thread.
 */
class BleLink {
	private static final String TAG = BleLink.class.getSimpleName();
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	interface Callback {
		void onConnect();
		void onCanSend();
		void onDisconnect();
		void onRead(byte[] data);
		void onWrite(boolean isSuccess, byte[] data);
	}

	/**
	 * Receives every event, on the main thread.
	 */
	private final Callback mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The connection in use; events of any other (closed) connection are ignored. */
	private volatile Connection mConnection;

	BleLink(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Drops any earlier connection and connects to the device at address. The UUIDs are full
	 * strings.
	 */
	void connect(Context context, String notifyUuid, String writeUuid, String address) {
		// Closes the previous connection first; its onDisconnect, if any, comes before the new
		// one's onConnect.
		disconnect();
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// With no adapter or no address, nothing is reported at all: no onConnect and no
		// onDisconnect.
		if (adapter == null || address == null) {
			return;
		}
		// UUID.fromString throws IllegalArgumentException on a malformed string, and that happens
		// before any connection exists.
		Connection connection = new Connection(UUID.fromString(notifyUuid), UUID.fromString(writeUuid));
		// Made current before connectGatt so that callbacks arriving before it returns still pass
		// the this == mConnection check.
		mConnection = connection;
		// autoConnect is false, so this is a direct connection attempt. The gatt field is also set
		// in onConnectionStateChange in case that callback runs before this assignment.
		connection.gatt = adapter.getRemoteDevice(address).connectGatt(context.getApplicationContext(), false, connection);
	}

	void send(final byte[] data) {
		Connection connection = mConnection;
		// writeChar stays null until services are discovered and the write UUID is found, so
		// sending before then counts as a failure.
		BluetoothGattCharacteristic characteristic = connection != null ? connection.writeChar : null;
		boolean started = false;
		if (characteristic != null && connection.gatt != null) {
			characteristic.setValue(data);
			// Returns false when the write cannot start, for example while another GATT operation
			// is still pending; that case is reported as a failed write too.
			started = connection.gatt.writeCharacteristic(characteristic);
		}
		if (!started) {
			// A failure is reported with the same array that was passed in. On the main thread it
			// is reported before send returns.
			deliver(new Runnable() {
				@Override
				public void run() {
					mCallback.onWrite(false, data);
				}
			});
		}
	}

	/**
	 * Disconnects and closes. onDisconnect follows if the device was connected.
	 */
	void disconnect() {
		Connection connection = mConnection;
		// Cleared first so this connection's own STATE_DISCONNECTED callback is ignored; that is
		// why onDisconnect is delivered here instead.
		mConnection = null;
		if (connection == null) {
			return;
		}
		if (connection.gatt != null) {
			connection.gatt.disconnect();
			// After close the platform sends no more callbacks for this gatt.
			connection.gatt.close();
		}
		// Only a connection that reached onConnect gets an onDisconnect; dropping an attempt that
		// never connected stays silent.
		if (connection.connected) {
			deliver(new Runnable() {
				@Override
				public void run() {
					mCallback.onDisconnect();
				}
			});
		}
	}

	/**
	 * Runs at once on the UI thread, otherwise posts to it.
	 */
	private void deliver(Runnable runnable) {
		// Running inline on the main thread keeps the caller's order. For example, disconnect()
		// called from the UI has already delivered onDisconnect when it returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	/**
	 * Scans every discovered service and returns the first characteristic with that UUID, or null.
	 * Before discovery the service list is empty, so the result is null.
	 */
	private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
		for (BluetoothGattService service : gatt.getServices()) {
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				if (characteristic.getUuid().equals(uuid)) {
					return characteristic;
				}
			}
		}
		return null;
	}

	private class Connection extends BluetoothGattCallback {
		final UUID notifyUuid;
		final UUID writeUuid;
		volatile BluetoothGatt gatt;
		volatile BluetoothGattCharacteristic writeChar;
		volatile boolean connected;

		Connection(UUID notifyUuid, UUID writeUuid) {
			this.notifyUuid = notifyUuid;
			this.writeUuid = writeUuid;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// A stale connection's events are dropped, including its disconnect.
			if (this != mConnection) {
				return;
			}
			Log.d(TAG, "Connection state " + newState + ", status " + status);
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				// Stored here as well because this callback can arrive before connect() has
				// assigned the gatt.
				this.gatt = gatt;
				connected = true;
				// onConnect comes before discovery; sending is only possible after the later
				// onCanSend.
				deliver(new Runnable() {
					@Override
					public void run() {
						mCallback.onConnect();
					}
				});
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnection = null;
				connected = false;
				// Closed here because disconnect() will not see this connection once mConnection
				// is null.
				gatt.close();
				deliver(new Runnable() {
					@Override
					public void run() {
						mCallback.onDisconnect();
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (this != mConnection) {
				return;
			}
			BluetoothGattCharacteristic notifyChar = findCharacteristic(gatt, notifyUuid);
			// Assigning writeChar is what makes send() able to work.
			writeChar = findCharacteristic(gatt, writeUuid);
			if (notifyChar == null && writeChar == null) {
				Log.w(TAG, "Neither " + notifyUuid + " nor " + writeUuid + " found");
				// Neither characteristic is usable, so the link is dropped; disconnect() delivers
				// onDisconnect because connected is already true.
				disconnect();
				return;
			}
			// Sending is allowed once the notifications are on, or at once if they cannot be.
			if (notifyChar == null || !enableNotifications(gatt, notifyChar)) {
				canSend();
			}
		}

		/**
		 * setCharacteristicNotification only registers the notifications locally. Writing
		 * ENABLE_NOTIFICATION_VALUE to the client configuration descriptor is what turns them on
		 * at the device. Returns false when there is no such descriptor or the write did not
		 * start; in that case no onDescriptorWrite will come.
		 */
		private boolean enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor == null) {
				return false;
			}
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			return gatt.writeDescriptor(descriptor);
		}

		private void canSend() {
			deliver(new Runnable() {
				@Override
				public void run() {
					mCallback.onCanSend();
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Only one descriptor write is ever started per connection, so its completion marks
			// the moment sending is allowed.
			if (this == mConnection) {
				canSend();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			// Only the notify characteristic's changes are passed on.
			if (this != mConnection || !characteristic.getUuid().equals(notifyUuid)) {
				return;
			}
			// Copied because the array may be overwritten by a later notification before the
			// posted Runnable reads it.
			final byte[] data = value.clone();
			deliver(new Runnable() {
				@Override
				public void run() {
					mCallback.onRead(data);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The older callback form carries no value, so the characteristic's current value is
			// read and passed to the newer form.
			onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (this != mConnection) {
				return;
			}
			final boolean isSuccess = status == BluetoothGatt.GATT_SUCCESS;
			// The value that send() set on the characteristic.
			final byte[] data = characteristic.getValue();
			deliver(new Runnable() {
				@Override
				public void run() {
					mCallback.onWrite(isSuccess, data);
				}
			});
		}
	}
}
