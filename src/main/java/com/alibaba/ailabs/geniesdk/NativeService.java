/*
 * Background service that turns system broadcasts into calls on the voice controller and the
 * native core. Volume and battery changes become status notifications, and Bluetooth pairing and
 * a2dp-sink events become Bluetooth status updates. HDMI and screen on/off become setModeChange
 * calls, dream start/stop sets the screen-saver state, and home-key or media-mount events hide the
 * UI. The receiver is registered in onCreate and removed in onDestroy, and onBind hands out the
 * Controller's ASR binder for one action only. Handlers assume the Controller and AiLabsCore
 * singletons already exist, and any exception they throw is caught and printed.
 */
package com.alibaba.ailabs.geniesdk;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.geniesdk.status.StatusManager;
import com.alibaba.ailabs.geniesdk.status.StatusModel;
import com.alibaba.ailabs.geniesdk.status.SystemStatusUtis;
import com.yunos.tv.alitvasr.controller.Controller;

public class NativeService extends Service{
	
	static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
	static final String SINK_STATUS ="android.bluetooth.a2dp-sink.profile.action.CONNECTION_STATE_CHANGED";
	static final String TAG="NativeService";
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.VOLUME_CHANGED_ACTION");
			filter.addAction("android.media.MASTER_VOLUME_CHANGED_ACTION");
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(ACTION_HDMI_PLUGGED);
			filter.addAction("ACTION_BT_PAIR_CHANGED");
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
			filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
			filter.addAction(SINK_STATUS);
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction(Intent.ACTION_DREAMING_STARTED);
			filter.addAction(Intent.ACTION_DREAMING_STOPPED);

			// Needs its own filter because ACTION_MEDIA_MOUNTED intents carry a file: URI, and a
			// filter matches intents with data only when it declares a scheme. Adding the scheme
			// to the main filter would stop it matching the actions that carry no data.
			IntentFilter unLockIntentfilter = new IntentFilter();
			unLockIntentfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			unLockIntentfilter.addDataScheme("file");
			// The same receiver is registered with both filters. An exception here is printed and
			// onCreate still completes.
			registerReceiver(receiver, filter);
			registerReceiver(receiver, unLockIntentfilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not sticky: if the process is killed, the system does not recreate the service until it
		// is started again.
		return START_NOT_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		String action;
		if (intent != null) {
			action = intent.getAction();
		} else {
			action = null;
		}
		Log.e("NativeService", "action = " + action);
		// Only the ASR service action yields a binder; any other or missing action returns null,
		// so that bind gets no interface.
		if (TextUtils.equals(action, "com.yunos.tv.alitvasr.service")) {
			return Controller.getInstance().getClientManager().getIAliTVASR();
		}
		return null;
	}
	
	@Override
	public void onDestroy() {
		try{
			// One unregister removes the receiver from both filters registered in onCreate; the
			// catch covers the case where registration never happened.
			unregisterReceiver(receiver);
		}catch(Exception err){
			err.printStackTrace();
		}
		super.onDestroy();
	}
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "action" + intent.getAction());
			try {
				if (intent.getAction()!=null) {
						if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
							|| intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
							|| intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
						Controller.getInstance();
					} else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")
					        || intent.getAction().equals("android.media.MASTER_VOLUME_CHANGED_ACTION")) {
						// The volume and battery handlers read the current state through
						// SystemStatusUtis rather than from the intent, and they skip the update
						// when the Controller singleton is null.
						if (Controller.getInstance() != null) {
							Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_SPEAKER_STATUS, SystemStatusUtis.getSpeakerStatus(context), true);
						}
					} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
						if (Controller.getInstance() != null) {
							Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_POWER_STATUS, SystemStatusUtis.getPowerStatus(context), true);
						}
					} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
						if (Controller.getInstance() != null) {
							Controller.getInstance().getUiManager().hideUi();
						}
					} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
						// Only the homekey reason hides the UI; other reasons, or no reason at
						// all, are ignored.
						String reason = intent.getStringExtra("reason");
						if (reason != null) {
							if (reason.equals("homekey")) {
								if (Controller.getInstance() != null) {
									Controller.getInstance().getUiManager().hideUi();
								}
							}
						}
					} else if ("ACTION_BT_PAIR_CHANGED".equalsIgnoreCase(intent.getAction())) {
						String param = intent.getStringExtra("param");
						boolean status = intent.getBooleanExtra("status", false);
						String reason = intent.getStringExtra("reason");
						Log.e("ACTION_BOND", "param:" + param + " status:" + status + " reason:" + reason);
						// Starts from the current Bluetooth status and overwrites it only when
						// param is discoverable; otherwise the fetched value is sent unchanged.
						// Discoverable on gives BLUE_PAIR_START. Off with reason timeout gives
						// BLUE_PAIR_FAIL, and any other reason gives BLUE_DISCONNECTED.
						StatusModel.BluetoothStatusData data = SystemStatusUtis.getBluetoothStatus();
						if ("discoverable".equalsIgnoreCase(param)) {
							if (status) {
								Log.e("ACTION_BOND", "blue tooth open");
								data.status = StatusModel.BLUE_PAIR_START;
							} else {
								if ("user".equalsIgnoreCase(reason)) {
									Log.e("ACTION_BOND", "blue tooth closed by user");
									data.status = StatusModel.BLUE_DISCONNECTED;
								} else if ("timeout".equalsIgnoreCase(reason)) {
									Log.e("ACTION_BOND", "blue tooth closed timeout");
									data.status = StatusModel.BLUE_PAIR_FAIL;
								} else {
									Log.e("ACTION_BOND", "blue tooth closed reason:"+reason);
									data.status = StatusModel.BLUE_DISCONNECTED;
								}
							}
						}
						Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_BLUETOOTH_STATUS, data, true);
					} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						StatusModel.BluetoothStatusData data = SystemStatusUtis.getBluetoothStatus();
						Log.d("ACTION_BOND", "status=" + device.getBondState() );
						// BOND_NONE maps to pair fail, BOND_BONDING to pair start and BOND_BONDED
						// to connected; any other value keeps the fetched status.
						switch (device.getBondState()) {
						case BluetoothDevice.BOND_NONE:
							data.status = StatusModel.BLUE_PAIR_FAIL;
							break;
						case BluetoothDevice.BOND_BONDING:
							data.status = StatusModel.BLUE_PAIR_START;
							break;
						case BluetoothDevice.BOND_BONDED:
							data.status = StatusModel.BLUE_CONNECTED;
							break;
						}
						Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_BLUETOOTH_STATUS, data, true);
					} else if (SINK_STATUS.equals(intent.getAction())) {
						// The default of 0 equals BluetoothProfile.STATE_DISCONNECTED, so an
						// intent without the extra is reported as disconnected. Connecting and
						// disconnecting states keep the fetched status.
						int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
						Log.d(TAG, "status = " + state);
						StatusModel.BluetoothStatusData data = SystemStatusUtis.getBluetoothStatus();
						if (BluetoothProfile.STATE_DISCONNECTED == state) {
							data.status = StatusModel.BLUE_DISCONNECTED;
						} else if (BluetoothProfile.STATE_CONNECTED == state) {
							data.status = StatusModel.BLUE_CONNECTED;
						}
						Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_BLUETOOTH_STATUS, data, true);
					} else if (ACTION_HDMI_PLUGGED.equals(intent.getAction())) {
						// A state extra of true sends setModeChange(HDMI_TYPE, SCREEN_MODE), while
						// false or a missing extra sends GENIE_MODE. The no-argument getInstance
						// returns null if the core was never created, and the resulting exception
						// is caught below.
						if (intent.getBooleanExtra("state", false)) {
							AiLabsCore.getInstance().setModeChange(AiLabsCore.HDMI_TYPE, AiLabsCore.SCREEN_MODE);
						} else {
							AiLabsCore.getInstance().setModeChange(AiLabsCore.HDMI_TYPE, AiLabsCore.GENIE_MODE);
						}
					} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
						AiLabsCore.getInstance().setModeChange(AiLabsCore.SCREEN_TYPE, AiLabsCore.SCREEN_MODE);
					} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
						AiLabsCore.getInstance().setModeChange(AiLabsCore.SCREEN_TYPE, AiLabsCore.GENIE_MODE);
						// Screen off also hides the voice UI after switching the native mode.
						Controller.getInstance().getUiManager().hideUi();
					} else if (Intent.ACTION_DREAMING_STARTED.equals(intent.getAction())) {
						// Dream start and stop map to screen-saver state 1 and 0.
						Controller.getInstance().setScreenSaverState(1);
					}else if (Intent.ACTION_DREAMING_STOPPED.equals(intent.getAction())) {
						Controller.getInstance().setScreenSaverState(0);
					}
					
				}
			} catch (Throwable e) 
			{
				// Catching Throwable stops a failing handler, for example one that meets a null
				// singleton, from escaping onReceive.
				e.printStackTrace();
			}
			}
	};

}
