/*
 * Holds one user's profile as a plain mutable bean: a numeric type plus nickname, ID, avatar and
 * location strings. Getters and setters store and return the values directly with no validation,
 * and toString prints every field for logging.
 */
package com.yunos.tv.alitvasr.model.binder;

/**
 * Description: 用户信息
 * <p>
 **/
public class UserData {
    /**
     * Kept as a raw int with no values defined or checked in this class, so it reads 0 until
     * setmUserType is called.
     */
    private int mUserType;//用户类型
    private String mNickName;
    private String mUserID;
    private String mAvatar;
    private String mLocation;


    public int getmUserType() {
        return mUserType;
    }

    public void setmUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public String getmUserID() {
        return mUserID;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public String getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "mUserType=" + mUserType +
                ", mNickName='" + mNickName + '\'' +
                ", mUserID='" + mUserID + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mLocation='" + mLocation + '\'' +
                '}';
    }
}
