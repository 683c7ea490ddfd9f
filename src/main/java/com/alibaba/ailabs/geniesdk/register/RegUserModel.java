/*
 * Result of a user registration. mActiveType selects the activation kind, and mUserData holds the
 * matching nested data object, which readers must cast according to that type.
 */
package com.alibaba.ailabs.geniesdk.register;

public class RegUserModel {

    //激活类型
    public static final int MEMBERACTIVE = 0; //会员激活
    public static final int DEVICEINIT = 1;//通用激活
    //激活类型数据结构
    public static class MemberActiveData{
        /**
         * 用户昵称.
         */
        public String mNickName;

        /**
         * 用户token.
         */
        public String mUserToken;

        /**
         * 用户token对应的类型.
         */
        public String mUserTokenType;

    }

    public static class DeviceInitData {
        /**
         * 设备授权码.
         */
        public String mAuthCode;

        /**
         * 设备用户id.
         */
        public String mUserID;
    }

    public int mActiveType;
    /**
     * TestRegister pairs MEMBERACTIVE with a MemberActiveData here.
     */
    public Object mUserData;

}
