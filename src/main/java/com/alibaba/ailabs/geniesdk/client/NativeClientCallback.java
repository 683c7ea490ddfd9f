/*
 * Adapts IClientCallback onto a remote IAliTVASRCallback by packing each event into a Bundle.
 * Status codes become strings; streaming text and the combined dm, nlu and nlg JSON go through
 * handleASRCommand, and the remote reply map becomes a ClientReturn. Every remote call is caught,
 * so a failing client yields null, false or nothing sent instead of an exception. getThridContext
 * asks the client for its context string and, for versioned context, adds the top app's package,
 * certificate fingerprint and version through AppUtils.
 */
package com.alibaba.ailabs.geniesdk.client;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.yunos.tv.alitvasr.IAliTVASRCallback;

import java.util.Map;

import org.json.JSONObject;

public class NativeClientCallback implements IClientCallback
{
    
    /**
     * Same value as ID_IS_FOREGROUND.
     */
    public static final int ID_MIN = 10001;
    
    public static final int ID_IS_FOREGROUND = 10001;
    
    public static final String KEY_IS_FOREGROUND = "is_foreground";
    
    private IAliTVASRCallback mCallback;
    
    private Context mContext;
    
    public NativeClientCallback(IAliTVASRCallback callback, Context context)
    {
        this.mCallback = callback;
        this.mContext = context;
    }
    
    /**
     * Codes outside 1 to 5 are ignored, and nothing is sent for them.
     */
    public void onASRStatus(int status, int volume)
    {
        String sta = "";
        switch(status)
        {
            case ASR_STATUS_RECORD_START:
                sta = "start_recording";
                break;
            case ASR_STATUS_RECORD_END:
                sta = "stop_recording";
                break;
            case ASR_STATUS_RECOGNIZE_START:
                sta = "start_recognizing";
                break;
            case ASR_STATUS_RECOGNIZE_END:
                sta = "stop_recognizing";
                break;
            case ASR_STATUS_VOLUME_UPDATE:
                sta = "volume_update";
                break;
            default:
                return;
        }
        sendAsrStatus(sta, volume);
    }
    
    public ClientReturn onStream(String stream, boolean isFinal)
    {
        Bundle bundle = new Bundle();
        bundle.putString("asr", stream);
        // Finality is sent as the string "1" or "0", not as a boolean.
        bundle.putString("finish", isFinal ? "1" : "0");
        return handleASRCommand(bundle);
    }
    
    public ClientReturn handleCommand(String asr, String dm, String nlu, String nlg)
    {
        JSONObject resultAll = new JSONObject();
        
        JSONObject dmResultObj = null;
        if(dm != null)
        {
            try
            {
                dmResultObj = new JSONObject(dm);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        JSONObject nluResultObj = null;
        if(nlu != null)
        {
            try
            {
                nluResultObj = new JSONObject(nlu);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        JSONObject nlgResultObj = null;
        if(nlg != null)
        {
            try
            {
                nlgResultObj = new JSONObject(nlg);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            // JSONObject.put with a null value removes the key, so a missing or unparsable part is
            // left out of "nlp" instead of being stored as null.
            resultAll.put("nlg_result", nlgResultObj);
            resultAll.put("nlu_result", nluResultObj);
            resultAll.put("dm_result", dmResultObj);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        Bundle bundle = new Bundle();
        bundle.putString("asr", asr);
        bundle.putString("nlp", resultAll.toString());
        return handleASRCommand(bundle);
    }
    
    /**
     * If the client context is null or not a JSON object, parsing throws and is caught, leaving an
     * empty ThridContext with version 0 and null strings.
     */
    public ThridContext getThridContext()
    {
        ThridContext thridContext = new ThridContext();
        try
        {
            String context = getContext();
            JSONObject contextInfo = new JSONObject(context);
            thridContext.version = contextInfo.optInt("version", 0);
            // A missing or zero "version" means the whole string is passed on unchanged as the
            // context.
            if(thridContext.version == 0)
            {
                thridContext.context = context;
            }
            else
            {
                thridContext.context = contextInfo.optString("context");
                // appInfo describes the app on top of the most recent task, and the secretKey from
                // the client's context is added to it.
                JSONObject appInfo = getCurrentAppInof();
                appInfo.put("secretKey", contextInfo.optString("secretKey"));
                thridContext.appInfo = appInfo.toString();
                thridContext.selectList = contextInfo.optString("selectList");
                thridContext.canExitSkill = contextInfo.optBoolean("canExitSkill");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return thridContext;
    }
    
    /**
     * The object is built first, so a failure in a later lookup still returns the keys added so
     * far. A null fingerprint or version leaves its key out.
     */
    private JSONObject getCurrentAppInof()
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject();
            String pkgName = AppUtils.getTopPackage(mContext);
            jsonObject.put("packageName", pkgName);
            
            String fin = AppUtils.getMd5FingerprintFromPackage(mContext, pkgName);
            jsonObject.put("fingerPrint", fin);
            
            String versionName = AppUtils.getVerisonName(mContext, pkgName);
            jsonObject.put("appVersion", versionName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    @Override
    public String getContext()
    {
        String context = null;
        try
        {
            // Passes null as the request argument; a failed remote call gives null.
            context = mCallback.getAppContextData(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return context;
    }
    
    @Override
    public boolean isForegroundApp()
    {
        boolean isForegroundApp = false;
        try
        {
            // A null reply or a missing key counts as not in the foreground.
            Bundle result = mCallback.asrToClient(ID_IS_FOREGROUND, null);
            if(result != null)
            {
                isForegroundApp = result.getBoolean(KEY_IS_FOREGROUND);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return isForegroundApp;
    }
    
    private Bundle asrToClient(int id, Bundle data)
    {
        Bundle result = null;
        try
        {
            result = mCallback.asrToClient(id, data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    private Bundle getSceneInfo(Bundle data)
    {
        Bundle result = null;
        try
        {
            result = mCallback.getSceneInfo(data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns a ClientReturn only when the reply's "handled" entry is a string that parses as
     * true, case-insensitively; otherwise returns null. Values are cast to String, so a non-string
     * entry throws ClassCastException, which is caught and gives null.
     */
    private ClientReturn handleASRCommand(Bundle data)
    {
        ClientReturn clientReturn = null;
        try
        {
            Map result = mCallback.handleASRCommand(data);
            String isHandled = null;
            if(result != null)
            {
                isHandled = (String) result.get("handled");
            }
            if(!TextUtils.isEmpty(isHandled) && Boolean.parseBoolean(isHandled))
            {
                clientReturn = new ClientReturn();
                clientReturn.successMessage = (String) result.get("successMessage");
                clientReturn.errorMessage = (String) result.get("errorMessage");
                clientReturn.errorCode = (String) result.get("errorCode");
                clientReturn.spokenMessage = (String) result.get("spokenMessage");
                clientReturn.isHandled = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return clientReturn;
    }
    
    private void sendAsrStatus(String status, int volume)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            // A negative volume leaves the "volume" key out of the bundle.
            if(volume >= 0)
            {
                bundle.putInt("volume", volume);
            }
            mCallback.onASRStatusUpdate(bundle);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
