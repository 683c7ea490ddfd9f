/*
 * Checks the main screen's title line and play/pause toggle as audio directives arrive. Each
 * directive goes through PlaybackTest.directive, and the main looper is idled so the screen's
 * posted updates land before the TextView is read. A music track shows "album-anchor" and a joke
 * track clears the line. The toggle flips MediaManager's playing state. At the end the test stops
 * playback, destroys the screen, and clears the handler and listener it registered, because those
 * singletons outlive the activity.
 */
package com.quavidex.cgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavidex.cgenie.activity.MainActivity;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.player.PlaybackTest;
import com.quavidex.cgenie.sdkImpl.SdkControllerAdaptor;
import com.quavidex.cgenie.sdkImpl.SdkControllerAdaptorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's part in playback: the track's title line and the play/pause toggle. */
@RunWith(RobolectricTestRunner.class)
public class MainPlaybackTest {

    @Test
    public void mainScreenShowsTheTrackAndTogglesIt() throws Exception {
        CGenieStart.host(RuntimeEnvironment.getApplication());
        // Runs before the screen is built, so MainActivity's setup sees the reset adaptor state.
        SdkControllerAdaptorTest.reset();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the screen's startup work time to finish before the first directive arrives.
        CGenieStart.settle(300);
        TextView info = c.get().findViewById(R.id.tv_info);

        PlaybackTest.directive("audioPlay", PlaybackTest.audio("http://music.example/m.mp3", "music"));
        // The title update is posted to the main looper, so the text is unchanged until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("晴天-周杰伦", info.getText().toString());
        View toggle = c.get().findViewById(R.id.iv_play_pause);
        toggle.performClick();
        // The directive started playback, so the first click pauses it.
        assertFalse(MediaManager.getInstance().isAudioPlaying());
        shadowOf(Looper.getMainLooper()).idle(); // the toggle takes the next click
        toggle.performClick();
        assertTrue(MediaManager.getInstance().isAudioPlaying());

        // Sets album and anchor directly, and the title becomes "album-anchor". audioExt is itself
        // a JSON string nested in the JSON, which is why its quotes are escaped twice.
        PlaybackTest.directive("audioPlay", "{\"audioUrl\":\"http://music.example/n.mp3\",\"audioAlbum\":\"叶惠美\","
                + "\"audioAnchor\":\"周杰伦\",\"audioExt\":\"{\\\"audioType\\\":\\\"music\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("叶惠美-周杰伦", info.getText().toString());
        PlaybackTest.directive("audioPlay", PlaybackTest.audio("http://joke.example/j.mp3", "joke"));
        shadowOf(Looper.getMainLooper()).idle();
        // A track of type joke leaves the title line empty, even though a music title was showing.
        assertEquals("", info.getText().toString());
        MediaManager.getInstance().stopAudioPlaying();
        c.destroy();
        SdkControllerAdaptor.getInstance().setUiHandler(null); // what the closed screen left behind
        // Drops the listener the destroyed screen set, so later tests' media events do not reach
        // it.
        MediaManager.getInstance().setMediaEventListener(null);
    }
}
