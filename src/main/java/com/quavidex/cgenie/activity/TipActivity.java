/*
 * Shows the privacy dialog when the screen is first created and acts on its two answers. Agreeing
 * clears the first-tip flag and closes this screen. Refusing has the application object finish its
 * tracked screens, then closes this one.
 */
package com.quavidex.cgenie.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.dialog.PrivacyDialogFragment;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;

/**
 * The first-use screen: it shows the privacy terms. Agreeing is remembered, refusing leaves the app.
 */
public class TipActivity extends FragmentActivity implements PrivacyDialogFragment.PrivacyListener {
    private static final String TAG = TipActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restored instance the fragment manager brings the dialog back by itself, so showing
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            new PrivacyDialogFragment().show(getSupportFragmentManager(), "privacy");
        }
    }

    @Override
    public void onPrivacyComplete() {
        logShow("agreed");
        SharePreferecnceUtils.setFirstTip(false);
        finish();
    }

    @Override
    public void onPrivacyDeniy() {
        logShow("refused");
        // The application's finishActivity runs before this screen's own finish.
        CGenieApplication.getInstance().finishActivity();
        finish();
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
