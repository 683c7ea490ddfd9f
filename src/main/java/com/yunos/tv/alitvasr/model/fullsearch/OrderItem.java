/*
 * Holds one food order summary: dish name, prices kept as strings, an itemized price breakdown,
 * and the delivery address split into province, city, area, street and detail lines, plus the
 * recipient's name and mobile. The breakdown list starts empty so it can be appended to directly,
 * and toString prints each PriceDetail through its own toString.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

import java.util.ArrayList;
import java.util.List;

public class OrderItem extends BaseResultItem{
    public String dishName;
    public String price;
    public List<PriceDetail> priceDetailList = new ArrayList<PriceDetail>();
    public String totalPrice;
    public String realPrice;
    public String province;
    public String city;
    public String area;
    public String street;
    public String address;
    public String fullName;
    public String mobile;

    /**
     * A single label-and-amount row of the breakdown; both parts are kept as display text, so no
     * arithmetic is done on them.
     */
    public static class PriceDetail {
        public String title;
        public String value;

        @Override
        public String toString() {
            return "PriceDetail{" +
                    "title='" + title + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "OrderItem{" +
                "dishName='" + dishName + '\'' +
                ", price='" + price + '\'' +
                ", priceDetailList=" + priceDetailList +
                ", totalPrice='" + totalPrice + '\'' +
                ", realPrice='" + realPrice + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", street='" + street + '\'' +
                ", address='" + address + '\'' +
                ", fullName='" + fullName + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
