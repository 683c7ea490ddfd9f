/*
 * Builds and holds one process-wide controller that starts the voice core and keeps the managers
 * the rest of the program reaches through it. The first call to the four-argument getInstance runs
 * the constructor. It initialises AiLabsCore with the device, an optional DNS parser and the app's
 * assets, creates the client and status managers, links the given session manager back to this
 * controller and installs a LAN connector. Later callers use the no-argument getInstance, and UI,
 * grant and pre-NLP callbacks are attached afterwards through setters.
 */
package com.yunos.tv.alitvasr.controller;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.ailabs.geniesdk.Device.IDevice;
import com.alibaba.ailabs.geniesdk.Device.NativeDevice;
import com.alibaba.ailabs.geniesdk.client.ClientManager;
import com.alibaba.ailabs.geniesdk.dns.IDnsParser;
import com.alibaba.ailabs.geniesdk.dns.NativeDnsParser;
import com.alibaba.ailabs.geniesdk.grant.IGrant;
import com.alibaba.ailabs.geniesdk.grant.NativeGrant;
import com.alibaba.ailabs.geniesdk.lan.NativeLanConnector;
import com.alibaba.ailabs.geniesdk.status.StatusManager;
import com.alibaba.ailabs.geniesdk.status.SystemStatusUtis;
import com.alibaba.ailabs.geniesdk.ui.NativeUIManager;
import com.yunos.tv.alitvasr.controller.session.BaseSessionManager;
import com.yunos.tv.alitvasr.controller.session.IPreOnNLPResult;
import com.yunos.tv.alitvasr.controller.session.SessionID;
import com.yunos.tv.alitvasr.lanconnector.LanConnector;
import com.yunos.tv.alitvasr.ui.interfaces.IUiManager;

public class Controller {
    /**
     * Volatile so the unsynchronised first check in getInstance sees a fully built instance.
     */
    private static volatile Controller gInstance;
    public static final int SCREEN_SAVER_STOP = 0;
    public static final int SCREEN_SAVER_START = 1;
    private BaseSessionManager mSessionManager;
    private NativeUIManager mUiManager;
    private IPreOnNLPResult mIPreOnNLPResult;
    private StatusManager mStatusMgr;
    private ClientManager mClientManager;
    private AiLabsCore mAiLabsCore;
    private Context mContext;
    private NativeGrant mNativeGrant;
    private int mScreenSaverState = SCREEN_SAVER_STOP;

    private Controller(Context context, IDevice device, BaseSessionManager sessionManager, IDnsParser dnsParser) {
        // Kept as the application context so the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
        mAiLabsCore = AiLabsCore.getInstance(context);
        AssetManager assetManager = context.getResources().getAssets();
        NativeDnsParser nativeDnsParser = null;
        // A null dnsParser leaves nativeDnsParser null, and init receives that null as is.
        if (dnsParser != null) {
            nativeDnsParser = new NativeDnsParser(dnsParser);
        }
        mAiLabsCore.init(new NativeDevice(device, mContext), nativeDnsParser, assetManager);
        mClientManager = new ClientManager(context);

        mStatusMgr = new StatusManager();
        // Reports the current system statuses into the new StatusManager once, at construction.
        SystemStatusUtis.reportAllStatus(mStatusMgr, context);

        mSessionManager = sessionManager;
        sessionManager.setController(this);
        mAiLabsCore.setLanConnector(new NativeLanConnector(new LanConnector(mContext)));
    }

    /**
     * The arguments are used only by the call that creates the instance; later calls ignore them
     * and return the existing controller.
     */
    public static Controller getInstance(Context context, IDevice device, BaseSessionManager
            sessionManager, IDnsParser dnsParser) {
        if(gInstance == null){
            synchronized (Controller.class){
                // The second check under the lock stops two threads that both saw null from
                // building two controllers.
                if(gInstance == null){
                    gInstance = new Controller(context, device, sessionManager, dnsParser);
                }
            }
        }
        return gInstance;
    }
    /**
     * Returns null until the four-argument overload has run once.
     */
    public static Controller getInstance(){
        return gInstance;
    }

    public AiLabsCore getAiLabsCore() {
        return mAiLabsCore;
    }

    public IUiManager getUiManager() {
        if (mUiManager != null) {
            return mUiManager.getUiManager();
        }
        return null;
    }

    public void setUiManager(IUiManager uiManager) {
        // Wraps the UI manager and registers it with the core under the global default session id;
        // getUiManager later unwraps this same wrapper.
        NativeUIManager nativeUIManager =new NativeUIManager(uiManager);
        AiLabsCore.getInstance().setUIManager(SessionID.INPUT_GLOBAL_DEFAULT,nativeUIManager);
        this.mUiManager = nativeUIManager;
    }

    public int textSynthesizeEvent(String text, boolean enforceLocalFirst) {
        return mAiLabsCore.playTts(text, enforceLocalFirst);
    }

    public void setGrantCallBack(IGrant grantCallBack) {
        mNativeGrant = new NativeGrant(grantCallBack);
        mAiLabsCore.setGrantCallBack(mNativeGrant);
    }
    public void setGrantStatus(boolean status) {
        // Does nothing until setGrantCallBack has created the native grant wrapper.
        if(mNativeGrant != null){
            mNativeGrant.nativeGrant(status);
        }
    }

    public StatusManager getStatusManager() {
        return mStatusMgr;
    }

    public void setPreOnResultCallback(IPreOnNLPResult iPreOnNLPResult) {
        mIPreOnNLPResult = iPreOnNLPResult;
    }

    public IPreOnNLPResult getPreOnResultCallback(){
            return mIPreOnNLPResult;
    }
    public ClientManager getClientManager(){
        return  this.mClientManager;
    }

    public Context getContext(){
        return this.mContext;
    }

    public int sendEventToCloud(String nameSpace, String name, String versionName,int audio,boolean audioRecogEnable){
        return this.mAiLabsCore.sendEventToCloud(nameSpace,name,versionName,audio,audioRecogEnable);
    }

    public BaseSessionManager getSessionManager(){
        return this.mSessionManager;
    }

    public int getScreenSaverState(){
        return mScreenSaverState;
    }

    /**
     * Stores any int; nothing checks it against SCREEN_SAVER_STOP or SCREEN_SAVER_START.
     */
    public void setScreenSaverState(int stat){
        mScreenSaverState = stat;
    }
}
