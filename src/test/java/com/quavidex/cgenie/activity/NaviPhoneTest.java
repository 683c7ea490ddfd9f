/*
 * Drives voice navigation and calling. Cloud messages are posted on EventBus, MainActivity turns
 * them into started screens, and each screen is built from the intent found. Spoken text is read
 * back from GenieUtils' "playExpectTTS: " log lines, and until() idles the main looper while
 * background work finishes. setUp starts the servers, makes every media source report 500 ms so
 * TTS playback ends, grants every requested permission and installs a contacts cursor. The screens
 * list is destroyed in tearDown.
 */
package com.quavidex.cgenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.cgenie.CGenieStart;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.db.DatabaseHelper;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.cgenie.utils.ContactUtils;
import com.quavidex.cgenie.utils.GaodeUtils;

import cgenie.stubs.server.StubServers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Navigation and calls by voice: the cloud's EventBus messages through NaviActivity and PhoneActivity. */
@RunWith(RobolectricTestRunner.class)
public class NaviPhoneTest {
    /**
     * The notice the navigation screen shows and speaks when it has no location.
     */
    private static final String NO_FIX = "无法获取当前位置，请打开定位权限后再试";
    private Application app;
    /**
     * Every controller built here is added so tearDown can destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same classes are passed again in tearDown, so each test starts and ends with them
        // reset.
        CGenieStart.newProcess(GaodeUtils.class, ContactUtils.class, DatabaseHelper.class);
        StubServers.start();
        // A 500 ms duration with no preparation delay lets each TTS clip finish once the looper is
        // idled for that long.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        // Four rows, two of whose names share a sound. The first number has spaces, while the
        // others do not.
        contacts.setResults(new Object[][]{{"张三", "138 0000 0001"}, {"章三", "13800000002"}, {"李四", "13800000003"}, {"单田芳", "13800000004"}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        // MainActivity is needed because it is what turns EventBus messages into started screens.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    @After
    public void tearDown() throws Exception {
        // TTS is destroyed before the screens, so no clip still playing calls back into a
        // destroyed screen.
        MediaManager.getInstance().destoryTTS();
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        CGenieStart.newProcess(GaodeUtils.class, ContactUtils.class, DatabaseHelper.class);
    }

    @Test
    public void navigationByVoice() {
        NaviActivity first = open(NaviActivity.class, opened(new EventBusMessage("Navigation1", "附近的晨光咖啡"), NaviActivity.class));
        // no fix: the notice is shown and spoken instead of a search, and the screen closes after it
        assertEquals(NO_FIX, first.tvEmpty.getText().toString());
        assertEquals(NO_FIX, spoken());
        // idleFor advances the clock on each round, so the screen's delayed close can run.
        until(() -> idleFor(200) && first.isFinishing());
        fix();
        NaviActivity navi = open(NaviActivity.class, opened(new EventBusMessage("Navigation1", "附近的晨光咖啡"), NaviActivity.class));
        // A full page has 10 results.
        until(() -> navi.rvResult.getAdapter().getItemCount() == 10);
        assertEquals("为你找到多个地点，第一个是晨光咖啡(南池子店)，请说第几个", spoken());
        assertEquals("2. 晨光咖啡(南河沿店)", row(navi, 1));
        // Picks the second row by number, the way the cloud sends a spoken choice.
        EventBus.getDefault().post(new EventBusMessage("navi_number", 2));
        assertEquals("好的，即将为你导航到晨光咖啡(南河沿店)", spoken());
        // the confirming TTS ends: TTSPlayerController posts start_navi
        Intent view = started(Intent.ACTION_VIEW);
        // The geo URI begins with the chosen place's coordinates, and its longitude is also passed
        // as an extra.
        assertTrue(view.getData().toString().startsWith("geo:39.9124,116.4063"));
        assertEquals("晨光咖啡(南河沿店)", view.getStringExtra(Constants.INTENT_DESTINATION));
        assertEquals(116.4063, view.getDoubleExtra(Constants.INTENT_LONGITUDE, 0), 1e-6);
        assertTrue(navi.isFinishing());
    }

    @Test
    public void callByVoice() {
        Intent intent = opened(new EventBusMessage("telephone1", "张三"), PhoneActivity.class);
        // Waits until ContactUtils has built its list from the cursor: six entries for the four
        // rows.
        until(() -> ContactUtils.getInstance().getContactInfos().size() == 6);
        PhoneActivity phone = open(PhoneActivity.class, intent);
        ListView list = phone.findViewById(R.id.lv_result);
        // The spoken name and the one that sounds like it both match.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("章三  13800000002", list.getAdapter().getItem(1));
        assertEquals("为你找到多个联系人，第一个是张三，请说第几个", spoken());
        EventBus.getDefault().post(new EventBusMessage("phone_number", 2));
        assertEquals("好的，即将为你拨打章三", spoken());
        // Choosing the second row dials its number once its confirmation has been spoken.
        Intent call = started(Intent.ACTION_CALL);
        assertEquals("tel:13800000002", call.getDataString());
        assertTrue(phone.isFinishing());
    }

    @Test
    public void nearbyWithARoundPhraseElseInTheCity() {
        fix();
        NaviActivity navi = open(NaviActivity.class, opened(new EventBusMessage("Navigation1", "附近的晨光咖啡"), NaviActivity.class));
        until(() -> navi.rvResult.getAdapter().getItemCount() == 10);
        // within 3 km, nearest first
        assertEquals("1. 晨光咖啡(南池子店)", row(navi, 0));
        // Without the nearby phrase the search is citywide, so row 0 changes.
        EventBus.getDefault().post(new EventBusMessage("Navigation1", "晨光咖啡"));
        until(() -> navi.rvResult.getAdapter().getItemCount() == 10 && row(navi, 0).equals("1. 晨光咖啡(王府井店)"));
    }

    @Test
    public void aNewRequestWhileAScreenIsOpenReplacesItsListOnce() {
        // The open screen's subscription runs the request; the intent MainActivity starts reaches
        // the singleTop screen as a new intent, which must not run it a second time.
        fix();
        ActivityController<NaviActivity> navi = Robolectric.buildActivity(NaviActivity.class,
                opened(new EventBusMessage("Navigation1", "附近的晨光咖啡"), NaviActivity.class)).setup();
        screens.add(navi);
        until(() -> navi.get().rvResult.getAdapter().getItemCount() == 10);
        navi.newIntent(opened(new EventBusMessage("Navigation1", "故宫博物院"), NaviActivity.class));
        // Counting the confirmation shows the new intent did not run the request a second time.
        until(() -> times("好的，即将为你导航到故宫博物院") == 1);
        // The list is replaced by the single result of the new request.
        assertEquals(1, navi.get().rvResult.getAdapter().getItemCount());
        Intent first = opened(new EventBusMessage("telephone1", "张三"), PhoneActivity.class);
        until(() -> ContactUtils.getInstance().getContactInfos().size() == 6);
        ActivityController<PhoneActivity> phone = Robolectric.buildActivity(PhoneActivity.class, first).setup();
        screens.add(phone);
        phone.newIntent(opened(new EventBusMessage("telephone1", "李四"), PhoneActivity.class));
        ListView list = phone.get().findViewById(R.id.lv_result);
        assertEquals("李四  13800000003", list.getAdapter().getItem(0));
        assertEquals(1, list.getAdapter().getCount());
        // Each confirmation is spoken exactly once over the whole test.
        assertEquals(1, times("好的，即将为你拨打李四"));
        assertEquals(1, times("好的，即将为你导航到故宫博物院"));
    }

    @Test
    public void pagingStopsAtTheFirstAndTheLastPage() {
        fix();
        NaviActivity navi = open(NaviActivity.class, opened(new EventBusMessage("Navigation1", "附近的晨光咖啡"), NaviActivity.class));
        until(() -> navi.rvResult.getAdapter().getItemCount() == 10);
        // On the first page, "previous" is refused with a spoken notice.
        EventBus.getDefault().post(new EventBusMessage("action_choose_pre"));
        assertEquals("已经是第一页了，请重新选择", spoken());
        EventBus.getDefault().post(new EventBusMessage("action_choose_nexe"));
        until(() -> row(navi, 0).equals("1. 晨光咖啡(崇文门店)"));
        EventBus.getDefault().post(new EventBusMessage("action_choose_nexe"));
        // The third page holds one result.
        until(() -> navi.rvResult.getAdapter().getItemCount() == 1);
        EventBus.getDefault().post(new EventBusMessage("action_choose_nexe"));
        // Asking past the last page speaks a notice instead of loading.
        assertEquals("没有更多结果了", spoken());
    }

    @Test
    public void aNameWithSeveralReadings() {
        // 单 reads dan, shan or chan: 善田芳 (shan) finds 单田芳
        Intent intent = opened(new EventBusMessage("telephone1", "善田芳"), PhoneActivity.class);
        until(() -> ContactUtils.getInstance().getContactInfos().size() == 6);
        PhoneActivity phone = open(PhoneActivity.class, intent);
        ListView list = phone.findViewById(R.id.lv_result);
        // Only one contact matches, so there is no list to choose from.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("单田芳  13800000004", list.getAdapter().getItem(0));
        assertEquals("好的，即将为你拨打单田芳", spoken()); // one match is confirmed at once
    }

    @Test
    public void readsWhileContactChangesReloadSeeEachContactOnce() throws Exception {
        // MainActivity's load has to finish first, so each change below starts a fresh reload.
        until(() -> ContactUtils.getInstance().getContactInfos().size() == 6); // the main screen's load
        for (int i = 0; i < 5; i++) {
            app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
        shadowOf(Looper.getMainLooper()).idle(); // each change starts a reload
        // Samples the list 100 times at 5 ms intervals while the reloads run, and each read must
        // see exactly six entries.
        for (int i = 0; i < 100; i++) {
            assertEquals(6, ContactUtils.getInstance().getContactInfos().size());
            Thread.sleep(5);
        }
    }

    /** MainActivity gets the message and starts the screen: the intent it started. */
    private Intent opened(EventBusMessage message, Class<?> screen) {
        // Posting runs MainActivity's subscriber, which starts the screen. Started intents are
        // then drained, and any for other screens are dropped.
        EventBus.getDefault().post(message);
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume with the given intent.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The host's GPS: fixes through the location shadow until the app has one. */
    private void fix() {
        // Location updates are started before any location is simulated, so the app is listening.
        GaodeUtils.getInstance().startLocation();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAccuracy(5);
        // Each round moves the clock on by a second and stamps the location with the new times, so
        // it counts as current. It repeats until GaodeUtils reports a location.
        until(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            return GaodeUtils.getInstance().getaMapLocation() != null;
        });
    }

    /** The next activity started with this action, while the main looper runs (TTS included). */
    private Intent started(String action) {
        Intent[] found = new Intent[1];
        until(() -> {
            idleFor(200);
            // Drains started activities and keeps the first one with the action. Those with other
            // actions are dropped, and the loop stops once found[0] is set.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = action.equals(next.getAction()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String row(NaviActivity navi, int position) {
        RecyclerView.ViewHolder holder = navi.rvResult.findViewHolderForAdapterPosition(position);
        // Returns an empty string while the row is not laid out, so an until() condition just
        // tries again.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The last text given to the TTS (GenieUtils logs it). */
    private static String spoken() {
        // Idles first so TTS calls still queued on the main looper are logged before the scan.
        shadowOf(Looper.getMainLooper()).idle();
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GenieUtils")) {
            // Keeps the last matching line, so the result is the most recent spoken text.
            if (item.msg.startsWith("playExpectTTS: ")) {
                last = item.msg.substring("playExpectTTS: ".length());
            }
        }
        return last;
    }

    private static int times(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Counts exact matches over every log line of the test, so it catches repeats.
        return (int) ShadowLog.getLogsForTag("GenieUtils").stream().filter(item -> item.msg.equals("playExpectTTS: " + text)).count();
    }

    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Always returns true, so it can be chained with && inside an until() condition.
        return true;
    }

    private static void until(BooleanSupplier condition) {
        // Up to 200 rounds of idling the looper and sleeping 50 ms, about 10 seconds, giving
        // background threads time to finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so a condition that never came true fails here.
        assertTrue(condition.getAsBoolean());
    }
}
