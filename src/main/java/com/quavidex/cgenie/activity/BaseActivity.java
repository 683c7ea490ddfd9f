package com.quavidex.cgenie.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.genie.GenieUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the voice screens: content view, view binding, EventBus, the voice listeners and the
 * status line. The views stay bound after onDestroy: the voice SDK may still post to the screen.
 */
public abstract class BaseActivity extends FragmentActivity implements GenieUtils.GenieListener {
    private static final String TAG = BaseActivity.class.getSimpleName();

    protected TextView tvStatus;
    private boolean subscriber;

    protected abstract int getContentView();

    protected abstract boolean showPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        ButterKnife.bind(this);
        tvStatus = findViewById(R.id.tv_status);
        // EventBus refuses classes without @Subscribe methods.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                subscriber = true;
                EventBus.getDefault().register(this);
                break;
            }
        }
        GenieUtils.getInstance().addGenieListener(this);
        CGenieApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriber) {
            EventBus.getDefault().unregister(this);
        }
        GenieUtils.getInstance().removeGenieListener(this);
        CGenieApplication.getInstance().removeActivity(this);
    }

    // The listener methods come off the main thread.
    @Override
    public void startRecord() {
        setStatus(R.string.status_listening);
    }

    @Override
    public void stopRecord() {
        setStatus(R.string.status_thinking);
    }

    @Override
    public void rmsDb(float dbValue) {
    }

    @Override
    public void onVadStop() {
        logShow("onVadStop");
    }

    public void UIBseeInitSpeech() {
        setStatus(R.string.status_init);
    }

    /**
     * The speaker's microphone: a turn opens, then the speaker answers with its audio.
     */
    public void provoidSpeech() {
        GenieUtils.getInstance().startRecord();
        GenieUtils.getInstance().provoidSpeech();
    }

    /**
     * The phone's microphone: recording blocks, so it runs on its own thread.
     */
    public void localSpeech() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GenieUtils.getInstance().startRecord();
                GenieUtils.getInstance().doRecord();
            }
        }).start();
    }

    private void setStatus(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvStatus != null) {
                    tvStatus.setText(resId);
                }
            }
        });
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
