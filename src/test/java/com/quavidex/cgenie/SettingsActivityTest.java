/*
 * Covers the settings screen: its info rows, the update check against an offered CGenie-2.apk, the
 * firmware row, the log switch with its service and upload, and the update dialog's download and
 * install. The installed versionCode is set on the package manager's shadow before each screen is
 * built, so the update check compares against it. Asynchronous results are polled with waitFor or
 * given a fixed settle. The @After settle runs between tests so that queued click debouncing does
 * not swallow the next test's clicks.
 */
package com.quavidex.cgenie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quavidex.cgenie.activity.SettingsActivity;
import com.quavidex.cgenie.activity.UpdateDialogActivity;
import com.quavidex.cgenie.httprequest.manager.HttpReqManager;
import com.quavidex.cgenie.service.LogObserverService;
import com.quavidex.cgenie.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Robolectric supplies a fresh Application for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Settings, with this app installed at versionCode (the update server offers CGenie-2.apk). */
    private SettingsActivity open(int versionCode) throws Exception {
        CGenieStart.host(app);
        // Writes the versionCode into the mutable PackageInfo the app reads, so the update
        // comparison sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void idle() throws Exception {
        CGenieStart.settle(50); // lets ButterKnife take clicks again
    }

    /**
     * Polls up to 300 times with 50 ms settles, about 15 seconds. It returns the condition's last
     * value so the caller's assertTrue reports a timeout.
     */
    private static boolean waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            CGenieStart.settle(50);
        }
        return done.getAsBoolean();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppAndTheDotOfANewerVersion() throws Exception {
        SettingsActivity settings = open(1);
        assertEquals("V1.0.0", text(settings.getWindow().getDecorView(), R.id.tv_version));
        assertEquals(settings.getString(R.string.app_name), text(settings.getWindow().getDecorView(), R.id.tv_ali_name));
        assertEquals(settings.getString(R.string.ble_none), text(settings.getWindow().getDecorView(), R.id.tv_spp_status));
        // The red dot appears only after the update answer arrives, so it is polled rather than
        // read once.
        assertTrue(waitFor(() -> settings.findViewById(R.id.circlereddot).getVisibility() == View.VISIBLE));
        assertTrue(CGenieApplication.getInstance().isQuaviDexUpdate());
    }

    @Test
    public void noUpdateForTheSameOrAnUnknownVersion() throws Exception {
        // Version 2 equals the offered version, and 0 is the unknown case. Neither may show the
        // dot.
        for (int installed : new int[]{2, 0}) {
            SettingsActivity settings = open(installed);
            // There is no positive event to wait for, so a fixed 1.5 seconds gives the check time
            // to finish before the dot is read.
            CGenieStart.settle(1500);
            assertEquals(View.GONE, settings.findViewById(R.id.circlereddot).getVisibility());
            assertFalse(CGenieApplication.getInstance().isAPKUpdate());
        }
    }

    @Test
    public void anUpdateAnswerThatIsNotJsonShowsNoUpdate() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html>error</html>"));
        server.start();
        CGenieStart.host(app);
        Retrofit update = ReflectionHelpers.getStaticField(HttpReqManager.class, "apkUpdateRetrofit");
        // newBuilder keeps the rest of the Retrofit setup and replaces only the base URL, so the
        // check reaches the MockWebServer instead.
        ReflectionHelpers.setStaticField(HttpReqManager.class, "apkUpdateRetrofit", update.newBuilder().baseUrl(server.url("/upgrade/")).build());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Proves the check requested update.json under the base path. takeRequest waits up to 10
        // seconds.
        assertEquals("/upgrade/update.json", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        CGenieStart.settle(300);
        // An HTML body cannot be parsed as the update answer, and the dot must stay hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.circlereddot).getVisibility());
        server.shutdown();
    }

    @Test
    public void theVersionRowOpensAKnownUpdateOrSaysNewestOrOffline() throws Exception {
        SettingsActivity settings = open(1);
        // The row opens the dialog only once the update flag is set, so the test waits for the
        // check first.
        assertTrue(waitFor(() -> CGenieApplication.getInstance().isQuaviDexUpdate()));
        settings.findViewById(R.id.lay_update).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), update.getComponent().getClassName());
        // The intent extra carries the offered file name on to UpdateDialogActivity.
        assertEquals("CGenie-2.apk", update.getStringExtra(Constants.INTENT_UPDATE_CCHOP_INFO));

        // With the flag cleared and the network up, the same row shows the "is newest" toast.
        CGenieApplication.getInstance().setQuaviDexUpdate(false);
        CGenieStart.settle(50);
        settings.findViewById(R.id.lay_update).performClick();
        CGenieStart.settle(50);
        assertEquals(settings.getString(R.string.tip_isnew), ShadowToast.getTextOfLatestToast());

        // A null active network makes the row report a network error instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.lay_update).performClick();
        CGenieStart.settle(50);
        assertEquals(settings.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirmwareRowTellsAndBackCloses() throws Exception {
        SettingsActivity settings = open(1);
        settings.findViewById(R.id.lay_firmware).performClick();
        CGenieStart.settle(50);
        // The firmware answer is shown as a fragment, not a system toast, so its text is read from
        // the fragment's view.
        Fragment toast = settings.getSupportFragmentManager().getFragments().get(0);
        assertEquals(settings.getString(R.string.toast_lastest_firmware), text(toast.getView(), R.id.tv_toast));
        settings.findViewById(R.id.lay_left).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theLogSwitchWritesTheDeviceLogAndUploadsIt() throws Exception {
        SettingsActivity settings = open(1);
        View sw = settings.findViewById(R.id.sv_sync);
        sw.performClick();
        // The click only asks for the service to start. Robolectric does not run it, so it is
        // built from that intent below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LogObserverService.class.getName(), start.getComponent().getClassName());
        // create() is enough to start the log dump.
        ServiceController<LogObserverService> service = Robolectric.buildService(LogObserverService.class, start).create();
        File log = new File(CGenieApplication.getInstance().getLogUrl());
        assertTrue(log.getPath().startsWith(Environment.getExternalStorageDirectory() + "/CGenieLog/"));
        long[] size = {-1};
        // Each round compares the previous length with a fresh one and stores it. For example, -1
        // then 4000 fails, and 4000 then 4000 passes, so the file has stopped growing and is not
        // empty.
        assertTrue(waitFor(() -> size[0] == (size[0] = log.length()) && size[0] > 0)); // the whole dump
        // opened is the switch's private state, read by reflection.
        assertTrue(ReflectionHelpers.getField(sw, "opened"));

        service.destroy(); // its own stop turns the switch off
        CGenieStart.settle(50);
        assertFalse(ReflectionHelpers.getField(sw, "opened"));

        // Forces the on state so the next click takes the turn-off path: stop the service and ask
        // about uploading.
        ReflectionHelpers.setField(sw, "opened", true);
        sw.performClick();
        CGenieStart.settle(50);
        assertEquals(LogObserverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        DialogFragment ask = (DialogFragment) settings.getSupportFragmentManager().getFragments().get(0);
        // Confirming the upload question starts the upload, with a progress dialog shown while it
        // runs.
        ask.getView().findViewById(R.id.tv_sure).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(waitFor(() -> settings.getString(R.string.file_upload_succee).equals(ShadowToast.getTextOfLatestToast())));
        // The uploaded file must match the local log byte for byte. It is looked up by the log's
        // file name under target/stubs/uploads.
        assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(new File("target/stubs/uploads", log.getName()).toPath()));
    }

    @Test
    public void theUpdateDialogDownloadsAndInstallsOrCloses() throws Exception {
        CGenieStart.host(app);
        Intent offer = new Intent(app, UpdateDialogActivity.class).putExtra(Constants.INTENT_UPDATE_CCHOP_INFO, "CGenie-2.apk");
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        // Confirm downloads the offered apk, then starts the installer.
        dialog.findViewById(R.id.tv_comfirm).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider content URI with read permission, not a file path.
        assertEquals("content://com.quavidex.cgenie.fileprovider/update/CGenie.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes served for CGenie-2.apk, compared with what the provider returns and what was
        // cached on external storage.
        byte[] served = Files.readAllBytes(new File("stubs/data/upgrade/CGenie-2.apk").toPath());
        assertArrayEquals(served, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        File apk = new File(Environment.getExternalStorageDirectory(), "CGenieautoupdatecache/CGenie.apk");
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertTrue(dialog.isFinishing());

        UpdateDialogActivity again = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        // Cancel only closes the dialog.
        again.findViewById(R.id.tv_cancle).performClick();
        assertTrue(again.isFinishing());
    }
}
