/*
 * Lists the preset names of an Equalizer on audio session 0 as single-choice rows and checks the
 * preset index stored in shared preferences. A tap applies that preset, enables the effect and
 * stores the index. The equalizer sits in a static field, so the first visit creates it and later
 * visits reuse it with the preset it already has.
 */
package com.quavidex.cgenie.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.utils.Constants;

/**
 * The equalizer presets of playback (the output mix); the chosen one is applied and kept.
 */
public class EQActivity extends Activity {
    private static final String TAG = EQActivity.class.getSimpleName();
    // Kept for the whole process: releasing it would drop the effect.
    private static Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_eq);
        ((ImageView) findViewById(R.id.img_left)).setBackgroundResource(R.drawable.icon_back);
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Priority 0 on session 0 attaches to the global output mix; this runs only while no
        // equalizer exists in the process.
        if (equalizer == null) {
            equalizer = new Equalizer(0, 0);
        }
        // Preset indices run from 0 to count minus 1, and they double as list positions, so a
        // stored position is a preset index.
        String[] presets = new String[equalizer.getNumberOfPresets()];
        for (short i = 0; i < presets.length; i++) {
            presets[i] = equalizer.getPresetName(i);
        }
        final SharedPreferences sp = getSharedPreferences(Constants.SP_NAME, MODE_PRIVATE);
        ListView lvEq = findViewById(R.id.lv_eq);
        lvEq.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvEq.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, presets));
        // -1 means nothing stored yet; a stored index past the current count (for example 7 when
        // only 5 presets exist) leaves no row checked.
        int saved = sp.getInt(Constants.SP_EQ, -1);
        if (saved >= 0 && saved < presets.length) {
            lvEq.setItemChecked(saved, true);
        }
        lvEq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logShow("preset: " + position);
                equalizer.usePreset((short) position);
                equalizer.setEnabled(true);
                // apply() writes the index in the background, while usePreset has already changed
                // the sound.
                sp.edit().putInt(Constants.SP_EQ, position).apply();
            }
        });
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
