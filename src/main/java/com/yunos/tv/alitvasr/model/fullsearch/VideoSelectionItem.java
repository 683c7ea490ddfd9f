/*
 * Extends SubTitleItem with a tip type and value, a selected flag that starts false, and an
 * isSerial flag; toString chains through SubTitleItem down to BaseResultItem.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class VideoSelectionItem extends  SubTitleItem{
    public String tipType;         //tips 类型
    public String tipValue;  //tips 内容
    public boolean isSelected = false;
    public boolean isSerial;

    @Override
    public String toString() {
        return "VideoSelectionItem{" +
                "tipType='" + tipType + '\'' +
                ", tipValue='" + tipValue + '\'' +
                ", isSelected=" + isSelected +
                '}'+super.toString();
    }
}
