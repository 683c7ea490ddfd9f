/*
 * Serves as the base for icon-style search results, adding image URL, score text, label, subtitle
 * and progress to BaseResultItem. Subclasses add their own fields and fold this toString into
 * theirs.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

/**
 * Description: 搜索内容，共有的item
 * <p>
 **/
public class SearchCommonItem extends BaseResultItem {
    public String iconURL;         //所有图片地址
    public String score;    //评分
    /**
     * A default of -1, here and in progress, marks a value not yet set, so it stays distinct from
     * a real 0.
     */
    public int labelResourcesId = -1;   //清晰度标签图片id
    public String labelName;      //清晰度标签
    public int labelType; //角标类型
    public String subTitle;///用于tips 标签文字
    public int progress = -1;//完成度

    @Override
    public String toString() {
        return "SearchCommonItem{" +
                "iconURL='" + iconURL + '\'' +
                ", score='" + score + '\'' +
                ", labelResourcesId=" + labelResourcesId +
                ", labelName='" + labelName + '\'' +
                ", labelType='" + labelType + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", progress=" + progress +
                '}'+super.toString();
    }
}
