/*
 * Mutable holder for one day's forecast. Every value is an unparsed string, stored in short-named
 * fields and exposed through longer accessor names.
 */
package com.yunos.tv.alitvasr.model;

/**
 * 预测天气
 *
 */
public class FutureWeather {
    /**
     * All six values stay as strings with no parsing or checks, so units and formats are whatever
     * the caller sets.
     */
    private String date;
    private String max;
    private String min;
    private String type;
    private String direction;
    private String wf;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The accessor names do not match the fields: Max_temp maps to max, Min_temp to min,
     * Weather_type to type, Wind_direction to direction, and Wind_force to wf.
     */
    public String getMax_temp() {
        return max;
    }

    public void setMax_temp(String max_temp) {
        this.max = max_temp;
    }

    public String getMin_temp() {
        return min;
    }

    public void setMin_temp(String min_temp) {
        this.min = min_temp;
    }

    public String getWeather_type() {
        return type;
    }

    public void setWeather_type(String weather_type) {
        this.type = weather_type;
    }

    public String getWind_direction() {
        return direction;
    }

    public void setWind_direction(String wind_direction) {
        this.direction = wind_direction;
    }

    public String getWind_force() {
        return wf;
    }

    public void setWind_force(String wind_force) {
        this.wf = wind_force;
    }


    /**
     * Prints the short field names rather than the accessor names, and an unset value appears as
     * null inside the quotes.
     */
    @Override
    public String toString() {
        return "FutureWeather{" +
                "date='" + date + '\'' +
                ", max='" + max + '\'' +
                ", min='" + min + '\'' +
                ", type='" + type + '\'' +
                ", direction='" + direction + '\'' +
                ", wf='" + wf + '\'' +
                '}';
    }
}
