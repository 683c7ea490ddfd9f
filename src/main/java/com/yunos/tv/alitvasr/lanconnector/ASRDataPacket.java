/*
 * Packet carrying an ASR module name and a data string across the inter-device connection, as a
 * JSON object with keys asr_name and asr_data. Sending takes pre_encode to build the byte form,
 * then length and encode to copy it out. Receiving takes decode, which fills the two public
 * fields.
 */
package com.yunos.tv.alitvasr.lanconnector;

import android.os.RemoteException;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ASRDataPacket extends IIdcVConnPacket.Stub{
	public ASRDataPacket(String asrName, byte[] buf){
		mASRName = asrName;
		// Bytes are turned into text with the platform default charset.
		mData = new String(buf);
	}
	
	public ASRDataPacket(){
	}	
	
	@Override
	public int length() throws RemoteException {
		if(mBytePackage != null){
			Log.d(TAG, "length: " + mBytePackage.length);
			return mBytePackage.length;
		}
		else{
			return 0;
		}
	}
	
	@Override
	public void encode(byte[] buf) throws RemoteException {
		int len = length();
		for(int i = 0 ; i < len ; i++){
			buf[i] = mBytePackage[i];
		}
		Log.d(TAG, "encode, buf=" + buf); 
	}
	
	@Override
	public void pre_encode() throws RemoteException {
		Log.d(TAG, "pre_encode,  mData:" + mData); 
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put(ASR_NAME, mASRName);
			jsonObject.put(ASR_DATA, mData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonStr = jsonObject.toString();
		if(jsonStr != null){
			// Encoded with the default charset, the same one decode uses.
			mBytePackage = jsonStr.getBytes();
		}
		
		Log.d(TAG, "pre_encode, jsonStr=" + jsonStr); 
	}
	@Override
	public boolean decode(byte[] buf) throws RemoteException {
		Log.d(TAG, "decode, buf=" + buf); 
		
		if(buf == null || buf.length <= 0){
			return false;
		}
		
		String jsonStr = new String(buf);
		Log.d(TAG, "decode, jsonStr=" + jsonStr);
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			mASRName = jsonObject.getString(ASR_NAME);
			mData = jsonObject.getString(ASR_DATA);
			Log.d(TAG, "decode, mAsrName:" + mASRName + ", mData:" + mData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} 
		
		return true;
	}

	private static final String ASR_NAME = "asr_name";	
	private static final String ASR_DATA = "asr_data";	
	private static final String TAG = "ASRDataPacket";
	public String mASRName;
	public String mData;
	private byte[] mBytePackage;
	
	
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(ASR_NAME + " = " + mASRName);
		stringBuilder.append(", ");
		stringBuilder.append(ASR_DATA + " = " + mData);
		return stringBuilder.toString();
	}
}
