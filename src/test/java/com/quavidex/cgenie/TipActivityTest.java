/*
 * Answers the privacy dialog shown by TipActivity. Agreeing clears the first-tip flag and closes
 * the tip. Refusing keeps the flag and also closes the main screen.
 */
package com.quavidex.cgenie;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.quavidex.cgenie.activity.MainActivity;
import com.quavidex.cgenie.activity.TipActivity;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {

    /**
     * Settles first so the dialog fragment tagged privacy is added before it is looked up.
     */
    private static void answer(TipActivity tip, int button) throws Exception {
        CGenieStart.settle(50);
        DialogFragment privacy = (DialogFragment) tip.getSupportFragmentManager().findFragmentByTag("privacy");
        privacy.getView().findViewById(button).performClick();
    }

    @Test
    public void agreeingIsRememberedAndCloses() throws Exception {
        TipActivity tip = Robolectric.buildActivity(TipActivity.class).setup().get();
        answer(tip, R.id.tv_right);
        // Agreeing clears the first-tip flag.
        assertFalse(SharePreferecnceUtils.getFirstTip());
        assertTrue(tip.isFinishing());
    }

    @Test
    public void refusingLeavesTheApp() throws Exception {
        // The main screen is built first so the test can see refusing close it as well.
        CGenieStart.host(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TipActivity tip = Robolectric.buildActivity(TipActivity.class).setup().get();
        answer(tip, R.id.tv_left);
        // The flag stays set after refusing.
        assertTrue(SharePreferecnceUtils.getFirstTip());
        assertTrue(main.isFinishing());
        assertTrue(tip.isFinishing());
    }
}
