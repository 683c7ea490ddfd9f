/*
 * Java face of the AliGenieSdk native library. A lazily created singleton holds the application
 * context and lazily created player and voice-manager objects, while most behaviour lives in
 * native methods bound when the class loads. Callers obtain the instance with
 * getInstance(Context), hand the native side its collaborators (device, DNS parser, player,
 * recorders, callbacks) through setters, and drive it with calls such as startService, startTalk
 * and playTts. Integer constants define the service bits, mode-change arguments and key codes
 * shared with those native calls.
 */
package com.alibaba.ailabs.geniesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.ailabs.geniesdk.Device.NativeDevice;
import com.alibaba.ailabs.geniesdk.client.NativeClientCallback;
import com.alibaba.ailabs.geniesdk.dns.NativeDnsParser;
import com.alibaba.ailabs.geniesdk.grant.NativeGrant;
import com.alibaba.ailabs.geniesdk.lan.NativeLanConnector;
import com.alibaba.ailabs.geniesdk.player.NativeIPlayer;
import com.alibaba.ailabs.geniesdk.player.NativePlayer;
import com.alibaba.ailabs.geniesdk.record.NativeRecorder;
import com.alibaba.ailabs.geniesdk.register.NativeRegister;
import com.alibaba.ailabs.geniesdk.tts.VoiceManager;
import com.alibaba.ailabs.geniesdk.ui.NativeUIManager;
import com.alibaba.ailabs.geniesdk.ut.NativeUTAnalytics;
import com.alibaba.ailabs.geniesdk.ut.NativeUserTracer;
import com.yunos.tv.alitvasr.model.binder.UserData;

import java.util.List;

/*
- NativeSDK，负责封装c++ sdk api;
- 采用单例对象;
*/
public final class AiLabsCore {


	/**
	 * Holds the application context rather than an Activity, so the process-wide singleton cannot
	 * keep a UI component alive; getForegroundPackageName uses it.
	 */
	private Context mContext;

	//播放器
	private NativeIPlayer mIPlayer;

	private VoiceManager mVoiceManager;

	/**
	 * Volatile so the double-checked creation in getInstance(Context) publishes a fully built
	 * object to other threads.
	 */
	private static volatile AiLabsCore gInstance;


	private AiLabsCore(Context context) {
		mContext = context.getApplicationContext();
		Log.d("geniesdk", "NativeSDK Version:" + AiLabsCore.VERSION);
	}

	/**
	 * Creates the singleton on the first call only; the context of that first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static AiLabsCore getInstance(Context context) {
		if (gInstance == null) {
			synchronized (AiLabsCore.class) {
				if (gInstance == null) {
					gInstance = new AiLabsCore(context);
				}
			}
		}
		return gInstance;
	}
	//提供不传context入参方法，返回已创建的实例
	public static AiLabsCore getInstance(){
		// Returns null until getInstance(Context) has run once, so callers such as NativeService's
		// receiver depend on that earlier call.
		return gInstance;
	}
	
	public String getForegroundPackageName(){
		// On Lollipop and later this always returns null without asking the system. Older versions
		// ask ActivityManager for the single most recent task and report its top activity's
		// package, or null when the list is empty or any call throws.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return null;
        } else {
        	try {
        		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        		if (null != taskInfo && taskInfo.size() > 0) {
        			return taskInfo.get(0).topActivity.getPackageName();
        		}else{
        			return null;
        		}
        	} catch (Throwable e) {
        		e.printStackTrace();
        		return null;
        	}
        }
	}
	
	public NativeIPlayer getPlayer() {
		// Creates a default NativeIPlayer on first use, so a player passed to setPlayer after this
		// is ignored.
		if (mIPlayer == null) {
			synchronized (AiLabsCore.class) {
				if (mIPlayer == null) {
					mIPlayer = new NativeIPlayer();
				}
			}
		}
		return mIPlayer;
	}

	// 设置播放器
	public void setPlayer(NativeIPlayer iPlayer) {
		// Only takes effect while no player exists, so call it before the first getPlayer; a
		// second setPlayer call also does nothing.
		if (mIPlayer == null) {
			synchronized (AiLabsCore.class) {
				mIPlayer = iPlayer;
			}
		}
	}

	public VoiceManager getVoiceManager() {
		if (mVoiceManager == null) {
			synchronized (AiLabsCore.class) {
				if (mVoiceManager == null) {
					mVoiceManager = new VoiceManager();
				}
			}
		}
		return mVoiceManager;
	}

	/**
	 * Each service constant is a separate bit (1, 2, 4), passed to startService and stopService.
	 */
	public final static int SERVICE_ASR = 0x01;    //语义
	public final static int SERVICE_GATEWAY = 0x02;  //网关
	public final static int SERVICE_LAN = 0x04;  //局域网

	static {
		// Runs once when the class is initialised, before any instance exists, so every native
		// method below is bound by the time getInstance returns.
		System.loadLibrary("AliGenieSdk");
	}

	//设备初始化信息
	public native void init(NativeDevice device, NativeDnsParser dnsParser, Object context);

	//设置音频播放器
	public native void setAudioPlayer(NativePlayer player);

	//设置sdk用户行为追查
	public native void setUserTrace(NativeUserTracer userTrace);

	//设置web服务dns解析器
	public native void setDnsParser(NativeDnsParser dnsParser);

	//设置sdk事件配置项 
	public native void setEnable(String tag, boolean enable);

	//设置背景服务
	public native void setBackgroundService(String name, boolean isBackground);

	//设置asr模式
	public native void setAsrMode(String way, int mode);

	//设置asr返回结果
	public native void setResultMode(String way, int mode);

	//设置是否显示asr UI
	public native void showAsrUI(String way, boolean isShowUI);

	//设置自定义asr UI
	public native void setUIManager(int way, NativeUIManager uiManager);

	//设置服务绑定连接
	public native void grantBindConnector(boolean enable, int type);



	// state 0   modeType 0  Hdmi
	// state 1   modeType 0   play
	// state 1   modeType 1   screen
	// state 0   modeType 1   screen ,hide
	public final static int HDMI_TYPE = 0;
	/**
	 * NativeService passes HDMI_TYPE or SCREEN_TYPE as modeType, and SCREEN_MODE (1) or GENIE_MODE
	 * (0) as state. For example, an HDMI plug-in sends setModeChange(0, 1).
	 */
	public final static int SCREEN_TYPE = 1;

	public final static int SCREEN_KEYEVENT_TRACE_TYPE = 3; //遥控器
	public final static int SCREEN_TVPLAY_TRACE_TYPE = 4; //电视

	public final static int KEYCODE_WAKEUP_DOWN = 110;
	public final static int KEYCODE_WAKEUP_UP = 111;

	public final static int SCREEN_MODE = 1;
	public final static int GENIE_MODE = 0;

	//设置hdmi 切换模式
	public native void setModeChange(int modeType, int state);

	//设置事件监听
	public native void registerCallback(String tag, NativeClientCallback callback, boolean isGlobal);

	public native void unregisterCallback(String tag);

	//设置授权回调
	public native void setGrantCallBack(NativeGrant nativeGrant);

	public native void setRegister(NativeRegister register);

	//开关调试
	public native void setEnableDebug(boolean enable);

	//开启服务
	public native void startService(int service);

	//关闭服务
	public native void stopService(int service);

	//发送云端事件
	public native int sendEventToCloud(String data, String apiName, String userData, int type, boolean isVoice);

	//语音播报
	public native int playTts(String text, boolean isFilter);

	//停止播报
	public native void stopTts(int reason);

	//获取输入设备类型
	public static native int getInputDeviceType(int keyCode);

	//localrecord
	public native int feed(int id, int index, byte[] data, int len);

	//生成sessionId
	public static native int generateSessionId(int asrType);

	//开始对话
	public native boolean startTalk(int mode);

	//停止对话
	public native void stopTalk(int mode);

	//开始录音
	public native int startRecord(int mode);

	//停止录音
	public native int stopRecord(int mode, int flag);

	//按键事件分发
	public native int dispatchKeyEvent(int keyCode, int label, int id, Object event);

	//通知状态
	public native void notifyState(int state, int data);

	//注册录音设备
	public native boolean registerRecordDevice(int id, NativeRecorder nativeRecorder);

	public native boolean unregisterRecordDevice(int id);

	public native boolean setGlobalRecordDevice(NativeRecorder nativeRecorder);

	//设置局域网连接器
	public native void setLanConnector(NativeLanConnector nativeLanConnector);

	public native void setUTAnalytics(NativeUTAnalytics analytics);
	public native void sendUserTrace(String page,String event,String args);
	public native void bindUser();
	public native UserData getUserData();

	/**
	 * The constructor logs this when the singleton is first created.
	 */
	public final static String  VERSION="1.2.0.7";
}
