/*
 * Opens the web-page screens and the equalizer screen under Robolectric. The web pages are checked
 * by their loaded URL and by their back button finishing them. The equalizer is checked through
 * its static Equalizer, the saved preference and the list's checked row.
 */
package com.quavidex.cgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.audiofx.Equalizer;
import android.webkit.WebView;
import android.widget.ListView;

import com.quavidex.cgenie.activity.EQActivity;
import com.quavidex.cgenie.activity.ProblemFeedbackActivity;
import com.quavidex.cgenie.activity.SkillsActivity;
import com.quavidex.cgenie.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Builds the screen through its whole start, reads the WebView's last loaded URL from its
     * shadow, then clicks the back row.
     */
    private static void showsPage(Class<? extends Activity> page, String url) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.lay_left).performClick();
        // isFinishing is true once finish() has been called, which is what the back row must do.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skillsAndFeedbackShowTheirPages() {
        showsPage(SkillsActivity.class, Constants.URL_SKILLS);
        // URL_PROBLEM_FEDDBACK is a format string, and the expected URL is it with this number
        // filled in.
        showsPage(ProblemFeedbackActivity.class, String.format(Constants.URL_PROBLEM_FEDDBACK, "18011111111"));
    }

    @Test
    public void theChosenPresetIsAppliedAndKept() {
        EQActivity eq = Robolectric.buildActivity(EQActivity.class).setup().get();
        ListView presets = eq.findViewById(R.id.lv_eq);
        int last = presets.getAdapter().getCount() - 1;
        // At least two presets are needed, so that the chosen row cannot be the default row 0.
        assertTrue(last > 0);
        shadowOf(presets).performItemClick(last);
        // The Equalizer is a static field of EQActivity, read by reflection because the class
        // exposes no getter.
        Equalizer equalizer = ReflectionHelpers.getStaticField(EQActivity.class, "equalizer");
        assertEquals(last, equalizer.getCurrentPreset());
        assertEquals(last, eq.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getInt(Constants.SP_EQ, -1));
        // A second instance has to restore the checked row from the SP_EQ preference written by
        // the click.
        EQActivity again = Robolectric.buildActivity(EQActivity.class).setup().get();
        assertEquals(last, ((ListView) again.findViewById(R.id.lv_eq)).getCheckedItemPosition());
    }
}
