/*
 * Wraps one section of search results: header data such as title, type, paging and layout, plus an
 * items list held in an Object field. Every accessor goes through getItems, which lazily creates
 * an empty ArrayList when items is null, so reads never see null. setItems appends rather than
 * replaces, and clear empties the list in place, keeping the same instance.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 每个item
 * <p>
 **/
public class ResultItemsList<T extends BaseResultItem> {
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
        List<T> list = (List<T>) getItems();
        return (list == null || list.size() <= 0);
    }

    public int size() {
        List<T> list = (List<T>) getItems();
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        return size;
    }

    /**
     * 将数据追加到已有列表中
     */
    public void setItems(List<T> tList) {
        // Appends to the existing list: a null argument makes addAll throw NullPointerException,
        // and if items was assigned a non-List object directly, the cast here fails.
        List<T> itemList = (List<T>) getItems();
        itemList.addAll(tList);
    }

    public void addItem(T object) {
        List<T> list = (List<T>) getItems();
        // A null object is silently dropped rather than stored.
        if (object != null && list != null) {
            list.add(object);
        }
    }

    /**
     * The method's own type parameter hides the class's T, so the result type follows the caller's
     * assignment. A position at or past size returns null, while a negative position throws
     * IndexOutOfBoundsException.
     */
    public <T> T getItem(int position) {
        List<T> list = (List<T>) getItems();
        if (list != null && list.size() > position) {
            return list.get(position);
        }
        return null;
    }

    public int getCount() {
        List<T> list = (List<T>) getItems();
        return (list != null ? list.size() : 0);
    }

    @Override
    public String toString() {
        List<T> datas = (List<T>) getItems();
        StringBuffer sb = new StringBuffer();
        sb.append("title=").append(title).append(", type=").append(type)
                .append(", hasNext=").append(hasNext).append(", sort=").append(sort);
        for (T data : datas) {
            sb.append("\n");
            sb.append(data.toString());
        }
        return sb.toString();
    }

    public <T> T getItems() {
        // Lazy creation means the first call on a fresh instance, even from toString or size,
        // installs an empty list.
        if (items == null) {
            items = new ArrayList<Object>();
        }

        return (T) items;
    }

    public void clear() {
        List<T> list = (List<T>) getItems();
        if (list != null && !list.isEmpty()) {
            list.clear();
        }
    }
}
