/*
 * Groups a page of MusicItem entries for display with the item now playing, its index and paging
 * values; it only stores what callers set and does no parsing or range checks.
 */
package com.yunos.tv.alitvasr.model.music;

import java.util.List;

public class MusicList {

    /**
     * Index and paging values are kept as strings exactly as supplied, so callers must convert
     * them before doing arithmetic.
     */
    private String playIndex;
    private MusicItem currentItem;
    private List<MusicItem> displayItemList;
    private String pageNum;
    private String pageSize;

    public MusicList() {

    }

    @Override
    public String toString() {
        return "MusicList{" +
                "playIndex=" + playIndex +
                ", currentItem=" + currentItem +
                ", displayItemList=" + displayItemList +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }

    public String getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(String playIndex) {
        this.playIndex = playIndex;
    }

    public MusicItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(MusicItem currentItem) {
        this.currentItem = currentItem;
    }

    public List<MusicItem> getDisplayItemList() {
        return displayItemList;
    }

    public void setDisplayItemList(List<MusicItem> displayItemList) {
        // Stores the caller's list reference, so later changes to that list show through
        // getDisplayItemList.
        this.displayItemList = displayItemList;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

}
