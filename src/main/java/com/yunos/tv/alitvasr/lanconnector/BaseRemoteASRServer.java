/*
 * Base for the remote ASR server: keeps the connected client ids ordered most recent first and
 * reports enter, leave and data events to one receive listener. Enter and data move a client to
 * the front, leave removes it, and the listener gets the remaining count. Only data sent under the
 * ASR module name is passed on. onModuleEnter records the module id here and in Global.
 */
package com.yunos.tv.alitvasr.lanconnector;

import android.content.Context;
import android.util.Log;

import java.util.LinkedList;

public abstract class BaseRemoteASRServer implements IRemoteAsrServer {
	private static final String TAG = "BaseRemoteASRServer";
	public static final int CLIENT_OFFLINE = 0;
	public static final int CLIENT_ONLINE = 1;

	protected Context mContext;
	private IVCServerDataReceiveListener mVCServerDataReceiveListener;
	/**
	 * Most recently active client first; each id appears at most once.
	 */
	private LinkedList<Integer> mCliendList = new LinkedList<Integer>();
	private Object mCliendLock = new Object();
	protected int mModuleId = -1;
	public static final String ASR_MODULE_NAME = "com.yunos.tv.asr:etao";



	public BaseRemoteASRServer(Context context){
		mContext = context.getApplicationContext();
	}

	
	@Override
	public void setVCServerDataReceiveListener(IVCServerDataReceiveListener listener) {
		mVCServerDataReceiveListener = listener;
	}
	
	public IVCServerDataReceiveListener getCServerDataReceiveListener(){
		return mVCServerDataReceiveListener;
	}

	//监听客户端进入
	protected void onClientEnter(int cid) throws Throwable
	{
		Log.d(TAG, "onClientEnter, cid=" + cid);
		
		int state = CLIENT_ONLINE;
		IVCServerDataReceiveListener listener = getCServerDataReceiveListener();
		int count;
		synchronized (mCliendLock) {
			// Removing first keeps a repeated enter from adding a duplicate.
			mCliendList.remove(Integer.valueOf(cid));
			mCliendList.addFirst(cid);
			count = mCliendList.size();
		}
		// The listener is called outside the lock, with the count taken inside it.
		if(listener != null){
			listener.onClientStateChanged(cid, state, count);
		}

	}
	
	//监听客户端离开
	protected void onClientLeave(int cid) throws Throwable
	{
		Log.d(TAG, "onClientLeave, cid=" + cid);
		
		int state = CLIENT_OFFLINE;
		IVCServerDataReceiveListener listener = getCServerDataReceiveListener();
		int count;
		synchronized (mCliendLock) {
			mCliendList.remove(Integer.valueOf(cid));
			count = mCliendList.size();
		}
		if(listener != null){
			listener.onClientStateChanged(cid, state, count);
		}

	}
	
	//监听接受客户端数据
	protected void onClientReceive(int cid, String asrName, String buf) throws Throwable
	{
		Log.d(TAG, "onClientReceive, cid=" + cid + ", asrName=" + asrName + ", data=" + buf);
		
		synchronized (mCliendList) {
			Integer icid = Integer.valueOf(cid);
			// A client not seen entering is still added, after an error is logged.
			if (mCliendList.contains(icid)) {
				mCliendList.remove(icid);
			} else {
				Log.e(TAG, "onClientReceive, no cid " + cid + ", asrName=" + asrName + ", data=" + buf);
			}
			mCliendList.addFirst(icid);
		}
		
		IVCServerDataReceiveListener listener = getCServerDataReceiveListener();
		if(listener != null){
			// Data for any other module name is dropped; the name check ignores case.
			if(ASR_MODULE_NAME.equalsIgnoreCase(asrName)){
				byte[] data = buf.getBytes();
				listener.onReceivePackageFromClient(data, cid);
			}
		}
		
	}
	
	@Override
	public int getModuleId(){
		return mModuleId;
	}
		
	public void onModuleEnter(int moduleId) {
		mModuleId = moduleId;
		// Also published globally, so code without this instance can read it.
		Global.mModuleId = moduleId;
	}
}
