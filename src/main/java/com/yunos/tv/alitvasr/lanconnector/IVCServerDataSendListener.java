/*
 * Sends bytes under a module name to all clients or one.
 */
package com.yunos.tv.alitvasr.lanconnector;

public interface IVCServerDataSendListener{
	void onBroadcastPackageToClient(String asrName, byte[] bytes);
	void onSendPackageToClient(String asrName, byte[] bytes, int cID);
}
