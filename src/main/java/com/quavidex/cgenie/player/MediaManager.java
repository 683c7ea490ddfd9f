package com.quavidex.cgenie.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.player.command.AudioPlayCom;
import com.quavidex.cgenie.player.command.AudioPlayOneTimeCom;
import com.quavidex.cgenie.player.command.VoiceBroadcastCom;
import com.quavidex.cgenie.utils.AudioFocusUtils;

import java.util.LinkedList;

/**
 * 播放管理类
 * Management Class For Media Player
 */
public class MediaManager
{
    private static final String TAG = MediaManager.class.getSimpleName();
    private static MediaManager mIntance;
    private static AudioPlayerController mAudioPlayerController;
    private static TTSPlayerController mTTSPlayerController;
    private MediaEventListener mMediaEventListener;

    /**
     * Both controllers report to listeners that forward to mMediaEventListener, which may be null
     * until setMediaEventListener is called.
     */
    private MediaManager()
    {
        mAudioPlayerController = new AudioPlayerController();
        mAudioPlayerController.setAudioEventListener(getAudioEventListener());

        // TTS初始化TTS Initialization
        mTTSPlayerController = new TTSPlayerController();
        mTTSPlayerController.setTTSEventListenerr(getTTSEventListener());
    }

    public static MediaManager getInstance()
    {
        if (null == mIntance)
        {
            mIntance = new MediaManager();
        }
        return mIntance;
    }

    /**
     * 设置播放Id Set Player Id
     * 
     * @param playerid 播放对象Id Audio Object Id
     */
    public void setPlayerId(int playerid)
    {
        mAudioPlayerController.setPlayerId(playerid);
    }

    /**
     * 优先处理音乐 Deal Music First
     */
    public void playMusic()
    {
        // A queued audio command is taken only while no TTS is playing. Otherwise it stays queued
        // for a later call.
        LinkedList<AudioPlayCom> cmds = ParseCommand.getInstance().getAudioCmds();
        if (cmds.size() > 0)
        {
            // TTS播放结束后再播放音乐 After TTS, Then Play Music
            if (!mTTSPlayerController.isTTSPlaying())
            {
                AudioPlayCom com = cmds.removeFirst();
                com.deal();
            }
        }
        // 播放之前暂停的音乐Play Previous Paused Music
        else
        {
            // With nothing queued, previously paused music is resumed.
            resumeAudioPlaying();
        }
    }

    private void logShow(String string)
    {
        Log.e(TAG, string);
    }

    /**
     * 播放音乐
     *
     * @param url       音乐路径 Audio File Path
     * @param isCakeing 播放闹钟 Play cake
     */
    public void playMusic(String url, boolean isCakeing)
    {
        logShow("playMusic: " + url);
        mAudioPlayerController.playAudio(url, isCakeing);
    }

    /**
     * 优先处理TTS
     * Deal With TTS First
     */
    public void playTTS()
    {
        // Don't need to deal with anything when recording audio input
        if (mTTSPlayerController.isTTSPlaying() || GenieUtils.getInstance().isRecording())
            return;

        LinkedList<VoiceBroadcastCom> cmds = ParseCommand.getInstance().getTtsCmds();
        if (cmds.size() > 0)
        {
            // Music is suspended before speech starts. The command's deal runs on a new thread,
            // not the caller's.
            mAudioPlayerController.suspendAudioPlaying();
            // Busy from here, so an audioPlay arriving before deal runs stays queued.
            mTTSPlayerController.setTTSPlaying(TTSPlayerController.STATE_PREPARE);
            final VoiceBroadcastCom com = cmds.removeFirst();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    com.deal(com.getSessionId());
                }
            }).start();
        }
        else
        {
            LinkedList<AudioPlayOneTimeCom> audioPlayOneTimeComs = ParseCommand.getInstance().getAudioPlayOneTimeComs();
            logShow("playTTS: " + audioPlayOneTimeComs.size());
            if (audioPlayOneTimeComs.size() > 0)
            {
                mAudioPlayerController.suspendAudioPlaying();
                AudioPlayOneTimeCom com = audioPlayOneTimeComs.removeFirst();
                com.deal();
            }
            else
            {
                playMusic();
            }
        }
    }

    /**
     * TTS播放
     * Play TTS
     *
     * @param resourceId TTS资源ID Resource ID
     * @param tts        TTS内容 TTS Content
     */
    public void playTTS(int resourceId, String tts)
    {
        mTTSPlayerController.playTTS(resourceId, tts);
    }

    /**
     * Play only once tts
     */
    public void playOneTime()
    {
        LinkedList<VoiceBroadcastCom> ttsCmds = ParseCommand.getInstance().getTtsCmds();
        if (ttsCmds.size() == 0)
            return;
        // Only the newest TTS command survives. It is removed before destoryTTS clears the list
        // and is re-added afterwards. With no TTS queued this returns and nothing is played.
        VoiceBroadcastCom voiceBroadcastCom = ttsCmds.removeLast();
        destoryTTS();
        ttsCmds.add(voiceBroadcastCom);
        playTTS();
    }

    /**
     * Play Counting Time
     *
     * @param source Audio Resource
     */
    public void playCountDown(MediaOutputBridge.AudioSource source)
    {
        Log.e(TAG, "playCountDown: " + source.path + "; TTSPlaying: " + mTTSPlayerController.isTTSPlaying());
        mAudioPlayerController.suspendAudioPlaying();
        // Type 0 never interrupts running TTS. Type 1 stops TTS and drops queued TTS before
        // playing. For any other type, only music is suspended.
        if (source.audioType == 0)
        {
            if (!mTTSPlayerController.isTTSPlaying())
            {
                mTTSPlayerController.playCountDown(source);
            }
        }
        else if (source.audioType == 1)
        {
            destoryTTS();
            mTTSPlayerController.playCountDown(source);
        }
    }

    /**
     * Play Counting Time
     *
     * @param path Audio Path
     */
    public void playCountDown(String path)
    {
        Log.e(TAG, "playCountDown: " + path + "; TTSPlaying: " + mTTSPlayerController.isTTSPlaying());
        mAudioPlayerController.suspendAudioPlaying();
        // Music is suspended even when the count-down is skipped because TTS is playing.
        if (mTTSPlayerController.isTTSPlaying())
        {
            return;
        }
        mTTSPlayerController.playCountDown(path);
    }

    public void playErrorTTS(Context context)
    {
        mAudioPlayerController.suspendAudioPlaying();
        mTTSPlayerController.playErrorTTS(context);
    }

    /**
     * 获取当前音乐播放状态
     * Get Current Music Playing Status
     *
     * @return 播放是否 Play or Not
     */
    public boolean isAudioPlaying()
    {
        return mAudioPlayerController.isAudioPlaying();
    }

    /**
     * 获取当前音乐是否已准备就绪
     * Get Current Music if Ready
     *
     * @return 是否 If Ready
     */
    public boolean isAudioPrepared()
    {
        return mAudioPlayerController.isAudioPrepared();
    }

    /**
     * 是否可以进行下一首音乐操作或上一首音乐操作
     * If Can Operate on Next Song or Previous Song
     * 
     * @return 是否can UI： yes can; no cannot
     */
    public boolean canChange()
    {
        // Track changes are refused while recording, while TTS plays, or before audio is prepared.
        return !GenieUtils.getInstance().isRecording() && !isTTSPlaying() && isAudioPrepared();
    }

    /**
     * TTS是否正在播放
     * TTS Playing or Not
     *
     * @return 是否播放中 Playing or Not
     */
    public boolean isTTSPlaying()
    {
        return mTTSPlayerController.isTTSPlaying();
    }

    /**
     * 继续播放音乐 Resume Playing Music
     */
    public void startAudioPlaying()
    {
        mAudioPlayerController.startAudioPlaying();
    }

    /**
     * 停止音乐 Stop Playing Music
     */
    public void stopAudioPlaying()
    {
        mAudioPlayerController.stopAudioPlaying();
    }

    /**
     * 暂停音乐 Pause Playing Music
     */
    public void pauseAudioPlaying()
    {
        mAudioPlayerController.pauseAudioPlaying();
    }

    /**
     * 继续音乐 Resume Playing Music
     */
    public void resumeAudioPlaying()
    {
        mAudioPlayerController.resumeAudioPlaying();
    }

    /**
     * 切换音乐播放，暂停当前正在播放的音乐，然后停止TTS的播放 Switch to another Audio, Pause Current and Stop TTS
     */
    public void suspendAudioPlaying()
    {
        // TTS is stopped and its queue cleared before music is suspended.
        destoryTTS();
        mAudioPlayerController.suspendAudioPlaying();
    }

    /**
     * 销毁TTS释放资源 Stop TTS
     */
    public void destoryTTS()
    {
        // This drops all queued TTS commands as well as the one playing.
        mTTSPlayerController.stopTTS();
        ParseCommand.getInstance().getTtsCmds().clear();
    }

    /**
     * 暂停正在播放的音乐和TTS Pause Playing Media
     */
    public void puaseAllPlaying()
    {
        destoryTTS();
        pauseAudioPlaying();
    }

    /**
     * 停止正在播放的音乐和TTS Stop Playing Media
     */
    public void destoryAllPlaying()
    {
        destoryTTS();
        mAudioPlayerController.releaseAudio();
    }

    /**
     * Seek To
     * 
     * @param currentPostion 当前位置 Current Position
     * @param mode 播放模式 Mode： Boolean.TRUE  Absolute Seek；
     *             Boolean.FALSE Relative Seek
     */
    public void seekTo(int currentPostion, boolean mode)
    {
        mAudioPlayerController.seekTo(currentPostion, mode);
    }

    /**
     * set TTS Playing Status
     * 
     * @param status TTS Playing Status
     */
    public void setTTSPlaying(int status)
    {
        mTTSPlayerController.setTTSPlaying(status);
    }

    public void setMediaInfo(JSONObject object)
    {
        mAudioPlayerController.setMediaInfo(object);
    }

    @NonNull
    private AudioPlayerController.AudioEventListener getAudioEventListener()
    {
        return new AudioPlayerController.AudioEventListener()
        {
            @Override
            public void onAudioInfo(JSONObject jsonObject)
            {
                if (null != mMediaEventListener)
                    mMediaEventListener.onAudioInfo(jsonObject);
            }

            @Override
            public void onAudioState(int state)
            {
                if (null != mMediaEventListener)
                {
                    mMediaEventListener.onAudioState(state);
                    // Audio focus is adjusted for STATE_START only when a listener is set.
                    if (state == AudioPlayerController.STATE_START)
                    {
                        AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
                    }
                }
            }

            @Override
            public void onPlayAudioOnError()
            {
                if (null != mMediaEventListener)
                    mMediaEventListener.onPlayAudioOnError();
            }

            @Override
            public void onPlayAudioPrepared()
            {
                // Unlike onAudioState, focus is adjusted here even without a listener.
                AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
                if (null != mMediaEventListener)
                    mMediaEventListener.onPlayAudioPrepared();
            }

            @Override
            public void onPlayAudioComplete()
            {
                if (null != mMediaEventListener)
                    mMediaEventListener.onPlayAudioComplete();
            }
        };
    }

    @NonNull
    private TTSPlayerController.TTSEventListener getTTSEventListener()
    {
        return new TTSPlayerController.TTSEventListener()
        {

            @Override
            public void onPlayTTSPrepared()
            {
                AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
                // Music is suspended once TTS is ready, so the two never play together.
                mAudioPlayerController.suspendAudioPlaying();
                if (null != mMediaEventListener)
                    mMediaEventListener.onTTSPrepared();
            }

            @Override
            public void onPlayTTSComplete()
            {
                if (null != mMediaEventListener)
                    mMediaEventListener.onTTSComplete();
            }
        };
    }

    /**
     * 播放事件监听器
     * Play Listener
     */
    public interface MediaEventListener
    {
        void onAudioInfo(JSONObject jsonObject);

        void onAudioState(int state);

        void onPlayAudioOnError();

        void onPlayAudioPrepared();

        void onPlayAudioComplete();

        void onTTSPrepared();

        void onTTSComplete();
    }

    public void setMediaEventListener(MediaEventListener mMediaEventListener)
    {
        this.mMediaEventListener = mMediaEventListener;
    }
}
