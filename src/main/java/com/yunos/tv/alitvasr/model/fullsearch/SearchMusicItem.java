/*
 * Adds a presenter's name to the common search item; toString prints the parent's output ahead of
 * that name.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class SearchMusicItem extends SearchCommonItem {
    public String actor;           //主讲人名子
    @Override
    public String toString() {
        return "SearchMusicItem{" +
                "actor='"+super.toString() + actor + '\'' +
                '}';
    }
}
