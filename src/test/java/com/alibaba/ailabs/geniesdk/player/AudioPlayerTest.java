/*
 * Drives AudioPlayer through play, pause, resume and playEnd, and records each state callback as a
 * string in heard so its order can be compared. The player's calls are handled on its own looper,
 * so each test drains that looper with idle() before asserting. Robolectric's AudioTrack and
 * MediaPlayer shadows receive the output. The last test checks NativeIPlayer's listener list on
 * its own.
 */
package com.alibaba.ailabs.geniesdk.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's players: the AudioPlayer its native core drives, and NativeIPlayer's listeners. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * Callbacks may arrive on the player's thread while the test thread reads the list, hence a
     * copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final AudioPlayer player = new AudioPlayer();

    @Before
    public void setUp() {
        player.init();
        player.setStateListener(new IAudioPlayerStateListener() {
            public void onBegin(int id) { heard.add("begin " + id); }
            public void onPause(int id) { heard.add("pause " + id); }
            public void onResume(int id) { heard.add("resume " + id); }
            public void onStopped(int id) { heard.add("stopped " + id); }
            public void onEnd(int id) { heard.add("end " + id); }
            public void onError(int id, int error) { heard.add("error " + id); }
        });
    }

    @After
    public void tearDown() {
        // idle() runs whatever release() queued before quitSafely() stops the player's looper, so
        // no queued work is lost.
        player.release();
        idle();
        looper().quitSafely();
    }

    private Looper looper() {
        // The player's thread is reached through its private mHandler field; the looper of that
        // handler is the one the player's work runs on.
        return ((Handler) ReflectionHelpers.getField(player, "mHandler")).getLooper();
    }

    /** Waits until the player's thread has handled every message posted so far. */
    private void idle() {
        shadowOf(looper()).idle();
    }

    /**
     * Describes 16-bit mono music-stream PCM. Only the sample rate varies, which lets the data
     * listener tell the two tracks apart.
     */
    static PcmInfo pcm(int rate) {
        PcmInfo pcm = new PcmInfo();
        pcm.sampleRateInHz = rate;
        pcm.channel = AudioFormat.CHANNEL_OUT_MONO;
        pcm.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        pcm.streamType = AudioManager.STREAM_MUSIC;
        return pcm;
    }

    @Test
    public void pcmPlaysOnATrackMadeForItsSessionAndEndsAtPlayEnd() {
        List<String> written = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> written.add(format.getSampleRate() + ":" + data.length);
        ShadowAudioTrack.addAudioDataListener(track);
        // Each id is announced with a PcmInfo before its bytes arrive. Each write sends 320 of the
        // 640 buffered bytes to a track made at that id's rate (16000, then 8000). Only id 2 gets
        // playEnd, so only "end 2" is reported.
        player.play(1, pcm(16000));
        player.play(1, new byte[640], 320);
        player.play(2, pcm(8000));
        player.play(2, new byte[640], 320);
        player.playEnd(2);
        idle();
        ShadowAudioTrack.removeAudioDataListener(track);
        assertEquals(Arrays.asList("16000:320", "8000:320"), written);
        assertEquals(Arrays.asList("begin 1", "begin 2", "end 2"), heard);
    }

    @Test
    public void pauseAndResumeAreReported() {
        AudioInfo audio = new AudioInfo();
        audio.url = "http://music.example/1.mp3";
        // Without registered info, ShadowMediaPlayer cannot prepare the address. This info gives a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        player.play(1, audio);
        player.pause(1);
        player.resume(1);
        idle();
        assertEquals(Arrays.asList("begin 1", "pause 1", "resume 1"), heard);
    }

    @Test
    public void streamedTtsThePlayerCannotLoadEndsWithAnError() {
        TtsInfo tts = new TtsInfo();
        tts.isStreaming = true;
        player.play(3, tts);
        player.play(3, new byte[640], 640);
        player.playEnd(3); // no media info for the file: the player cannot load it
        idle();
        assertEquals(Arrays.asList("begin 3", "error 3"), heard);
    }

    @Test
    public void aListenerMayUnregisterItselfFromItsCallback() {
        NativeIPlayer nativePlayer = new NativeIPlayer();
        nativePlayer.registerListener(new IPlayerListener() {
            public void onStatus(int id, int code) {
                // The first listener removes itself while onStatus is still walking the list. The
                // second listener must still be called exactly once, and it reports PLAYER_START
                // as code 1.
                nativePlayer.unregisterListener(this);
            }
        });
        nativePlayer.registerListener((id, code) -> heard.add("status " + code));
        nativePlayer.onStatus(0, IPlayerListener.PLAYER_START);
        assertEquals(Collections.singletonList("status 1"), heard);
    }
}
