/*
 * Checks the speech history screen: rows are stored the way MainActivity stores an exchange, then
 * the list is read back through its adapter. It shows newest first, takes a new row from the
 * data-change broadcast, and follows a rename made by SqlUtilSpeechCtrHistory.updateHistory.
 */
package com.quavidex.cgenie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.cgenie.activity.SpeechCtrHistoryActivity;
import com.quavidex.cgenie.bean.SpeechCtrHistoryEntity;
import com.quavidex.cgenie.db.DatabaseHelper;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;
import com.quavidex.cgenie.utils.SqlUtilSpeechCtrHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeechCtrHistoryActivityTest {

    /**
     * Builds the row view from the adapter directly, so the text can be read without the ListView
     * laying it out.
     */
    private static String request(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_userRequest)).getText().toString();
    }

    // As MainActivity saves an exchange.
    private static SpeechCtrHistoryEntity save(String request, String time) {
        SpeechCtrHistoryEntity entity = new SpeechCtrHistoryEntity(request, time, "好的");
        SqlUtilSpeechCtrHistory.insertHistory(RuntimeEnvironment.getApplication(), entity);
        // The stored count is kept in step with the table, as MainActivity does on each insert.
        SharePreferecnceUtils.setSpeechCtrHistoryAllCount(SharePreferecnceUtils.getSpeechCtrHistoryAllCount() + 1);
        return entity;
    }

    @Test
    public void listsTheExchangesNewestFirstAndFollowsNewOnes() throws Exception {
        // Starts with DatabaseHelper handed to newProcess, so earlier tests' rows do not count.
        CGenieStart.newProcess(DatabaseHelper.class);
        save("放首歌", "2026-12-01 08:00:00");
        save("几点了", "2026-12-02 08:00:00");
        SpeechCtrHistoryActivity history = Robolectric.buildActivity(SpeechCtrHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_history);
        assertEquals(2, list.getAdapter().getCount());
        // The second save has the later time, so it is row 0.
        assertEquals("几点了", request(list, 0));

        // The broadcast carries the newly saved entity, and the open screen adds it at the top.
        history.sendBroadcast(new Intent(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE)
                .putExtra(Constants.ACTION_SPEECHHISTORY_DATA, save("打电话给张三", "2026-12-03 08:00:00")));
        CGenieStart.settle(50);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("打电话给张三", request(list, 0));

        // After the rename, the list shows the new name once the looper settles, with no broadcast
        // sent.
        SqlUtilSpeechCtrHistory.updateHistory("张三", "李四");
        CGenieStart.settle(50);
        assertEquals("打电话给李四", request(list, 0));
    }
}
