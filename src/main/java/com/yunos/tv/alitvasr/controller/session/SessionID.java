/*
 * Builds and decodes integer session ids that pack an input-source code into bits 16–19 above a
 * 16-bit rolling counter. It also classifies ids by that source as near-field, remote or far
 * device. generateSessionId is the only writer of the shared counter and of the last id, which
 * isFarDesktop falls back to for negative ids.
 */
package com.yunos.tv.alitvasr.controller.session;

import android.text.TextUtils;

public class SessionID {
    public final static int INPUT_GLOBAL_DEFAULT = 10001;
    public final static int INPUT_REMOTE_CONTROL = 0;
    public final static int INPUT_REMOTE_TV = 1;
    public final static int INPUT_REMOTE_SPEAKER = 2;
    public final static int INPUT_MICROPHONES = 3;
    public final static int INPUT_FAR_DEVICE = 4;
    public final static int SESSION_ID_INVALID = -1;

    private volatile static int mAutoSessionId;
    private volatile static int mLastSessionId;

    public static boolean sameInput(int sessionId1, int sessionId2)
    {
        return SessionID.getInput(sessionId1) == SessionID.getInput(sessionId2);
    }

    /**
     * True for any source except the remote control, including the TV itself.
     */
    public static boolean isVDevices(int sessionID)
    {
        return SessionID.getInput(sessionID) != INPUT_REMOTE_CONTROL;
    }

    public static boolean isNearField(int sessionID)
    {
        int input = SessionID.getInput(sessionID);
        return input == INPUT_REMOTE_CONTROL || INPUT_REMOTE_TV == input;
    }

    public static boolean isRemoteSpeakerDevices(int sessionID)
    {
        return isRemoteDevices(sessionID);
    }

    public static boolean isRemoteDevices(int sessionID)
    {
        int input = SessionID.getInput(sessionID);
        return INPUT_MICROPHONES == input
                || INPUT_REMOTE_SPEAKER == input
                || INPUT_FAR_DEVICE ==input;
    }

    public static final String PACKAGE_VALUE_DEVICE_MODEL_X1 = "X1";
    /**
     * "X1", ignoring case, maps to the remote speaker; anything else, including null, maps to the
     * TV so the result counts as near-field.
     */
    public static int getInput(String deviceModel) {
        if (!TextUtils.isEmpty(deviceModel) && PACKAGE_VALUE_DEVICE_MODEL_X1.equalsIgnoreCase(deviceModel)) {
            return SessionID.INPUT_REMOTE_SPEAKER;
        } else {
            //must return value which isNearField(like getInput(sessionId))
            return SessionID.INPUT_REMOTE_TV;
        }
    }

    /**
     * Example: with the counter at 4 and input 3, the id is 5 | (3 << 16) = 0x30005. The counter
     * wraps to 0 on reaching 0xffff, so the low part stays in 0..0xfffe; only the low 4 bits of
     * input are kept.
     */
    public static int generateSessionId(int input)
    {
        synchronized (SessionID.class) {
            ++ mAutoSessionId;
            if (mAutoSessionId >= 0xffff) {
                mAutoSessionId = 0;
            }
            mLastSessionId = ((mAutoSessionId & 0xffff) | ((input & 0xf) << 16));
            return mLastSessionId;
        }
    }

    /**
     * A negative id, such as SESSION_ID_INVALID, is replaced by the last generated id.
     */
    public static boolean isFarDesktop(int sessionId)
    {
        if (sessionId < 0) {
            sessionId = mLastSessionId;
        }
        return INPUT_FAR_DEVICE == SessionID.getInput(sessionId);
    }

    /**
     * For -1 this gives 15, which matches no defined source.
     */
    public static int getInput(int sessionId)
    {
        return ((sessionId >> 16) & 0xf);
    }
}
