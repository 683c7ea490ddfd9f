/*
 * Receives client online/offline changes with a count, and client data bytes.
 */
package com.yunos.tv.alitvasr.lanconnector;

public interface IVCServerDataReceiveListener{
	void onClientStateChanged(int cID, int state, int count);
	void onReceivePackageFromClient(byte[] bytes, int cID);
}
