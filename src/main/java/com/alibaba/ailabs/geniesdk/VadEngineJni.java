/*
 * Thin wrapper that loads the vadEngine native library and forwards audio byte buffers and resets
 * to it. getInstance lazily creates one shared instance, and the constructor stays public.
 */
package com.alibaba.ailabs.geniesdk;

public class VadEngineJni {

	private static VadEngineJni mInstence;

	public static VadEngineJni getInstance() {
		if(mInstence == null) {
			mInstence = new VadEngineJni();
		}
		return mInstence;
	}

	public VadEngineJni() {
	}

	public int vadProcess(byte[] data, int len) {
		return vadProcessNative(data, len);
	}

	public void vadReset() {
		vadResetNative();
	}

	private native int vadProcessNative(byte[] data, int len);
	private native void vadResetNative();

	static {
		System.loadLibrary("vadEngine");/* 装载vadEngine库 */
	}
}
