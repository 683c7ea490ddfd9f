/*
 * Callback that receives the result of a device bind: type, success flag and user data.
 */
package com.yunos.tv.alitvasr.ui.interfaces;

import com.yunos.tv.alitvasr.model.binder.UserData;

public interface BindDeviceListener {

    void bindResponse(int type, boolean success, UserData data);

}
