/*
 * Data shapes for each kind of status report, plus the code values their status fields use. Codes
 * are reused across groups (0 means pairing started, charging, or connected), so a value only has
 * meaning together with the data class that holds it.
 */
package com.alibaba.ailabs.geniesdk.status;

public class StatusModel {

    public static final int STATUS_UNKNOW = -1;

    public static final int BLUE_PAIR_START = 0;
    public static final int BLUE_CONNECTED = 1;
    public static final int BLUE_DISCONNECTED = 2;
    public static final int BLUE_PAIR_FAIL = 3;

    public static final int POWER_CHAREG = 0;
    public static final int POWER_BATTERY = 1;
    public static final int POWER_ELECTRITY = 2;

    /**
     * Used in WifiStatusData.status: 0 when the active network is available, 1 when it is not or
     * when there is no active network.
     */
    public static final int CONNECT_STATUS = 0;
    public static final int DISCONNECT_STATUS = 1;

    /**
     * Fields without public are package-private, so only code in this package, such as
     * SystemStatusUtis, can fill them.
     */
    public static class WifiStatusData {
        //wifi状态的数据结构
        String macAddress;
        String name;
        //wifi的信号强度
        int quantity;
        //wifi是否连接 0 连接中 1 断开
        int status;

    }

    //蓝牙
    public static class BluetoothStatusData {
        String macAddress;
        String name;
        //配对设备名字
        String pairName;
        //蓝牙是否连接 1 已连接 2 断开，3 配对失败
        public int status;
    }

    //扬声器
    public static class SpeakerStatusData {
        //是否静音
        public boolean isMute;
        //当前音量 0~100
        public int volume;

    }

    //电源
    public static class PowerStatusData {
        //0 充电，1 电池 2 电量
        int status;
        /**
         * SystemStatusUtis fills this from the battery's current-now property.
         */
        int quantity;
    }

    //系统
    public static class SystemStatusData {
        String status;
        String version;
        //CFG 版本
        String cfgVersion;
        String sn;
    }

    //播放器
    public static class AudioPlayerStatusData {

        /**
         * Every player status field is a free-form string; no code here restricts its values.
         */
        public String status;

        public String reason;

        public String progress;


        public String source;

        /**
         * 音频ID.
         */

        public String audioId;
        public String audioUid;
        /**
         * 来源.
         */
        public String audioSource;
        /**
         * 播放名字.
         */
        public String audioName;
        /**
         * 专辑名.
         */
        public String audioAlbum;
        /**
         * 播主名.
         */
        public String audioAnchor;
        /**
         * 扩展字段.
         */
        public String audioExt;
    }
}
