/*
 * Exposes the IAliTVASR binder interface to client apps and forwards each call to the AiLabsCore
 * held by Controller. Callback registration wraps the client's IAliTVASRCallback in a
 * NativeClientCallback. TTS play and stop run only when canPlayTts passes. getService creates and
 * registers one ThirdRecorder per input type and caches it in mThirdRecorder so later calls reuse
 * it. Calls arrive on binder threads, so the recorder map is read and written only while holding
 * this ClientManager's lock.
 */
package com.alibaba.ailabs.geniesdk.client;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.ailabs.geniesdk.record.NativeRecorder;
import com.alibaba.ailabs.geniesdk.record.ThirdRecorder;
import com.alibaba.ailabs.geniesdk.tts.VoiceCallback;
import com.yunos.tv.alitvasr.IAliTVASR;
import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;
import com.yunos.tv.alitvasr.controller.Controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientManager
{
    
    static final String TAG = "ClientManager";
    
    public static final String KEY_PACKAGENAME = "packageName";
    
    //=============IPC 相关==========================
    public static final int TYPE_SERVER_REGISTER_RECORDER = 0;// 注册录音机
    
    public static final String KEY_DATA = "data";
    
    public static final int ID_SET_BACKGROUND_SERVICE = 10002;// 设置后台属性
    
    private Context mContext;
    
    /**
     * Recorders from getService, keyed by inputType. The map is created on the first successful
     * registration and holds only recorders whose registration succeeded.
     */
    private Map<Integer, ThirdRecorder> mThirdRecorder;
    
    public ClientManager(Context context)
    {
        // The application context outlives any activity context passed in.
        mContext = context.getApplicationContext();
    }
    
    /**
     * Allows TTS only while the screen is on and the calling app owns the top activity of the most
     * recent task. Any failure, including an empty task list, denies it.
     */
    private boolean canPlayTts()
    {
        if(!isScreenOn())
        {
            return false;
        }
        
        try
        {
            // getCallingUid identifies the remote app only inside a binder transaction, so this
            // must run on the binder thread that is handling the call.
            String packageName = mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
            ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            // If the uid has no package name, TextUtils.equals gives false.
            return topActivity != null && TextUtils.equals(topActivity.getPackageName(), packageName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    private IAliTVASR.Stub IAliTVASRImpl = new IAliTVASR.Stub()
    {
        
        @Override
        public void registerCallback(String packageName, IAliTVASRCallback callback, boolean startClient) throws RemoteException
        {
            // Wraps the remote callback so the core reaches it through IClientCallback.
            NativeClientCallback callbackWrap;
            callbackWrap = new NativeClientCallback(callback, mContext);
            Controller.getInstance().getAiLabsCore().registerCallback(packageName, callbackWrap, startClient);
            Log.e(TAG, "registerCallback: packageName = " + packageName);
        }
        
        @Override
        public void unregisterCallback(String packageName) throws RemoteException
        {
            Controller.getInstance().getAiLabsCore().unregisterCallback(packageName);
            Log.e(TAG, "unregisterCallback: packageName = " + packageName);
        }
        
        @Override
        public boolean playTTS(String tts) throws RemoteException
        {
            // Same as playTTSWithCallback with no completion callback.
            return playTTSWithCallback(tts, null);
        }
        
        @Override
        public void setAliTVASREnable(String packageName, boolean enable) throws RemoteException
        {
            Controller.getInstance().getAiLabsCore().setEnable(packageName, enable);
        }
        
        @Override
        public void setResultMode(String packageName, int mode) throws RemoteException
        {
            Controller.getInstance().getAiLabsCore().setResultMode(packageName, mode);
        }
        
        @Override
        public void setASRMode(String packageName, int mode) throws RemoteException
        {
            Controller.getInstance().getAiLabsCore().setAsrMode(packageName, mode);
        }
        
        @Override
        public void showASRUI(String packageName, boolean show) throws RemoteException
        {
            Controller.getInstance().getAiLabsCore().showAsrUI(packageName, show);
        }
        
        @Override
        public void stopTTS() throws RemoteException
        {
            if(canPlayTts())
            {
                Controller.getInstance().getAiLabsCore().getVoiceManager().stopVoice(-1);
            }
        }
        
        @Override
        public boolean playTTSWithCallback(String tts, IAliTVASRTTSCallback ttsCallback) throws RemoteException
        {
            if(canPlayTts())
            {
                int result = Controller.getInstance().getAiLabsCore().getVoiceManager().playVoice(tts, new VoiceCallback(ttsCallback));
                // playVoice returns -1 on failure; any other value counts as success.
                boolean res = result != -1;
                Log.e(TAG, "playTTSWithCallback, ret= " + res + ", tts = " + tts + ", callback = " + ttsCallback);
                return res;
            }
            return false;
        }
        
        @Override
        public Bundle clientToAsr(int id, Bundle arg) throws RemoteException
        {
            // A null bundle gets null back without the id being read.
            if(arg == null)
            {
                return null;
            }
            String packageName = null;
            boolean service = false;
            switch(id)
            {
                case ID_SET_BACKGROUND_SERVICE:
                    service = arg.getBoolean(KEY_DATA);
                    packageName = arg.getString(KEY_PACKAGENAME);
                    if(!TextUtils.isEmpty(packageName))
                    {
                        // An empty or missing package name skips the core call, but the request is
                        // still logged.
                        Controller.getInstance().getAiLabsCore().setBackgroundService(packageName, service);
                    }
                    Log.e(TAG, "setbackground: packageName = " + packageName + "service = " + service);
                    break;
                default:
                    break;
            }
            // Every id gets null back.
            return null;
        }
        
        @Override
        public Bundle onFarDeviceData(Bundle arg1) throws RemoteException
        {
            return null;
        }
        
        @Override
        public IBinder getService(int id, Bundle args) throws RemoteException
        {
            ThirdRecorder binder = null;
            try
            {
                
                switch(id)
                {
                    case TYPE_SERVER_REGISTER_RECORDER:
                        // A missing inputType defaults to -1, which then serves as a map key like
                        // any other value.
                        int inputType = args.getInt("inputType", -1);//检查该输入类型是否已有录音机
                        
                        // Holding the lock keeps two concurrent requests for the same inputType
                        // from both creating and registering a recorder.
                        synchronized(ClientManager.this)
                        {
                            if(mThirdRecorder != null)
                            {
                                binder = mThirdRecorder.get(inputType);
                            }
                            if(binder == null)
                            {
                                int virtualInputType = args.getInt("virtualInputType", -1);
                                boolean isNeedAsr = args.getBoolean("isNeedAsr", false);
                                int frequence = args.getInt("frequence", 16000);
                                int channel = args.getInt("channle", 1);//AudioFormat.CHANNEL_IN_MONO
                                int format = args.getInt("format", 2);//AudioFormat.ENCODING_PCM_16BIT
                                
                                // Missing bundle keys fall back to 16000 Hz, channel 1 and format
                                // 2.
                                binder = new ThirdRecorder(inputType, virtualInputType, isNeedAsr, frequence, channel, format);
                                // Registration goes through a NativeRecorder wrapper. The recorder
                                // is cached and returned only if registration succeeds.
                                boolean regiseterRState = AiLabsCore.getInstance().registerRecordDevice(inputType, new NativeRecorder(binder));
                                if(regiseterRState)
                                {//注册成功
                                    
                                    if(mThirdRecorder == null)
                                    {
                                        mThirdRecorder = new HashMap<Integer, ThirdRecorder>();
                                    }
                                    mThirdRecorder.put(inputType, binder);
                                    Log.e(TAG, "getService: binder success");
                                }
                                else
                                {
                                    Log.e(TAG, "getService: binder error");
                                    // A failed registration returns null to the client and caches
                                    // nothing, so a later request tries again.
                                    binder = null;
                                }
                            }
                            // Leaves the switch from inside the synchronized block.
                            break;
                        }
                    default:
                        break;
                }
            }
            catch(Throwable e)
            {
                // Any error, such as a null args bundle, is logged, and the current binder value,
                // possibly null, is returned.
                e.printStackTrace();
            }
            
            Log.e(TAG, "getService: binder = " + binder + " bundle = " + (args != null ? args.toString() : ""));
            return binder;
        }
        
        @Override
        public Bundle updateAppScene(Bundle arg) throws RemoteException
        {
            return null;
        }
    };
    
    public IAliTVASR.Stub getIAliTVASR()
    {
        
        return IAliTVASRImpl;
    }
    
    public IAliTVASRCallback getASRListenner(String packageName)
    {
        
        return null;
    }
    
    /**
     * Reports false if PowerManager is unavailable or the query throws.
     */
    public boolean isScreenOn()
    {
        try
        {
            
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if(pm != null && pm.isScreenOn())
            {
                return true;
            }
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
}
