/*
 * Runs a live blood-pressure measurement against a BLE device and shows its progress and result. A
 * click on the start button either stops a running measurement or starts one. Starting sends the
 * start command straight away when a device is connected; otherwise it scans for up to SCAN_PERIOD
 * ms, connects to the first matching device, and onCanSend sends the start command, which is
 * resent every second while the state stays START. onDeviceRead sorts incoming packets by length
 * and a marker byte into pressure samples, final results and a stop signal, and each of these
 * moves mStatus, which updateViewsStatus turns into button, text and animation visibility. A final
 * result is stored on mApp, uploaded, saved locally, and the device is then disconnected.
 */
package com.lornelix.accuroapp.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.BloodValueBean;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.ui.view.VerticalProgressBar;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.bluetoothLib.LibBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

public class BloodRealtimeActivity extends LibBaseActivity implements View.OnClickListener {

    private static final String TAG = BloodRealtimeActivity.class.getSimpleName();

    /**
     * Scan length in milliseconds; the timer thread started in scanLeDevice sleeps this long
     * before it stops the scan.
     */
    private static final long SCAN_PERIOD = 15000;

    @ViewInject(id = R.id.text_view_state)
    private TextView mStateTV;
    @ViewInject(id = R.id.text_view_blood_value)
    private TextView mBloodTV;
    @ViewInject(id = R.id.text_view_heart_value)
    private TextView mHeartTV;

    @ViewInject(id = R.id.progress_bar_blood)
    private VerticalProgressBar mProgressBar;
    @ViewInject(id = R.id.text_view_high_value)
    private TextView mHighTV;
    @ViewInject(id = R.id.text_view_low_value)
    private TextView mLowTV;
    @ViewInject(id = R.id.red_bar_lay)
    private LinearLayout mRedBarLay;

    @ViewInject(id = R.id.btn_start)
    private ImageView mStartBtn;
    private GifView mGif;

    /**
     * Created in onCreate on the main thread, so the resend runnables it posts, and their state
     * checks, run on the UI thread.
     */
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    /**
     * Volatile so that a sleeping timer thread sees the replacement written when a newer scan
     * starts.
     */
    private volatile Thread mScanTimer;

    private final String BLOOD_UUID_STR = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * These receive and send characteristic UUIDs are passed with the device address to
     * startConnectDevice in connectBloodDevice.
     */
    private final String BLOOD_REV_UUID_STR = "0000fff1-0000-1000-8000-00805f9b34fb";
    private final String BLOOD_SEND_UUID_STR = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * Set by the scan callback or onDeviceSelected; startPressure clears it before each new scan
     * so that either accepted name can be picked again.
     */
    private BluetoothDevice mTagDevice = null;
    /**
     * True from onDeviceConnect until onDeviceDisconnect; startPressure uses it to choose between
     * sending the start command and scanning.
     */
    private boolean mDeviceConnect = false;
    /**
     * onClick sets START or FAILED, the first pressure sample sets PRESING, a result packet sets
     * SUCCESS, a stop packet sets FAILED, and a scan timeout with no connection goes back to
     * READY.
     */
    enum PresStatus{
        READY, START, PRESING, FAILED, SUCCESS
    };
    /**
     * Built from two bytes of a 7-byte packet and also used as the progress of the bar, whose
     * maximum is 256.
     */
    private int mMeasuredValue = 0;  //测量的压力值
    private int mBloodHigh = 0;    //高压
    private int mBloodLow = 0;    //低压
    private int mHeartValue = 0;      //心率
    private boolean mIsSendToNet = false;  //是否已经上传到服务器上
    private PresStatus mStatus = PresStatus.READY;  //READY:还未开始  START:启动 PRESING：打气、测量血压中 FAILED：已停止或血压计错误  SUCCESS：测量结束


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_realtime);
        mHandler = new Handler();
        initViews();
        initData();
        // 初始化蓝牙适配器，API级别（18）大于18的入口
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检查设备是否支持BLE
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // enable() switches Bluetooth on with no prompt; the 256 maximum matches the 0–256
            // scale updateUi uses to place the red bar.
            mBluetoothAdapter.enable();
            mProgressBar.setMax(256);
            // mStatus is still READY here, so the button shows start and the value texts and
            // animation stay hidden.
            updateViewsStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            // The adapter is null only when onCreate called finish(), and stopping a scan needs
            // the adapter.
            scanLeDevice(false);
        }
        disconnectDevice();
        // Removing both resend runnables keeps the handler from writing commands after the
        // activity is gone.
        mHandler.removeCallbacks(mReSendStartCmdRunnable);
        mHandler.removeCallbacks(mReSendEndCmdRunnable);
    }

    private void initViews(){
        mStartBtn.setOnClickListener(this);
        // Looked up here rather than injected; it has to exist before updateViewsStatus toggles
        // its visibility.
        mGif = (GifView) findViewById(R.id.gif);
        mGif.setGifImage(R.drawable.ic_blood_heart_gif_1);
        mGif.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        initTitleMenuBtn();
    }

    private void initData(){
        mMeasuredValue = 0;
        mBloodHigh = 0;    //高压
        mBloodLow = 0;    //低压
        mHeartValue = 0;      //心率
        mIsSendToNet = false;  //是否已经上传到服务器上
        // Resetting the counter makes the first sample of a new measurement both show its value
        // and switch the state to PRESING.
        mMeasureCount = 0;
    }

    /**
     * Callable from BLE callback threads because the work is posted to the UI thread; each message
     * also redraws the bar with the latest mMeasuredValue.
     */
    private void updateStateText(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTV.setText(text);
                mProgressBar.setProgress(mMeasuredValue);
                mProgressBar.invalidate();
            }
        });
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // 在一段时间后停止扫描. A timer that a newer scan has replaced does nothing, so it
            // cannot end that scan early.
            mScanTimer = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(SCAN_PERIOD);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(mScanTimer != this){
                        return;
                    }
                    // Once the period ends, the scan is stopped; if no device connected in that
                    // time, the user is prompted and the state returns to READY.
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mBleScanCallback);
                    invalidateOptionsMenu();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!mDeviceConnect){
                                updateStateText("Please turn on your device!");
                                mStatus = PresStatus.READY;
                                updateViewsStatus();
                            }
                        }
                    });
                }
            };
            mScanTimer.start();
            mScanning = true;
            mBluetoothAdapter.startLeScan(mBleScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mBleScanCallback);
        }
        // Rebuilds the options menu after every change to mScanning.
        invalidateOptionsMenu();
    }

    /**
     * Device scan callback.
     */
    private BluetoothAdapter.LeScanCallback mBleScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices that advertise no name are skipped, since the match below is by name only.
            if(device == null  || device.getName() == null){
                return;
            }
            String deviceName = device.getName();
            Log.d(TAG, "onLeScan => " + device.getName());
            // "Bluetooth BP" is taken every time, even replacing an earlier pick, while "Dual-SPP"
            // is taken only when nothing was picked yet.
            if (deviceName.equals("Bluetooth BP") || (deviceName.equals("Dual-SPP") && mTagDevice == null)) {
                mTagDevice = device;
                // The scan stops before the connection starts, and the connection is made on the
                // UI thread.
                scanLeDevice(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectBloodDevice();
                    }
                });
            }

        }
    };

    /**
     * Needs mTagDevice to be non-null; both callers set it just before calling.
     */
    private void connectBloodDevice(){
        startConnectDevice(BLOOD_REV_UUID_STR, BLOOD_SEND_UUID_STR, mTagDevice.getAddress());
    }





    /**
     * Sets only visibility and the button image; the texts come from updateUi and updateStateText.
     * The stop image shows only in START and PRESING, the same states in which onClick treats a
     * click as stop.
     */
    private void updateViewsStatus(){
        switch (mStatus){
            case READY:
                mBloodTV.setVisibility(View.INVISIBLE);
                mHeartTV.setVisibility(View.INVISIBLE);
                mStartBtn.setBackgroundResource(R.drawable.btn_start);
                mGif.setVisibility(View.INVISIBLE);
                break;
            case START:
                mBloodTV.setVisibility(View.VISIBLE);
                mHeartTV.setVisibility(View.VISIBLE);
                mStartBtn.setBackgroundResource(R.drawable.btn_stop);
                mGif.setVisibility(View.INVISIBLE);
                break;
            case PRESING:
                mBloodTV.setVisibility(View.VISIBLE);
                mHeartTV.setVisibility(View.VISIBLE);
                mStartBtn.setBackgroundResource(R.drawable.btn_stop);
                mGif.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                mBloodTV.setVisibility(View.VISIBLE);
                mHeartTV.setVisibility(View.VISIBLE);
                mStartBtn.setBackgroundResource(R.drawable.btn_start);
                mGif.setVisibility(View.INVISIBLE);
                break;
            case SUCCESS:
                mBloodTV.setVisibility(View.VISIBLE);
                mHeartTV.setVisibility(View.VISIBLE);
                mStartBtn.setBackgroundResource(R.drawable.btn_start);
                mGif.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void updateUi(){
        // Zero means the value has not arrived, so dashes are shown instead of a number.
        if(mBloodHigh > 0 && mBloodLow > 0){
            mBloodTV.setText(mBloodHigh + "/" + mBloodLow + " mmHg");
        }else{
            mBloodTV.setText("-----");
        }
        if(mHeartValue > 0){
            mHeartTV.setText("HR: "+ mHeartValue + " bpm");
        }else{
            mHeartTV.setText("-----");
        }
        mHighTV.setText(AppUtil.getIntValueStr(mBloodHigh, "mmHg"));
        mLowTV.setText(AppUtil.getIntValueStr(mBloodLow, "mmHg"));
        if(mStatus == PresStatus.SUCCESS){
            // In SUCCESS the progress bar is cleared so that only the red bar shows the range.
            mProgressBar.setProgress(0);
            mRedBarLay.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = mRedBarLay.getLayoutParams();
            // Paddings place the bar between low and high on a 0–256 scale; with lp.height as a
            // pixel height, for example high 120, low 80 and height 512 give top (256-120)/256*512
            // = 272 and bottom 80/256*512 = 160.
            int topPadidng = (int) ((256.0 - mBloodHigh) / 256.0 * lp.height);
            int bottomPadding = (int) ((mBloodLow) / 256.0 * lp.height);
            // Clamping keeps both paddings at zero or more before they are applied.
            topPadidng = topPadidng < 0 ? 0 : topPadidng;
            bottomPadding = bottomPadding < 0 ? 0 : bottomPadding;
            mRedBarLay.setPadding(0, topPadidng, 0, bottomPadding);
            mRedBarLay.setVisibility(View.GONE);
            mRedBarLay.setVisibility(View.VISIBLE);
        }else{
            mProgressBar.setProgress(mMeasuredValue);
            mRedBarLay.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // A click during START or PRESING means stop. The end command is resent every
                // RE_SEND_INTERVAL ms for as long as the state stays FAILED.
                if(mStatus == PresStatus.START || mStatus == PresStatus.PRESING){
                    sendEndCmd();
                    mHandler.postDelayed(mReSendEndCmdRunnable, RE_SEND_INTERVAL);
                    // FAILED also makes onDeviceRead drop all further packets until a new start.
                    mStatus = PresStatus.FAILED;
                    updateViewsStatus();
                }else{
                    // startPressure runs before the state becomes START, and START is what keeps
                    // the start-command resend going.
                    startPressure();
                    mStatus = PresStatus.START;
                    updateViewsStatus();
                }
                break;
            default:
                break;
        }
    }

    private void startPressure(){
        initData();
        updateUi();
        updateStateText("Try to connect with your BLE device");
        if(mDeviceConnect){
            sendStartCmd();
        }else{
            // Clearing the pick lets the scan callback accept either name again.
            mTagDevice = null;
            scanLeDevice(true);
        }
    }

    /**
     * The result of the write is not checked here; repeats come from mReSendStartCmdRunnable while
     * the state is START.
     */
    private void sendStartCmd(){
        byte[] data = new byte[]{(byte)0xFD,(byte)0xFD, (byte)0xFA, 5, 13, 10};
        sendDataToDevice(data);
    }

    private void sendEndCmd(){
        // Sent once here and repeated by mReSendEndCmdRunnable while the state stays FAILED.
        byte[] data = new byte[]{(byte)0xFD, (byte)0xFD, (byte)0xFE, 6, 13, 10};
        sendDataToDevice(data);
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, String name) {
        // A device handed in by the base class is connected straight away, without the scan
        // callback's name checks.
        mTagDevice = device;
        connectBloodDevice();
    }

    @Override
    public void onDialogCanceled() {

    }

    /**
     * Milliseconds between repeats of the start and end commands.
     */
    private static final long RE_SEND_INTERVAL = 1000;
    @Override
    protected void onDeviceConnect() {
        updateStateText("Blood pressure Device Connected");
        mDeviceConnect = true;
    }

    @Override
    protected void onCanSend() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first start command goes out on the UI thread, and the first repeat follows
                // one interval later.
                sendStartCmd();
            }
        });
        mHandler.postDelayed(mReSendStartCmdRunnable, RE_SEND_INTERVAL);
    }

    @Override
    protected void onDeviceDisconnect() {
        // Only clears the flag, so the next start scans again.
        mDeviceConnect = false;
    }

    @Override
    protected void onDeviceRead(byte[] data) {
        // After SUCCESS or FAILED every packet is ignored until a new start sets START.
        if(mStatus == PresStatus.SUCCESS || mStatus == PresStatus.FAILED){
            return;
        }
        if(data.length == 8 && data[2] == (byte)0xFC){
            // Masking with 0x00FF reads each byte as 0–255; for example the signed byte -76
            // becomes 180.
            mBloodHigh = data[3] & 0X00FF;
            mBloodLow = data[4] & 0X00FF;
            mHeartValue = data[5] & 0X00FF;
            getBloodValueSuccess();
        }else if(data.length == 7 && data[2] == (byte) 0xFB){
            int highByte = data[3] & 0X00FF;
            int lowByte = data[4] & 0X00FF;
            // Two bytes give the pressure; for example data[3] = 0 and data[4] = 150 give 0*256 +
            // 150 = 150.
            mMeasuredValue = highByte * 256 + lowByte;
            // The text changes on samples 0, 2, 4… and the state is set to PRESING on samples 0,
            // 4, 8…, so the first sample already leaves START and ends the start-command repeats.
            if(mMeasureCount % 2 == 0){
                updateStateText("" + mMeasuredValue);
            }
            if(mMeasureCount % 4 == 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStatus = PresStatus.PRESING;
                        updateViewsStatus();
                    }
                });
            }
            mMeasureCount++;
        }else if(data.length == 5){
            // Only a 5-byte packet whose third byte is 7 changes the text; other 5-byte packets
            // are ignored.
            if(data[2] == 7){
                updateStateText("Blood Disconected");
            }
        }else if(data.length == 6 && data[2] == (byte)0xFD){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A stop packet ends the measurement as FAILED; calling onDeviceDisconnect
                    // directly clears mDeviceConnect so that the next start scans again.
                    mStatus = PresStatus.FAILED ;
                    updateViewsStatus();
                    disconnectDevice();
                    onDeviceDisconnect();
                }
            });
        }
    }

    /**
     * Reposts itself every interval only while the state is START, and stops once the state
     * changes.
     */
    private Runnable mReSendStartCmdRunnable = new Runnable() {
        @Override
        public void run() {
            if(mStatus == PresStatus.START){
                sendStartCmd();
                mHandler.postDelayed(mReSendStartCmdRunnable, RE_SEND_INTERVAL);
            }else{
                mHandler.removeCallbacks(mReSendStartCmdRunnable);
            }
        }
    };

    /**
     * Keeps sending the end command every interval while the state stays FAILED, which lasts until
     * a new start or onDestroy.
     */
    private Runnable mReSendEndCmdRunnable = new Runnable() {
        @Override
        public void run() {
            if(mStatus == PresStatus.FAILED){
                sendEndCmd();
                mHandler.postDelayed(mReSendEndCmdRunnable, RE_SEND_INTERVAL);
            }else{
                mHandler.removeCallbacks(mReSendEndCmdRunnable);
            }
        }
    };

    /**
     * Runs on the UI thread, so two result packets read before SUCCESS is set can both post this;
     * mIsSendToNet lets only the first one upload.
     */
    private void getBloodValueSuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mApp.setBloodHighValue(mBloodHigh);
                mApp.setBloodLowValue(mBloodLow);
                mStatus = PresStatus.SUCCESS;
                updateUi();
                updateViewsStatus();
                if(!mIsSendToNet){
                    callApiStartUploadData();
                    mIsSendToNet = true;
                }
                // Disconnecting after a result means the next measurement scans and connects
                // again.
                disconnectDevice();
                onDeviceDisconnect();
            }
        });
    }

    /**
     * Counts pressure samples since the last initData and is used only to thin out text and state
     * updates.
     */
    private int mMeasureCount = 0;

    /**
     * The upload takes two steps. A POST returns a measurement id, and a PUT then sends the values
     * under that id. If the POST fails or returns no id above 0, the reading is saved with
     * isUpload 0, so the blood history's sync sends it later.
     */
    private void callApiStartUploadData(){
        final BaseRequest req = PostDataFactory.bloodPreUploadReq(mApp.getBodyId());
        // The reading is built before the request and saved even if both requests fail.
        mUploadBlood = new BloodValueBean();
        mUploadBlood.setBldpHval(mBloodHigh);
        mUploadBlood.setBldpLval(mBloodLow);
        mUploadBlood.setHrate(mHeartValue);
        mUploadBlood.setIsUpload(0);
        mUploadBlood.setMeasTimes(new Date().getTime());
        PostDataFactory.httpPost(req, new IHttpCallback<String>() {
            @Override
            public void callback(String result) {
                int measeId = 0;
                try {
                    // The POST body is read as a number after its double quotes are removed; for
                    // example "42" with quotes becomes 42, while a body that is not a number
                    // leaves 0, so the reading is only saved locally.
                    measeId = Integer.parseInt(result.replace("\"", ""));
                } catch (NumberFormatException e) {
                }
                if(measeId > 0){
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                    // The time string sent with the PUT is taken when the PUT is built, not from
                    // the reading's stored measurement time.
                    BaseRequest putReq = PostDataFactory.bloodUploadReq(mApp.getBodyId(), measeId, mBloodHigh, mBloodLow, mHeartValue, format.format(new Date()));
                    PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {
                        @Override
                        public void callback(String result) {
                            // Only a successful PUT sets isUpload to 1 before saving.
                            mUploadBlood.setIsUpload(1);
                            saveBloodValueToDB();
                        }

                        @Override
                        public void error(int errorCode, String errorMessage) {
                            saveBloodValueToDB();
                        }
                    }, String.class);
                }else{
                    saveBloodValueToDB();
                }
            }

            @Override
            public void error(int errorCode, String errorMessage) {
                saveBloodValueToDB();
            }
        }, String.class);
    }

    /**
     * Set by callApiStartUploadData and read by saveBloodValueToDB when the upload succeeds or
     * fails.
     */
    private BloodValueBean mUploadBlood = null;

    private void saveBloodValueToDB(){
        // Nothing is written if no upload has started.
        if(mUploadBlood != null){
            saveObjToDatabase(mUploadBlood, mUploadBlood.getId(), null);
        }
    }


    /**
     * Write results are not acted on; repeats come from the handler runnables instead.
     */
    @Override
    protected void onDeviceWrite(boolean isSuccess, byte[] data) {

    }
}
