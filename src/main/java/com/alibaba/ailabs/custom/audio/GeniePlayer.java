package com.alibaba.ailabs.custom.audio;

import com.alibaba.ailabs.geniesdk.player.IPlayerListener;
import com.alibaba.fastjson.JSONObject;

/**
 * Player abstraction whose g_ methods follow MediaPlayer's lifecycle of set source, prepare,
 * start, pause, stop, reset and release. Instances are obtained from IPlayerFactory by type.
 */
public abstract class GeniePlayer {

    /**
     * Sets the data source (file-path or http URL) to use.
     *
     * @param path the path of the file, or the http URL
     * @throws IllegalStateException if it is called in an invalid state
     *                               <p>
     *                               <p>When <code>path</code> refers to a local file, the file may actually be opened by a
     *                               process other than the calling application.  This implies that the pathname
     *                               should be an absolute path (as any other process runs with unspecified current working
     *                               directory), and that the pathname should reference a world-readable file.
     */
    abstract public void g_setDataSource(String path);
    /**
     * This is separate from g_setDataSource. g_getDataPath returns the value set here.
     */
    abstract public void g_setDataPath(String path);
    abstract public String g_getDataPath();
    /**
     * Prepares the player for playback, synchronously. After setting the datasource
     * and the display surface, you need to either call prepare() or
     * prepareAsync(). For streams, you should call prepareAsync(), which returns immediately,
     * rather than blocking until enough data has been buffered.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    abstract public void g_prepare();
    /**
     * Releases resources associated with this MediaPlayer object.
     * It is considered good practice to call this method when you're
     * done using the MediaPlayer. In particular, whenever an Activity
     * of an application is paused (its onPause() method is called),
     * or stopped (its onStop() method is called), this method should be
     * invoked to release the MediaPlayer object, unless the application
     * has a special need to keep the object around. In addition to
     * unnecessary resources (such as memory and instances of codecs)
     * being held, failure to call this method immediately if a
     * MediaPlayer object is no longer needed may also lead to
     * continuous battery consumption for mobile devices, and playback
     * failure for other applications if no multiple instances of the
     * same codec are supported on a device. Even if multiple instances
     * of the same codec are supported, some performance degradation
     * may be expected when unnecessary multiple instances are used
     * at the same time.
     */
    abstract public void g_release();
    /**
     * Starts or resumes playback. If playback had previously been paused,
     * playback will continue from where it was paused. If playback had
     * been stopped, or never started before, playback will start at the
     * beginning.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    abstract public void g_start();
    /**
     * Stops playback after playback has been stopped or paused.
     *
     * @throws IllegalStateException if the internal player engine has not been
     *                               initialized.
     */
    abstract public void g_stop();
    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if the internal player engine has not been
     *                               initialized.
     */
    abstract public void g_pause();
    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    abstract public int g_getCurrentPosition();
    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if the internal player engine has not been
     *                               initialized
     */
    abstract public void g_seekTo(int msec);
    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds, if no duration is available
     * (for example, if streaming live content), -1 is returned.
     */
    abstract public int g_getDuration() throws InterruptedException;
    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     * @throws IllegalStateException if the internal player engine has not been
     *                               initialized or has been released.
     */
    abstract public boolean g_isPlaying();
    /**
     * Resets the MediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    abstract public void g_reset();
    /**
     * Volume is a float here, unlike the int volume kept by GeniMediaPlayer.
     */
    abstract public void g_setVolume(float v);
    abstract public float g_getVolume();
    /**
     * Each listener registered here should be removed through g_unregisterListener with the same
     * instance.
     */
    abstract public void g_registerListener(IPlayerListener listener);
    abstract public void g_unregisterListener(IPlayerListener listener);

    /**
     * The status is a bare int code. No values are defined in this class.
     */
    abstract public void g_setPlayerStatus(int status);
    abstract public int g_getPlayerStatus();
    abstract public String g_getAudioId();
    /**
     * This identifies the player instance and is distinct from g_getAudioId.
     */
    abstract public int g_getPlayerId();
    /**
     * It takes a fastjson JSONObject and returns an int result code.
     */
    abstract public int setPayLoad(JSONObject value);
}
