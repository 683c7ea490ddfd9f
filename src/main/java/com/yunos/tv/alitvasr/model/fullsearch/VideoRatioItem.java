/*
 * Represents one ratio option whose only state is a selected flag, false by default.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class VideoRatioItem extends  BaseResultItem{
    public boolean isSelected = false;

    @Override
    public String toString() {
        return "VideoRatioItem{" +
                "isSelected=" + isSelected +
                '}' + super.toString();
    }
}
