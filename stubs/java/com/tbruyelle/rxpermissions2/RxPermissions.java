// Stand-in for the RxPermissions library (not served by Maven Central): runtime permissions as an
// Observable. Those not granted yet are asked for through a headless platform fragment, which
// gets the answer itself (the activity need not pass results on).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One Permission per name, in the order given, once all are answered. */
    public Observable<Permission> requestEach(final String... permissions) {
        // An empty list completes here with no items, where the library throws
        // IllegalArgumentException for it.
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                final List<String> missing = new ArrayList<>();
                for (String name : permissions) {
                    if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(name);
                    }
                }
                if (missing.isEmpty()) {
                    emitAll(emitter, permissions);
                    return;
                }
                // Adds a fresh fragment for each request and removes it once answered, where the
                // library reuses one retained fragment found by its tag.
                RequestFragment fragment = new RequestFragment();
                fragment.onAnswered = new Runnable() {
                    @Override
                    public void run() {
                        emitAll(emitter, permissions);
                    }
                };
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
                fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    private void emitAll(ObservableEmitter<Permission> emitter, String[] permissions) {
        for (String name : permissions) {
            boolean granted = activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            emitter.onNext(new Permission(name, granted,
                    !granted && activity.shouldShowRequestPermissionRationale(name)));
        }
        emitter.onComplete();
    }

    public static class RequestFragment extends Fragment {
        Runnable onAnswered;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE && onAnswered != null) {
                onAnswered.run();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
