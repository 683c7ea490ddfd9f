package com.quavidex.cgenie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cgenie.stubs.server.StubServers;
import com.quavidex.cgenie.httprequest.manager.HttpReqManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import retrofit2.Retrofit;

/**
 * Starts CGenie the way Android does (README, "Start"): the host's part, then the manifest's
 * application and launcher activity. Prints what the main screen shows and writes
 * target/cgenie-main.png (native graphics, robolectric.properties). Run with: mvn -B test -Dtest=CGenieStart
 */
@RunWith(RobolectricTestRunner.class)
public class CGenieStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host(app);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> main = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        settle(5000);

        System.out.println("== " + main.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("== started: " + next.getComponent().getShortClassName());
        }
        File png = new File("target/cgenie-main.png");
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
    }

    /**
     * What the world, the device and its user do: the servers answer, storage is there, sounds
     * have a length, the user allows, services run.
     */
    static void host(Application app) throws Exception {
        StubServers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Retrofit calls back on Android's main thread, on a JVM on OkHttp's: as on Android.
        for (String field : new String[]{"retrofit", "deviceRetrofit", "apkUpdateRetrofit"}) {
            Retrofit retrofit = ReflectionHelpers.getStaticField(HttpReqManager.class, field);
            ReflectionHelpers.setStaticField(HttpReqManager.class, field,
                    retrofit.newBuilder().callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        }
        // Robolectric only records started services; the system would create and start them.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
    }

    /** A new process: the singletons of the given classes start empty. */
    public static void newProcess(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper while background work (network, threads) posts back to it. */
    static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        if (id != null || v instanceof TextView) {
            String what = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                    : v instanceof ImageView && ((ImageView) v).getDrawable() != null ? " [image]" : "";
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "") + what);
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
