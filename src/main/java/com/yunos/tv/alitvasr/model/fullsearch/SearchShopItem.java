/*
 * Adds shop product data to the common search item: a float price, a recommended flag, the sold
 * count as a long, and strings for a similar-items entry and a product link. toString prints sold
 * under the label count.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class SearchShopItem extends SearchCommonItem {
    public float price;
    public boolean isRecommended;
    public long sold;
    public String quick; //看相似字符串
    public String quickUri;  //看相似字段
    public String skuUrl;    //商品链接地址


    @Override
    public String toString() {
        return "SearchShopItem{" +
                "price='" + price + '\'' +
                ", isRecommended='" + isRecommended + '\'' +
                ", count='" + sold + '\'' +
                super.toString()+
                '\'' +
                '}';
    }
}
