/*
 * Picks a firmware image, reads the speaker's version over a Bluetooth serial socket and streams
 * the image to it in 16-byte blocks. A picked file is checked by its first 16 bytes
 * (getFileVerion, checkBinCorrect), then loaded whole into mFileBuffer when the update row is
 * tapped. startProgramming starts a reader thread on the socket input. Once device and file
 * versions pass the type-specific checks, executeThread sends a header frame and starts OadTask,
 * which calls programBlock on its own thread. Device replies move the shared mProgInfo position
 * (GETOTANotifyData) or end the run, and workers mostly report through EventBusReportItem events
 * that onMessageEvent handles on the main thread. Two main-thread timeouts guard the exchange: 4
 * seconds for the version reply and 8 seconds for the result after the last block.
 */
package com.quavidex.cgenie.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.beken.brtest.brtest.Conversion;
import com.beken.brtest.brtest.EventBusReportItem;
import com.beken.brtest.brtest.FileUnit;
import com.beken.brtest.brtest.OTAcrcCalcul;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.btspeaker.DeviceConnectManager;
import com.quavidex.cgenie.btspeaker.bt.SppManager;
import com.quavidex.cgenie.dialog.OTAUpdateFailDialogFragment;
import com.quavidex.cgenie.dialog.OTAUpdateSucceedDialogFragment;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;
import com.quavidex.cgenie.utils.ToastUI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtaActivity extends BaseActivity {
    private static final String TAG = OtaActivity.class.getSimpleName();

    /**
     * Period in ms of ProgTimerTask; each tick adds this to mProgInfo.iTimeElapsed.
     */
    private static final long TIMER_INTERVAL = 1000;
    /**
     * Largest accepted image, 1 MiB (1048576 bytes); getFileVerion rejects longer files and
     * loadFile reads into a buffer of this size.
     */
    private static final int FILE_BUFFER_SIZE = 1048576;
    private static final int FILE_BUFFER_SIZE_half = 528384;
    private static final int HAL_FLASH_WORD_SIZE = 16;
    /**
     * With both sizes at 16, ProgInfo.reset divides the header length by 16 / 16 = 1, so that
     * length counts 16-byte blocks directly.
     */
    private static final int OAD_BLOCK_SIZE = 16;
    /**
     * One block frame: six head bytes, two block-index bytes and OAD_BLOCK_SIZE data bytes, 6 + 2
     * + 16 = 24.
     */
    private static final int OAD_BUFFER_SIZE = 24;
    /**
     * Starting and lowest per-block pause in ms for OadTask; the floor of 2 there is written as a
     * literal.
     */
    private static final int SEND_INTERVAL = 2;

    private Context mContext;

    @BindView(R.id.img_left)
    ImageView mImgLeft;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.rl_allupdate)
    RelativeLayout mRl_allupdate;
    @BindView(R.id.pb_progress)
    ProgressBar mPb_progress;
    @BindView(R.id.tv_idle)
    TextView mTv_idle;
    @BindView(R.id.tv_allupdate_above)
    TextView mTv_allupdate_above;
    @BindView(R.id.tv_allupdate)
    TextView mTv_allupdate;
    @BindView(R.id.tv_selectfile)
    TextView mTv_selectfile;
    @BindView(R.id.tv_device_address_content)
    TextView mTv_device_address_content;
    @BindView(R.id.tv_device_status_content)
    TextView mTv_device_status_content;
    @BindView(R.id.tv_device_version_content)
    TextView mTv_device_version_content;
    @BindView(R.id.tv_device_rom_version_content)
    TextView mTv_device_rom_version_content;
    @BindView(R.id.tv_otafile_version_content)
    TextView mTv_otafile_version_content;
    @BindView(R.id.tv_otafile_rom_version_content)
    TextView mTv_otafile_rom_version_content;
    /**
     * 0 for an unrecognised image, 1 or 2 by the marker bytes 8–11 (see checkBinCorrect);
     * executeThread picks its version checks by it and sends nothing for 0.
     */
    private int OTAType = 0;

    private BluetoothSocket mSocket;

    private Thread mThread;

    /**
     * While false the version poll thread mRunnable keeps reading; a reply, a read error, the
     * 4-second timeout, a restarted poll, startProgramming or onDestroy set it true. Volatile
     * because the worker thread reads it.
     */
    private volatile boolean isTimeOut = true;
    /**
     * Whole firmware image; loadFile replaces it and programBlock slices it at mProgInfo.iBytes.
     */
    private byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
    private byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
    private ImgHdr mFileImgHdr = new ImgHdr();
    private Timer mTimer = null;
    private ProgInfo mProgInfo = new ProgInfo();
    private TimerTask mTimerTask = null;
    /**
     * True from startProgramming until a result, a send error or onDestroy; the reader thread,
     * OadTask and programBlock stop once it turns false. Volatile because those threads read it.
     */
    private volatile boolean mProgramming = false;
    /**
     * Content URI of the chosen image; cleared when its header fails the checks, so loadFile then
     * returns false.
     */
    private Uri mFilePath;

    private int chooseFileLength = 0;

    private final int minDelayTimer = SEND_INTERVAL;
    /**
     * Pause in ms between blocks in OadTask: lowered by one per sent block down to 2, raised to at
     * least 50 when the device asks for a block again.
     */
    private int DelayTimer = SEND_INTERVAL;
    /**
     * Non-zero lets OadTask call programBlock; executeThread sets it to 1.
     */
    private int mReadyToUpdate = 0;
    private byte[] mFileIndexBuffer;
    /**
     * Makes the 8-second end timer get armed only once after the last block; mTimeOutRunnable
     * clears it again.
     */
    private boolean isOTADone = false;
    /**
     * Checked in programBlock before each send; executeThread and setBlockIndex set it true.
     */
    private boolean canGo = false;
    private boolean canEdit = false;

    private DeviceConnectManager.ConnectStateListener mConnectStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Made before initUI because the connect thread started there may call setOTAstatus, which
        // posts to this handler; created on the main thread, it runs the timeout runnable there.
        mHandler_deviceversion = new Handler();
        initUI();
    }

    private void initUI() {
        //set top left
        mImgLeft.setImageResource(R.drawable.icon_back);  //设置返回箭头
        // Registered here and removed in onDestroy; link changes restart the version query or
        // reset the status labels.
        mConnectStateListener = getConnectStateListener();
        DeviceConnectManager.getInstance().addConnectStateListener(mConnectStateListener);
        // With no speaker ever linked there is no saved address to connect to.
        if (!SppManager.getInstance().isConnected() && !TextUtils.isEmpty(SharePreferecnceUtils.getLastDevice())) {
            String deviceConnetced = SharePreferecnceUtils.getLastDevice();
            // The saved device JSON holds platform fields that can't be read back; its address can.
            final BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                    new Gson().fromJson(deviceConnetced, JsonObject.class).get("mAddress").getAsString());
            mTv_device_address_content.setText(bluetoothDevice.getAddress());
            mTitle.setText(bluetoothDevice.getName());
            Log.e(TAG, "getAddress==" + bluetoothDevice.getAddress());
            // Socket creation and connect block, so they run off the main thread. On success the
            // socket goes to SppManager's link, which every later read and send uses, and
            // setOTAstatus(true) asks for the version.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unable to create==" + e.getMessage().toString());
                    }
                    try {
                        mSocket.connect();
                    } catch (IOException connectException) {
                        // Unable to connect; close the socket and report that the version can't be had.
                        connectException.printStackTrace();
                        Log.e(TAG, "connect is fail==" + connectException.getMessage().toString());
                        try {
                            mSocket.close();
                        } catch (IOException closeException) {
                            Log.e(TAG, "Unable to close socket during connection failure=" + connectException.getMessage().toString());
                        }
                        EventBus.getDefault().post(new EventBusReportItem(10));
                        return;
                    }
                    SppManager.getInstance().getLightingLink().setmBTSocket(mSocket);
                    setOTAstatus(true);
                }
            }).start();
        }
    }

    /**
     * With true and a live handler, restarts the version query: ends any running poll thread, arms
     * the 4-second timeout, sends an empty command and starts mRunnable to read the reply.
     */
    public void setOTAstatus(boolean isConnected) {
        // A link that comes up after onDestroy (the screen closed while connecting) asks nothing.
        if (isConnected && mHandler_deviceversion != null) {
            // Setting isTimeOut before interrupt is what ends the old loop, which only checks that
            // flag; join then waits, so two pollers never read the same input stream.
            if (mThread != null && mThread.isAlive()) {
                isTimeOut = true;
                mThread.interrupt();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            letGetVersionTrigger();
            SppManager.getInstance().sendCommand(new byte[]{});
            // Cleared only after the old thread has ended and just before the new one starts, so
            // the new loop does not exit at once.
            isTimeOut = false;
            mThread = new Thread(mRunnable);
            mThread.start();
        } else {
            if (mProgramming) {

            }
        }
    }

    /**
     * Polls the socket input without blocking until bytes arrive, then hands that whole chunk to
     * the main thread as event 12 (GETVersionData) and stops; an IOException also stops it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            while (!isTimeOut) {
                try {
                    int length = SppManager.getInstance().getLightingLink().getmBTSocket().getInputStream().available();
                    Log.e(TAG, "available  Y===" + length);
                    if (length > 0) {
                        byte[] buffer = new byte[length];
                        SppManager.getInstance().getLightingLink().getmBTSocket().getInputStream().read(buffer, 0, length);
                        EventBus.getDefault().post(new EventBusReportItem(12, buffer));
                        isTimeOut = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isTimeOut = true;
                    Log.e(TAG, "IOException==" + e.getMessage().toString());
                }
            }
            Log.e(TAG, "");
        }
    };
    private Handler mHandler_deviceversion;
    /**
     * Fires 4 seconds after letGetVersionTrigger if no version arrived: posts event 10 for the
     * failure toast and ends the poll loop.
     */
    private Runnable mRunnable_deviceversion = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new EventBusReportItem(10));
            isTimeOut = true;
        }
    };


    public void letGetVersionTrigger() {
        // Removing first keeps a single pending timeout when the query is restarted.
        mHandler_deviceversion.removeCallbacks(mRunnable_deviceversion);
        mHandler_deviceversion.postDelayed(mRunnable_deviceversion, 4000);
    }

    /**
     * Called when the version arrives or the link drops, so no late failure toast appears.
     */
    private void removeGetVersionTrigger() {
        mHandler_deviceversion.removeCallbacks(mRunnable_deviceversion);
    }

    /**
     * Refreshes the title, address and status labels from DeviceConnectManager; the disconnect
     * callback uses it so the old device is no longer shown.
     */
    private void isDeviceConnect() {
        if (DeviceConnectManager.getInstance().isConnected()) {
            if (null != DeviceConnectManager.getInstance().getDevice()) {
                mTv_device_address_content.setText(DeviceConnectManager.getInstance().getDevice().getAddress());
                mTitle.setText(DeviceConnectManager.getInstance().getDevice().getName());
            } else {
                mTv_device_address_content.setText("");
                mTitle.setText(R.string.firmware_update);
            }
            mTv_device_status_content.setText(R.string.ble_connected);
        } else {
            mTitle.setText(R.string.firmware_update);
            mTv_device_address_content.setText("");
            mTv_device_status_content.setText(R.string.ble_none);
        }
    }

    /**
     * Connecting asks for the version again; disconnecting updates the labels and drops the
     * pending version timeout.
     */
    private DeviceConnectManager.ConnectStateListener getConnectStateListener() {
        DeviceConnectManager.ConnectStateListener connectStateListener = new DeviceConnectManager.ConnectStateListener() {

            @Override
            public void onConnected() {
                Log.e(TAG, "isConnected = true");
                setOTAstatus(true);
            }

            @Override
            public void onDisConnected() {
                Log.e(TAG, "isConnected = false");
                isDeviceConnect();
                removeGetVersionTrigger();
            }
        };
        return connectStateListener;
    }

    public OtaActivity() {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_ota_flie;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    /**
     * tv_localfile opens the file picker, lay_left closes the screen, rl_allupdate starts an
     * update.
     */
    @OnClick({R.id.lay_left, R.id.rl_allupdate, R.id.tv_localfile})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_localfile:
                VersTest();
                break;
            case R.id.lay_left:
                finish();
                break;
            case R.id.rl_allupdate:
                Log.e("fafafafafa", "rl_allupdate");
                // Disabled first so a second tap cannot start another run; re-enabled below if
                // loading fails, or later by clickSTOPButton.
                mRl_allupdate.setEnabled(false);
                mTv_allupdate_above.setVisibility(View.VISIBLE);
                // loadFile must fill mFileBuffer and mFileImgHdr before startProgramming, because
                // mProgInfo.reset takes the block count from the header length.
                if (loadFile()) {
                    mPb_progress.setProgress(0);
                    startProgramming();
                } else {
                    mRl_allupdate.setEnabled(true);
                    mTv_allupdate_above.setVisibility(View.GONE);
                    Toast.makeText(this, "load file fail", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void rewriteDataAndCRC() {
        byte[] buffer = "BK3266_smart".getBytes();
        byte[] mTest = hexStringToByteArray("BK3266_smart");
        StringBuilder sb = new StringBuilder(32);
        if (mFileBuffer[4] == 0x30) {
            if (filelength > 530000) {
                mFileBuffer[1032213] = mTest[0];
                mFileBuffer[1032212] = mTest[1];
                mFileBuffer[1032211] = mTest[2];
                mFileBuffer[1032210] = mTest[3];
                mFileBuffer[1032209] = mTest[4];
                mFileBuffer[1032208] = mTest[5];
                for (int i = 0; i < 32; i++) {
                    mFileBuffer[1032214 + i] = 0;
                }
                for (int i = 0; i < buffer.length; i++) {
                    mFileBuffer[1032214 + i] = buffer[i];
                    sb.append(String.format("", mFileBuffer[1032214 + i]));
                }
            } else {
                mFileBuffer[507925] = mTest[0];
                mFileBuffer[507924] = mTest[1];
                mFileBuffer[507923] = mTest[2];
                mFileBuffer[507922] = mTest[3];
                mFileBuffer[507921] = mTest[4];
                mFileBuffer[507920] = mTest[5];
                for (int i = 0; i < 32; i++) {
                    mFileBuffer[507926 + i] = 0;
                }
                for (int i = 0; i < buffer.length; i++) {
                    mFileBuffer[507926 + i] = buffer[i];
                    sb.append(String.format("", mFileBuffer[507926 + i]));
                }
            }
            Log.e(TAG, sb.toString());
            new OTAcrcCalcul(mFileBuffer, true, chooseFileLength);
        } else if (mFileBuffer[4] == 0x31)
        {
            if (filelength > 530000) {
                Log.e(TAG, "");
                mFileBuffer[1036309] = mTest[0];
                mFileBuffer[1036308] = mTest[1];
                mFileBuffer[1036307] = mTest[2];
                mFileBuffer[1036306] = mTest[3];
                mFileBuffer[1036305] = mTest[4];
                mFileBuffer[1036304] = mTest[5];
                for (int i = 0; i < 32; i++) {
                    mFileBuffer[1036310 + i] = 0;
                }
                for (int i = 0; i < buffer.length; i++) {
                    mFileBuffer[1036310 + i] = buffer[i];
                    sb.append(String.format("", mFileBuffer[1036310 + i]));
                }
            } else {
                Log.e(TAG, "");
                mFileBuffer[512021] = mTest[0];
                mFileBuffer[512020] = mTest[1];
                mFileBuffer[512019] = mTest[2];
                mFileBuffer[512018] = mTest[3];
                mFileBuffer[512017] = mTest[4];
                mFileBuffer[512016] = mTest[5];
                for (int i = 0; i < 32; i++) {
                    mFileBuffer[512022 + i] = 0;
                }
                for (int i = 0; i < buffer.length; i++) {
                    mFileBuffer[512022 + i] = buffer[i];
                    sb.append(String.format("", mFileBuffer[512022 + i]));
                }
            }
            Log.e(TAG, sb.toString());
            new OTAcrcCalcul(mFileBuffer, true, chooseFileLength);
        }
    }

    private int filelength;

    /**
     * Starts one reader thread for the whole run, then either goes straight to executeThread when
     * a device version is already shown, or sends an empty command so the device's reply supplies
     * it.
     */
    private void startProgramming() {
        mProgramming = true;
        DelayTimer = SEND_INTERVAL;
        // Ends the version poll loop so only the new reader consumes the socket input.
        if (mThread != null && mThread.isAlive()) {
            isTimeOut = true;
            mThread.interrupt();
        }
        // Zeroes position and time and sets nBlocks from the loaded header.
        mProgInfo.reset();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "bbb thread start");
                // Handles device frames by size: chunks over 7 bytes are matched on bytes 2 and 3,
                // exactly 7 bytes is the final result, and fewer than 7 bytes stay unread until
                // more arrive.
                while (mProgramming) {
                    try {
                        int length = SppManager.getInstance().getLightingLink().getmBTSocket().getInputStream().available();
                        if (length > 7) {
                            byte[] buffer = new byte[length];
                            SppManager.getInstance().getLightingLink().getmBTSocket().getInputStream().read(buffer, 0, length);
                            StringBuilder sb = new StringBuilder(buffer.length);
                            for (byte byteChar : buffer)
                                sb.append(String.format("", byteChar));
                            Log.e(TAG, sb.toString());
                            // Pair 5/0x10, the same pair programBlock sends, is a block request
                            // for GETOTANotifyData.
                            if (buffer[2] == 5 && buffer[3] == 0x10) {
                                GETOTANotifyData(buffer);
                            } else if (buffer[2] == 1 && buffer[3] == 0x10) {
                                // On its first arrival the header frame is sent again; with no
                                // device version shown yet the reply is also forwarded as event
                                // 12, so GETVersionData shows it and calls executeThread. Once
                                // first_in is cleared, another such reply posts a failure result.
                                if (first_in) {
                                    Log.e(TAG, "first receive");
                                    byte[] array = new byte[6 + OAD_BLOCK_SIZE];
                                    array[0] = (byte) 0x8d;
                                    array[1] = (byte) 0x85;
                                    array[2] = (byte) 0x01;
                                    array[3] = (byte) 0x10;
                                    array[4] = (byte) OAD_BLOCK_SIZE;
                                    array[5] = (byte) 0x00;
                                    System.arraycopy(mFileBuffer, 0, array, 6, OAD_BLOCK_SIZE);
                                    if (mTv_device_version_content.getText().length() != 0) {
                                        first_in = false; // the version was shown: executeThread already ran
                                    } else {
                                        EventBus.getDefault().post(new EventBusReportItem(12, buffer));
                                    }
                                    SppManager.getInstance().sendCommand(array);
                                } else {
                                    Log.e(TAG, "receive twice");
                                    EventBus.getDefault().post(new EventBusReportItem(11, 0L));
                                }
                            }
                        } else if (length == 7) {
                            byte[] buffer = new byte[length];
                            SppManager.getInstance().getLightingLink().getmBTSocket().getInputStream().read(buffer, 0, length);
                            StringBuilder sb = new StringBuilder(buffer.length);
                            for (byte byteChar : buffer)
                                sb.append(String.format("", byteChar));
                            // Byte 6 holds the outcome: 1 posts success, anything else failure;
                            // both cancel the 8-second end timer.
                            if (buffer[6] == 1)
                                EventBus.getDefault().post(new EventBusReportItem(11, 1L));
                            else {
                                EventBus.getDefault().post(new EventBusReportItem(11, 0L));
                            }
                            mHandler.removeCallbacks(mTimeOutRunnable);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new EventBusReportItem(11, 0L));
                        break;
                    }
                }
                Log.e(TAG, "bbb thread done");
            }
        }).start();
        if (mTv_device_version_content.getText().length() != 0) {
            //get ota version correct continue communicate for ota
            executeThread();
        } else {
            SppManager.getInstance().sendCommand(new byte[]{});
        }
    }

    /**
     * Set by the device's first request for block 0; OadTask sends no blocks until it is true.
     */
    private boolean flagTag = false;

    /**
     * Runs on the reader thread: takes the requested block from bytes 6–7 and moves mProgInfo
     * there, keeping iBytes = block × 16, so a request for block 300 sets iBytes to 4800. A
     * request equal to nBlocks means every block arrived and is only logged.
     */
    public void GETOTANotifyData(byte[] oadReceiveBuffer) {
        long blockReq = (Conversion.buildUint16(oadReceiveBuffer[7], oadReceiveBuffer[6]));
        Log.e(TAG, "get back data blockReq: " + blockReq + ", nBlocks:" + mProgInfo.nBlocks);
        if (mProgInfo.nBlocks == blockReq && mProgramming) {
            Log.e(TAG, "nBlock " + mProgInfo.nBlocks + " iBlock " + mProgInfo.iBlocks + "ready to stop OTA");
        } else {
            if (blockReq == 0 && !flagTag) //动作正常只进一次
            {
                flagTag = true;
                mProgInfo.iBlocks = blockReq;
                mProgInfo.iBytes = blockReq * OAD_BLOCK_SIZE;
            } else {
                // Any later request is a resend or rewind, so the pause is raised to at least 50
                // ms; OadTask then lowers it by 1 ms per block sent.
                mProgInfo.iBlocks = blockReq;
                mProgInfo.iBytes = blockReq * OAD_BLOCK_SIZE;
                if (DelayTimer < 50) {
                    DelayTimer = 50;
                }
            }
        }
    }

    /**
     * Reads the picked image into a fresh 1 MiB buffer and parses its header: version from bytes
     * 4–5, length in blocks from 6–7, ROM version from 14–15 and the marker bytes 8–11. Returns
     * false with no path or on an I/O error.
     */
    private boolean loadFile() {
        if (mFilePath == null) {
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(mFilePath);
            mFileBuffer = new byte[FILE_BUFFER_SIZE];

            // Bytes the stream reports as readable without blocking, taken as the file length.
            chooseFileLength = inputStream.available();
            inputStream.read(mFileBuffer, 0, mFileBuffer.length);
            Log.e(TAG, "avaible" + String.valueOf(inputStream.available()));
            inputStream.close();
        } catch (IOException e) {
            return false;
        }

        mFileImgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
        mFileImgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]);
        mFileImgHdr.rom_ver = Conversion.buildUint16(mFileBuffer[15], mFileBuffer[14]);
        System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);

        displayStats();

        return true;
    }


    /**
     * Opens the system picker for an openable file; request code 2 is what onActivityResult
     * matches, and a toast asks to install an app when nothing can handle the intent.
     */
    public void VersTest() {
        File sdPathDir = new File(FileUnit.getSDPath());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/octet-stream"});
        PackageManager pm = this.getPackageManager();
        List list = pm.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            startActivityForResult(intent, 2);
        } else {
            ToastUI.showShort(R.string.install_a_app_first);
        }
    }

    /**
     * Keeps the URI only if its header passes getFileVerion and only then shows the name;
     * otherwise clears it so a later start fails in loadFile.
     */
    public void setOutSideFileData(String fileName, Uri path) {
        mFilePath = path;
        if (getFileVerion()) {
            mTv_selectfile.setText(fileName);
        } else {
            mFilePath = null;
            ToastUI.showShort(R.string.not_a_correct_bin);
        }
    }

    /**
     * Reads only the first 16 bytes and rejects files of 16 bytes or less, over 1 MiB, or without
     * a known marker. On success shows file and ROM versions in hex, higher index first: bytes 4 =
     * 0x05 and 5 = 0x01 give "0105".
     */
    private boolean getFileVerion() {
        mFileIndexBuffer = new byte[16];
        StringBuilder sb;
        InputStream mIs;
        try {
            mIs = getContentResolver().openInputStream(mFilePath);
            filelength = mIs.available();
            if (filelength > 530000)
            {
                Log.e(TAG, "");
            } else {
                Log.e(TAG, "");
            }
            if (mIs.available() <= 16) {
                mIs.close();
                return false;
            }
            mIs.read(mFileIndexBuffer, 0, 16);
            mIs.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString()); // 返回文本字符串
            return false;
        }


        // Checked after the read so no image larger than mFileBuffer is accepted.
        if (filelength > FILE_BUFFER_SIZE)
        {
            return false;
        } else if (checkBinCorrect()) {
            //file version
            sb = new StringBuilder(5);
            sb.append(String.format("%02X", mFileIndexBuffer[5]));
            sb.append(String.format("%02X", mFileIndexBuffer[4]));
            Log.e(TAG, "file version" + sb.toString());
            // executeThread compares these labels as text with the device labels, so both sides
            // must keep the same %02X format and byte order.
            mTv_otafile_version_content.setText(sb.toString());


            sb = new StringBuilder(5); //ROM version
            sb.append(String.format("%02X", mFileIndexBuffer[15]));
            sb.append(String.format("%02X", mFileIndexBuffer[14]));
            Log.e(TAG, "rom version" + sb.toString());
            mTv_otafile_rom_version_content.setText(sb.toString());
            return true;
        } else {
            ToastUI.showShort(R.string.not_a_correct_bin);
        }
        return false;
    }

    /**
     * Classifies the image by header bytes 8–11: all four 0x42 gives type 1, all four 0x53 type 2,
     * anything else type 0 and false. Sets OTAType as a side effect, which executeThread relies
     * on.
     */
    public boolean checkBinCorrect() {
        byte[] tmp = new byte[4];
        System.arraycopy(mFileIndexBuffer, 8, tmp, 0, 4);
        StringBuilder sb = new StringBuilder(5);
        sb.append(String.format("", tmp[0]));
        sb.append(String.format("", tmp[1]));
        sb.append(String.format("", tmp[2]));
        sb.append(String.format("", tmp[3]));
        Log.e(TAG, sb.toString());
        if ((tmp[0] == 0x42) && (tmp[1] == 0x42) && (tmp[2] == 0x42) && (tmp[3] == 0x42)) {
            OTAType = 1; //B
            Log.e(TAG, "Partial OTA");
            return true;
        } else if ((tmp[0] == 0x53) && (tmp[1] == 0x53) && (tmp[2] == 0x53) && (tmp[3] == 0x53)) {
            OTAType = 2; //S
            Log.e(TAG, "");
            return true;
        } else {
            OTAType = 0;
            Log.e(TAG, "Start OTA");
            return false;
        }
    }


    /**
     * Main-thread sink for worker events: 12 version reply, 10 version failure, 13 refused update,
     * 15 end timeout, 11 final result whose count is 0 for failure and non-zero for success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusReportItem event) {
        Log.e(TAG, "event.getEventIndex()==" + event.getEventIndex());
        if (event.getEventIndex() == 12) {
            GETVersionData(event.getArray());
        } else if (event.getEventIndex() == 10) {
            Toast.makeText(this, R.string.get_device_version_fail, Toast.LENGTH_SHORT).show();
        } else if (event.getEventIndex() == 13) {
            clickSTOPButton();
        } else if (event.getEventIndex() == 15) {
            OTAUpdateFailDialogFragment fragment_fail = new OTAUpdateFailDialogFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment_fail, "");
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved.
            transaction.commitAllowingStateLoss();
            fragment_fail.setCancleOnClick(new OTAUpdateFailDialogFragment.CancleOnClick() {
                @Override
                public void cancle() {
                    finish();
                }
            });
        } else if (event.getEventIndex() == 11) {
            if (event.getEventCount() == 0) {
                Log.e(TAG, "");
                // Cleared before the dialog so the reader and OadTask loops stop.
                mProgramming = false;
                ByeByeFunction(false);
            } else {
                Log.e(TAG, "");
                mProgramming = false;
                ByeByeFunction(true);
            }
        }
    }

    /**
     * Shows the success or failure dialog; closing either one finishes the screen.
     */
    private void ByeByeFunction(boolean isSuccess) {
        if (isSuccess) {
            setOTAstatus(false);
            OTAUpdateSucceedDialogFragment fragment_succeed = new OTAUpdateSucceedDialogFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment_succeed, "");
            transaction.commitAllowingStateLoss();
            fragment_succeed.setCancleOnClick(new OTAUpdateFailDialogFragment.CancleOnClick() {
                @Override
                public void cancle() {
                    finish();
                }
            });
        } else {
            setOTAstatus(false);
            OTAUpdateFailDialogFragment fragment_fail = new OTAUpdateFailDialogFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment_fail, "");
            transaction.commitAllowingStateLoss();
            fragment_fail.setCancleOnClick(new OTAUpdateFailDialogFragment.CancleOnClick() {
                @Override
                public void cancle() {
                    finish();
                }
            });
        }

    }

    /**
     * Undoes the start-button lock after a refused update; ignored when no run was started.
     */
    private void clickSTOPButton() {
        if (mProgramming) {
            mRl_allupdate.setEnabled(true);
            mTv_allupdate_above.setVisibility(View.GONE);
            resetDisplay();
        }
    }

    private void resetDisplay() {
        mTv_idle.setVisibility(View.VISIBLE);
        mTv_idle.setText(R.string.idle);
        mPb_progress.setProgress(0);
    }

    /**
     * Shows the device version from bytes 7 then 6 in hex, so 0x01 and 0x03 give "0103"; the ROM
     * version comes from bytes 15 and 14 only for a 16-byte reply, else "FFFF". Cancels the
     * version timeout and, during a run, continues with executeThread.
     */
    public void GETVersionData(byte[] receiveBuffer) {
        StringBuilder sb = new StringBuilder(receiveBuffer.length);
        sb.append(String.format("%02X", receiveBuffer[7]));
        sb.append(String.format("%02X", receiveBuffer[6]));
        Log.e(TAG, "version " + sb.toString());
        mTv_device_version_content.setText(sb.toString());
        sb = new StringBuilder(receiveBuffer.length);
        Log.e(TAG, String.valueOf(receiveBuffer.length));
        if (receiveBuffer.length == 16) {
            sb.append(String.format("%02X", receiveBuffer[15]));
            sb.append(String.format("%02X", receiveBuffer[14]));
        } else {
            sb.append("FF");
            sb.append("FF");
        }
        Log.e(TAG, "rom version " + sb.toString());
        mTv_device_rom_version_content.setText(sb.toString());
        removeGetVersionTrigger();

        if (mProgramming) {
            executeThread();
        }
    }

    /**
     * Decides whether to send, comparing the version labels as strings, and posts event 13 to undo
     * the start button when the update is refused. Otherwise sends the header frame, then starts
     * OadTask and the one-second timer.
     */
    public void executeThread() {
        // Type 2 is refused only when device and file versions match.
        if (OTAType == 2 && mTv_device_version_content.getText().toString().equals(mTv_otafile_version_content.getText().toString())) {
            Toast.makeText(this, R.string.rom_version_the_same, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new EventBusReportItem(13, 0L));  //clear Ui
            return;
        }
        // Type 1 needs a different version but the same ROM version as the device.
        if (OTAType == 1) {
            if (mTv_device_version_content.getText().toString().equals(mTv_otafile_version_content.getText().toString())) {
                Toast.makeText(this, R.string.version_the_same, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new EventBusReportItem(13, 0L));
                return;
            } else if (!mTv_otafile_rom_version_content.getText().toString().equals(mTv_device_rom_version_content.getText().toString())) {
                Toast.makeText(this, R.string.rom_version_not_the_same, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new EventBusReportItem(13, 0L));
                return;
            }
        }
        // A type 0 file was already refused by setOutSideFileData, so nothing is sent here.
        if (OTAType == 0) {
            return;
        }

        // Header frame: six head bytes, byte 4 giving the 16 data bytes that follow, then the
        // first 16 bytes of the image.
        byte[] oadBuffer = new byte[6 + OAD_BLOCK_SIZE];
        oadBuffer[0] = (byte) 0x8d;
        oadBuffer[1] = (byte) 0x85;
        oadBuffer[2] = (byte) 0x01;
        oadBuffer[3] = (byte) 0x10;
        oadBuffer[4] = (byte) OAD_BLOCK_SIZE;
        oadBuffer[5] = (byte) 0x00;
        System.arraycopy(mFileBuffer, 0, oadBuffer, 6, OAD_BLOCK_SIZE);
        StringBuilder sb2 = new StringBuilder(oadBuffer.length);
        for (byte byteChar : oadBuffer)
            sb2.append(String.format("", byteChar));
        Log.e(TAG, "first data for ffc1 " + sb2.toString());
        SppManager.getInstance().sendCommand(oadBuffer);

        {
            // Set before OadTask starts so its loop may send; blocks still wait for flagTag, i.e.
            // the device's request for block 0.
            mReadyToUpdate = 1;

            canGo = true;
            Thread sleepThread = new Thread(new OadTask());
            sleepThread.start();

            mTimer = new Timer();
            mTimerTask = new ProgTimerTask();
            // Starts at once and ticks every second to drive the elapsed time used by
            // displayStats.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);
        }
        return;
    }

    /**
     * Called from OadTask: builds one 24-byte frame for block iBlocks, index in bytes 6–7 and 16
     * image bytes from offset iBytes (block 10 reads offsets 160–175). It moves on through
     * setBlockIndex only when the send reports success, so a failed send repeats the same block
     * next call.
     */
    private void programBlock() {
        if (!mProgramming)
            return;
        if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
            mOadBuffer = new byte[OAD_BUFFER_SIZE];
            mOadBuffer[0] = (byte) 0x8d;
            mOadBuffer[1] = (byte) 0x85;
            mOadBuffer[2] = (byte) 0x05;
            mOadBuffer[3] = (byte) 0x10;
            // 0x12 = 18 counts the bytes after the head: two index bytes plus 16 data bytes.
            mOadBuffer[4] = (byte) 0x12;
            mOadBuffer[5] = (byte) 0x00;
            mOadBuffer[6] = Conversion.loUint16(mProgInfo.iBlocks);
            mOadBuffer[7] = Conversion.hiUint16(mProgInfo.iBlocks);
            System.arraycopy(mFileBuffer, (int) mProgInfo.iBytes, mOadBuffer, 8, OAD_BLOCK_SIZE);
            try {
                if (SppManager.getInstance().getLightingLink().getmBTSocket().getOutputStream() != null) {
                    if (canGo) {                           //canGo是指收到上一包就允许发下一包的意思
                        if (SppManager.getInstance().sendCommand(mOadBuffer, mOadBuffer.length)) {
                            setBlockIndex(1);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                mProgramming = false;
                Log.e(TAG, e.toString()); // 返回文本字符串
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OtaActivity.this, "something wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // isOTADone makes repeated calls past the last block arm the end timer only once; the
            // reader thread cancels it when the 7-byte result arrives.
            if (!isOTADone) {
                isOTADone = true;
                // all blocks sent: report a failure if no end response arrives within 8 seconds
                mHandler.removeCallbacks(mTimeOutRunnable);
                mHandler.postDelayed(mTimeOutRunnable, 8000);
            }
        }
        // Once the run has stopped, refreshes the stats and shows the start row on the main
        // thread.
        if (!mProgramming) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayStats();
                        mRl_allupdate.setVisibility(View.VISIBLE);
                    }
                });
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString()); // 返回文本字符串
            }
        }
    }

    /**
     * Created with the activity on the main thread, so the end timeout runs there even when armed
     * from OadTask.
     */
    private Handler mHandler = new Handler();
    /**
     * Fires 8 seconds after the last block unless cancelled: clears isOTADone and posts event 15
     * for the failure dialog.
     */
    private Runnable mTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            isOTADone = false;
            EventBus.getDefault().post(new EventBusReportItem(15));
        }
    };

    /**
     * Send loop for the run: sleeps 2 ms, then sends up to 10 blocks with DelayTimer ms after
     * each, and refreshes the stats text about once per second of summed sleep time. Starting at
     * DelayTimer 50, ten blocks sleep 49 down to 40 ms, 445 ms in all, leaving DelayTimer at 40.
     */
    private class OadTask implements Runnable {
        long elapsedMs = 0;

        @Override
        public void run() {
            while (mProgramming) {

                try {
                    elapsedMs += 2;
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int i = 0;
                // flagTag holds sending back until the device requests block 0; the pause shrinks
                // per block but not below 2 ms.
                while (i < 10 & mProgramming && flagTag) {
                    if (mReadyToUpdate > 0) {
                        programBlock();
                        ++i;
                        if (DelayTimer > 2) {
                            DelayTimer -= 1; //每packet减少1ms延时
                        }
                    }
                    try {
                        elapsedMs += DelayTimer;
                        Thread.sleep(DelayTimer);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Keeps the remainder so the next refresh stays about one second after this one.
                if (elapsedMs >= 1000) {
                    elapsedMs = elapsedMs % 1000;
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                displayStats();

                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e(TAG, "something wrong 2");
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread and adds one second per tick to the elapsed time.
     */
    private class ProgTimerTask extends TimerTask {
        @Override
        public void run() {
            mProgInfo.iTimeElapsed += TIMER_INTERVAL;
        }
    }

    /**
     * Shows elapsed and estimated seconds plus bytes sent and rate, skipped until a full second
     * has passed, which also avoids dividing by zero seconds. A 1024-block header (16384 bytes)
     * with 4096 bytes sent after 4 s gives 1024 bytes/s and 16384 / 4096 × 4 = 16 s estimated.
     */
    private void displayStats() {
        int iBytesPerSec;
        float fTimeEstimated;
        int iTimeElapsedSec;
        int fTimeEstimatedSec;

        iTimeElapsedSec = mProgInfo.iTimeElapsed / 1000;
        if (iTimeElapsedSec > 0) {
            iBytesPerSec = ((int) (mProgInfo.iBytes / iTimeElapsedSec));
            // With iBytes still 0 the float division gives infinity and the int cast yields
            // Integer.MAX_VALUE.
            fTimeEstimated = (((float) (mFileImgHdr.len * HAL_FLASH_WORD_SIZE)
                    / mProgInfo.iBytes) * iTimeElapsedSec);
            fTimeEstimatedSec = (int) fTimeEstimated;
            String progressMsg = String
                    .format("Time: %d / %d sec", iTimeElapsedSec,
                            fTimeEstimatedSec)
                    + String.format("    Bytes: %d (%d/sec)", mProgInfo.iBytes,
                    iBytesPerSec);
            mTv_idle.setText(progressMsg);
        }
    }

    /**
     * Index 1 means the frame went out: reopens canGo and moves one block forward, setting the bar
     * to 100 × iBlocks / nBlocks, so 512 of 1024 gives 50. Any other index only reopens canGo, and
     * nothing changes once the run has stopped.
     */
    public void setBlockIndex(final int index) {
        if (mProgramming) {
            try {
                if (index == 1) {
                    canGo = true;
                    if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
                        mProgInfo.iBlocks++;
                        mProgInfo.iBytes += OAD_BLOCK_SIZE;
                        mPb_progress.setProgress((short) (100 * mProgInfo.iBlocks / mProgInfo.nBlocks));
                    }
                } else {
                    canGo = true;
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString()); // 返回文本字符串
            }
        }
    }

    private void stopProgramming() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        mProgramming = false;
    }

    /**
     * Transfer position shared by the reader thread, OadTask and the timer: iBlocks is the next
     * block to send, iBytes its offset (iBlocks × 16), nBlocks the total and iTimeElapsed
     * milliseconds.
     */
    private class ProgInfo {
        long iBytes = 0;
        long iBlocks = 0;
        long nBlocks = 0;
        int iTimeElapsed = 0;

        void reset() {
            iBytes = 0;
            iBlocks = 0;
            iTimeElapsed = 0;

            // The divisor is 16 / 16 = 1, so nBlocks equals the header length: a length of 1024
            // gives 1024 blocks, 16384 bytes.
            nBlocks = (mFileImgHdr.len) / (OAD_BLOCK_SIZE / HAL_FLASH_WORD_SIZE);
        }
    }

    /**
     * Header fields of the loaded image, filled by loadFile; -1 until then.
     */
    private class ImgHdr {
        long ver = -1;
        long len = -1;
        long rom_ver = -1;
        byte[] uid = new byte[4];
    }

    /**
     * Turns each pair of characters into one byte, first digit high, so "0A1F" gives {0x0A, 0x1F}.
     * Character.digit returns -1 for a non-hex character, and an odd length makes the last
     * charAt(i + 1) throw.
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Handles only the picker's request code 2 with a result; the name shown is the last path
     * segment of the URI string, so a URI ending in /fw.bin shows "fw.bin".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 2 && resultCode == RESULT_OK) {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            File file = new File(uri + "");
            Log.e(TAG, uri.getPath());
            setOutSideFileData(file.getName(), uri);
        }
    }

    /**
     * Stops what the screen started: unregisters the link listener, cancels the version and end
     * timeouts, and ends the poll, reader and send loops through their flags.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceConnectManager.getInstance().removeConnectStateListener(mConnectStateListener);
        mHandler_deviceversion.removeCallbacks(mRunnable_deviceversion);
        mHandler_deviceversion = null;
        mHandler.removeCallbacksAndMessages(null);
        mProgramming = false;
        isTimeOut = true;
    }

    /**
     * Cleared by the reader thread when the header reply arrives with a version already shown; a
     * later header reply then counts as a failure.
     */
    private boolean first_in = true;
}
