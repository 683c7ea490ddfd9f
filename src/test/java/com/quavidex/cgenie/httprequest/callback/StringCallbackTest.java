/*
 * Gives a StringCallback a successful Retrofit response whose body is HTML, not JSON, and expects
 * onFail to receive -101.
 */
package com.quavidex.cgenie.httprequest.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavidex.cgenie.httprequest.HttpBaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** The callback that reads a request's raw body. */
@RunWith(RobolectricTestRunner.class)
public class StringCallbackTest {

    @Test
    public void aBodyThatIsNotJsonFails() {
        // A one-element array lets the anonymous callback hand back the code onFail got. It stays
        // 0 if onFail never runs.
        final int[] failed = {0};
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(int ret, HttpBaseBean result) {
            }

            @Override
            public void onFail(int ret, String msg) {
                failed[0] = ret;
            }
        };
        callback.onResponse(null, Response.success(ResponseBody.create(null, "<html>error</html>")));
        // Advances the main looper 300 ms so anything the callback posted there runs before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(-101, failed[0]);
    }
}
