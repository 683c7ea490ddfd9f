/*
 * Keeps the music stream's volume and audio focus in one process-wide instance. It caches the
 * volume both as a raw stream index and as a 0–100 percent, converts between the two with
 * getPercent and getNumByPer, and reports changes to MediaOutputBridge. Creating the instance
 * reads the stream's maximum and current volume and requests focus with itself as the listener.
 * From then on, onAudioFocusChange pauses, ducks, resumes or clears playback through
 * MediaOutputBridge and DeviceController.
 */
package com.alibaba.ailabs.custom.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.custom.util.SystemInfo;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class AudioController implements OnAudioFocusChangeListener {
    private static AudioController sInstance;

    /** 百分比统一用int类型 */
    public int mCurrentVolumePercent = 0;
    public int mCurrentVolumeNum = 0;

    private boolean skipNextChange;
    private float duckVolume = 0.1f;

    private AudioController() {
        mAudioManger = (AudioManager) SystemInfo.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        maxMusicVolume = mAudioManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolumeNum = mAudioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolumePercent = getPercent(mCurrentVolumeNum, maxMusicVolume);
        requestAudioFocus();
    }

    /**
     * The first call builds the instance under the class lock, and building it also requests audio
     * focus.
     */
    public static AudioController getInstance() {
        if (sInstance == null) {
            synchronized (AudioController.class) {
                if (sInstance == null) {
                    sInstance = new AudioController();
                }
            }
        }
        return sInstance;
    }

    // 通过音量数值计算百分比
    public int getPercent(int volumeNum, int maxNum) {
        double volumeRatio = new BigDecimal((float) volumeNum / maxNum).setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
        return new BigDecimal("100").multiply(new BigDecimal(Double.toString(volumeRatio)))
                .intValue();
    }

    // 通过百分比计算音量数值
    public int getNumByPer(int volumePer, int maxNum) {
        float num = ((float) volumePer * maxNum) / 100;
        double rounded = new BigDecimal(num).setScale(1, RoundingMode.HALF_UP).doubleValue();
        return (int) (rounded + 0.5);
    }

    /** 音量变化 */
    public synchronized void volumeChange() {
        int volumeNum = mAudioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only the cached index is compared, and this method never updates it, so the same stream
        // volume keeps being reported until setVolume stores a new index.
        if (volumeNum == mCurrentVolumeNum) {
            LogUtils.d("Ignore volume", AudioController.class);
            return;
        }
        LogUtils.d("Change volume", AudioController.class);

        // 更新至后台数据并且显示，其他地方不用再执行
        MediaOutputBridge.getInstance().doVolumeChangeSync(getPercent(volumeNum, maxMusicVolume), isMute());
    }

    /**
     * Clamps percent to 0–100 and stores both cached values before setStreamVolume. A later
     * volumeChange that reads the new stream index then matches the cache and is ignored.
     */
    public synchronized void setVolume(int percent , boolean updateCloud) {
        if (percent <= 0) {
            percent = 0;
        } else if (percent >= 100) {
            percent = 100;
        }
        // 更新当前音量数值和百分比
        this.mCurrentVolumePercent = percent;
        this.mCurrentVolumeNum = getNumByPer(percent, maxMusicVolume);
        // 设置音量，不带UI，如有UI，在前端通过音量变化通知进行处理
        mAudioManger.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolumeNum,
                AudioManager.FLAG_PLAY_SOUND);
        if (updateCloud) {
            // 更新至后台数据并且显示，其他地方不用再执行
            MediaOutputBridge.getInstance().doVolumeChangeSync(this.mCurrentVolumePercent, this.isMute());
        }
    }

    /**
     * 设置音量：音量变化时使用此接口
     *
     * @param percent
     */
    public void setVolume(int percent) {
        setVolume(percent, true);
    }

    /**
     * 获取设备当前音量
     */
    public int getDeviceVolume() {
        // Uses integer division, so the result can be lower than getPercent gives: index 7 of 15
        // gives 700/15 = 46, while getPercent gives 47.
        return (mAudioManger.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxMusicVolume;
    }

    /**
     * 获取当前音量百分比，取最接近数据
     *
     * @return 音量百分比
     */
    public int getVolume() {
        // Returns the cached percent, which does not follow volume changes made outside setVolume.
        return mCurrentVolumePercent;
    }

    /**
     * 是否静音
     */
    public boolean isMute() {
        try {
            // Looked up by reflection; any failure, such as the method being absent, is logged and
            // reported as not muted.
            Method method = AudioManager.class.getMethod("isStreamMute", int.class);
            return (Boolean) method.invoke(mAudioManger, AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            LogUtils.e("Error occured in isMute, e=" + e);
        }
        return false;
    }

    /**
     * Uses FLAG_SHOW_UI, so the system volume UI appears; the cached volume fields stay unchanged.
     */
    public void setMute(boolean mute) {
        if (mute) {
            mAudioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
        }
    }

    private AudioManager mAudioManger;
    private int maxMusicVolume;

    public void requestAudioFocus() {
        // The request result is only logged, not acted on.
        int result = mAudioManger.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        LogUtils.d("requestAudioFocus:" + result, AudioController.class);
    }

    public void abandonAudioFocus() {
        LogUtils.i("abandonAudioFocus", AudioController.class);
        mAudioManger.abandonAudioFocus(this);
    }

    /**
     * Takes effect the next time AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK arrives; a duck already
     * applied keeps its old level.
     */
    public void setDuckVOlume(float v) {
        this.duckVolume = v;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus values not listed here are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtils.d("AUDIOFOCUS_GAIN", AudioController.class);
                // Resume is posted to DeviceController with a 500 ms delay. Full gain also
                // restores player volume to 1, which undoes any duck; the transient gain case does
                // not restore it.
                DeviceController.getInstance().sendEmptyMessageDelayed(DeviceController.MSG_AUDIO_RESUME, 500);
                MediaOutputBridge.getInstance().setPlayerVolume(1f);
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                LogUtils.d("AUDIOFOCUS_GAIN_TRANSIENT", AudioController.class);
                DeviceController.getInstance().sendEmptyMessageDelayed(DeviceController.MSG_AUDIO_RESUME, 500);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogUtils.d("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", AudioController.class);
                // lower the player volume while another sound plays briefly
                MediaOutputBridge.getInstance().setPlayerVolume(duckVolume);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LogUtils.d("AUDIOFOCUS_LOSS, clean all audio playing!", AudioController.class);
                // Permanent loss clears all playback, while transient loss below only suspends it,
                // stops TTS and calls cleanTP.
                MediaOutputBridge.getInstance().clean();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogUtils.d("AUDIOFOCUS_LOSS_TRANSIENT, suspend audio playing", AudioController.class);
                MediaOutputBridge.getInstance().suspendAudioPlaying();
                // 停止TTS播放
                MediaOutputBridge.getInstance().stopTTSPlaying();
                MediaOutputBridge.getInstance().cleanTP();
                break;
        }
    }
}
