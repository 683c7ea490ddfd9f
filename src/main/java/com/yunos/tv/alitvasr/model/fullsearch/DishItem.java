/*
 * Carries one food-dish search result: display fields for the dish and its shop, two integer
 * prices, and a list of promotional activities, each described by the nested DishActivity.
 * Instances are filled by direct field assignment, and toString nests each activity's own toString
 * inside the dish's output.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

import java.util.ArrayList;
import java.util.List;

public class DishItem extends BaseResultItem{
    public String dishName;
    public String pic;
    public int saleCount;
    public String starLevel;
    public String shopName;
    public String distance;
    public String deliverTime;
    public boolean isPromotion;
    public int proPrice;
    public int price;
    /**
     * Starts as an empty list rather than null, so callers can add activities or iterate without a
     * null check; its bracketed, comma-separated toString appears inside DishItem.toString.
     */
    public List<DishActivity> dishActivities = new ArrayList<DishActivity>();


    public static class DishActivity {
        public int type;
        public String name;
        public String description;
        public String icon;


        @Override
        public String toString() {
            return "DishActivity{" +
                    "type=" + type +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "DishItem{" +
                "dishName='" + dishName + '\'' +
                ", pic='" + pic + '\'' +
                ", saleCount=" + saleCount +
                ", starLevel='" + starLevel + '\'' +
                ", shopName='" + shopName + '\'' +
                ", distance='" + distance + '\'' +
                ", deliverTime='" + deliverTime + '\'' +
                ", isPromotion=" + isPromotion +
                ", proPrice=" + proPrice +
                ", price=" + price +
                ", dishActivities=" + dishActivities +
                '}';
    }
}
