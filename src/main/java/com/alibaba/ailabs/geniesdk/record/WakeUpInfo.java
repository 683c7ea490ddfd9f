/*
 * Carries the wake-up details that can accompany the start of a recording. The type field takes
 * one of the constants below, whose values match the record-type constants of IRecorderListener.
 */
package com.alibaba.ailabs.geniesdk.record;

public class WakeUpInfo {
    //唤醒类型
    public static final int ACTIVE = 0;//主动唤醒
    public static final int CONTIUNITY = 1;//连续对话
    public static final int CLOUD = 2;//云端推送
    public static final int VOICEPRINT = 3;//声纹注册
    public static final int SHORTCUT = 4;//快捷问
    public static final int VOICEMESSAGE = 5;//语音消息
    public static final int DOMAINDIRECT = 6;//技能直接唤醒
    public static final int PRESS = 7;//长按

    public int type;
    public String ctx;
    public double level;
    public String id;
    public String word;
}
