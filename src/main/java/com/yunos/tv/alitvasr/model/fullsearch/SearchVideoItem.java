/*
 * Adds video details such as director, category, cast, year, area and display type to the common
 * search item, along with a tips text.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class SearchVideoItem extends SearchCommonItem {
    /**
     * labelName and labelType redeclare the parent's fields, so code that reads them through a
     * SearchCommonItem reference gets the parent's separate values.
     */
    public String labelName; //标签名称
    public int labelType; //角标类型
    public String tips; //显示最新进展内容

    public String director;        //导演名字
    public String category;        //视频类型
    public String performer;            //演员表
    public String year;            //年份
    public String area;            //地区

    /**
     * showType表示当前展示的视频类型
     */
    public String showType;

    @Override
    public String toString() {
        return "SearchVideoItem{" +
                "labelName='" + labelName + '\'' +
                ", labelType=" + labelType +
                ", tips='" + tips +
                super.toString()+
                '\'' +
                '}';
    }
}
