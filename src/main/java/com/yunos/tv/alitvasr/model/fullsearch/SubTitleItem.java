/*
 * Defines a minimal result item with an image URL and subtitle text; toString appends
 * BaseResultItem's output after its own.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class SubTitleItem extends  BaseResultItem{
    public String iconURL;         //所有图片地址
    public String subTitle;///用于tips 标签文字

    @Override
    public String toString() {
        return "SubTitleItem{" +
                "iconURL='" + iconURL + '\'' +
                ", subTitle='" + subTitle + '\'' +
                '}'+super.toString();
    }
}
