package com.alibaba.ailabs.custom.command;

/**
 *
 * 命令名称
 *
 */
public enum CommandName {
    /**
     * Names are matched exactly and case-sensitively against commandName, so renaming a constant
     * stops that command from being recognized. Not every name leads to a command object.
     */
    success, // 命令执行成功
    error, // 命令执行失败
    wakeup, // 唤醒
    standby, // 待机
    finishInit,//开机完成
    guestDeviceActiveResp,//未绑定设备
    memberDeviceActiveResp,//绑定未登录
    memberLogoutResp,
    audioPlay, // 音频播放
    audioPlayOneTime, // 音频单次播放
    audioResume, // 音频恢复播放
    audioPause, // 音频暂停播放
    audioSuspend, // 音频停止播放
    audioSeek, // 音频快进快退
    setMute, // 麦克风静音
    voiceBroadcast, // 语音广播
    playLocalPrompt, // 播放本地提示音
    exit, // 退出
    countDown, // 播报日程
    adjustVolume, // 调节音量
    adjustLight, // 调节灯光
    tvboxSend, // 发送指令到盒子
    diagnoseOpen, // diagnose请求开关
    subDeviceSearch, // 局域网搜索子设备
    subDeviceUnbind, // 子设备解绑
    subDeviceDirective, // 子设备控制命令
    subDeviceMatch, //子设备关联
    bluetoothPair, // 进入透传模式, 进行配对
    bluetoothSwitch, // 退出透传模式
    guestNoAccess,//客人无权限
    deviceSetting,//设备开关设置
    onlineDataSync,//数据同步
    bluetoothDisconnect, // 蓝牙断连
    appSend,// 发送给app消息
    onlineStatusNotify,// 断网告警
    doa,//doa信息
    vadbegin,//vadbegin
    vadend,//vadend
    onResult
}
