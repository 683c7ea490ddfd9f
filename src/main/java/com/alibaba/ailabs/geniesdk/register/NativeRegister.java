/*
 * Connects a registration source to native code. The constructor sets this object as the source's
 * callback, so every registration result is passed to a native method, while registerUser asks the
 * source to start a registration.
 */
package com.alibaba.ailabs.geniesdk.register;

public class NativeRegister implements IRegisterCallBack{
    public IRegister mRegister;
    public long mNative;

    public NativeRegister(IRegister register) {
        mRegister = register;
        mRegister.setRegisterCallBack(this);
    }


    public native void regsiterCallBackNative(RegUserModel userData);
    @Override
    public void registerCallBack(RegUserModel userData) {
        regsiterCallBackNative(userData);
    }

    //注册接口
    public void registerUser(boolean reset){
        if (null != mRegister) {
            mRegister.registerUser(reset);
        }
    }

}
