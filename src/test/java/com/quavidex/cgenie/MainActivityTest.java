/*
 * Runs MainActivity as a whole. start() calls CGenieStart.host to prepare stub servers, storage,
 * permissions and services. It then builds the activity through setup() and settles the main
 * looper so that background replies land. Tests act as the user, system or server would: they post
 * EventBus messages, send messages to the activity's handler, call media-session and location
 * callbacks, or point HttpReqManager's Retrofit clients at a MockWebServer. They then read
 * visibility, texts, toasts and started activities. Private fields are read through
 * ReflectionHelpers, and GaodeUtils' singleton is reset where a test needs a fresh one.
 */
package com.quavidex.cgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.session.MediaSession;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.quavidex.cgenie.activity.MainActivity;
import com.quavidex.cgenie.activity.SettingsActivity;
import com.quavidex.cgenie.activity.SpeechCtrHistoryActivity;
import com.quavidex.cgenie.activity.TipActivity;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.service.PlayService;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.httprequest.manager.HttpReqManager;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.utils.AudioFocusUtils;
import com.quavidex.cgenie.utils.GaodeUtils;
import com.quavidex.cgenie.weidge.BannerView;
import com.quavidex.cgenie.weidge.VoiceChromeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can destroy the activity a test built. It stays null in a test that builds
     * none.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() throws Exception {
        CGenieStart.host(app);
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // 300 ms settle then lets work that background threads post back be handled.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        CGenieStart.settle(300);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        CGenieStart.settle(50); // lets ButterKnife take clicks again
        if (controller != null) {
            controller.destroy();
        }
    }

    private static int state(VoiceChromeView v) {
        // Reads the view's private state field, so tests can compare it with the view's LISTENING,
        // THINKING, SPEAKING and IDLE constants.
        return ReflectionHelpers.getField(v, "state");
    }

    @Test
    public void startShowsTheMainScreenAndTheFirstTips() throws Exception {
        // This is checked before start() because host() drains the recorded services and launches
        // them. peek leaves the intent queued for host().
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(PlayService.class.getName(), service.getComponent().getClassName());
        MainActivity main = start();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size()); // PlayService in the foreground
        assertEquals(app.getString(R.string.status_init), ((TextView) main.findViewById(R.id.tv_status)).getText().toString());
        ListView tips = main.findViewById(R.id.lv_tip);
        // The tip list holds one row for each entry of the genie_tip_type array.
        assertEquals(app.getResources().getStringArray(R.array.genie_tip_type).length, tips.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_banner).getVisibility());
        assertEquals(TipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startDeletesAnOldApkAndOpensNoUpdate() throws Exception {
        // An apk placed in the update cache directory before start must be gone afterwards. The
        // loop then checks that every activity started was TipActivity, so no update screen
        // opened.
        File apk = new File(Environment.getExternalStorageDirectory(), "CGenieautoupdatecache/CGenie.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        start();
        assertFalse(apk.exists());
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(TipActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void startWithWifiOffDoesNotWaitForIt() throws Exception {
        CGenieStart.host(app);
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wifi.setWifiState(WifiManager.WIFI_STATE_DISABLED);
        wifi.setWifiModifiable(false); // an app targeting Android 10 or later can't switch it on
        long began = System.currentTimeMillis();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Building the activity must take under 5 seconds while Wi-Fi is off and cannot be
        // switched on, so start-up must not block until Wi-Fi appears.
        assertTrue(System.currentTimeMillis() - began < 5000);
        wifi.setWifiState(WifiManager.WIFI_STATE_ENABLED); // ends the wait
    }

    @Test
    public void aRefusedPermissionIsToldOnce() throws Exception {
        CGenieStart.host(app);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH); // install-time, as targetSdk 30 has it
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        android.app.Fragment asker = main.getFragmentManager().findFragmentByTag("RxPermissions");
        // The RxPermissions fragment's result is delivered by hand with empty arrays. After
        // settling, exactly one toast with the permissions_deniy text must have appeared, even
        // though two permissions were refused.
        asker.onRequestPermissionsResult(42, new String[0], new int[0]);
        CGenieStart.settle(100);
        assertEquals(app.getString(R.string.permissions_deniy), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theVoiceSessionDrivesTheScreen() throws Exception {
        MainActivity main = start();
        VoiceChromeView voice = main.findViewById(R.id.voiceChromeView);
        EventBus.getDefault().post(new EventBusMessage("operate")); // a turn on the phone's microphone
        CGenieStart.settle(1000);
        // Listening hides the banner. stopVad then ends the microphone turn, which moves the
        // chrome to THINKING and shows the banner again.
        assertEquals(VoiceChromeView.LISTENING, state(voice));
        assertEquals(View.GONE, main.findViewById(R.id.ll_banner).getVisibility());
        GenieUtils.getInstance().stopVad();
        CGenieStart.settle(100);
        assertEquals(VoiceChromeView.THINKING, state(voice));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_banner).getVisibility());

        // The activity's private handler takes what 0 with the recognised text under "contant",
        // and what 1 with the answer under "result". The request is shown with its space removed.
        Handler ui = ReflectionHelpers.getField(main, "handler");
        Message request = ui.obtainMessage(0);
        request.getData().putString("contant", "今天 天气");
        request.sendToTarget();
        Message result = ui.obtainMessage(1);
        result.getData().putString("result", "晴");
        result.sendToTarget();
        // The tts_start event moves the chrome to SPEAKING, and the result layout then shows both
        // texts.
        EventBus.getDefault().post(new EventBusMessage("tts_start"));
        CGenieStart.settle(100);
        assertEquals(VoiceChromeView.SPEAKING, state(voice));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_result).getVisibility());
        assertEquals("今天天气", ((TextView) main.findViewById(R.id.tv_request)).getText().toString());
        assertEquals("晴", ((TextView) main.findViewById(R.id.tv_result)).getText().toString());
        // What playback reports: the track's info line and the play/pause icon.
        MediaManager.MediaEventListener player = ReflectionHelpers.getField(MediaManager.getInstance(), "mMediaEventListener");
        // audioExt is itself a JSON string inside the JSON, hence the double escaping. tv_info
        // shows audioName and audioAnchor joined by a hyphen.
        player.onAudioInfo(JSONObject.parseObject("{\"audioExt\":\"{\\\"audioType\\\":\\\"music\\\"}\",\"audioName\":\"小星星\",\"audioAnchor\":\"童声\"}"));
        // After onAudioState(101), the play/pause icon must come from selector_bg_pause. The check
        // reads the resource id that the drawable's shadow recorded.
        player.onAudioState(101);
        CGenieStart.settle(50);
        assertEquals("小星星-童声", ((TextView) main.findViewById(R.id.tv_info)).getText().toString());
        ImageView playPause = main.findViewById(R.id.iv_play_pause);
        assertEquals(R.drawable.selector_bg_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        player.onTTSComplete(); // the reply's speech ends the turn
        assertEquals(VoiceChromeView.IDLE, state(voice));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_show).getVisibility());
        assertEquals(app.getString(R.string.status_init), ((TextView) main.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void sideButtonsOpenSettingsAndHistoryAndBackTwiceLeaves() throws Exception {
        MainActivity main = start();
        // Starts recorded so far, such as TipActivity, are cleared so that the next recorded start
        // is the one each click causes.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.lay_left).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        CGenieStart.settle(50); // ButterKnife takes one click per frame
        main.findViewById(R.id.lay_right).performClick();
        assertEquals(SpeechCtrHistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back key only shows the again_exit toast; the second one finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mediaKeysReachTheMainScreen() throws Exception {
        start();
        // AudioFocusUtils is created and the looper settled so that its MediaSessionCompat exists
        // before its callback is pulled out.
        AudioFocusUtils.getInstance();
        CGenieStart.settle(100);
        MediaSessionCompat session = ReflectionHelpers.getField(AudioFocusUtils.getInstance(), "session");
        // Setting a known false value first lets the final assert show that the media-next key
        // turned it to true.
        CGenieApplication.getInstance().setNoShow(false);
        // What the system does with a media key: the active session's callback gets it.
        Object handler = ReflectionHelpers.getField(session.getMediaSession(), "mCallback");
        // Two reflective reads lead from the framework session to its callback handler, and from
        // there to the MediaSession.Callback that the session was given.
        MediaSession.Callback callback = ReflectionHelpers.getField(handler, "mCallback");
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        CGenieStart.settle(100);
        assertTrue(CGenieApplication.getInstance().isNoShow());
    }
    @Test
    public void theFirstFixRegistersTheDevice() throws Exception {
        ReflectionHelpers.setStaticField(GaodeUtils.class, "instance", null); // one per app, not per test
        start();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fixes are fed in a loop, with the clock moved 2 s between them, until GaodeUtils sets
        // its update flag, at most 100 times. Each fix carries the current wall time and elapsed
        // time.
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getField(GaodeUtils.getInstance(), "update"); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.23);
            fix.setLongitude(121.47);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            CGenieStart.settle(100);
        }
        assertEquals(31.23, GaodeUtils.getInstance().getaMapLocation().getLatitude(), 0.01); // in the map's datum
        assertTrue(ReflectionHelpers.getField(GaodeUtils.getInstance(), "update"));
    }

    @Test
    public void aDeviceMapAnswerWithoutRetLeavesTheDeviceUnregistered() throws Exception {
        MockWebServer server = new MockWebServer();
        // The reply has a msg field but no ret field. deviceRetrofit is rebuilt on the mock
        // server's address so the device update reaches it.
        server.enqueue(new MockResponse().setBody("{\"msg\":\"ok\"}"));
        server.start();
        CGenieStart.host(app);
        Retrofit device = ReflectionHelpers.getStaticField(HttpReqManager.class, "deviceRetrofit");
        ReflectionHelpers.setStaticField(HttpReqManager.class, "deviceRetrofit", device.newBuilder().baseUrl(server.url("/")).build());
        ReflectionHelpers.setStaticField(GaodeUtils.class, "instance", null);
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // A location fix followed by a device MAC must produce one request to
        // /devicemap/updatedevice. After its ret-less reply, the update flag must stay false.
        GaodeUtils.getInstance().onLocationChanged(fix);
        CGenieApplication.getInstance().setUpdateDeviceMac("02:00:00:00:00:00");
        assertEquals("/devicemap/updatedevice", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        CGenieStart.settle(300);
        assertFalse(ReflectionHelpers.getField(GaodeUtils.getInstance(), "update"));
        server.shutdown();
    }

    private static boolean waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Retries up to 300 settles of 50 ms, about 15 seconds. It returns the condition's final
        // value so the caller can assert on it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            CGenieStart.settle(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void theBannerListShowsAsACarousel() throws Exception {
        MainActivity main = start();
        BannerView banner = main.findViewById(R.id.banner_view);
        // The stub server's banner list must make the carousel visible and hide the static
        // iv_banner. Its first entry lies under the files path.
        assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, main.findViewById(R.id.iv_banner).getVisibility());
        assertTrue(banner.getmList().get(0).startsWith("https://banner.example:8773/files/"));
    }

    @Test
    public void aNewBannerListReplacesTheDotsAndAnEmptyOneShowsNoPage() throws Exception {
        MainActivity main = start();
        BannerView banner = main.findViewById(R.id.banner_view);
        assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE)); // the server's list
        LinearLayout dots = banner.findViewById(R.id.ll_points);
        // setList with two addresses builds two dots at once. An empty list removes them, which is
        // checked after a settle.
        banner.setList(Arrays.asList("https://banner.example:8773/files/a.png", "https://banner.example:8773/files/b.png"));
        assertEquals(2, dots.getChildCount());
        banner.setList(Collections.<String>emptyList());
        CGenieStart.settle(100);
        assertEquals(0, dots.getChildCount());
    }

    @Test
    public void aBannerAnswerThatIsNotJsonKeepsTheStaticImage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html>error</html>"));
        server.start();
        CGenieStart.host(app);
        Retrofit banner = ReflectionHelpers.getStaticField(HttpReqManager.class, "retrofit");
        // The interceptor sends every request of the banner client to the mock server's /files/ad,
        // whatever address it was made for. The HTML body is not JSON, so iv_banner must stay
        // visible.
        ReflectionHelpers.setStaticField(HttpReqManager.class, "retrofit", banner.newBuilder().client(new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(server.url("/files/ad")).build())).build()).build());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // takeRequest waits up to 10 s for the app's request, so the settle only starts once the
        // request has been made.
        server.takeRequest(10, TimeUnit.SECONDS);
        CGenieStart.settle(300);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_banner).getVisibility());
        server.shutdown();
    }

    @Test
    public void anEmptyBannerListKeepsTheStaticImage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"content\":[]}"));
        server.start();
        // The banner's address is fixed; this client takes its request to the local server.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(server.url("/files/ad")).build())).build();
        CGenieStart.host(app);
        ReflectionHelpers.setStaticField(HttpReqManager.class, "retrofit", new Retrofit.Builder()
                .baseUrl(server.url("/")).client(client).build());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        server.takeRequest(10, TimeUnit.SECONDS);
        CGenieStart.settle(300);
        // An empty content array must leave the static iv_banner shown and the carousel hidden.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_banner).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.banner_view).getVisibility());
        server.shutdown();
    }
}
