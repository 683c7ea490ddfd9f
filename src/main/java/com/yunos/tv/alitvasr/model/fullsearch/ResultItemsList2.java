/*
 * Works as the same section wrapper as ResultItemsList, but untyped and without lazy creation:
 * getItems returns the items field as it is, so it stays null until setItems assigns a list.
 * IsNoData, size, getCount and toString therefore treat null as empty, and addItem does nothing
 * before a list has been set.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

import java.util.List;

/**
 * Description: 每个item
 * <p>
 **/
public class ResultItemsList2 {
    public static final int MAX_LIST_SIZE = 12;
    public String type; //类型
    public boolean hasNext;     //是否还有下一页
    public String curIndex;  //第几页
    public String title;     //title名称
    public int layoutType;  //layout类型
    public int total;       //共有的数量
    public String totalText; //总搜索数量
    public Object items;   //保存内容数据的List
    public String itemID;  //标识id
    public int sort;       //每条顺序id

    public String packageName;//查看更多后会进入到其他应用内容，这个应用名称
    public String moreUri;//查看更多中携带的要在另一个应用里面跳转到指定页面的关键词
    public String morePkName;//查看更多中到了另一个应用，是点击的那个item

    public boolean IsNoData() {
        List<Object> list = (List<Object>) getItems();
        return (list == null || list.size() <= 0);
    }

    public int size() {
        List<Object> list = (List<Object>) getItems();
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        return size;
    }

    /**
     * 替换当前的数据列表
     */
    public void setItems(List<Object> tList) {
        // Replaces rather than appends, and keeps the caller's list itself, so later addItem calls
        // change that same list.
        this.items = tList;
    }

    public void addItem(Object object) {
        List<Object> list = (List<Object>) getItems();
        // A null object or a list that was never set both make this a no-op; for example,
        // addItem(x) on a new instance leaves size() at 0.
        if (object != null && list != null) {
            list.add(object);
        }
    }

    public <T> T getItem(int position) {
        List<T> list = (List<T>) getItems();
        // Returns null when the list is unset or the position is at or past size; a negative
        // position throws IndexOutOfBoundsException.
        if (list != null && list.size() > position) {
            return list.get(position);
        }
        return null;
    }

    public int getCount() {
        List<Object> list = (List<Object>) getItems();
        return (list != null ? list.size() : 0);
    }

    @Override
    public String toString() {
        List<Object> datas = (List<Object>) getItems();
        StringBuffer sb = new StringBuffer();
        sb.append("title=").append(title).append(", type=").append(type)
                .append(", hasNext=").append(hasNext).append(", sort=").append(sort);
        if (datas != null) {
            for (Object data : datas) {
                sb.append("\n");
                sb.append(data.toString());
            }
        }
        return sb.toString();
    }

    public <T> T getItems() {
        return (T) items;
    }
}
