package com.quavidex.cgenie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.ContactInfo;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.utils.ContactUtils;
import com.quavidex.cgenie.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the contacts whose name matches a spoken name and calls the chosen one after a spoken
 * confirmation. Voice commands arrive over EventBus, like NaviActivity's.
 */
public class PhoneActivity extends BaseActivity {
    private static final String TAG = PhoneActivity.class.getSimpleName();
    private ListView lvResult;
    private TextView tvEmpty;
    private ArrayAdapter<String> mAdapter;
    private ArrayList<ContactInfo> candidates = new ArrayList<>();
    /**
     * Position of the chosen candidate, -1 while none is chosen.
     */
    private int chosen = -1;

    @Override
    protected int getContentView() {
        return R.layout.activity_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one of the two voice screens stays open.
        EventBus.getDefault().post(new EventBusMessage("navi_cancel"));
        lvResult = findViewById(R.id.lv_result);
        tvEmpty = findViewById(R.id.tv_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        lvResult.setAdapter(mAdapter);
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData(getIntent().getStringExtra("value"));
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    /**
     * A contact matches when its name holds the spoken name, or when one reading of the spoken
     * name is the contact's pinyin or one of its reading combinations (ContactUtils keeps one
     * entry per combination). A contact is listed once.
     */
    private void initData(String value) {
        logShow("value: " + value);
        String spoken = value == null ? "" : value.replaceAll(" ", "");
        ArrayList<String> readings = PinyinUtils.changeMulPinYin(spoken);
        LinkedHashMap<String, ContactInfo> found = new LinkedHashMap<>();
        for (ContactInfo info : new ArrayList<>(ContactUtils.getInstance().getContactInfos())) {
            boolean match = !TextUtils.isEmpty(spoken) && info.getName().contains(spoken);
            for (String reading : readings) {
                if (!TextUtils.isEmpty(reading) && (reading.equalsIgnoreCase(info.getPinyin())
                        || reading.equalsIgnoreCase(info.getMultiPinyin()))) {
                    match = true;
                }
            }
            if (match) {
                found.put(info.getName() + info.getNumber(), info);
            }
        }
        candidates = new ArrayList<>(found.values());
        chosen = -1;
        mAdapter.clear();
        for (ContactInfo info : candidates) {
            mAdapter.add(info.getName() + "  " + info.getNumber());
        }
        lvResult.clearChoices();
        if (candidates.isEmpty()) {
            String tip = getString(R.string.phone_no_contact, value);
            tvEmpty.setText(tip);
            tvEmpty.setVisibility(View.VISIBLE);
            lvResult.setVisibility(View.GONE);
            GenieUtils.getInstance().playExpectTTS(tip, GenieUtils.SPEECHCLOSE);
            return;
        }
        tvEmpty.setVisibility(View.GONE);
        lvResult.setVisibility(View.VISIBLE);
        if (candidates.size() == 1) {
            choose(0);
        } else {
            // Several: asks which, as NaviActivity does; phone_number then confirms one.
            GenieUtils.getInstance().playExpectTTS(getString(R.string.phone_choose_multi, candidates.get(0).getName()), GenieUtils.EXPECTSPEECH);
        }
    }

    /**
     * Marks the candidate at position (0-based) and confirms it by voice; the TTS of type
     * STARTPHONE posts "start_phone" when it ends. A position outside the list is ignored.
     */
    private void choose(int position) {
        if (position < 0 || position >= candidates.size()) {
            logShow("no contact at " + position);
            return;
        }
        chosen = position;
        lvResult.setItemChecked(position, true);
        lvResult.smoothScrollToPosition(position);
        GenieUtils.getInstance().playExpectTTS(getString(R.string.phone_confirm, candidates.get(position).getName()), GenieUtils.STARTPHONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage) {
        logShow("eventBusMessage: " + eventBusMessage);
        String message = eventBusMessage.message;
        if ("telephone1".equals(message)) {
            initData((String) eventBusMessage.value);
        } else if ("phone_number".equals(message)) {
            // Spoken numbers are 1-based.
            choose((int) eventBusMessage.value - 1);
        } else if ("start_phone".equals(message)) {
            if (chosen >= 0) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + candidates.get(chosen).getNumber())));
            }
            finish();
        } else if ("phone_not".equals(message)) {
            GenieUtils.getInstance().playExpectTTS(getString(R.string.phone_choose_other), GenieUtils.EXPECTSPEECH);
        } else if ("phone_cancel".equals(message)) {
            finish();
        }
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
