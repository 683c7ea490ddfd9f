/*
 * Extends the common search item with app data: a float rating, package name, integer version code
 * and app type. toString appends the parent's output right after appType.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public  class SearchAppItem extends SearchCommonItem {
    /**
     * score    评分
     */
    public float score;
    /**
     * 应用的包名
     */
    public String packageName;
    /**
     * 应用的版本号
     */
    public int versionCode;
    /**
     * 应用类型
     */
    public int appType;

    @Override
    public String toString() {
        return "SearchAppItem{" +
                "score=" + score +
                ", packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", appType=" + appType +
                super.toString()+
                '}';
    }
}
