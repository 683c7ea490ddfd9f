/*
 * Shows a list of map places that match a destination phrase, and lets EventBus messages page
 * through them or pick one to navigate to. onCreate reads the "value" extra and passes it to
 * initData. initData needs a current location fix and then picks either a 3000 m radius search or
 * a city keyword search. Both searches run asynchronously and report to onPoiSearched, which turns
 * the places into ChoseBean rows with straight-line distances. pageIndex and boundSearch are
 * shared state that nextSearch and preSearch reuse to repeat the last kind of search on another
 * page.
 */
package com.quavidex.cgenie.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.adapter.ChoseNaviAdapter;
import com.quavidex.cgenie.bean.ChoseBean;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.utils.GaodeUtils;
import com.quavidex.cgenie.utils.ParseCity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NaviActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private static final String TAG = "NaviActivity";
    @BindView(R.id.rv_result)
    RecyclerView rvResult;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    /**
     * Holds the rows shown in rvResult and starts navigation for a chosen row.
     */
    private ChoseNaviAdapter mAdapter;
    /**
     * Fix taken from GaodeUtils. initData returns early while it is null, so the search methods
     * rely on it being set.
     */
    private AMapLocation location;
    /**
     * One-based page number sent with every query. It is reset to 1 when a new phrase arrives or
     * the search kind changes.
     */
    private int pageIndex = 1;
    /**
     * True when the last query was the radius search, so paging repeats that same kind of query.
     */
    private boolean boundSearch = false;
    /**
     * Text sent as the query keyword: either the whole phrase or the part after "的".
     */
    private String keyWord = "";
    /**
     * Page size for every query; nextSearch also compares the number of shown rows with it to
     * detect the last page.
     */
    private final int pageSize = 10;
    private String[] roundStr;
    private String value;
    private int index;
    private Handler mHandler = new Handler();

    @Override
    protected int getContentView() {
        return R.layout.activity_navi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().post(new EventBusMessage("phone_cancel"));
        //1.设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(NaviActivity.this);
        rvResult.setHasFixedSize(true);
        rvResult.setLayoutManager(layoutManager);
        //2.设置适配器
        mAdapter = new ChoseNaviAdapter(NaviActivity.this);
        rvResult.setAdapter(mAdapter);
        // Must be loaded before initData, which scans these entries to tell a nearby request from
        // a plain one.
        roundStr = getResources().getStringArray(R.array.round_search);
        value = getIntent().getStringExtra("value");
        initData(value);
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    private void initData(String value) {
        //1.定位
        location = GaodeUtils.getInstance().getaMapLocation();
        // With no fix yet, it starts locating, shows and speaks the permission message, and
        // returns without searching. A later Navigation1 message runs this again.
        if (location == null) {
            GaodeUtils.getInstance().startLocation();
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.chose_no_navi_permission);
            rvResult.setVisibility(View.GONE);
            GenieUtils.getInstance().playExpectTTS(getString(R.string.chose_no_navi_permission), GenieUtils.SPEECHCLOSE);
            return;
        } else {
            tvEmpty.setVisibility(View.GONE);
            rvResult.setVisibility(View.VISIBLE);
        }
        logShow("city: " + location.getCity());
        //2.开始搜寻
        pageIndex = 1;
        boolean neaby = false;
        // A phrase counts as nearby if it contains any round_search entry. For "A的B", split gives
        // ["A","B"], so "B" goes to the radius search; for "A的B的C", only "B" is used. A nearby
        // phrase without "的" is searched whole in the city.
        for (String str : roundStr) {
            if (value.contains(str)) {
                neaby = true;
                break;
            }
        }
        if (neaby) {
            String[] split = value.split("的");
            if (split.length > 1) {
                keyWord = split[1];
                boundSearch();
            } else {
                keyWord = value;
                poiSearch();
            }
        } else {
            keyWord = value;
            poiSearch();
        }
    }

    /**
     * 查找 周边点
     */
    public void boundSearch() {
        // Switching from the city search restarts at page 1, while repeated radius calls made for
        // paging keep the current pageIndex.
        if (!boundSearch) {
            pageIndex = 1;
        }
        boundSearch = true;
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(pageSize);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(NaviActivity.this);
        // Circle of 3000 m around the current fix; the query's city is empty, so only this bound
        // limits the area.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), 3000));
        poiSearch.searchPOIAsyn();
    }

    /**
     * 查找 Poi 点
     */
    private void poiSearch() {
        // Switching from the radius search restarts at page 1, while repeated city calls made for
        // paging keep pageIndex.
        if (boundSearch) {
            pageIndex = 1;
        }
        boundSearch = false;
        PoiSearch.Query query;
        // An empty keyword, or one ParseCity.getResult rejects, is searched in the fix's city; an
        // accepted keyword is itself passed as the city.
        if (TextUtils.isEmpty(keyWord) || !ParseCity.getResult(keyWord)) {
            query = new PoiSearch.Query(keyWord, "", location.getCity());
        } else {
            query = new PoiSearch.Query(keyWord, "", keyWord);
        }
        query.setPageSize(pageSize);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(NaviActivity.this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 下一页
     */
    private void nextSearch() {
        // A page with fewer rows than pageSize is treated as the last one. For example, 7 rows
        // stops here with chose_no_result, while exactly 10 rows still requests the next page,
        // which may then come back empty.
        if (mAdapter != null && mAdapter.getDataSize() < pageSize) {
            GenieUtils.getInstance().playExpectTTS(getString(R.string.chose_no_result), GenieUtils.EXPECTSPEECH);
        } else {
            pageIndex++;
            if (boundSearch) {
                boundSearch();
            } else {
                poiSearch();
            }
        }
    }

    /**
     * 前一页
     */
    private void preSearch() {
        // Page 1 is the floor; stepping back from it only speaks a prompt.
        if (pageIndex > 1) {
            pageIndex--;
            if (boundSearch) {
                boundSearch();
            } else {
                poiSearch();
            }
        } else {
            GenieUtils.getInstance().playExpectTTS(getString(R.string.chose_isfirst_pleaseagain), GenieUtils.EXPECTSPEECH);
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        logShow("code: " + resultCode);
        // resultCode is only logged; a null result or a null list is reported as "not found" for
        // keyWord and hides the list.
        if (poiResult == null || poiResult.getPois() == null) {
            GenieUtils.getInstance().playExpectTTS(getString(R.string.toast_no_loaction, keyWord), GenieUtils.SPEECHCLOSE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.toast_no_loaction, keyWord));
            rvResult.setVisibility(View.GONE);
            return;
        }
        ArrayList<PoiItem> poiItems = poiResult.getPois();
        logShow("poiResult: " + poiItems.toString());
        ArrayList<ChoseBean> data = new ArrayList<>();
        // Places without an ad code are skipped. Distance is the straight line in metres from the
        // current fix, truncated by the int cast, so 152.8 becomes 152.
        if (poiItems.size() != 0 && location != null) {
            for (int j = 0; j < poiItems.size(); j++) {
                PoiItem poiItem = poiItems.get(j);
                if (poiItem != null && !TextUtils.isEmpty(poiItem.getAdCode())) {
                    double jwd_latitude = poiItem.getLatLonPoint().getLatitude();
                    double jwd_longitude = poiItem.getLatLonPoint().getLongitude();
                    String address = poiItem.getTitle();
                    String detailAddress = poiItem.getSnippet();
                    int mapDistance = (int) AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()),
                            new LatLng(jwd_latitude, jwd_longitude));
                    data.add(new ChoseBean(address, detailAddress, mapDistance, jwd_latitude, jwd_longitude));
                }
            }
        }
        // Zero rows shows the not-found message. One row starts navigation to it at once. More
        // rows speak the first title and wait for a choice.
        if (data.size() == 0) {
            GenieUtils.getInstance().playExpectTTS(getString(R.string.toast_no_loaction, keyWord), GenieUtils.SPEECHCLOSE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.toast_no_loaction, keyWord));
            rvResult.setVisibility(View.GONE);
        } else if (data.size() == 1) {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
            rvResult.smoothScrollToPosition(0);
            if (mAdapter != null) {
                mAdapter.startNavi(0);
            }
            tvEmpty.setVisibility(View.GONE);
            rvResult.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
            rvResult.smoothScrollToPosition(0);
            GenieUtils.getInstance().playExpectTTS(getString(R.string.chose_navi_normal, data.get(0).getTitle()), GenieUtils.EXPECTSPEECH);
            tvEmpty.setVisibility(View.GONE);
            rvResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
        logShow("poiItem: " + poiItem);
        logShow("poiItem: " + resultCode);
    }

    /**
     * Runs on the main thread and dispatches on the message string. Navigation1 clears the list
     * and searches a new phrase; the pre and next messages page through results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage) {
        logShow("eventBusMessage: " + eventBusMessage);
        String message = eventBusMessage.message;
        if ("Navigation1".equals(message)) {
            if (mAdapter != null) {
                mAdapter.setData(new ArrayList<>());
                mAdapter.notifyDataSetChanged();
            }
            index = 1;
            value = (String) eventBusMessage.value;
            initData(value);
        } else if ("action_choose_pre".equals(message)) {
            preSearch();
        } else if ("action_choose_nexe".equals(message)) {
            nextSearch();
        } else if ("navi_number".equals(message)) {
            // The value is a one-based row number; for example, 2 selects adapter position 1 and
            // scrolls to it.
            int value = (int) eventBusMessage.value;
            if (mAdapter != null) {
                mAdapter.startNavi(value - 1);
                mAdapter.notifyDataSetChanged();
                rvResult.smoothScrollToPosition(value - 1);
            }
        } else if ("start_navi".equals(message)) {
            // Calls the adapter's no-argument startNavi and then closes this screen.
            mAdapter.startNavi();
            finish();
        } else if ("navi_not".equals(message)) {
            GenieUtils.getInstance().playExpectTTS(getString(R.string.choose_other_tip), GenieUtils.EXPECTSPEECH);
        } else if ("navi_cancel".equals(message)) {
            finish();
        }
    }

    /**
     * The lay_left area closes the screen.
     */
    @OnClick(R.id.lay_left)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs at error level under TAG so the messages show without changing the log filter.
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
