/*
 * Plays audio for numbered sessions on one HandlerThread: each public call only posts a Message,
 * and handleMessage runs the matching step on that thread. A session is a PlayInfo in mInfos. URL
 * audio and non-streaming TTS play through a MediaPlayer, streaming TTS bytes are appended to a
 * temp file that plays when playEnd arrives, and PCM bytes are written to an AudioTrack. mCurId
 * names the one session that owns the output, and starting another stops the old output. Each
 * transition is reported to the state listener. init must run before any other call.
 */
package com.alibaba.ailabs.geniesdk.player;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.alitvasr.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayer implements IAudioPlayerStateListener, Handler.Callback,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, IAudioPlayer {

    public static final String TAG = "AudioPlayerJava";

    /**
     * Message codes carried in msg.what.
     */
    public static final int STOP = 2;
    public static final int STOP_SESSION = 3;
    public static final int PAUSE = 4;
    public static final int RESUME = 5;
    public static final int RELEASE = 6;
    public static final int PLAY_PCM_INFO = 7;
    public static final int PLAY_TTS_INFO = 8;
    public static final int PLAY_AUDIO_INFO = 9;
    public static final int PLAY_END = 10;
    public static final int PLAY_DATA = 11;

    /**
     * Same values as the IAudioPlayer codes they hide, so listeners see one set.
     */
    public static final int UNKNOWN_ERROR = 0;
    public static final int UNSUPPORTED_FORMAT = 1;
    public static final int IO_EXCEPTION = 2;
    public static final int FILE_FORMAT_ERROR = 3;
    public static final int PLAYER_INTERNAL_ERROR = 4;

    /**
     * Per-session record: the request object picks how the session plays, and the status decides
     * whether pause reports onPause. mCurrentPosition is the offset handlePlay seeks to after
     * starting; it stays 0 unless set.
     */
    class PlayInfo {
        public static final int STATUS_INIT = 0;
        public static final int STATUS_PLAYING = 1;
        public static final int STATUS_PAUSE = 2;

        private int mSessionId;
        private String mSourcePath;
        private Object mInfo;
        private int mStatus = STATUS_INIT;
        private int mCurrentPosition;

        public PlayInfo(int sessionId, String sourcePath, Object info) {
            mSessionId = sessionId;
            mSourcePath = sourcePath;
            mInfo = info;
        }

        public Object getInfo() {
            return mInfo;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }

        public int getSessionId() {
            return mSessionId;
        }

        public String getSourcePath() {
            return mSourcePath;
        }

        public void setCurrentPosition(int position) {
            mCurrentPosition = position;
        }

        public int getCurrentPosition() {
            return mCurrentPosition;
        }
    }

    private Handler mHandler;
    private IAudioPlayerStateListener mStateListener;
    private MediaPlayer mMediaPlayer;
    private AudioTrack mAudioTrack;
    /**
     * A session leaves this map when it is stopped, ends or fails, and later data, playEnd or
     * resume for it is then ignored.
     */
    private Map<Integer, PlayInfo> mInfos = new HashMap<Integer, PlayInfo>();
    private int mCurId = INVALID_SESSION_ID; // current session id, -1 when none
    /**
     * Marks a MediaPlayer session that can restart in place with start(). It is cleared when the
     * player is stopped while playing or when new audio starts, and resume then replays from
     * scratch.
     */
    private int mPauseId = INVALID_SESSION_ID; // save pause session id
    /**
     * The file that streaming TTS bytes are appended to and that playEnd plays.
     */
    private String mTmpPath;

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 holds the session id for every per-session message; STOP and RELEASE ignore it.
        int id = msg.arg1;
        int what = msg.what;
        // Any failure in a step is printed and swallowed, so one bad message does not end the
        // handler thread and later messages still run.
        try {
            switch (what) {
                case STOP:
                    handleStop();
                    break;

                case STOP_SESSION:
                    handleStop(id);
                    break;

                case PAUSE:
                    handlePause(id);
                    break;

                case RESUME:
                    handleResume(id);
                    break;

                case PLAY_PCM_INFO: {
                    PcmInfo pcm = (PcmInfo) msg.obj;
                    handlePlay(new PlayInfo(id, null, pcm));
                    break;
                }

                case PLAY_TTS_INFO: {
                    TtsInfo tts = (TtsInfo) msg.obj;
                    Log.e(TAG, "handlePlay: session = " + id + " tts = " + tts.toString());
                    handlePlay(new PlayInfo(id, tts.url, tts));
                    break;
                }

                case PLAY_AUDIO_INFO: {
                    AudioInfo audio = (AudioInfo) msg.obj;
                    Log.e(TAG, "handlePlay: session = " + id + " audio = " + audio.toString());
                    handlePlay(new PlayInfo(id, audio.url, audio));
                    break;
                }

                case PLAY_END: {
                    HandlerPlayEnd(id);
                    break;
                }

                case PLAY_DATA: {
                    // arg2 is the count of valid bytes, which can be smaller than the array.
                    int size = msg.arg2;
                    byte[] data = (byte[]) msg.obj;
                    handlePlayData(id, data, size);
                    break;
                }

                case RELEASE:
                    handleRelease();
                    break;

                default:
                    Log.e(TAG, "unhandled msg:" + msg);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void init() {
        // Every other method posts to mHandler, which stays null until this runs.
        HandlerThread handlerThread = new HandlerThread("AudioPlayer");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), this);
        mTmpPath = Environment.getExternalStorageDirectory().getPath()
                + "/aligeniesdk/tts.mp3";
    }

    @Override
    public void play(int sessionId, PcmInfo pcmInfo) {
        // Messages queue in order, so calls made from one thread take effect in call order.
        Message.obtain(mHandler, PLAY_PCM_INFO, sessionId, 0, pcmInfo).sendToTarget();
    }

    @Override
    public void play(int sessionId, TtsInfo ttsInfo) {
        Message.obtain(mHandler, PLAY_TTS_INFO, sessionId, 0, ttsInfo).sendToTarget();
    }

    @Override
    public void play(int sessionId, AudioInfo audioInfo) {
        Message.obtain(mHandler, PLAY_AUDIO_INFO, sessionId, 0, audioInfo).sendToTarget();
    }

    @Override
    public void play(int sessionId, byte[] buf, int size) {
        // The buffer is queued by reference, so the caller must not refill it before the handler
        // has used it.
        Message.obtain(mHandler, PLAY_DATA, sessionId, size, buf).sendToTarget();
    }

    @Override
    public void playEnd(int sessionId) {
        Message.obtain(mHandler, PLAY_END, sessionId, 0, null).sendToTarget();
    }

    @Override
    public void stop(int sessionId) {
        Message.obtain(mHandler, STOP_SESSION, sessionId, 0, null).sendToTarget();
    }

    @Override
    public void stop() {
        Message.obtain(mHandler, STOP).sendToTarget();
    }

    @Override
    public void pause(int sessionId) {
        Message.obtain(mHandler, PAUSE, sessionId, 0, null).sendToTarget();
    }

    @Override
    public void resume(int sessionId) {
        Message.obtain(mHandler, RESUME, sessionId, 0, null).sendToTarget();
    }

    @Override
    public void release() {
        Message.obtain(mHandler, RELEASE).sendToTarget();
    }

    @Override
    public void setStateListener(IAudioPlayerStateListener listener) {
        mStateListener = listener;
    }

    private IAudioPlayerStateListener getStateListener() {
        return mStateListener;
    }

    /**
     * Removes the session even when it is not current, but only the current session also stops the
     * output. onStopped fires only for a known session, so stopping an unknown id is silent.
     */
    private void handleStop(int session) {
        PlayInfo info = mInfos.remove(session);
        Log.e(TAG, "handleStop: session = " + session + ",curId = " + mCurId +
                ", curInfo= " + info);
        if (info != null) {
            if (mCurId == session) {
                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                }

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mPauseId = INVALID_SESSION_ID;
                }
                mCurId = INVALID_SESSION_ID;
            }
            onStopped(session);
        }
    }

    /**
     * Stops the output once, then reports onStopped for each known session in map order before
     * clearing the map.
     */
    private void handleStop() {
        stopMediaPlayerAndAudioTrack();
        for (Map.Entry<Integer, PlayInfo> entry : mInfos.entrySet()) {
            onStopped(entry.getValue().getSessionId());
        }
        mInfos.clear();
        mCurId = INVALID_SESSION_ID;
    }

    private void handlePause(int session) {
        PlayInfo info = mInfos.get(session);
        if (info != null) {
            // Only a session marked playing reports onPause, so a second pause is silent.
            if (info.getStatus() == PlayInfo.STATUS_PLAYING) {
                info.setStatus(PlayInfo.STATUS_PAUSE);
                onPause(session);
            }

            if (session == mCurId) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    // A paused MediaPlayer is noted so resume can continue from the same point; an
                    // AudioTrack is stopped instead and cannot continue.
                    mPauseId = session; // save pause id
                    mMediaPlayer.pause();
                }

                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                }
            }
        }
    }

    /**
     * There are three outcomes. A different session replaces the current one: for example, with
     * session 1 current, resume(2) removes 1, reports onStopped(1), then replays 2. A paused
     * current MediaPlayer session restarts in place with onResume. Otherwise the session replays
     * through handlePlay.
     */
    private void handleResume(int session) {
        PlayInfo info = mInfos.get(session);
        if (info != null) {
            // The track is stopped first in every case, so PCM is never resumed in place.
            if (mAudioTrack != null) {
                mAudioTrack.stop();
            }

            if (mCurId != session) { // new play
                PlayInfo last = mInfos.remove(mCurId);
                mCurId = session;
                if (last != null) {
                    onStopped(last.getSessionId());
                }

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mPauseId = INVALID_SESSION_ID;
                    mMediaPlayer.stop();
                }
            } else if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) { // audio has playing
                    Log.e(TAG, "resume: has playing");
                    // Already playing, so no callback fires.
                    return;
                }

                if (session == mPauseId) {
                    Log.e(TAG, "resume: has pause");
                    // resume pause
                    mMediaPlayer.start();
                    info.setStatus(PlayInfo.STATUS_PLAYING);
                    onResume(session);
                    return;
                }
            }
            handlePlay(info);
        }
    }

    /**
     * Frees both outputs and drops every message queued behind RELEASE. mInfos is kept and no
     * listener is told.
     */
    private void handleRelease() {
        mCurId = INVALID_SESSION_ID;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Data for a session that is not current or not known is dropped. PCM goes straight to the
     * AudioTrack; other bytes go only to the file until HandlerPlayEnd.
     */
    private void handlePlayData(int sessionId, byte[] buf, int size) {
        PlayInfo info = mInfos.get(sessionId);
        if (mCurId == sessionId && info != null) {
            if (info.getInfo() instanceof PcmInfo) {
                // This is the track handlePlay made for this session; in streaming mode the write
                // blocks until the bytes fit.
                mAudioTrack.write(buf, 0, size);
            } else {
                FileUtils.append(mTmpPath, buf, size);
            }
        }
    }

    /**
     * Makes curInfo the current session: it is stored under its id, all output stops, and then the
     * request type picks the path. On success mCurId is set and onBegin fires. If any step throws,
     * the finally block removes the session and reports onError with UNKNOWN_ERROR.
     */
    private void handlePlay(PlayInfo curInfo) {
        int curSessionId = curInfo.getSessionId();
        PlayInfo oldInfo = mInfos.get(curSessionId);
        // When called from handleResume, curInfo is already the stored object, so nothing is put.
        if (oldInfo != curInfo) {
            mInfos.put(curSessionId, curInfo);
        }

        // stop old play
        stopMediaPlayerAndAudioTrack();

        try {
            Object info = curInfo.getInfo();
            String sourcePath = null;
            if (info instanceof AudioInfo) {
                AudioInfo audio = (AudioInfo) info;
                mPauseId = INVALID_SESSION_ID;
                sourcePath = audio.url;
            } else if (info instanceof TtsInfo) {
                TtsInfo tts = (TtsInfo) info;
                if (!tts.isStreaming) {
                    sourcePath = tts.url;
                } else {
                    // Each stream starts with an empty file so earlier bytes are not replayed;
                    // sourcePath stays null and nothing plays until playEnd.
                    FileUtils.delete(mTmpPath);
                }
            } else if (info instanceof PcmInfo) {
                PcmInfo pcm = (PcmInfo) info;
                int bufSize = AudioTrack.getMinBufferSize(pcm.sampleRateInHz, pcm.channel,
                        pcm.audioFormat);
                // For example, a minimum of 4096 bytes gives 8192. A negative error value stays
                // negative, the constructor throws, and the session fails.
                bufSize = bufSize * 2;
                // Made anew for each PCM session, so the track has that session's rate, layout
                // and format.
                if (mAudioTrack != null) {
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
                mAudioTrack = new AudioTrack(pcm.streamType, pcm.sampleRateInHz, pcm.channel,
                        pcm.audioFormat, bufSize, AudioTrack.MODE_STREAM);

                mAudioTrack.play();
            }

            // With an empty path (streaming TTS, PCM, or audio without a url) the MediaPlayer is
            // skipped, but the session still becomes current.
            if (!TextUtils.isEmpty(sourcePath)) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                // reset lets one MediaPlayer be reused for each source. prepare is synchronous, so
                // this thread blocks while a remote url loads.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(sourcePath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mMediaPlayer.seekTo(curInfo.getCurrentPosition());
            }
            // Set only after every step succeeded; the finally block reads it to choose onBegin or
            // onError.
            mCurId = curSessionId;
        } catch (Throwable e) {
            mCurId = INVALID_SESSION_ID;
            e.printStackTrace();
        } finally {
            if (mCurId != INVALID_SESSION_ID) {
                curInfo.setStatus(PlayInfo.STATUS_PLAYING);
                onBegin(curSessionId);
            } else {
                mInfos.remove(curSessionId);
                onError(curSessionId, UNKNOWN_ERROR);
            }
        }
    }

    /**
     * Plays the accumulated file for the current session only. A PCM session has no file: its
     * track plays out what was written and the session ends. An error ends the session with
     * onError, as in handlePlay.
     */
    private void HandlerPlayEnd(int sessionId) {
        PlayInfo curInfo = mInfos.get(sessionId);
        if (mCurId == sessionId && curInfo != null) {
            if (curInfo.getInfo() instanceof PcmInfo) {
                // A streaming track stops after the data already written has been played.
                mAudioTrack.stop();
                // onCompletion ignores its argument and ends the current session, so mMediaPlayer
                // may be null here.
                onCompletion(mMediaPlayer);
                return;
            }

            // stop old play
            stopMediaPlayerAndAudioTrack();

            try {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mTmpPath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Throwable e) {
                e.printStackTrace();
                mCurId = INVALID_SESSION_ID;
                mInfos.remove(sessionId);
                onError(sessionId, UNKNOWN_ERROR);
            }
        }
    }

    /**
     * Stops without releasing, so both objects can be reused. mPauseId is cleared only when the
     * MediaPlayer was actually playing.
     */
    private void stopMediaPlayerAndAudioTrack() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mPauseId = INVALID_SESSION_ID;
            mMediaPlayer.stop();
        }

        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
    }

    @Override
    public void onBegin(int id) {
        // Each forwarder reads the listener once and does nothing when none is set.
        IAudioPlayerStateListener l = getStateListener();
        if (l != null) {
            l.onBegin(id);
        }
    }

    @Override
    public void onPause(int id) {
        IAudioPlayerStateListener l = getStateListener();
        if (l != null) {
            l.onPause(id);
        }
    }

    @Override
    public void onResume(int id) {
        IAudioPlayerStateListener l = getStateListener();
        if (l != null) {
            l.onResume(id);
        }
    }

    @Override
    public void onStopped(int id) {
        IAudioPlayerStateListener l = getStateListener();
        if (l != null) {
            l.onStopped(id);
        }
    }

    @Override
    public void onEnd(int id) {
        IAudioPlayerStateListener l = getStateListener();
        if (l != null) {
            l.onEnd(id);
        }
    }

    @Override
    public void onError(int id, int error) {
        IAudioPlayerStateListener l = getStateListener();
        if (l != null) {
            l.onError(id, error);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int error;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                error = UNKNOWN_ERROR;
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error = PLAYER_INTERNAL_ERROR;
                break;

            default: {
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        error = UNSUPPORTED_FORMAT;
                        break;

                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        error = FILE_FORMAT_ERROR;
                        break;

                    case MediaPlayer.MEDIA_ERROR_SYSTEM:
                    case MediaPlayer.MEDIA_ERROR_IO:
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        error = IO_EXCEPTION;
                        break;

                    default:
                        Log.e(TAG, "unmatched error extra: " + extra);
                        error = UNKNOWN_ERROR;
                        break;
                }
                break;
            }
        }

        // The error is charged to whichever session is current, and that session is dropped.
        // Returning false makes MediaPlayer also call onCompletion, which then finds no current
        // session and only logs.
        int lastId = mCurId;
        mCurId = INVALID_SESSION_ID;
        PlayInfo info = mInfos.remove(lastId);
        if (info != null) {
            onError(lastId, error);
        }
        Log.e(TAG, "play error, session = " + lastId);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the current session with onEnd, whether MediaPlayer calls this or HandlerPlayEnd
        // does for PCM.
        int lastId = mCurId;
        mCurId = INVALID_SESSION_ID;
        PlayInfo info = mInfos.remove(lastId);
        if (info != null) {
            onEnd(lastId);
        }
        Log.e(TAG, "play completion, session = " + lastId);
    }
}
