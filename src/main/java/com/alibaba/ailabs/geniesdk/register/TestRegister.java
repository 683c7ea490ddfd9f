/*
 * Fake registration source that answers every request at once with a fixed member-activation
 * result.
 */
package com.alibaba.ailabs.geniesdk.register;

import android.util.Log;

public class TestRegister implements IRegister
{
    IRegisterCallBack mCallBack;
    @Override
    public void registerUser(boolean reset) {
        Log.e("RegisterDemo", "registerUser is coming");
        RegUserModel model = new RegUserModel();
    	model.mActiveType = RegUserModel.MEMBERACTIVE;
    	RegUserModel.MemberActiveData data = new RegUserModel.MemberActiveData();
    	data.mNickName = "tester";
    	data.mUserToken = "USER_TOKEN_PLACEHOLDER";
    	data.mUserTokenType = "taobao";
    	model.mUserData = data;
    	// Calls back synchronously on the caller's thread, so setRegisterCallBack must run first
    	// or this throws NullPointerException. The reset flag is never read.
    	mCallBack.registerCallBack(model);
    }

    @Override
    public void setRegisterCallBack(IRegisterCallBack callBack) {
        mCallBack = callBack;
    }
}
