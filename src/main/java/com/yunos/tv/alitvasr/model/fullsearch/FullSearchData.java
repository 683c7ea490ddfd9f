/*
 * Collects every section of a search result as a list of ResultItemsList, each looked up by its
 * itemID. getList scans linearly and returns the first match, and getItemsList unwraps that
 * section's items. releaseData empties each section and then the outer list.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的数据封装
 */

public class FullSearchData {
    public final static String TAG = "FullSearchData";
    /**
     * 每个item的List数据类型
     */
    private List<ResultItemsList> items = new ArrayList<ResultItemsList>();
    public FullSearchData(){
    }

    public void releaseData(){
        for (ResultItemsList itemsList : items) {
            itemsList.clear();
        }
        items.clear();
    }


    /**
     * Returns null for a null or empty id; if two sections share an id, only the first in list
     * order is ever found.
     */
    public ResultItemsList getList(String itemID) {
        if(TextUtils.isEmpty(itemID)) {
            return null;
        }

        for(ResultItemsList list : items) {
            if(TextUtils.equals(itemID, list.itemID)) {
                return list;
            }
        }

        return null;
    }

    public List<SearchCommonItem> getItemsList(String itemID) {

        ResultItemsList list = getList(itemID);
        if(null != list) {
            // The raw cast does not check that elements are SearchCommonItem, so a mismatch shows
            // up as ClassCastException only when an element is read as that type.
            return (List) list.items;
        }
        return null;
    }

    public List<ResultItemsList> getSearchData() {
        return items;
    }


    /**
     * Stores the given list itself, so a later releaseData also clears the caller's list, and a
     * null argument makes size and iteration calls throw.
     */
    public void setSearchData(List<ResultItemsList> items) {
        this.items = items;
    }

    public int getSearchDataListSize() {
        return items.size();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for(ResultItemsList itemsList : items) {
            result.append(", ").append(itemsList.toString());
        }
        // Each section is prefixed with ", ", so two sections A and B print as "FullSearchData{,
        // A, B}".
        return "FullSearchData{" +
                result.toString()+
                '}';
    }
}
