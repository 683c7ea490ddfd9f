/*
 * Runs whole turns through the SDK adaptor against a fake cloud in a temporary folder set as
 * genie.cloud. answer writes a file named by the request text whose lines are the reply in order,
 * directive JSON and attachment file names, while the file named heard holds what a microphone
 * turn is recognised as. Outcomes are read from seen, which collects EventBus messages as
 * message=value and, after sdkWithHandler, UI handler messages as what:text. await sleeps for real
 * between main-looper advances because the work runs on other threads. reset clears the media
 * singletons before each test and again after any test that built MainActivity.
 */
package com.quavidex.cgenie.sdkImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.ailabs.geniesdk.AliAudioRecord.AbstractAudioRecord;
import com.alibaba.ailabs.geniesdk.AliAudioRecord.AudioRecordCallBcak;
import com.alibaba.ailabs.geniesdk.AliAudioRecord.AudioRecordHelper;
import com.alibaba.ailabs.geniesdk.AliAudioRecord.AudioRecordImp;
import com.alibaba.ailabs.geniesdk.NativeService;
import com.alibaba.ailabs.geniesdk.audioin.AudioRecorderAdapter;
import com.alibaba.ailabs.geniesdk.lan.IReceiveListener;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.activity.MainActivity;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.db.DatabaseHelper;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.player.ParseCommand;
import com.quavidex.cgenie.player.TTSPlayerController;
import com.yunos.tv.alitvasr.IAliTVASR;
import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;
import com.yunos.tv.alitvasr.lanconnector.LanConnector;
import com.yunos.tv.alitvasr.model.fullsearch.ResultItemsList2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkControllerAdaptorTest {
    /**
     * Speech reply template: %d is the attachment count and %s the reply text.
     */
    static final String REPLY = "{\"commandDomain\":\"speech\",\"commandName\":\"voiceBroadcast\",\"isLast\":false,"
            + "\"attachmentCount\":%d,\"payload\":{\"expectSpeech\":false,\"nluReplyText\":\"%s\"}}";
    /**
     * A fixed audioPlay of one music URL with isLast true.
     */
    static final String PLAY = "{\"commandDomain\":\"media\",\"commandName\":\"audioPlay\",\"isLast\":true,"
            + "\"payload\":{\"audioUrl\":\"http://music.example/1.mp3\",\"audioExt\":\"{\\\"audioType\\\":\\\"music\\\"}\"}}";

    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, because callbacks add entries while await reads the list.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        System.setProperty("genie.cloud", cloud.getRoot().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        // Every source lasts 300 ms, so speech and audio finish after brief looper idling.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        EventBus.getDefault().register(this);
        reset();
    }

    /** What earlier screens and turns left with the singletons. */
    public static void reset() {
        SdkControllerAdaptor.getInstance().setUiHandler(null);
        MediaManager.getInstance().setMediaEventListener(null);
        if (AiLabsCore.getInstance() == null) {
            return; // the SDK never started: nothing was left
        }
        // Only reached once AiLabsCore exists. Stops TTS, empties the audio queue, forces
        // STATE_INIT, stops audio and ends any recording left running.
        MediaManager.getInstance().destoryTTS();
        ParseCommand.getInstance().getAudioCmds().clear();
        MediaManager.getInstance().setTTSPlaying(TTSPlayerController.STATE_INIT);
        MediaManager.getInstance().stopAudioPlaying();
        if (GenieUtils.getInstance().isRecording()) {
            GenieUtils.getInstance().stopVad();
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Only tests that built MainActivity take it through pause, stop and destroy, then reset
        // again.
        if (main != null) {
            main.pause().stop().destroy();
            reset();
        }
    }

    @Subscribe
    public void onEvent(EventBusMessage message) {
        // Records each EventBus message as message=value, such as start_navi=null or
        // navi_number=3.
        seen.add(message.message + "=" + message.value);
    }

    /**
     * Writes the fake cloud's answer for the text said, one element per line. With no lines the
     * file is empty, as for 嗯.
     */
    void answer(String said, String... lines) throws Exception {
        Files.write(new File(cloud.getRoot(), said).toPath(), String.join("\n", lines).getBytes("UTF-8"));
    }

    /** The SDK started as the main screen does, its messages collected in seen. */
    void sdkWithHandler() {
        SdkControllerAdaptor.getInstance().initGenieSdk(app, "key");
        SdkControllerAdaptor.getInstance().setUiHandler(new Handler(Looper.getMainLooper(), msg -> {
            // Messages with what 0 carry their text under "contant" and the others under "result".
            // Each is recorded as what:text, such as 1:你好 or 20:null.
            seen.add(msg.what + ":" + msg.getData().getString(msg.what == 0 ? "contant" : "result"));
            return true;
        }));
    }

    /**
     * Up to 300 tries, each sleeping 20 ms for worker threads and then advancing the main looper
     * 100 ms. It fails through assertTrue if done is still false.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * 32 bytes per ms is 16-bit mono at 16 kHz, so pcm(400, true) gives 12800 bytes. Silence is
     * all zeros; speech sets only the high byte of each little-endian sample, high for the first
     * 16 bytes of every 32 and low for the rest.
     */
    static byte[] pcm(int ms, boolean speech) {
        byte[] b = new byte[32 * ms];
        for (int i = 0; speech && i < b.length; i += 2) {
            b[i + 1] = (byte) (i % 32 < 16 ? 0x20 : 0xe0); // square wave, 1 kHz at 8192
        }
        return b;
    }

    @Test
    public void textTurnIsShownSavedAndRun() throws Exception {
        // An empty 44-byte reply.wav is the attachment the answer's second line names.
        Files.write(new File(cloud.getRoot(), "reply.wav").toPath(), new byte[44]);
        answer("下一首", String.format(REPLY, 1, "为你播放"), "reply.wav", PLAY);
        main = Robolectric.buildActivity(MainActivity.class).setup();

        // device_next posted on EventBus starts the text turn for 下一首, as the saved history row
        // confirms.
        EventBus.getDefault().post(new EventBusMessage("device_next"));

        await(() -> MediaManager.getInstance().isAudioPlaying());
        // The last speechctrhistory row for the request must hold the reply text.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("select response from speechctrhistory where request = ?", new String[]{"下一首"})) {
            assertTrue(c.moveToLast());
            assertEquals("为你播放", c.getString(0));
        }
    }

    @Test
    public void ttsRequestPlaysThenPostsItsSpeechType() throws Exception {
        sdkWithHandler();
        // After the speech, the STARTNAVI type arrives on EventBus as start_navi, and the handler
        // shows the text as message 1.
        GenieUtils.getInstance().playExpectTTS("要导航到公司吗", GenieUtils.STARTNAVI);
        await(() -> seen.contains("start_navi=null"));
        assertTrue(seen.contains("1:要导航到公司吗"));
    }

    @Test
    public void micTurnEndsAfterSpeechThenItsAnswerIsShownAndPlays() throws Exception {
        answer("heard", "明天杭州下雨吗");
        Files.write(new File(cloud.getRoot(), "reply.wav").toPath(), new byte[44]);
        answer("明天杭州下雨吗", String.format(REPLY, 1, "明天有雨"), "reply.wav", PLAY);
        // The shadow microphone gives speech for its first 20 reads and silence after, sleeping
        // size / 32 ms per read so data arrives at real-time pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32); // as fast as a microphone
                } catch (InterruptedException e) {
                    return 0;
                }
                System.arraycopy(pcm(size / 32, reads++ < 20), 0, data, offset, size);
                return size;
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup();

        main.get().localSpeech(); // the phone's microphone, as "operate" starts it; the SDK's VAD ends it

        TextView result = main.get().findViewById(R.id.tv_result);
        await(() -> "明天有雨".equals(result.getText().toString()));
        assertEquals("明天杭州下雨吗", ((TextView) main.get().findViewById(R.id.tv_request)).getText().toString());
        boolean[] replied = {false};
        // replied latches once TTS has been seen playing, so the wait ends only after the reply
        // spoke and the music is playing.
        await(() -> (replied[0] |= MediaManager.getInstance().isTTSPlaying()) && MediaManager.getInstance().isAudioPlaying());
        assertFalse(GenieUtils.getInstance().isRecording());
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void skillResultsReachTheScreens() throws Exception {
        sdkWithHandler();
        // Three skill lines in order. 第三个 is posted as navi_number=3, right after Navigation1=公司.
        answer("导航到公司", "{\"commandDomain\":\"navi\",\"command\":\"Navigation1\",\"commandParams\":{\"value\":\"公司\"}}",
                "{\"commandDomain\":\"navi\",\"command\":\"navi_number\",\"commandParams\":{\"value\":\"第三个\"}}",
                "{\"commandDomain\":\"navi\",\"command\":\"navi_cancel\",\"commandParams\":{}}");
        AudioRecorderAdapter.getInstance().textToNlp("导航到公司");
        await(() -> seen.contains("navi_cancel=null"));
        assertEquals("Navigation1=公司", seen.get(seen.indexOf("navi_number=3") - 1));
    }

    @Test
    public void pageContextWithoutItsOwnContextStillAsksForPageSizeMax() throws Exception {
        // A page context holding only pageType still gets a context whose pageSizeMax is 20.
        JSONObject data = new JSONObject(new SessionManager(app).getClientBusinessData("{\"pageType\":2}"));
        assertEquals(2, data.getInt("pageType"));
        assertEquals(20, new JSONObject(data.getString("context")).getInt("pageSizeMax"));
        assertEquals("title=null, type=null, hasNext=false, sort=0", new ResultItemsList2().toString());
    }

    @Test
    public void lanClientLeavingIsReportedAsLeaving() {
        List<String> clients = new ArrayList<>();
        LanConnector lan = new LanConnector(app);
        lan.setReceiveListener(new IReceiveListener() {
            public void onClientEnter(int id) { clients.add("enter " + id); }
            public void onClientData(int id, String data) { }
            public void onClientLeave(int id) { clients.add("leave " + id); }
        });
        // The call with 1, 1 must reach the listener as enter and the call with 0, 0 as leave,
        // both for client 7.
        lan.onClientStateChanged(7, 1, 1);
        lan.onClientStateChanged(7, 0, 0);
        assertEquals(Arrays.asList("enter 7", "leave 7"), clients);
    }

    @Test
    public void nativeServiceRunsAndServesTheAsrBinder() throws Exception {
        sdkWithHandler();
        // Starting the SDK must have started NativeService.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> NativeService.class.getName().equals(i.getComponent().getClassName())));
        NativeService service = Robolectric.buildService(NativeService.class).create().get();
        // A volume-change broadcast must log a status change containing 103.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sdk statusChange") && l.msg.contains("103")));

        // MainActivity is made the top task before the ASR binder is asked to speak.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        IAliTVASR asr = IAliTVASR.Stub.asInterface(service.onBind(new Intent("com.yunos.tv.alitvasr.service")));
        List<String> told = new CopyOnWriteArrayList<>();
        assertTrue(asr.playTTSWithCallback("你好", new IAliTVASRTTSCallback.Stub() {
            public void onTtsStart(String content) { told.add("start"); }
            public void onTtsStop() { told.add("stop"); }
            public void onException(String code) { told.add("exception " + code); }
        }));
        boolean[] played = {false};
        // played latches once TTS was seen playing. The wait ends when the text was shown, the
        // speech has stopped and the callback has been told something.
        await(() -> seen.contains("1:你好") && (played[0] |= MediaManager.getInstance().isTTSPlaying())
                && !MediaManager.getInstance().isTTSPlaying() && !told.isEmpty());
        assertEquals(Collections.singletonList("stop"), told); // told when the speech ended
    }

    /**
     * Passes the PCM to startFeed in 640-byte chunks, 20 ms each at 32 bytes per ms. All lengths
     * used here divide by 640; otherwise copyOfRange would zero-pad the last chunk.
     */
    static void feed(byte[] pcm) {
        for (int i = 0; i < pcm.length; i += 640) {
            SdkControllerAdaptor.getInstance().startFeed(Arrays.copyOfRange(pcm, i, i + 640), 640);
        }
    }

    /**
     * 1000 ms of silence, 400 ms of speech and then 400 ms of quiet must not end the turn, so no
     * 20:null. Another 200 ms brings the quiet to 600 ms, past half a second, and message 20 must
     * arrive.
     */
    @Test
    public void vadEndsTheTurnOnlyAfterSpeechAndHalfASecondOfQuiet() throws Exception {
        answer("heard", "嗯");
        answer("嗯");
        sdkWithHandler();
        SdkControllerAdaptor.getInstance().enableVad();
        AudioRecorderAdapter.getInstance().startRecord();
        feed(pcm(1000, false));
        feed(pcm(400, true));
        feed(pcm(400, false));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(seen.contains("20:null"));

        feed(pcm(200, false));
        await(() -> seen.contains("20:null"));
    }

    @Test
    public void aPooledRecordingReleasesItsRecorderWhenItStops() throws Exception {
        // Each AudioRecord the shadow makes is kept. The recording stops itself on its first
        // frame, after which the first recorder must reach STATE_UNINITIALIZED, as release leaves
        // it.
        List<AudioRecord> made = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            made.add(record);
            return new ShadowAudioRecord.AudioRecordSource() { };
        });
        AudioRecordImp recording = AudioRecordImp.obtainAudioRecord();
        recording.setCallBcak(new AudioRecordCallBcak() {
            public int bufferFrame(byte[] buffer) {
                recording.stop(); // one frame is enough
                return 0;
            }
            public void recordStarting(AbstractAudioRecord record) { }
            public void recordStoped(AbstractAudioRecord record) { }
        });
        AudioRecordHelper.getInstance().startRecordQueue(recording);
        await(() -> !made.isEmpty() && made.get(0).getState() == AudioRecord.STATE_UNINITIALIZED);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void refusedDirectiveRunsNothingAndTheRestOfTheAnswerRuns() throws Exception {
        sdkWithHandler();
        // The first directive has no payload and is refused. The reply after it, with no
        // attachments, must still show 好的, and no audio may play.
        answer("换一首", "{\"commandDomain\":\"media\",\"commandName\":\"audioPlay\",\"isLast\":false}", // no payload
                String.format(REPLY, 0, "好的"));
        AudioRecorderAdapter.getInstance().textToNlp("换一首");
        await(() -> seen.contains("1:好的"));
        assertFalse(MediaManager.getInstance().isAudioPlaying());
    }

    @Test
    public void turnWithNoAnswerFilePlaysTheErrorSound() throws Exception {
        sdkWithHandler();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // No answer file is written for 没有答案, and the error sound counts as TTS playing. Its 60 s
        // duration keeps it playing until the wait sees it, then destoryTTS stops it.
        AudioRecorderAdapter.getInstance().textToNlp("没有答案");
        await(() -> MediaManager.getInstance().isTTSPlaying());
        MediaManager.getInstance().destoryTTS();
    }
}
