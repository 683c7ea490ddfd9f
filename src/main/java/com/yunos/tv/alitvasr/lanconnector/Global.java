/*
 * Process-wide static state for the LAN connector: the server port, module id and user id, a
 * handler posting to the main thread, and client-side counters for the next module and client ids.
 */
package com.yunos.tv.alitvasr.lanconnector;

import android.os.Handler;
import android.os.Looper;

public class Global {
	//////////////below is server global///////////////////////////////
	//////////////////////////////////////////////////////////
	
	public static int mPort = -1;
	public static int mModuleId = -1;

	public static String mUserId;
	public static final boolean enableUserId = false; 
	public static Handler mHandler = new Handler(Looper.getMainLooper());
	
	//////////////above is server global///////////////////////////////
	//////////////////////////////////////////////////////////
	
	//////////////below is client global///////////////////////////////
	//////////////////////////////////////////////////////////

	public static int mNextIdcModuleID = 0;
	public static int mNextIdcClientID = 0;
	public static final int RETRY_BIND_INTERVAL = 3000;
}
