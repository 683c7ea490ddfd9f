/*
 * Loads the saved exchanges from the database into a list shown by an adapter. While the screen
 * exists, it listens for two broadcasts: one puts a new exchange at the top, the other replaces
 * the rows that carry the edited exchange's time. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy, so list and adapter are set before any broadcast is
 * handled.
 */
package com.quavidex.cgenie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.adapter.SpeechCtrHistoryAdapter;
import com.quavidex.cgenie.bean.SpeechCtrHistoryEntity;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;
import com.quavidex.cgenie.utils.SqlUtilSpeechCtrHistory;

import java.util.ArrayList;

/**
 * The saved voice exchanges, newest first; new and edited ones arrive by broadcast.
 */
public class SpeechCtrHistoryActivity extends Activity {
    private static final String TAG = SpeechCtrHistoryActivity.class.getSimpleName();

    private ArrayList<SpeechCtrHistoryEntity> list;
    private SpeechCtrHistoryAdapter adapter;
    /**
     * A receiver registered without a handler runs on the main thread, so it can change the list
     * and notify the adapter directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SpeechCtrHistoryEntity entity = (SpeechCtrHistoryEntity) intent.getSerializableExtra(Constants.ACTION_SPEECHHISTORY_DATA);
            // A broadcast without the entity extra leaves the list unchanged.
            if (entity == null) {
                return;
            }
            // Any action other than the new-row action is handled as an edit. Only the two actions
            // in the filter reach this receiver.
            if (Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE.equals(intent.getAction())) {
                list.add(0, entity);
            } else {
                // An edit keeps the row's time, so the time finds the row.
                for (int i = 0; i < list.size(); i++) {
                    // Every row with an equal time is replaced, not just the first; an edit whose
                    // time matches no row is dropped.
                    if (list.get(i).getTime().equals(entity.getTime())) {
                        list.set(i, entity);
                    }
                }
            }
            logShow("history: " + list.size());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_ctr_history);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_history);
        ((ImageView) findViewById(R.id.img_left)).setBackgroundResource(R.drawable.icon_back);
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = SqlUtilSpeechCtrHistory.fromId(SharePreferecnceUtils.getSpeechCtrHistoryAllCount(), 1, this);
        adapter = new SpeechCtrHistoryAdapter(this, list);
        ((ListView) findViewById(R.id.lv_history)).setAdapter(adapter);
        // Both actions go into one filter, so one receiver handles additions and edits.
        IntentFilter filter = new IntentFilter(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE);
        filter.addAction(Constants.ACTION_SPEECHHISTORY_UPDATE);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
