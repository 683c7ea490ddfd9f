/*
 * Marks one definition option with whether it is currently selected and whether a VIP hint should
 * show; both flags start false.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class VideoDefinitionItem extends  BaseResultItem{
    public boolean needVipTip = false;
    public boolean isSelected = false;

    @Override
    public String toString() {
        return "VideoDefinitionItem{" +
                "needVipTip=" + needVipTip +
                ", isSelected=" + isSelected +
                '}' + super.toString();
    }
}
