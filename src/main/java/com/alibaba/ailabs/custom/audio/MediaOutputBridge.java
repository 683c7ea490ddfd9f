/*
 * Drives the device's audio output through one lazily created singleton that registers itself as
 * the core SDK's player, with a separate player slot for each kind of sound: media, TTS, one-shot
 * clips, prompt tones, alarms and H5. Each player comes from the IPlayerFactory by type code.
 * Starting TTS, a one-shot, a prompt or an alarm stops or suspends the players already held and
 * updates DeviceState, while sources that arrive when the device is busy wait in a ten-slot queue.
 * onCompletion releases the finished player and then opens the microphone after a prompt when a
 * reply is expected, or calls playNext to drain the queue and finally recover suspended media.
 * Media changes are published through doPlayerChangeSync from the shared mediaInfo JSON, and a
 * volume fixed for one clip is restored on completion.
 */
package com.alibaba.ailabs.custom.audio;

import com.alibaba.ailabs.custom.R;
import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.core.DeviceState;
import com.alibaba.ailabs.custom.core.GatewayBridge;
import com.alibaba.ailabs.custom.event.TextSynthesizeEventParams;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.util.FileUtil;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.ailabs.geniesdk.audioin.AudioRecorderAdapter;
import com.alibaba.ailabs.geniesdk.player.NativeIPlayer;
import com.alibaba.ailabs.geniesdk.status.StatusManager;
import com.alibaba.ailabs.geniesdk.status.StatusModel;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.alitvasr.controller.Controller;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Extends NativeIPlayer, so the core SDK's pause, resume, seek and stop requests land in the
 * overrides near the end, which delegate to the same synchronized methods used internally.
 */
public class MediaOutputBridge extends NativeIPlayer {
    private static MediaOutputBridge INSTANCE;
    /**
     * Session of the most recent TTS request, compared with sessionNeedIngnore to drop TTS from an
     * ignored session; -1 until any TTS arrives.
     */
    private int sessionIdNow = -1;
    /**
     * -1 means no session is ignored; set by ignoreThisSession and reset by startAudioPlaying when
     * media from another session arrives.
     */
    private int sessionNeedIngnore = -1;
    /**
     * Type codes 1 to 6 serve both as keys for IPlayerFactory.getPlayer and as the typeId handed
     * back to onCompletion; being constant variables, they can be switch labels there.
     */
    private final int typeAudio = 1;
    private final int typeTts = 2;
    private final int typeOneshot = 3;
    private final int typePrompt = 4;
    private final int typeAlarm = 5;
    private final int typeH5 = 6;
    /**
     * One-shot flag: the next TTS reaching startTTSPlaying is discarded with its file, and the
     * flag is cleared.
     */
    private boolean ignoreNextTts = false;
    /**
     * Volume saved by playAtFixedVolume; only meaningful while needResume is true.
     */
    private int currentVolume;
    private boolean needResume = false;
    private boolean H5Mode = false;

    /**
     * Status strings accepted by doPlayerChangeSync and written into mediaInfo.
     */
    private final String PLAY = "play";
    private final String PAUSE = "pause";
    private final String STOP = "stop";
    private final String FINISH = "finish";
    private final String RESUME = "resume";
    private final String SUSPEND = "suspend";
    private final String SRESUME = "suspendToResume";

    /**
     * Player status codes stored on each GeniePlayer with g_setPlayerStatus and passed to
     * onStatus; the pause, suspend, resume and recovery methods branch on them.
     */
    private final int PLAYER_PREPARED = 0;
    private final int PLAYER_START = 1;
    private final int PLAYER_PAUSE = 2;
    private final int PLAYER_RESUME = 3;
    private final int PLAYER_SUSPEND = 4;
    private final int PLAYER_SUSPEND2RESUME = 5;
    private final int PLAYER_COMPLETE = 6;
    private final int PLAYER_INTERRUPT = 7;
    private final int PLAYER_STOP = 8;
    private final int PLAYER_FAIL = 9;

    /**
     * While true, one-shot requests are queued and media is queued; the setter is unsynchronized,
     * and volatile makes its writes visible to the synchronized readers. startTTSPlaying clears
     * it.
     */
    private volatile boolean ttsIsLoading = false;
    private int mMsgOnTTSCompleted = DeviceController.MSG_AUDIO_STOP;

    /**
     * Must be set through setPlayer before any start method runs, since each start path calls
     * getPlayer on it without a null check.
     */
    public IPlayerFactory mPlayer;
    /**
     * Null means that kind holds no player; the release methods null their slot, and the start,
     * stop and playNext logic use that as the active test.
     */
    private GeniePlayer mAudioPlayer;
    private GeniePlayer mTTSPlayer;
    private GeniePlayer mOneshotPlayer;
    private GeniePlayer mPromptPlayer;
    private GeniePlayer mAlarmPlayer;
    private GeniePlayer mH5Player;

    /**
     * Metadata of the current media item: getMediaInfo refreshes its progress and status,
     * doPlayerChangeSync writes status and reason into it, and stop and finish clear it.
     */
    private JSONObject mediaInfo = null;

    /**
     * Attached to each STSLogger upload in this class except the alarm ones, which use their own
     * parameters; startAlarmPlaying also replaces it with those parameters.
     */
    private JSONObject logInfo;

    /**
     * Gate set by enableExpectSpeech and disableExpectSpeech; while it is false, setExpectSpeech
     * stores false.
     */
    boolean isExpectSpeech = true;
    /**
     * Per-reply flag read in onCompletion: after TTS it starts the expect-speech prompt, and after
     * that prompt it is cleared and the recorder restarts.
     */
    private boolean expectSpeech;

    /**
     * First-in, first-out queue of sources deferred while something else plays, holding at most
     * ten.
     */
    private ArrayBlockingQueue<AudioSource> playList = new ArrayBlockingQueue<>(10);

    /**
     * Registration happens on first getInstance, after which core callbacks reach this object.
     */
    private MediaOutputBridge() {
        AiLabsCore.getInstance().setPlayer(this);
    }

    public static MediaOutputBridge getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MediaOutputBridge();
        }
        return INSTANCE;
    }


    /**
     * Must be called before any start method, because the start paths dereference mPlayer
     * directly.
     */
    public void setPlayer(IPlayerFactory player) {
        mPlayer = player;
    }

    /**
     * Callers set this while speech is being prepared, so media and one-shot requests queue
     * instead of cutting in.
     */
    public void setTtsIsLoading(boolean isLoading) {
        ttsIsLoading = isLoading;
    }

    /**
     * 临时切换到指定的音量播放，播放完成后在onCompletion中恢复原音量
     */
    synchronized public void playAtFixedVolume(int volume) {
        // Saves the device volume for onCompletion to restore, unless a restore is already pending
        // (needResume), so the user's volume is kept rather than an earlier fixed one.
        if (!needResume)
            currentVolume = AudioController.getInstance().getDeviceVolume();
        LogUtils.d("save current volume:" + currentVolume);
        // Example: device volume 30 and a clip at 60 saves 30 and sets 60; a second call at 80
        // before completion keeps 30 saved, and onCompletion sets 30 back.
        AudioController.getInstance().setVolume(volume, false);
        needResume = true;
    }

    /**
     * Only read by getAudioPlayerType when picking the player type for new media.
     */
    synchronized public void setH5Mode(Boolean isH5Mode) {
        H5Mode = isH5Mode;
    }

    /**
     * Wraps a bare path as a one-shot source with volume 0, which keeps the current device volume.
     */
    public synchronized void startOneshotAudioPlaying(String filePath) {
        AudioSource audioSource = new AudioSource();
        audioSource.path = filePath;
        audioSource.audioType = typeOneshot;
        startOneshotAudioPlaying(audioSource);
    }

    /**
     * Plays at once only when the device state is below PLAYING and no TTS is loading; otherwise
     * the source is queued for playNext. Media is suspended rather than stopped so it can be
     * recovered later, while TTS and any earlier one-shot are stopped.
     */
    synchronized public void startOneshotAudioPlaying(AudioSource source) {
        LogUtils.e("startOneshotAudioPlaying: " + source.audioType);
        if (DeviceState.getInstance().getState() < DeviceState.PLAYING
                && !ttsIsLoading) {
            LogUtils.e("startOneshotAudioPlaying:" + DeviceState.getInstance().getState());
            suspendAudioPlaying();
            stopTTSPlaying();
            stopOneshotAudioPlaying();

            // WORKING marks the one-shot as busy; startTTSPlaying queues TTS while the state is at
            // least WORKING and below PLAYING.
            DeviceState.getInstance().setState(DeviceState.WORKING);
            try {

                // Removes any pending count-down message before playback starts.
                DeviceController.getInstance().removeMessages(DeviceController.MSG_COUNT_DOWN);
                mOneshotPlayer = mPlayer.getPlayer(typeOneshot);
                mOneshotPlayer.g_setPlayerStatus(PLAYER_START);
                // A volume of 0 or below leaves the device volume as it is.
                if (source.volume > 0) {
                    playAtFixedVolume(source.volume);
                }
                mOneshotPlayer.g_setDataSource(source.path);
                AiLabsCore.getInstance().notifyState(11, 1);
                STSLogger.getInstance().uploadLogAsync("player", "audio_playing", logInfo);
                mOneshotPlayer.g_prepare();
                LogUtils.e("startOneshotAudioPlaying: begint to play");

                mOneshotPlayer.g_setPlayerStatus(PLAYER_START);
            } catch (Exception e) {
                LogUtils.e("startOneshotAudioPlaying: prepare failed:" + e.getMessage());
                DeviceState.getInstance().removeState(DeviceState.WORKING);
                releaseOneshotAudioPlaying();
                STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);
            }
        } else {
            LogUtils.e("startOneshotAudioPlaying: playing or ttsIsLoading");
            addToPlaylist(source);
        }
    }

    /**
     * Returns true only when a player was actually released, so callers upload their interrupt or
     * finish log only then; with no player a failure log is uploaded instead.
     */
    private boolean releaseOneshotAudioPlaying() {
        if (mOneshotPlayer != null) {
            mOneshotPlayer.g_setPlayerStatus(PLAYER_COMPLETE);
            mOneshotPlayer.g_reset();
            mOneshotPlayer.g_release();
            mOneshotPlayer = null;
            return true;
        } else {
            LogUtils.w("## No need release Oneshot AudioPlayer ##", MediaOutputBridge.class);
            STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);
            return false;
        }

    }

    /**
     * Does nothing when no one-shot player is held; otherwise releases it, notifies the core and
     * clears WORKING.
     */
    synchronized public void stopOneshotAudioPlaying() {
        if (mOneshotPlayer == null) return;
        if (releaseOneshotAudioPlaying()){
            STSLogger.getInstance().uploadLogAsync("player", "interupt", logInfo);
        }
        AiLabsCore.getInstance().notifyState(5, 8);
        DeviceState.getInstance().removeState(DeviceState.WORKING);

    }

    /**
     * Unlike stopOneshotAudioPlaying, completion also sets the device to WAKE before onCompletion
     * calls playNext.
     */
    synchronized public void finishOneshotAudioPlaying() {
        if (mOneshotPlayer == null) return;
        LogUtils.d("Finish Oneshot Audio playing", MediaOutputBridge.class);
        if (releaseOneshotAudioPlaying()){
            STSLogger.getInstance().uploadLogAsync("player", "finish", logInfo);
        }
        AiLabsCore.getInstance().notifyState(5, 6);
        DeviceState.getInstance().removeState(DeviceState.WORKING);
        DeviceState.getInstance().setState(DeviceState.WAKE);
        LogUtils.d("finishOneshotAudioPlaying:" + DeviceState.getInstance().getState(), MediaOutputBridge.class);
    }

    synchronized public void startAudioPlaying(String filePath, int sessionId) {
        // Example: after ignoreThisSession(7), a call with session 7 returns here, while a call
        // with session 8 clears the mark, so a later session 7 would play.
        if (sessionNeedIngnore == sessionId) {
            LogUtils.d("");
            return;
        } else {
            // 清除cancedlled状态
            sessionNeedIngnore = -1;
        }
        AudioSource source = new AudioSource();
        source.path = filePath;
        source.audioType = typeAudio;
        // getMediaInfo also refreshes progress and status when a media player is held; the source
        // tag and the whole object travel with the source even if it is queued.
        if (getMediaInfo() != null) {
            source.src = getMediaInfo().getString("audioSource");
            source.payload = getMediaInfo();
        }
        startAudioPlaying(source);
    }

    synchronized public void startAudioPlaying(final AudioSource source) {
        // While the device is PLAYING, new media waits in the queue rather than replacing the
        // current item.
        if (DeviceState.getInstance().getState() == DeviceState.PLAYING) {
            addToPlaylist(source);
        } else {
            if (mAudioPlayer != null) {
                LogUtils.d("There is a Audio is playing, stop it first", MediaOutputBridge.class);
                releaseAudioPlaying();
            }

            // Audio waits in the queue while TTS is loading or a TTS or one-shot player is held.
            // The previous audio player has already been released by this point.
            if (ttsIsLoading || mTTSPlayer != null || mOneshotPlayer != null) {
                addToPlaylist(source);
            } else {
                try {
                    DeviceController.getInstance().removeMessages(DeviceController.MSG_COUNT_DOWN);
                    // The player type depends on H5Mode and the source tag; see
                    // getAudioPlayerType.
                    mAudioPlayer = mPlayer.getPlayer(getAudioPlayerType(source.src));
                    mAudioPlayer.g_setPlayerStatus(PLAYER_START);
                    mAudioPlayer.setPayLoad(source.payload);
                    if (source.volume > 0)
                        playAtFixedVolume(source.volume);
                    mAudioPlayer.g_setDataSource(source.path);

                    // Status is synced and notified before g_prepare; if prepare throws, the catch
                    // below syncs STOP, so a play report is followed by a stop report.
                    doPlayerChangeSync(PLAY);
                    AiLabsCore
                            .getInstance()
                            .notifyState(5,
                                    1);
                    STSLogger.getInstance().uploadLogAsync("player", "audio_playing", logInfo);
                    mAudioPlayer.g_prepare();
                    mAudioPlayer.g_getPlayerId();

                } catch (Exception e) {
                    LogUtils.e("Prepare failed:" + e.getMessage(), MediaOutputBridge.class);
                    if (mAudioPlayer != null) {
                        releaseAudioPlaying();
                    }
                    doPlayerChangeSync(STOP);
                    DeviceState.getInstance().removeState(
                            DeviceState.PLAYING);
                    STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);
                    e.printStackTrace();
                }
            }
        }
    }

    private int getAudioPlayerType(String audioSource) {
        // Example: with H5Mode on and the matching tag the result is typeH5 (6); in every other
        // case it is typeAudio (1).
        int audioPlayerType = typeAudio;
        // The value copied from media info may be null, which is not an H5 source.
        if (H5Mode && "xiami".equals(audioSource)) {
            audioPlayerType = typeH5;
        }
        return audioPlayerType;
    }

    /**
     * The argument is scaled by 1000 before g_seekTo. Example: at position 5000, a relative
     * argument of 3 seeks to 8000, and an absolute 3 seeks to 3000. Exceptions are only printed.
     */
    synchronized public void seekAudioPlaying(int milliseconds, boolean isRelative) {
        try {
            if (mAudioPlayer != null) {
                if (isRelative) {
                    LogUtils.d("It is relative seek from:" + mAudioPlayer.g_getCurrentPosition(),
                            MediaOutputBridge.class);
                    int curPos = mAudioPlayer.g_getCurrentPosition();
                    mAudioPlayer.g_seekTo(curPos + milliseconds * 1000);
                } else {
                    LogUtils.d("It is absolute seek");
                    mAudioPlayer.g_seekTo(milliseconds * 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refuses when no player is held or it is already paused; otherwise marks PLAYER_PAUSE and
     * drops the device to WAKE. It syncs SUSPEND, which doPlayerChangeSync publishes as status
     * play with reason pause.
     */
    synchronized public void pauseAudioPlaying() {
        try {
            if (mAudioPlayer == null || mAudioPlayer.g_getPlayerStatus() == PLAYER_PAUSE) {
                LogUtils.e("## Can not pause AudioPlaying##", MediaOutputBridge.class);
                return;
            }
            LogUtils.d("Pause playing", MediaOutputBridge.class);
            mAudioPlayer.g_pause();
            mAudioPlayer.g_setPlayerStatus(PLAYER_PAUSE);
            DeviceState.getInstance().setState(DeviceState.WAKE);
            doPlayerChangeSync(SUSPEND);
            AiLabsCore.getInstance().notifyState(5, 4);
            STSLogger.getInstance().uploadLogAsync("player", "pause", logInfo);
        } catch (Exception e) {
            // If pausing throws, the player is released outright, so no half-paused player stays
            // in the slot.
            LogUtils.e("Pause playing exception", MediaOutputBridge.class);
            releaseAudioPlaying();
            DeviceState.getInstance().setState(DeviceState.WAKE);
            e.printStackTrace();
        }
    }

    /**
     * 挂起正在播放的音频
     */
    synchronized public void suspendAudioPlaying() {
        // Only a player in PLAYER_START is suspended. Marking it PLAYER_SUSPEND lets
        // recoveryAudioPlaying, reached from playNext, restart it once the interrupting sound
        // ends, while a user pause is left alone.
        try {
            if (mAudioPlayer != null && mAudioPlayer.g_getPlayerStatus() == PLAYER_START) {
                LogUtils.d("Suspend playing", MediaOutputBridge.class);
                mAudioPlayer.g_pause();
                mAudioPlayer.g_setPlayerStatus(PLAYER_SUSPEND);
                DeviceState.getInstance().setState(DeviceState.WAKE);
                doPlayerChangeSync(SUSPEND);
                AiLabsCore.getInstance().notifyState(5, 2);
                STSLogger.getInstance().uploadLogAsync("player", "pause", logInfo);
            }
        } catch (Exception e) {
            LogUtils.e("suspend AudioPlaying ##", MediaOutputBridge.class);
            releaseAudioPlaying();
            DeviceState.getInstance().setState(DeviceState.WAKE);
            e.printStackTrace();
        }
    }

    /**
     * Resumes from any status except PLAYER_START, so both a user pause and a suspend are undone.
     */
    synchronized public void resumeAudioPlaying() {
        try {
            if (mAudioPlayer == null || mAudioPlayer.g_getPlayerStatus() == PLAYER_START) {
                LogUtils.e("## Can not resume AudioPlaying##", MediaOutputBridge.class);
                return;
            }

            LogUtils.d("Resume playing", MediaOutputBridge.class);

            mAudioPlayer.g_start();
            mAudioPlayer.g_setPlayerStatus(PLAYER_START);
            DeviceState.getInstance().setState(DeviceState.PLAYING);
            doPlayerChangeSync(RESUME);
            AiLabsCore.getInstance().notifyState(5, 3);
            STSLogger.getInstance().uploadLogAsync("player", "resume", logInfo);
        } catch (Exception e) {
            DeviceState.getInstance().removeState(DeviceState.PLAYING);
            releaseAudioPlaying();
            e.printStackTrace();
        }
    }

    /**
     * Differs from resumeAudioPlaying only in also refusing PLAYER_PAUSE, so a user's pause stays
     * in place while a suspended player restarts.
     */
    synchronized public void resumeAudioPlayingForGainFocus() {
        try {
            if (mAudioPlayer == null || mAudioPlayer.g_getPlayerStatus() == PLAYER_START ||
                    mAudioPlayer.g_getPlayerStatus() == PLAYER_PAUSE) {
                LogUtils.e("## Can not resume AudioPlaying##", MediaOutputBridge.class);
                return;
            }

            LogUtils.d("Resume  playing for gain focus", MediaOutputBridge.class);
            mAudioPlayer.g_start();
            mAudioPlayer.g_setPlayerStatus(PLAYER_START);

            DeviceState.getInstance().setState(DeviceState.PLAYING);
            doPlayerChangeSync(RESUME);
            AiLabsCore.getInstance().notifyState(5, 3);
            STSLogger.getInstance().uploadLogAsync("player", "resume", logInfo);
        } catch (Exception e) {
            DeviceState.getInstance().removeState(DeviceState.PLAYING);
            releaseAudioPlaying();
            e.printStackTrace();
        }
    }

    synchronized public void recoveryAudioPlaying() {
        // Restarts only a suspended player, as playNext requests when the queue is empty; it syncs
        // PLAY while its log reports suspendToResume.
        if (mAudioPlayer == null || mAudioPlayer.g_getPlayerStatus() != PLAYER_SUSPEND) {
            LogUtils.e("## Can not recovery AudioPlaying##", MediaOutputBridge.class);
            return;
        }
        try {
            mAudioPlayer.g_start();
            DeviceState.getInstance().setState(DeviceState.PLAYING);
            mAudioPlayer.g_setPlayerStatus(PLAYER_START);
            doPlayerChangeSync(PLAY);
            AiLabsCore.getInstance().notifyState(5, 3);
            STSLogger.getInstance().uploadLogAsync("player", "suspendToResume", logInfo);
        } catch (Exception e) {
            DeviceState.getInstance().removeState(DeviceState.PLAYING);
            releaseAudioPlaying();
            e.printStackTrace();
        }
    }

    synchronized public void stopAudioPlaying() {
        LogUtils.d("Stop Audio playing", MediaOutputBridge.class);
        // STOP is synced before mediaInfo is cleared, because doPlayerChangeSync publishes nothing
        // once mediaInfo is null. PLAYING is removed even when no player was held.
        if (releaseAudioPlaying()) {
            doPlayerChangeSync(STOP);
            setMediaInfo(null);
            AiLabsCore.getInstance().notifyState(5, 8);
            STSLogger.getInstance().uploadLogAsync("player", "interupt", logInfo);
        }
        DeviceState.getInstance().removeState(DeviceState.PLAYING);
    }

    synchronized public void finishAudioPlaying() {
        LogUtils.d("Finish Audio playing", MediaOutputBridge.class);
        // Same order as stopAudioPlaying; doPlayerChangeSync maps FINISH to the same stop status.
        if (releaseAudioPlaying()) {
            doPlayerChangeSync(FINISH);
            setMediaInfo(null);
            AiLabsCore.getInstance().notifyState(5, 6);
            STSLogger.getInstance().uploadLogAsync("player", "finish", logInfo);
        }
        DeviceState.getInstance().removeState(DeviceState.PLAYING);
    }

    /**
     * Returns true only when a player was stopped and released; an exception yields false.
     */
    synchronized private boolean releaseAudioPlaying() {
        LogUtils.d("## release AudioPlaying ##", MediaOutputBridge.class);
        try {
            if (mAudioPlayer != null) {
                mAudioPlayer.g_stop();
                mAudioPlayer.g_reset();
                mAudioPlayer.g_release();
                mAudioPlayer = null;
                return true;
            } else {
                LogUtils.d("## No need stop AudioPlaying ##", MediaOutputBridge.class);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    synchronized public void startTTSPlaying(String filePath, int sessionId) {
        // Records the session so the private overload can drop TTS from an ignored session; a TTS
        // replayed later from the queue is checked against whatever session is recorded at that
        // time.
        sessionIdNow = sessionId;
        AudioSource as = new AudioSource();
        as.audioType = typeTts;
        as.path = filePath;
        startTTSPlaying(as);
    }

    synchronized private void startTTSPlaying(AudioSource source) {
        LogUtils.d("startTtsPlay:" + DeviceState.getInstance().getState(), MediaOutputBridge.class);
        // Discards this TTS and its file once, then clears the flag so the next one plays.
        if (ignoreNextTts) {
            LogUtils.i("ignoreNextTts is true, ignore this tts!", MediaOutputBridge.class);
            FileUtil.deleteFile(source.path);
            ignoreNextTts = false;
            return;
        }

        if (sessionNeedIngnore == sessionIdNow) {
            return;
        }

        // TTS that arrives while the state is at least WORKING and below PLAYING, as during a
        // one-shot, waits in the queue.
        if (DeviceState.getInstance().getState() >= DeviceState.WORKING
                && DeviceState.getInstance().getState() < DeviceState.PLAYING) {
            LogUtils.e("startTTSPlaying: add to playList");
            addToPlaylist(source);
            return;
        }

        if (mAudioPlayer != null) {     //if Audioplaying is running,suspend it
            LogUtils.d("mAudioPlayer is not null,suspend it" + MediaOutputBridge.class);
            suspendAudioPlaying();
        }

        // Media is only suspended above, so playNext can recover it after the speech; one-shot and
        // alarm are stopped outright.
        stopOneshotAudioPlaying();
        stopAlarmPlaying();

        DeviceState.getInstance().setState(DeviceState.TTS);
        try {
            AiLabsCore.getInstance().notifyState(10, 1);
            STSLogger.getInstance().uploadLogAsync("player", "audio_playing", logInfo);
            mTTSPlayer = mPlayer.getPlayer(typeTts);
            mTTSPlayer.g_setPlayerStatus(PLAYER_START);
            mTTSPlayer.g_setDataSource(source.path);
            mTTSPlayer.g_setDataPath(source.path);
            // From here a held mTTSPlayer, rather than the loading flag, keeps new media queued in
            // startAudioPlaying.
            ttsIsLoading = false;
            mTTSPlayer.g_prepare();
        } catch (Exception e) {
            // On failure the TTS file is deleted and the queue advanced, so one bad TTS does not
            // stall later sources.
            LogUtils.e("prepare tts failed:" + e.getMessage());
            ttsIsLoading = false;
            releaseTtsPlaying();
            DeviceState.getInstance().removeState(DeviceState.TTS);
            STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);

            FileUtil.deleteFile(source.path);
            e.printStackTrace();
            playNext();
        }
    }

    synchronized public void stopTTSPlaying() {
        // Returns early with no player, so the TTS state is removed only when a player was held;
        // releasing also deletes the TTS file.
        if (mTTSPlayer == null) return;
        LogUtils.d("Stop TTS playing", MediaOutputBridge.class);
        if (releaseTtsPlaying()) {
            AiLabsCore.getInstance().notifyState(10, 8);
            STSLogger.getInstance().uploadLogAsync("player", "interupt", logInfo);
        }
        DeviceState.getInstance().removeState(DeviceState.TTS);
    }

    synchronized private void finishTTSPlaying() {
        // Called from onCompletion; unlike stopTTSPlaying it removes the TTS state even when no
        // player is held.
        LogUtils.d("Finish TTS playing", MediaOutputBridge.class);
        if (releaseTtsPlaying()) {
            AiLabsCore.getInstance().notifyState(10, 6);
            STSLogger.getInstance().uploadLogAsync("player", "finish", logInfo);
        }
        DeviceState.getInstance().removeState(DeviceState.TTS);
    }

    synchronized private boolean releaseTtsPlaying() {
        // Deletes the file the player was reading before stopping it; returns false when no player
        // is held or any step throws.
        try {
            if (mTTSPlayer != null) {
                FileUtil.deleteFile(mTTSPlayer.g_getDataPath());
                mTTSPlayer.g_stop();
                mTTSPlayer.g_reset();
                mTTSPlayer.g_release();
                mTTSPlayer = null;
                STSLogger.getInstance().uploadLogAsync("player", "finish", logInfo);
                return true;
            } else {
                LogUtils.e("##No need release TTS tts Playing##", MediaOutputBridge.class);
                return false;
            }
        } catch (Exception e) {
            LogUtils.e("releaseTtsPlaying:" + e.getMessage());
        }
        return false;
    }

    public void onSeekComplete(int status) {
        LogUtils.i("On seek complete!", MediaOutputBridge.class);
        // Restarts playback after a seek when the reported status is PLAYER_START.
        if (status == PLAYER_START) {
            mAudioPlayer.g_start();
            mAudioPlayer.g_setPlayerStatus(PLAYER_START);
        }
    }

    public void onCompletion(int typeId) {
        // Dispatch is by type code. TTS completion starts the expect-speech prompt or advances the
        // queue; prompt completion either restarts the recorder and fakes a wake-up or advances
        // the queue. Audio and alarm completion do not call playNext.
        LogUtils.d("On play complete!", MediaOutputBridge.class);
        mMsgOnTTSCompleted = DeviceController.MSG_AUDIO_STOP;
        switch (typeId) {
            case typeAudio:
                finishAudioPlaying();
                break;
            case typeTts:
                finishTTSPlaying();
                // Example with expectSpeech true: TTS ends, the prompt plays, and its completion
                // clears expectSpeech and restarts recording.
                if (expectSpeech) {
                    startPromptPlaying(R.raw.expect_speech);
                } else {
                    playNext();
                }
                break;

            case typeOneshot:
                finishOneshotAudioPlaying();
                playNext();
                break;
            case typePrompt:
                stopPromptPlaying();
                if (expectSpeech) {
                    expectSpeech = false;
                    AudioRecorderAdapter.getInstance().start(0);
                    GatewayBridge.fakeWakeup();
                } else {
                    playNext();
                }
                break;
            case typeAlarm:
                stopAlarmPlaying();
                break;
        }
        // A volume fixed by playAtFixedVolume is restored after whichever player finished, and the
        // pending flag is cleared.
        if (needResume) {
            LogUtils.d("recovery last saved Volume=" + currentVolume, MediaOutputBridge.class);
            AudioController.getInstance().setVolume(currentVolume, false);
            needResume = false;
        }
    }

    private boolean addToPlaylist(AudioSource source) {
        // offer does not block: with ten sources already queued the new one is not added, yet the
        // method still returns true.
        playList.offer(source);
        LogUtils.d("addToPlaylist:" + playList.size() + "source type is :" + source.audioType);
        return true;
    }

    private void playNext() {
        // Takes the oldest queued source and starts it by type. With the queue empty it recovers
        // suspended media if a player is held, and otherwise gives up audio focus.
        LogUtils.d("playNext:" + playList.size());

        AudioSource source = playList.poll();
        if (source != null) {
            LogUtils.d("playNext:" + source.audioType);
        }
        if (source != null && source.audioType == typeTts) {
            startTTSPlaying(source);
        } else if (source != null && source.audioType == typeOneshot) {
            startOneshotAudioPlaying(source);
        } else if (source != null && source.audioType == typeAudio) {
            startAudioPlaying(source);
        } else if (mAudioPlayer != null) {
            recoveryAudioPlaying();
        } else {
            // Reached with a source only when its type is not 1 to 3 and no media player is held:
            // an alarm source releases the alarm player, and other types play as a one-shot.
            if (source != null) {
                switch (source.audioType) {
                    case typeAudio:
                        startAudioPlaying(source);
                        break;
                    case typeTts:
                        startTTSPlaying(source);
                        break;
                    case typeOneshot:
                        startOneshotAudioPlaying(source);
                        break;
                    case typeAlarm:
                        mAlarmPlayer.g_release();
                        break;
                    default:
                        startOneshotAudioPlaying(source);
                        break;
                }
            } else {
                LogUtils.d("<---nothing need play next!", MediaOutputBridge.class);
                AudioController.getInstance().abandonAudioFocus();
            }
        }
    }

    public JSONObject getMediaInfo() {
        // While a media player is held, progress and a play or pause status are written into
        // mediaInfo before it is returned; callers get the same object, not a copy.
        if (mediaInfo != null && mAudioPlayer != null) {
            mediaInfo.put("progress", mAudioPlayer.g_getCurrentPosition());
            if (mAudioPlayer.g_isPlaying())
                mediaInfo.put("status", PLAY);
            else
                mediaInfo.put("status", PAUSE);
            LogUtils.d("<---current audio playing progress:" + mAudioPlayer.g_getCurrentPosition(),
                    MediaOutputBridge.class);
        }
        return mediaInfo;
    }

    public void setMediaInfo(JSONObject mediaInfo) {
        // Null clears the current item, after which doPlayerChangeSync publishes nothing.
        LogUtils.d("setMediaInfo:" + JSONObject.toJSONString(mediaInfo), MediaOutputBridge.class);
        this.mediaInfo = mediaInfo;
    }

    public void setLoggerInfo(JSONObject logInfo) {
        this.logInfo = logInfo;
    }

    /**
     * Queue entry for one sound: path, optional fixed volume (0 keeps the device volume), type
     * code, and for media the source tag and metadata payload.
     */
    public static class AudioSource {
        public String path;
        public int volume;
        public int audioType;
        public JSONObject payload;
        public String src = "";

        @Override
        public String toString() {
            return "path:"+ path +", volume:"+volume +", audioType:"+ audioType + ", audioSrc :"+ src;
        }
    }

    ////////////////////////////StatusManager////////////////////////////////
    public void doPlayerChangeSync(String status) {
        // Maps a status string to the status and reason written into mediaInfo and to a code
        // passed to onStatus, then publishes the copied fields through the StatusManager. Pause
        // and suspend both publish status play with reason pause, and finish is folded into stop;
        // with mediaInfo null nothing is written or published.
        LogUtils.d("doPlayerChangeSync:" + status);
        StatusModel.AudioPlayerStatusData playbackStatus = new StatusModel.AudioPlayerStatusData();
        playbackStatus.reason = status;
        if (mediaInfo != null) {
            if (status.equals(PLAY)) {
                mediaInfo.put("status", PLAY);
                mediaInfo.put("reason", PLAY);
                onStatus(0, PLAYER_START);
            } else if (status.equals(PAUSE)) {
                mediaInfo.put("status", PLAY);
                mediaInfo.put("reason", PAUSE);
                onStatus(0, PLAYER_PAUSE);
            } else if (status.equals(RESUME)) {
                mediaInfo.put("status", RESUME);
                mediaInfo.put("reason", RESUME);
                onStatus(0, PLAYER_RESUME);
            } else if (status.equals(SRESUME)) {
                mediaInfo.put("status", SRESUME);
                mediaInfo.put("reason", SRESUME);
                onStatus(0, PLAYER_SUSPEND2RESUME);
            } else if (status.equals(STOP) || status.equals(FINISH)) {
                mediaInfo.put("status", STOP);
                mediaInfo.put("reason", STOP);
                onStatus(0, PLAYER_STOP);
            } else if (status.equals(SUSPEND)) { // suspend represent the player is pausing
                mediaInfo.put("status", PLAY);
                mediaInfo.put("reason", PAUSE);
                onStatus(0, PLAYER_SUSPEND);
            } else {
                // An unrecognized string is stored verbatim, and no onStatus code is sent.
                mediaInfo.put("status", status);
                mediaInfo.put("reason", status);
            }
            // Fields are read back from mediaInfo, so values such as the progress written by
            // getMediaInfo go out with the status.
            playbackStatus.status = mediaInfo.getString("status");
            playbackStatus.source = mediaInfo.getString("source");
            playbackStatus.audioUid = mediaInfo.getString("audioUid");
            playbackStatus.audioId = mediaInfo.getString("audioId");
            playbackStatus.audioSource = mediaInfo.getString("audioSource");
            playbackStatus.audioName = mediaInfo.getString("audioName");
            playbackStatus.audioAnchor = mediaInfo.getString("audioAnchor");
            playbackStatus.audioAlbum = mediaInfo.getString("audioAlbum");
            playbackStatus.progress = mediaInfo.getString("progress");
            playbackStatus.audioExt = mediaInfo.getString("audioExt");
            Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_PLAYER_STATUS, playbackStatus, true);
        }
    }

    public void doVolumeChangeSync(int volume, boolean isMute) {
        // Publishes speaker volume and mute state; unlike doPlayerChangeSync it does not depend on
        // mediaInfo.
        LogUtils.d("doVolumeChangeSync:" + volume + "; isMute is :" + isMute, MediaOutputBridge.class);

        StatusModel.SpeakerStatusData speakerStatus = new StatusModel.SpeakerStatusData();
        speakerStatus.volume = volume;
        speakerStatus.isMute = isMute;
        Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_SPEAKER_STATUS, speakerStatus, true);
    }


    public void clean() {
        // H5播放器继续播放，不做清理
        if (mAudioPlayer != null) {
            if (mAudioPlayer.g_getPlayerId() == typeH5) {
                return;
            }
        }
        suspendAudioPlaying();
        stopOneshotAudioPlaying();
        stopTTSPlaying();
        stopAlarmPlaying();
        playList.clear();
    }

    public void exit() {
        // Unlike clean, media is stopped and its mediaInfo cleared, leaving nothing to recover.
        stopAudioPlaying();
        stopOneshotAudioPlaying();
        stopTTSPlaying();
        stopAlarmPlaying();
        playList.clear();
    }

    public void cleanTP() {
        // Clears only one-shot, alarm and the queue; media and TTS keep playing. The core's stop
        // request without an id lands here.
        stopOneshotAudioPlaying();
        stopAlarmPlaying();
        playList.clear();
    }
    ////////////////////////////////PROMPT///////////////////////////
    /**
     * 播放提示音.
     */
    synchronized public void startPromptPlaying(int promptResId) {
        try {
            // Every other player is silenced first, media by suspension so it can be recovered;
            // onCompletion with the prompt type then chooses between listening and playNext.
            // Errors are only logged.
            suspendAudioPlaying();
            stopTTSPlaying();
            stopOneshotAudioPlaying();
            stopPromptPlaying();
            stopAlarmPlaying();
            LogUtils.i("Start Prompt Playing:", MediaOutputBridge.class);
            mPromptPlayer = mPlayer.getPlayer(typePrompt);
            mPromptPlayer.g_start();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("##someting error at startPromptPlaying##", MediaOutputBridge.class);
        }
    }

    private void stopPromptPlaying() {
        // The device drops to WAKE even when no prompt player is held; the finally block empties
        // the slot even if release throws.
        DeviceState.getInstance().setState(DeviceState.WAKE);
        if (mPromptPlayer == null) {
            return;
        }
        try {
            mPromptPlayer.g_stop();
            mPromptPlayer.g_reset();
            mPromptPlayer.g_release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mPromptPlayer = null;
        }
    }
    //////////////////// Alarm //////////////////////////////////

    synchronized public void startAlarmPlaying(String path) {
        try {
            // Media is stopped here rather than suspended, so it is not recovered after the alarm.
            // TTS stops only after the alarm player is prepared, and the alarm parameters replace
            // logInfo for later uploads.
            stopAudioPlaying();
            stopOneshotAudioPlaying();
            stopAlarmPlaying();
            mAlarmPlayer = mPlayer.getPlayer(typeAlarm);
            mAlarmPlayer.g_setDataSource(path);
            mAlarmPlayer.g_prepare();
            stopTTSPlaying();
            JSONObject params = new JSONObject();
            params.put("audioType", "alarm");
            params.put("commandId", "");
            MediaOutputBridge.getInstance().setLoggerInfo(params);
            AiLabsCore.getInstance().notifyState(11, 1);
            STSLogger.getInstance().uploadLogAsync("player", "audio_playing", params);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("##someting error at startPromptPlaying##", MediaOutputBridge.class);
        }
    }

    synchronized public void stopAlarmPlaying() {
        if (mAlarmPlayer == null) return;
        // The finish log is uploaded before release; the finally block empties the slot and
        // notifies the core even if release throws.
        DeviceState.getInstance().setState(DeviceState.WAKE);
        LogUtils.i("Alarm playing finished", MediaOutputBridge.class);
        JSONObject params = new JSONObject();
        params.put("audioType", "alarm");
        params.put("commandId", "");
        STSLogger.getInstance().uploadLogAsync("player", "finish", params);
        try {

            try {
                mAlarmPlayer.g_stop();
                mAlarmPlayer.g_reset();
                mAlarmPlayer.g_release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            mAlarmPlayer = null;
            AiLabsCore.getInstance().notifyState(11, 8);
        }
    }

    ///////////////////// Expect Speech /////////////////////////////
    public void enableExpectSpeech() {
        isExpectSpeech = true;
    }

    public void disableExpectSpeech() {
        isExpectSpeech = false;
    }

    /**
     * Stores the requested flag only while the isExpectSpeech gate is on. Example: after
     * disableExpectSpeech, setExpectSpeech(true, ...) stores false, so onCompletion will not start
     * the prompt.
     */
    public void setExpectSpeech(boolean expectSpeech, String slotName, String slotType) {
        LogUtils.d("setExpectSpeech" + isExpectSpeech);
        if (isExpectSpeech) {
            this.expectSpeech = expectSpeech;
        } else {
            this.expectSpeech = false;
        }
    }

    public int playTts(String text){
        TextSynthesizeEventParams params = new TextSynthesizeEventParams();
        params.setInputText(text);
        // Sends the text to the gateway for synthesis and returns the gateway's result unchanged.
        return GatewayBridge.getInstance().sendSysTextFrame(params);
    }

    public void ignoreThisSession(int sessionId) {
        // Media and TTS tagged with this session are dropped until media from a different session
        // arrives.
        this.sessionNeedIngnore = sessionId;
    }

    public void ignoreNextTts(boolean ignore) {
        this.ignoreNextTts = ignore;
    }


    //////////////////NativeIplayer////////////////////

    @Override
    public int getProgress() {
        // Reports the media position divided by 1000, or 0 when no media player is held.
        if (mAudioPlayer != null) {
            return mAudioPlayer.g_getCurrentPosition() / 1000;
        }
        return 0;
    }

    @Override
    public int seek(String mediaId, int progress) {
        LogUtils.d("####seek#### seekMode:" + mediaId + ",seekTime:" + progress);
        try {
            if (mAudioPlayer != null) {
                // The core's seek is always relative to the current position and scaled by 1000;
                // mediaId is only logged, failures are swallowed, and 0 is returned in every case.
                mAudioPlayer.g_seekTo(mAudioPlayer.g_getCurrentPosition() + progress * 1000);
            }
        } catch (Exception e) {
        }
        return 0;
    }


    @Override
    public int pause() {
        LogUtils.d("####pause####");
        // Like the other overrides here, returns 0 whatever the delegated call did.
        pauseAudioPlaying();
        return 0;
    }

    @Override
    public int resume() {
        LogUtils.d("####resume####");
        resumeAudioPlaying();
        return 0;
    }

    @Override
    public int stop(String mediaId) {
        LogUtils.d("####stop####");
        stopAudioPlaying();
        return 0;
    }

    @Override
    public int stop() {
        LogUtils.d("####stop with no id ####");
        // A stop without an id clears one-shot, alarm and the queue but leaves media playing.
        cleanTP();
        return 0;
    }


    @Override
    public String getAudioInfo() {
        // Returns the raw mediaInfo JSON without the refresh that getMediaInfo does, or an empty
        // string when there is no item.
        if (mediaInfo != null){
            LogUtils.d(">>>> getAudioInfo:"+mediaInfo.toJSONString());
            return mediaInfo.toJSONString();
        }
        return "";
    }


    ////////////////////////////Player ToolBox//////////////////////////

    /**
     * 设置当前各播放器的音量
     */
    public void setPlayerVolume(float volume) {
        // Applies a player-level volume to each held player except the alarm player; the device
        // volume used by playAtFixedVolume is set separately.
        LogUtils.d("setPlayerVolume", MediaOutputBridge.class);
        if(mAudioPlayer != null){
            mAudioPlayer.g_setVolume(volume);
        }
        if(mTTSPlayer != null){
            mTTSPlayer.g_setVolume(volume);
        }
        if(mPromptPlayer != null){
            mPromptPlayer.g_setVolume(volume);
        }
        if(mOneshotPlayer != null){
            mOneshotPlayer.g_setVolume(volume);
        }
        if(mH5Player != null){
            mH5Player.g_setVolume(volume);
        }

    }

}
