/*
 * Search result for a video query: the shared AISearchCommonData fields plus a list of video items
 * and a flag for whether the search was accurate.
 */
package com.yunos.tv.alitvasr.model.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频搜索的ASR数据类
 */
public class AISearchVideoData extends AISearchCommonData {
	public static final String TAG = "AISearchVideoData";
    /**
     * Starts empty, so reading the list before any set gives an empty list rather than null.
     */
    private List<AISearchVideoItem> videoDetails = new ArrayList<AISearchVideoItem>();
    /**
     * Defaults to false until a setter call changes it.
     */
    private boolean accurateSearch;

    public List<AISearchVideoItem> getVideoDetails() {
        return videoDetails;
    }

    /**
     * Stores the reference passed in without copying, so the caller and this object share one
     * list.
     */
    public void setVideoDetails(List<AISearchVideoItem> videoDetails) {
        this.videoDetails = videoDetails;
    }

    public boolean isAccurateSearch() {
        return accurateSearch;
    }

    public void setAccurateSearch(boolean accurateSearch) {
        this.accurateSearch = accurateSearch;
    }

    /**
     * Prints only the fields declared here; values inherited from AISearchCommonData are not
     * included.
     */
    @Override
    public String toString() {
        return "AISearchVideoData{" +
                "videoDetails=" + videoDetails +
                ", accurateSearch=" + accurateSearch +
                '}';
    }
}
