/*
 * Connects to a heart rate sensor over Bluetooth LE and reports live heart rate and sensor
 * position. When sync mode is on, it also pulls stored records from a vendor sync service. Service
 * discovery caches the characteristics, and initGatt picks which one gets notifications.
 * onCharacteristicNotified sends each notification either to heart-rate parsing or to a small
 * packet protocol that answers the device on the sync write characteristic. Record bytes build up
 * in a shared 1024-byte buffer across packets and are handed to onGetSyncData when an end packet
 * arrives; the isSync flag decides which path initGatt takes.
 */
package com.lornelix.accuroapp.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.android.util.DataUtil;
import com.lornelix.bluetoothLib.Utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class AccuroHRSManager extends BleManager<AccuroHRSManagerCallbacks> {
    public static final String TAG = AccuroHRSManager.class.getSimpleName();
    public static final UUID HR_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    private static final UUID HR_SENSOR_LOCATION_CHARACTERISTIC_UUID = UUID.fromString("00002A38-0000-1000-8000-00805f9b34fb");
    private static final UUID HR_CHARACTERISTIC_UUID = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
    private static final UUID HR_SYNC_SERVICE_UUID = UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb");
    private static final UUID HR_SYNC_READ_CHARACTERISTIC_UUID = UUID.fromString("0000fc20-0000-1000-8000-00805f9b34fb");
    private static final UUID HR_SYNC_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fc21-0000-1000-8000-00805f9b34fb");
    private static AccuroHRSManager managerInstance = null;

    private BluetoothGattCharacteristic mHRLocationCharacteristic;
    private BluetoothGattCharacteristic mHRCharacteristic;
    /**
     * Characteristics of the optional sync service; they are null when the device lacks it, which
     * makes initGatt fall back to heart-rate notifications.
     */
    private BluetoothGattCharacteristic mSyncReadHRCharacteristic = null;
    private BluetoothGattCharacteristic mSyncWriteHRCharacteristic = null;

    /**
     * Timestamp of the record being assembled, built from bytes 2 to 5 of its start packet.
     */
    private long mSyncTimes = 0;
    /**
     * Payload of the record being assembled; appends stop at 1024 bytes, so any further payload in
     * a longer record is dropped.
     */
    private byte []mSyncData = new byte[1024];
    private int mSyncDataLen = 0;
    /**
     * Records delivered since the last setSync(true); it is incremented before each onGetSyncData
     * call, so the first record is numbered 1.
     */
    private int mSyncCount = 0;
    /**
     * Becomes false on the first sync data packet and true again on the finish packet (kind 6); a
     * disconnect while it is false reports an interrupted sync.
     */
    private boolean mIsSyncFinish = true;
    /**
     * Starts as true, so a new instance syncs unless setSync(false) is called first.
     */
    private boolean isSync = true;

    /**
     * Lazily creates one shared instance; later calls ignore the context they pass.
     */
    public static synchronized AccuroHRSManager getInstance(final Context context) {
        if (managerInstance == null) {
            managerInstance = new AccuroHRSManager(context);
        }
        return managerInstance;
    }

    public AccuroHRSManager(final Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    /**
     * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving indication, etc
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Queue<Request> initGatt(final BluetoothGatt gatt) {
            // LinkedList.push inserts at the head, so the notification request pushed last runs
            // before the position read pushed first.
            final LinkedList<Request> requests = new LinkedList<>();
            if (mHRLocationCharacteristic != null)
                requests.push(Request.newReadRequest(mHRLocationCharacteristic));

            // In sync mode the sync read characteristic gets notifications instead of heart rate.
            // If the device has no sync service, the caller is told at once through
            // onSyncFinish(false, true) and live heart rate is used.
            if(isSync) {
                if (mSyncReadHRCharacteristic == null) {
                    if (mCallbacks != null) {
                        mCallbacks.onSyncFinish(false, true);
                    }
                    requests.push(Request.newEnableNotificationsRequest(mHRCharacteristic));
                } else {
                    requests.push(Request.newEnableNotificationsRequest(mSyncReadHRCharacteristic));
                }
            } else {
                requests.push(Request.newEnableNotificationsRequest(mHRCharacteristic));
            }
            return requests;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            BluetoothGattService service;

            // All three fields are cleared before lookup, so a device without the sync service
            // does not keep characteristics from an earlier connection.
            service = gatt.getService(HR_SERVICE_UUID);
            mHRCharacteristic = null;
            mSyncReadHRCharacteristic = null;
            mSyncWriteHRCharacteristic = null;
            if (service != null) {
                mHRCharacteristic = service.getCharacteristic(HR_CHARACTERISTIC_UUID);
            }
            service = gatt.getService(HR_SYNC_SERVICE_UUID);
            if (service != null) {
                mSyncReadHRCharacteristic = service.getCharacteristic(HR_SYNC_READ_CHARACTERISTIC_UUID);
                mSyncWriteHRCharacteristic = service.getCharacteristic(HR_SYNC_WRITE_CHARACTERISTIC_UUID);
            }
            // Only the heart rate measurement is required; the sync characteristics may stay null.
            return mHRCharacteristic != null;
        }

        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(HR_SERVICE_UUID);
            if (service != null) {
                // When this characteristic is found, initGatt queues a read of it.
                mHRLocationCharacteristic = service.getCharacteristic(HR_SENSOR_LOCATION_CHARACTERISTIC_UUID);
            }
            return mHRLocationCharacteristic != null;
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final String value = Utils.bytesToHexString(characteristic.getValue());
            Log.d(TAG, gatt.getDevice().getName() + "[" + characteristic.getUuid().toString() + "]" + " Read -> " + value);
            // The first byte of the read value is the location code, which getBodySensorPosition
            // turns into text.
            final String location = getBodySensorPosition(characteristic.getValue()[0]);
            mCallbacks.onHRSensorPositionFound(location);
        }

        @Override
        protected void onDeviceDisconnected() {
            mHRLocationCharacteristic = null;
            mHRCharacteristic = null;
            mSyncReadHRCharacteristic = null;
            mSyncWriteHRCharacteristic = null;
            // A disconnect between the first sync data packet and the finish packet reports
            // onSyncFinish(true, false), so the sync is not marked complete.
            if (mCallbacks != null && isSync && !mIsSyncFinish) {
                mCallbacks.onSyncFinish(true, false);
            }
        }

        @Override
        public void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            String characteristicUuid = characteristic.getUuid().toString();
            String value = Utils.bytesToHexString(characteristic.getValue());
            Log.d(TAG, gatt.getDevice().getName() + "[" + characteristicUuid + "]" + " Notified -> " + value);
            if(HR_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                int heartRate;
                // Bit 0 of the flags byte chooses the width, and getIntValue reads little-endian
                // from offset 1: [0x00, 0x48] gives 72, and [0x01, 0x2C, 0x01] gives 300.
                if (isHeartRateInUINT16(characteristic.getValue()[0])) {
                    heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                } else {
                    heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                }
                mCallbacks.onHRValueReceived(heartRate);
            } else if (HR_SYNC_READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                byte []data = characteristic.getValue();
                int len = data.length;

                // High nibble of the first byte is echoed back in replies, low nibble selects the packet kind
                int type = (characteristic.getValue()[0] & 0xf0) >> 4;
                // typeByte is element 0 of DataUtil.intToByteArray(type, 4), and it is copied into
                // byte 1 of every reply.
                byte typeByte = DataUtil.intToByteArray(type, 4)[0];
                switch(data[0] & 0x0f) {
                    // Kind 1 is answered with a fixed 12-byte reply whose last byte holds
                    // AppUtil.getByteVerifySum(b, 11).
                    case 1: {
                        final byte[] b = new byte[12];
                        b[0] = (byte)0xe1;
                        b[1] = typeByte;
                        b[2] = 0x3;
                        b[3] = 0x3;
                        b[4] = 0x22;
                        b[5] = -81;
                        b[6] = 70;
                        b[7] = 1;
                        b[8] = 0x0;
                        b[9] = 0x0;
                        b[10] = 0x0;
                        b[11] = AppUtil.getByteVerifySum(b, b.length - 1);
                        // The write is queued with pushRequest, then nextRequest is called to
                        // advance BleManager's request queue.
                        pushRequest(Request.newWriteRequest(mSyncWriteHRCharacteristic, b));
                        nextRequest();
                    } break ;

                    case 2: {
                        // Reply with the current time in seconds, byte order reversed
                        final byte[] b = new byte[7];
                        b[0] = (byte)0xe2;
                        b[1] = typeByte;
                        // Seconds since the Unix epoch, narrowed to int.
                        int currentTime = (int)(System.currentTimeMillis()/1000);
                        byte []tmpB = DataUtil.intToByteArray(currentTime, 4);
                        b[2] = tmpB[3];
                        b[3] = tmpB[2];
                        b[4] = tmpB[1];
                        b[5] = tmpB[0];
                        b[6] = AppUtil.getByteVerifySum(b, b.length - 1);
                        pushRequest(Request.newWriteRequest(mSyncWriteHRCharacteristic, b));
                        nextRequest();
                    } break ;

                    // Kind 6 ends the whole sync and reports success with onSyncFinish(true,
                    // true).
                    case 6: {
                        mIsSyncFinish = true;
                        if (mCallbacks != null) {
                            mCallbacks.onSyncFinish(true, true);
                        }
                    } break ;

                    case 8: {
                        // Sync data packet: data[1] == 1 starts a record, 5 ends it, anything else continues it
                        mIsSyncFinish = false;
                        // A packet whose last byte does not match the sum over the bytes before it
                        // is dropped with no reply and no error.
                        byte verify = AppUtil.getByteVerifySum(data, data.length - 1);
                        if (verify == data[len - 1]) {
                            // A start packet resets the buffer and takes the record time from
                            // bytes 2 to 5 in reverse order. It then appends the bytes from 6 up
                            // to the checksum, so a 10-byte start packet adds 3 payload bytes.
                            if (data[1] == 1) {
                                mSyncDataLen = 0;
                                byte []tmpB = new byte[4];
                                tmpB[3] = data[2];
                                tmpB[2] = data[3];
                                tmpB[1] = data[4];
                                tmpB[0] = data[5];
                                mSyncTimes = DataUtil.byteToInt(tmpB);
                                for (int n = 6; n < len - 1 && mSyncDataLen < mSyncData.length; n++) {
                                    mSyncData[mSyncDataLen++] = data[n];
                                }
                            } else if (data[1] == 5) {
                                if (mCallbacks != null) {
                                    byte []syncData = new byte[mSyncDataLen];
                                    for (int n = 0; n < mSyncDataLen; n++) {
                                        syncData[n] = mSyncData[n];
                                    }
                                    mCallbacks.onGetSyncData(++mSyncCount, mSyncTimes, syncData);
                                }

                                // The acknowledgement is sent whether or not callbacks are
                                // registered.
                                final byte[] b = new byte[4];
                                b[0] = (byte)0xe0;
                                b[1] = typeByte;
                                b[2] = 0x0;
                                b[3] = AppUtil.getByteVerifySum(b, b.length - 1);
                                pushRequest(Request.newWriteRequest(mSyncWriteHRCharacteristic, b));
                                nextRequest();
                            } else {
                                // A continuation packet appends bytes 2 up to the checksum, so a
                                // 20-byte packet adds 17 bytes.
                                for (int n = 2; n < len - 1 && mSyncDataLen < mSyncData.length; n++) {
                                    mSyncData[mSyncDataLen++] = data[n];
                                }
                            }
                        }
                    } break ;
                }
            }
        }
    };

    public boolean isSync() {
        return isSync;
    }

    /**
     * Turning sync on resets the record counter and finish flag, while turning it off leaves them
     * as they are. initGatt reads the flag, so a change applies at the next connection setup.
     */
    public void setSync(boolean bSync) {
        isSync = bSync;
        if (isSync) {
            mSyncCount = 0;
            mIsSyncFinish = true;
        }
    }

    private String getBodySensorPosition(final byte location) {
        final String[] locations = getContext().getResources().getStringArray(R.array.hrs_locations);
        // The byte is signed, so codes 0x80 and above are negative. Those codes, like codes past
        // the end of the array, map to the "other" string.
        return location < 0 || location >= locations.length ? getContext().getString(R.string.hrs_location_other) : locations[location];
    }

    private boolean isHeartRateInUINT16(final byte value) {
        // Bit 0 of the Heart Rate Measurement flags byte is set when the value is 16-bit.
        return ((value & 0x01) != 0);
    }
}
