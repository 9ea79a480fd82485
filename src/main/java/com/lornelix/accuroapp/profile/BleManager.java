/*
 * Manages the life of one Bluetooth LE link for a subclass. connect registers a bond-state
 * receiver and opens the GATT client, and the inner callback drops events from any other client.
 * Every completed read, write or descriptor write clears mOperationInProgress and pulls the next
 * queued Request. close and a disconnection both empty the queue and reset the flags, so nothing
 * queued outlives a connection. When the device has the standard battery level, a read of it is
 * appended to the set-up requests, and its value goes to onBatteryValueReceived.
 */
package com.lornelix.accuroapp.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * One GATT connection driven by a queue of requests. After service discovery the subclass's
 * callback checks the services and hands back the requests that set the device up (initGatt);
 * they run one at a time, each completed GATT operation starting the next, and onDeviceReady
 * follows the last one. Later requests are added with pushRequest and started with nextRequest.
 */
public abstract class BleManager<E extends BleManagerCallbacks> {
	/**
	 * The standard Client Characteristic Configuration descriptor; writing it makes the device
	 * start sending notifications.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Battery Service and its Battery Level characteristic; when present, the level
	 * is read at the end of set-up.
	 */
	private final static UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private final static UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

	private final Context mContext;
	private String mLogTag = "BleManager";
	protected E mCallbacks;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mBatteryCharacteristic;
	/**
	 * onServicesDiscovered replaces this queue with the one initGatt returns, so requests pushed
	 * before discovery are dropped.
	 */
	private Queue<Request> mQueue = new LinkedList<Request>();
	/**
	 * True from a successful connected event until the next disconnection or close. It decides
	 * whether onDeviceDisconnecting is reported and whether a drop counts as link loss.
	 */
	private boolean mConnected;
	/** Set by disconnect(), so the following disconnection is not taken for a link loss. */
	private boolean mUserDisconnected;
	/** True while a GATT operation waits for its callback. */
	private boolean mOperationInProgress;
	/** True from service discovery until the set-up requests are done. */
	private boolean mInitInProgress;
	/**
	 * Tracks registration so close never unregisters twice, which would throw
	 * IllegalArgumentException.
	 */
	private boolean mBondReceiverRegistered;

	/**
	 * Bond broadcasts arrive for every device, so this receiver compares addresses with the
	 * current GATT device before reporting bonding or bonded. Other bond states are ignored.
	 */
	private final BroadcastReceiver mBondingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// A local copy keeps the null check and the address comparison on the same object,
			// even if close clears the field.
			final BluetoothGatt gatt = mBluetoothGatt;
			if (device == null || gatt == null || !device.getAddress().equals(gatt.getDevice().getAddress()))
				return;
			final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
			if (state == BluetoothDevice.BOND_BONDING) {
				mCallbacks.onBondingRequired();
			} else if (state == BluetoothDevice.BOND_BONDED) {
				mCallbacks.onBonded();
			}
		}
	};

	public BleManager(final Context context) {
		mContext = context;
	}

	/**
	 * The subclass's callback. It is fetched on connect, not in the constructor, because
	 * subclasses create it in a field initializer.
	 */
	protected abstract BleManagerGattCallback getGattCallback();

	protected Context getContext() {
		return mContext;
	}

	public void setGattCallbacks(final E callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * The tag the connection events are logged under.
	 */
	public void setLogger(final String logTag) {
		if (logTag != null)
			mLogTag = logTag;
	}

	/**
	 * Opens a new connection to the device, dropping any earlier one. Events follow through the
	 * callbacks once the device answers.
	 */
	public void connect(final BluetoothDevice device) {
		// Closing first means a second connect never leaves two GATT clients or two receiver
		// registrations.
		close();
		Log.d(mLogTag, "Connecting to " + device.getAddress());
		mUserDisconnected = false;
		final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// From API 33 the overload taking a flag is used; older versions only have the
		// two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mBondingReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mBondingReceiver, filter);
		}
		mBondReceiverRegistered = true;
		// autoConnect false asks for a direct connection attempt; the subclass's callback object
		// is fetched at this point.
		mBluetoothGatt = device.connectGatt(mContext, false, getGattCallback());
	}

	/**
	 * Asks the device to disconnect; onBleDeviceDisconnected follows when it has.
	 */
	public void disconnect() {
		// Set before disconnecting, so the later STATE_DISCONNECTED event is not reported as link
		// loss.
		mUserDisconnected = true;
		if (mBluetoothGatt != null) {
			// onDeviceDisconnecting is reported only for a live link; the GATT disconnect is
			// requested either way.
			if (mConnected)
				mCallbacks.onDeviceDisconnecting();
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Releases the connection. No callbacks come from it afterwards.
	 */
	public void close() {
		if (mBondReceiverRegistered) {
			mContext.unregisterReceiver(mBondingReceiver);
			mBondReceiverRegistered = false;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mConnected = false;
		// With the queue and flags cleared, a connection opened afterwards starts with nothing
		// pending.
		mQueue.clear();
		mOperationInProgress = false;
		mInitInProgress = false;
	}

	/**
	 * Adds a request at the end of the queue. It runs when nextRequest reaches it.
	 */
	protected void pushRequest(final Request request) {
		mQueue.add(request);
	}

	/**
	 * Starts the first queued request, unless an operation is still waiting for its callback (it
	 * continues the queue when it completes). A request that cannot be started is skipped.
	 */
	protected void nextRequest() {
		// Only one GATT operation may be outstanding at a time. Its completion calls nextRequest
		// again, so returning here loses nothing.
		if (mOperationInProgress)
			return;
		final Request request = mQueue.poll();
		// An empty queue during set-up means the device is ready. The flag is cleared first, so
		// onDeviceReady fires once per discovery.
		if (request == null) {
			if (mInitInProgress) {
				mInitInProgress = false;
				mCallbacks.onDeviceReady();
			}
			return;
		}
		final BluetoothGatt gatt = mBluetoothGatt;
		final BluetoothGattCharacteristic characteristic = request.characteristic;
		boolean started = false;
		// Set before the GATT call; if nothing starts, the block below clears it again.
		mOperationInProgress = true;
		if (gatt != null && characteristic != null) {
			switch (request.type) {
				case Request.READ:
					started = gatt.readCharacteristic(characteristic);
					break;
				case Request.WRITE:
					// The value is stored on the characteristic object, so the write sends
					// whatever that object holds at this moment.
					characteristic.setValue(request.value);
					started = gatt.writeCharacteristic(characteristic);
					break;
				case Request.ENABLE_NOTIFICATIONS:
					// Enabling takes two steps: local routing through
					// setCharacteristicNotification, then writing the configuration descriptor on
					// the device. Only the descriptor write waits for a callback.
					gatt.setCharacteristicNotification(characteristic, true);
					final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
					// Without the descriptor nothing starts, and the request is skipped.
					if (descriptor != null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						started = gatt.writeDescriptor(descriptor);
					}
					break;
			}
		}
		// A request that fails to start gets no callback, so the flag is cleared here and the
		// queue moves on. Each failing request in a row adds one level of recursion.
		if (!started) {
			Log.w(mLogTag, "Request skipped: " + (characteristic == null ? "no characteristic" : characteristic.getUuid()));
			mOperationInProgress = false;
			nextRequest();
		}
	}

	/**
	 * A read, a write or an enabling of notifications of one characteristic.
	 */
	protected static final class Request {
		private static final int READ = 0;
		private static final int WRITE = 1;
		private static final int ENABLE_NOTIFICATIONS = 2;

		/**
		 * value is null for reads and enabling requests; it is used only by writes.
		 */
		private final int type;
		private final BluetoothGattCharacteristic characteristic;
		private final byte[] value;

		/**
		 * Private, so requests are built only through the three factory methods.
		 */
		private Request(final int type, final BluetoothGattCharacteristic characteristic, final byte[] value) {
			this.type = type;
			this.characteristic = characteristic;
			this.value = value;
		}

		public static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
			return new Request(READ, characteristic, null);
		}

		public static Request newWriteRequest(final BluetoothGattCharacteristic characteristic, final byte[] value) {
			return new Request(WRITE, characteristic, value);
		}

		public static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
			return new Request(ENABLE_NOTIFICATIONS, characteristic, null);
		}
	}

	/**
	 * Turns the GATT events into BleManagerCallbacks calls and the subclass hooks below.
	 */
	protected abstract class BleManagerGattCallback extends BluetoothGattCallback {

		/**
		 * Returns the requests that set the device up, run in queue order.
		 */
		protected abstract Queue<Request> initGatt(final BluetoothGatt gatt);

		/**
		 * Finds the required characteristics; false makes the device unsupported.
		 */
		protected abstract boolean isRequiredServiceSupported(final BluetoothGatt gatt);

		/**
		 * Finds the optional characteristics; the result goes to onServicesDiscovered.
		 */
		protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
			return false;
		}

		/**
		 * Called when the link is gone, before the owner hears of it.
		 */
		protected abstract void onDeviceDisconnected();

		/**
		 * A characteristic read by a read request (the battery level excepted).
		 */
		protected void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
		}

		/**
		 * A notification from the device.
		 */
		protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
		}

		@Override
		public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			// Events pass when no client is stored yet, as when the first callback arrives before
			// connectGatt returns. Events from a client other than the current one are dropped.
			if (mBluetoothGatt != null && gatt != mBluetoothGatt)
				return; // a connection closed earlier
			Log.d(mLogTag, "Connection state " + newState + ", status " + status);
			// On a good connection the client is stored, the owner is told, and service discovery
			// starts; set-up continues in onServicesDiscovered.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothGatt = gatt;
				mConnected = true;
				mCallbacks.onDeviceConnected();
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Link loss means a connected link dropped without disconnect being asked for. A
				// failed attempt that never connected goes to onError instead, when its status is
				// not success.
				final boolean linkLoss = mConnected && !mUserDisconnected;
				mConnected = false;
				// Queued requests cannot run on a dead link, so they are dropped and the flags
				// reset.
				mQueue.clear();
				mOperationInProgress = false;
				mInitInProgress = false;
				// The subclass hook runs before the owner's callbacks, so its own state is already
				// cleared when they run.
				onDeviceDisconnected();
				if (linkLoss) {
					mCallbacks.onLinklossOccur();
				} else if (status != BluetoothGatt.GATT_SUCCESS) {
					mCallbacks.onError("Error on connection state change", status);
				}
				// Every disconnected event ends here, after any link-loss or error report.
				mCallbacks.onBleDeviceDisconnected();
			} else if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onError("Error on connection state change", status);
			}
		}

		@Override
		public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			// This comparison is strict: unlike the connection callback, a null stored client also
			// rejects the event.
			if (gatt != mBluetoothGatt)
				return;
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onError("Error on discovering services", status);
				return;
			}
			// An unsupported device is reported and disconnected; mUserDisconnected then keeps the
			// drop from counting as link loss.
			if (!isRequiredServiceSupported(gatt)) {
				mCallbacks.onDeviceNotSupported();
				disconnect();
				return;
			}
			mCallbacks.onServicesDiscovered(isOptionalServiceSupported(gatt));
			final Queue<Request> requests = initGatt(gatt);
			// The queue initGatt returns is used as it is; a null becomes an empty queue, which
			// still leads to onDeviceReady.
			mQueue = requests != null ? requests : new LinkedList<Request>();
			final BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE_UUID);
			mBatteryCharacteristic = batteryService != null ? batteryService.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID) : null;
			// Appended last, so the battery read runs after all of the subclass's set-up requests.
			if (mBatteryCharacteristic != null)
				mQueue.add(Request.newReadRequest(mBatteryCharacteristic));
			// Set just before starting, so nextRequest reports ready once the last set-up request
			// completes.
			mInitInProgress = true;
			nextRequest();
		}

		@Override
		public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
			// The newer callback passes the value separately. Storing it on the characteristic
			// lets the older-form handler read it the same way.
			characteristic.setValue(value);
			onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (gatt != mBluetoothGatt)
				return;
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onError("Error on reading characteristic", status);
			} else if (characteristic == mBatteryCharacteristic) {
				// The battery level is the first byte read as an unsigned 8-bit value, a
				// percentage from 0 to 100.
				mCallbacks.onBatteryValueReceived(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
			} else {
				onCharacteristicRead(gatt, characteristic);
			}
			// Completion is signalled even after an error, so one failed read does not stall the
			// queue.
			operationCompleted();
		}

		@Override
		public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (gatt != mBluetoothGatt)
				return;
			if (status != BluetoothGatt.GATT_SUCCESS)
				mCallbacks.onError("Error on writing characteristic", status);
			// As with reads, a failed write still moves the queue on.
			operationCompleted();
		}

		@Override
		public final void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			if (gatt != mBluetoothGatt)
				return;
			if (status != BluetoothGatt.GATT_SUCCESS)
				mCallbacks.onError("Error on writing descriptor", status);
			// A descriptor write is how an enabling request completes.
			operationCompleted();
		}

		@Override
		public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
			characteristic.setValue(value);
			onCharacteristicChanged(gatt, characteristic);
		}

		@Override
		public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// Notifications are not queue operations, so they never call operationCompleted.
			if (gatt != mBluetoothGatt)
				return;
			onCharacteristicNotified(gatt, characteristic);
		}

		/**
		 * Shared by the read, write and descriptor callbacks: clears the busy flag, then starts
		 * the next queued request.
		 */
		private void operationCompleted() {
			mOperationInProgress = false;
			nextRequest();
		}
	}
}
