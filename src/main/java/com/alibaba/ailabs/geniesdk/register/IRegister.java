/*
 * Contract for a user registration source that reports its result through a callback.
 */
package com.alibaba.ailabs.geniesdk.register;

public interface IRegister {
    //注册接口
    void registerUser(boolean reset);

    //设置注册回调
    void setRegisterCallBack(IRegisterCallBack callBack);
}
