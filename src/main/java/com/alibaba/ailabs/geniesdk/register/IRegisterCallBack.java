/*
 * Receives the result of one registration as a RegUserModel.
 */
package com.alibaba.ailabs.geniesdk.register;

public interface IRegisterCallBack {
     //注册回调
     void registerCallBack(RegUserModel userData);
}
