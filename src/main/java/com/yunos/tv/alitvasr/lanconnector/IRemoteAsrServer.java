/*
 * Remote ASR server that can be started and stopped, sends to clients and reports received data.
 */
package com.yunos.tv.alitvasr.lanconnector;

public interface IRemoteAsrServer extends IVCServerDataSendListener{

	void start();
	void stop();

	void setVCServerDataReceiveListener(IVCServerDataReceiveListener listener);
	int getModuleId();
}
