/*
 * Drives media directives from JSON through CommandParsers and ParseCommand into Robolectric's
 * shadow media players, then checks the players, the main looper and what the MediaManager
 * listener heard. setUp starts the SDK only once per JVM, with a temporary folder as genie.cloud,
 * records each MediaPlayer created, and gives every source a 60 s duration. It runs tearDown
 * before attaching the listener, so each test starts with stopped players and empty ParseCommand
 * queues whatever ran before. Speech attachments are faked by writing TtsManager data for the
 * session id the next directive will take, and waits that cross threads poll with real sleeps
 * while idling the main looper.
 */
package com.quavidex.cgenie.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.audio.TtsManager;
import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.util.SystemInfo;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.CGenieStart;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.sdkImpl.SdkControllerAdaptor;
import com.quavidex.cgenie.utils.AudioFocusUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Directives from JSON through CommandParsers and ParseCommand into the players. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Counter for directive session ids. It is static so ids keep rising across tests, and
     * withAttachment relies on session + 1 being the id the next directive call takes.
     */
    private static int session = 1000;
    /**
     * Every MediaPlayer created since setUp, in creation order, filled by the ShadowMediaPlayer
     * create listener; player searches it from the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Listener events as strings, such as "info 晴天" then "state 101"; audioPlayPlaysTheUrl
     * compares the whole list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Every audio info object the listener received, in order, so a test can read the status of
     * each.
     */
    private final List<JSONObject> infos = new ArrayList<>();
    /**
     * Records only audio info, audio state and TTS-prepared events; the other callbacks do
     * nothing.
     */
    private final MediaManager.MediaEventListener listener = new MediaManager.MediaEventListener() {
        public void onAudioInfo(JSONObject j) {
            infos.add(j);
            heard.add("info " + j.getString("audioName"));
        }
        public void onAudioState(int state) { heard.add("state " + state); }
        public void onTTSPrepared() { heard.add("tts"); }
        public void onPlayAudioOnError() { }
        public void onPlayAudioPrepared() { }
        public void onPlayAudioComplete() { }
        public void onTTSComplete() { }
    };

    /**
     * Temporary cloud folder kept for the whole JVM. It is null only before the first setUp, so
     * initGenieSdk runs once however many tests follow.
     */
    private static File cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests before the SDK is started below.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions); // the speaker link starts with the SDK
        if (cloud == null) {
            cloud = Files.createTempDirectory("cloud").toFile();
            SdkControllerAdaptor.getInstance().initGenieSdk(RuntimeEnvironment.getApplication(), "key");
        }
        // Set again on every setUp because SdkControllerAdaptorTest points genie.cloud at its own
        // temporary folder.
        System.setProperty("genie.cloud", cloud.getPath());
        SdkControllerAdaptor.getInstance().setUiHandler(null); // no main screen here
        SystemInfo.setContext(RuntimeEnvironment.getApplication());
        // Every source reports 60000 ms, so a started sound keeps playing until a test advances
        // the main looper past 60 s; the 61 s idles below rely on this.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        if (GenieUtils.getInstance().isRecording()) GenieUtils.getInstance().stopVad(); // left by other tests
        // Runs the after-test cleanup before this test's listener is attached, so nothing the
        // cleanup triggers lands in heard or infos.
        tearDown();
        MediaManager.getInstance().setMediaEventListener(listener);
    }

    @After
    public void tearDown() {
        // Stops TTS and audio, forces the TTS state back to STATE_INIT and empties both
        // ParseCommand queues, so a directive queued by one test cannot play in the next.
        MediaManager.getInstance().destoryTTS();
        MediaManager.getInstance().stopAudioPlaying();
        MediaManager.getInstance().setTTSPlaying(TTSPlayerController.STATE_INIT);
        ParseCommand.getInstance().getAudioCmds().clear();
        ParseCommand.getInstance().getAudioPlayOneTimeComs().clear();
    }

    /**
     * Builds a media-domain directive with isLast true and one attachment, inserting payload as
     * raw JSON, so "null" gives a null payload. It parses it under a fresh session id and calls
     * deal only when ParseCommand.getCommand returns false.
     */
    public static void directive(String name, String payload) {
        int id = ++session;
        BaseCommand c = CommandParsers.getInstance().parse("{\"commandDomain\":\"media\",\"commandName\":\""
                + name + "\",\"isLast\":true,\"attachmentCount\":1,\"payload\":" + payload + "}", id);
        if (!ParseCommand.getInstance().getCommand(c, 0)) c.deal(id); // as the SDK adaptor joins them
    }

    /**
     * The audioExt value is itself a JSON string holding audioType, hence the doubly escaped
     * quotes. The name is fixed, so every info event reads "info 晴天".
     */
    public static String audio(String url, String type) {
        return "{\"audioUrl\":\"" + url + "\",\"audioName\":\"晴天\",\"audioAnchor\":\"周杰伦\",\"audioExt\":\"{\\\"audioType\\\":\\\""
                + type + "\\\"}\"}";
    }

    /**
     * Runs what is already due on the main looper without advancing its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches newest first, so the latest player is returned when a URL was opened more than
     * once. Returns null if no player was made for it.
     */
    private ShadowMediaPlayer player(String url) {
        for (int i = players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer p = shadowOf(players.get(i));
            if (DataSource.toDataSource(url).equals(p.getDataSource())) return p;
        }
        return null;
    }

    @Test
    public void audioPlayPlaysTheUrl() {
        directive("audioPlay", audio("http://music.example/a.mp3", "music"));
        idle();
        assertEquals(State.STARTED, player("http://music.example/a.mp3").getState());
        // The track's info is heard before its state change, and nothing else is heard.
        assertEquals("[info 晴天, state 101]", heard.toString());
        assertTrue(MediaManager.getInstance().isAudioPlaying());

        // the next track stops this one, whose stop status carries its own details
        directive("audioPlay", audio("http://music.example/a2.mp3", "music"));
        idle();
        assertEquals("stop", infos.get(0).getString("status"));
        assertEquals("play", infos.get(1).getString("status"));
    }

    @Test
    public void radioPlaysThroughMediaTask() {
        directive("audioPlay", audio("http://radio.example/live", "radio"));
        idle();
        assertEquals(State.STARTED, player("http://radio.example/live").getState());
        assertTrue(heard.contains("state 101"));
    }

    @Test
    public void pauseResumeSeekExitSuccess() {
        directive("audioPlay", audio("http://music.example/b.mp3", "music"));
        idle();
        ShadowMediaPlayer p = player("http://music.example/b.mp3");
        directive("audioPause", "{}");
        // Pause and resume take effect without idling the looper.
        assertEquals(State.PAUSED, p.getState());
        directive("audioResume", "{}");
        assertEquals(State.STARTED, p.getState());
        // An absolute seek of 20 puts the raw position at 20000 ms. The relative seek of -5 then
        // gives 20000 - 5000 = 15000.
        directive("audioSeek", "{\"seekMode\":\"absolute\",\"time\":20}");
        idle();
        assertEquals(20000, p.getCurrentPositionRaw());
        directive("audioSeek", "{\"seekMode\":\"relative\",\"time\":-5}");
        idle();
        assertEquals(15000, p.getCurrentPositionRaw());
        // success leaves the track playing, while exit pauses it.
        directive("success", "{}");
        assertEquals(State.STARTED, p.getState());
        directive("exit", "{}");
        assertEquals(State.PAUSED, p.getState());
    }

    /**
     * Writes and finishes a 64-byte zero attachment under the id the next directive call will
     * take, then returns that id. It must be called right before that directive, since any
     * directive in between takes the id first.
     */
    private static int withAttachment() {
        int id = session + 1; // the id the next directive gets
        TtsManager.getInstance().appendData(id, new byte[64], 64);
        TtsManager.getInstance().appendDataFinish(id);
        return id;
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time, until a
     * player for the URL exists and has started. It returns whatever player() finds then, possibly
     * null or not started, and leaves the check to the caller.
     */
    private ShadowMediaPlayer awaitPlayer(String url) throws InterruptedException {
        for (int i = 0; i < 500 && (player(url) == null || player(url).getState() != State.STARTED); i++) {
            Thread.sleep(20); // deal runs on its own thread, which prepares the player after making it
            idle();
        }
        return player(url);
    }

    @Test
    public void voiceBroadcastPlaysItsAttachmentThenTheQueuedAudio() throws Exception {
        // The attachment's TTS path is the data source the speech player opens, so it is also the
        // key for finding that player.
        String tts = TtsManager.getInstance().getTtsPath(withAttachment());
        directive("voiceBroadcast", "{\"expectSpeech\":false,\"nluReplyText\":\"为你播放\"}");
        directive("audioPlay", audio("http://music.example/c.mp3", "music"));
        assertEquals(State.STARTED, awaitPlayer(tts).getState());
        // The queued track has no player yet while the speech plays.
        assertNull(player("http://music.example/c.mp3"));

        // Passing the 60 s duration ends the speech, and the queued audioPlay then starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(State.STARTED, player("http://music.example/c.mp3").getState());

        // After a broadcast that expects speech ends, exactly one EventBus message, operate, must
        // be posted.
        Posted subscriber = new Posted();
        EventBus.getDefault().register(subscriber);
        String asks = TtsManager.getInstance().getTtsPath(withAttachment());
        directive("voiceBroadcast", "{\"expectSpeech\":true,\"nluReplyText\":\"还想听什么\"}");
        awaitPlayer(asks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        EventBus.getDefault().unregister(subscriber);
        assertEquals("[operate]", subscriber.messages.toString());
    }

    @Test
    public void aVoiceBroadcastWithoutAudioLetsTheQueuedAudioPlay() throws Exception {
        String tts = TtsManager.getInstance().getTtsPath(withAttachment());
        directive("voiceBroadcast", "{\"expectSpeech\":false,\"nluReplyText\":\"起床了\"}");
        // A second voiceBroadcast with no attachment count and no reply text is only queued
        // through getCommand, never dealt here. The queued audioPlay must still start after it.
        ParseCommand.getInstance().getCommand(CommandParsers.getInstance().parse("{\"commandDomain\":\"media\","
                + "\"commandName\":\"voiceBroadcast\",\"isLast\":true,\"payload\":{\"expectSpeech\":false}}", ++session), 0);
        directive("audioPlay", audio("http://music.example/f.mp3", "music"));
        awaitPlayer(tts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the speech ends, then the one without audio
        assertEquals(State.STARTED, awaitPlayer("http://music.example/f.mp3").getState());
    }

    @Test
    public void countDownSendsItsTextAndPlaysTheVoiceWhenDue() throws Exception {
        // Collects the result string of each what == 1 message the UI handler receives.
        List<String> replies = new ArrayList<>();
        SdkControllerAdaptor.getInstance().setUiHandler(new Handler(Looper.getMainLooper(), m -> {
            if (m.what == 1) replies.add(m.getData().getString("result"));
            return true;
        }));
        // The schedule's current_time is written as GMT+8 wall-clock time 70 s ahead of now.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String due = f.format(new Date(System.currentTimeMillis() + 70000));
        directive("countDown", "{\"scheduleInfo\":\"[{\\\"currentLength\\\":200,\\\"current_time\\\":\\\"" + due
                + "\\\",\\\"index\\\":0,\\\"textString\\\":\\\"时间到\\\",\\\"totalLength\\\":10,"
                + "\\\"voiceUrl\\\":\\\"http://sound.example/ring.mp3\\\"}]\"}");
        for (int i = 0; i < 500 && !heard.contains("tts"); i++) { // the cloud speaks the text
            Thread.sleep(20);
            idle();
        }
        assertEquals("[时间到]", replies.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // its speech ends
        // The ring sound is scheduled on CountDownUtils' own looper, so that looper is advanced
        // and drained before its player is checked.
        Looper timer = CountDownUtils.getInstance().getLooper();
        shadowOf(timer).idleFor(Duration.ofSeconds(10));
        shadowOf(timer).idle();
        assertEquals(State.STARTED, player("http://sound.example/ring.mp3").getState());
    }

    @Test
    public void alarmSyncSetsTheAlarmThatTellsTheCloudWhenItFires() throws Exception {
        // The cloud folder's answer for the fired alarm's trigger event: an audioPlay of the ring
        // URL.
        Files.write(new File(cloud, "trigger.triggerEvent").toPath(), ("{\"commandDomain\":\"media\","
                + "\"commandName\":\"audioPlay\",\"isLast\":true,\"payload\":" + audio("http://ring.example/7.mp3", "music")
                + "}").getBytes("UTF-8"));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // The cron fields run seconds, minutes, hours first, so 0 1 0 fires daily at 00:01. %s
        // takes add or delete.
        String sync = "{\"dataType\":\"alarmClockData\",\"dataSyncType\":\"%s\",\"dataContent\":[{\"id\":\"7\",\"cron\":\"0 1 0 * * ?\"}]}";
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-16:00")); // the device's date a day behind GMT+8's at any hour
        // Restoring the default zone in finally keeps GMT-16:00 from leaking into later tests if
        // the sync throws.
        try {
            directive("onlineDataSync", String.format(sync, "add"));
        } finally {
            TimeZone.setDefault(device);
        }
        // The expected trigger is the next 00:01 in GMT+8 whatever the device zone: hour × 60 +
        // minute must be 1, and it must lie between now and 24 h ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE)); // the next 00:01 in GMT+8
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 24 * 3600 * 1000);

        // Muting first shows that the fired alarm unmutes the audio controller.
        AudioController.getInstance().setMute(true);
        alarms.fireAlarm(alarm);
        idle();
        awaitPlayer("http://ring.example/7.mp3");
        assertEquals(State.STARTED, player("http://ring.example/7.mp3").getState());
        assertFalse(AudioController.getInstance().isMute());

        // Deleting the same id must remove the scheduled alarm.
        directive("onlineDataSync", String.format(sync, "delete"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void oneTimeSoundPlaysAtItsVolumeAndGivesTheOldOneBack() throws Exception {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0); // of 15
        directive("audioPlayOneTime", "{\"audioUrl\":\"http://sound.example/ding.mp3\",\"volume\":80}");
        idle();
        assertEquals(State.STARTED, player("http://sound.example/ding.mp3").getState());
        // Volume 80 on the 15-step stream gives 12, matching 80 × 15 / 100. Once the 60 s sound
        // ends, the old 7 is back and the player is released.
        assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(State.END, player("http://sound.example/ding.mp3").getState()); // released
    }

    @Test
    public void aOneTimeSoundThatCannotOpenLeavesNothingPlayingAndTheOldVolume() throws Exception {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The shadow player throws IOException when this source is set. Without any idling,
        // nothing then counts as TTS playing and the volume stays 7.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://sound.example/gone.mp3"), new IOException("gone"));
        directive("audioPlayOneTime", "{\"audioUrl\":\"http://sound.example/gone.mp3\",\"volume\":80}");
        assertFalse(MediaManager.getInstance().isTTSPlaying());
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void anAlarmSoundWaitsForTheSpeechBeforeIt() throws Exception {
        String tts = TtsManager.getInstance().getTtsPath(withAttachment());
        directive("voiceBroadcast", "{\"expectSpeech\":false,\"nluReplyText\":\"起床了\"}");
        // An alarm-type one-time sound gets no player while the speech before it plays, and starts
        // once the speech's 60 s run ends.
        directive("audioPlayOneTime", "{\"audioUrl\":\"http://sound.example/alarm.mp3\",\"type\":\"alarm\"}");
        assertEquals(State.STARTED, awaitPlayer(tts).getState());
        assertNull(player("http://sound.example/alarm.mp3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(State.STARTED, player("http://sound.example/alarm.mp3").getState());
    }

    @Test
    public void adjustVolumeSetsTheStreamWithoutClaimingPlayback() {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        directive("adjustVolume", "{\"volume\":60}");
        // 60 on the 15-step stream gives 9 (60 × 15 / 100), and no state 101 is reported.
        assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(heard.contains("state 101"));
    }

    @Test
    public void errorPlaysTheErrorPrompt() {
        directive("error", "{\"errorCode\":500,\"errorMsg\":\"服务异常\"}");
        // The newest player created is the one checked. It must load the network_error_tts raw
        // resource and be started.
        ShadowMediaPlayer p = shadowOf(players.get(players.size() - 1));
        assertEquals(R.raw.network_error_tts, p.getSourceResId());
        assertEquals(State.STARTED, p.getState());
    }

    @Test
    public void focusLossSuspendsAndGainResumes() throws Exception {
        directive("audioPlay", audio("http://music.example/d.mp3", "music"));
        idle();
        ShadowMediaPlayer p = player("http://music.example/d.mp3");
        // The focus listener comes from the last focus request on the AudioManager held in
        // AudioFocusUtils' static mAudioManager, and is then called directly.
        AudioManager am = ReflectionHelpers.getStaticField(AudioFocusUtils.class, "mAudioManager");
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(State.PAUSED, p.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.STARTED, p.getState());
    }

    @Test
    public void aPlaybackStateBeforeTheSessionIsMadeIsKept() throws Exception {
        CGenieStart.newProcess(AudioFocusUtils.class);
        AudioFocusUtils.getInstance().updatePlaybackState(true); // before the main looper makes the session
        idle();
        // The session's playback state is read by reflection through mImpl; the state set before
        // the session existed must be there as playing.
        MediaSessionCompat session = ReflectionHelpers.getField(AudioFocusUtils.getInstance(), "session");
        PlaybackStateCompat state = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mPlaybackState");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
    }

    @Test
    public void audioWaitsWhileRecording() {
        // While recording, audioPlay is queued, not played. After VAD stops there is still no
        // player and one queued command, and playTTS then starts it.
        GenieUtils.getInstance().startRecord();
        directive("audioPlay", audio("http://music.example/e.mp3", "music"));
        idle();
        GenieUtils.getInstance().stopVad();
        assertNull(player("http://music.example/e.mp3"));
        assertEquals(1, ParseCommand.getInstance().getAudioCmds().size());
        MediaManager.getInstance().playTTS();
        idle();
        assertEquals(State.STARTED, player("http://music.example/e.mp3").getState());
    }

    @Test
    public void audioPlayWithoutPayloadIsRefused() {
        // directive throws NullPointerException for a null payload, and the audio queue stays
        // empty.
        assertThrows(NullPointerException.class, () -> directive("audioPlay", "null"));
        assertTrue(ParseCommand.getInstance().getAudioCmds().isEmpty());
    }

    /**
     * EventBus subscriber that keeps the message field of each EventBusMessage. It is registered
     * only around the broadcast that expects speech.
     */
    public static class Posted {
        final List<String> messages = new ArrayList<>();

        @Subscribe
        public void on(EventBusMessage m) { messages.add(m.message); }
    }
}
