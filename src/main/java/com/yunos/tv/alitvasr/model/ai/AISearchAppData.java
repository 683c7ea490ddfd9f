/*
 * Search result for an app query, adding a list of app items to the shared AISearchCommonData
 * fields.
 */
package com.yunos.tv.alitvasr.model.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用搜索的ASR数据类
 */
public class AISearchAppData extends AISearchCommonData {
    public static final String TAG = "AISearchAppData";
    /**
     * Starts as an empty list, so the getter returns non-null unless a caller sets null.
     */
    private List<AISearchAppItem> appDetails = new ArrayList<AISearchAppItem>();

    public List<AISearchAppItem> getAppDetails() {
        return appDetails;
    }

    /**
     * Stores the caller's list as is, so later changes the caller makes to that list show here.
     */
    public void setAppDetails(List<AISearchAppItem> appDetails) {
        this.appDetails = appDetails;
    }

    @Override
    public String toString() {
        return "AISearchAppData{" +
                "appDetails=" + appDetails +
                '}';
    }
}
