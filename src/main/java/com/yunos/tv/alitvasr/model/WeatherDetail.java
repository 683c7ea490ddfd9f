/*
 * Mutable holder for current weather at one place: area, air-quality values, temperatures, weather
 * code and name, humidity, and wind. Every value is kept as a string that is neither parsed nor
 * checked, and each field has one getter and one setter that read or write it directly.
 */
package com.yunos.tv.alitvasr.model;

/**
 * 天气信息
 */
public class WeatherDetail {
    //时间戳格式
    private String datetimestamp;
    //位置
    private String area;
    //污染指数
    private String pm25;
    //描述：优良差等
    private String level_desc;
    //当前温度
    private String curTemp;
    //日最高温度
    private String maxTemp;
    //日最低温度
    private String minTemp;
    //天气代码
    private String weather_code;
    //天气名称
    private String weather_name;
    //湿度
    private String humidity;
    //风向描述
    private String wind_desc;
    //风力
    private String wind_power_desc;


    /**
     * Accessors only copy the reference in or out; setting null is accepted and later reads return
     * null.
     */
    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * The pm25 and level_desc accessors use lower-case names as they stand, so code that looks up
     * getters by name must use these exact spellings.
     */
    public String getpm25() {
        return pm25;
    }

    public void setpm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getlevel_desc() {
        return level_desc;
    }

    public void setlevel_desc(String level_desc) {
        this.level_desc = level_desc;
    }

    /**
     * The temperatures are strings as well, so comparing current against max or min requires
     * parsing by the caller.
     */
    public String getCurTemp() {
        return curTemp;
    }

    public void setCurTemp(String curTemp) {
        this.curTemp = curTemp;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getWeather_name() {
        return weather_name;
    }

    public void setWeather_name(String weather_name) {
        this.weather_name = weather_name;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWind_desc() {
        return wind_desc;
    }

    public void setWind_desc(String wind_desc) {
        this.wind_desc = wind_desc;
    }

    public String getWind_power_desc() {
        return wind_power_desc;
    }

    public void setWind_power_desc(String wind_power_desc) {
        this.wind_power_desc = wind_power_desc;
    }

    /**
     * The code and the name are set apart, and nothing here keeps them consistent with each other.
     */
    public String getWeather_code() {
        return weather_code;
    }

    public void setWeather_code(String weather_code) {
        this.weather_code = weather_code;
    }

    /**
     * Kept as the raw string the caller supplies; this class does no date conversion.
     */
    public String getDatetimestamp() {
        return datetimestamp;
    }

    public void setDatetimestamp(String datetimestamp) {
        this.datetimestamp = datetimestamp;
    }

    /**
     * Lists every field in declaration order. Unset fields print as null in quotes, which helps
     * tell a missing value from an empty string in logs.
     */
    @Override
    public String toString() {
        return "WeatherDetail{" +
                "datetimestamp='" + datetimestamp + '\'' +
                ", area='" + area + '\'' +
                ", pm25='" + pm25 + '\'' +
                ", level_desc='" + level_desc + '\'' +
                ", curTemp='" + curTemp + '\'' +
                ", maxTemp='" + maxTemp + '\'' +
                ", minTemp='" + minTemp + '\'' +
                ", weather_code='" + weather_code + '\'' +
                ", weather_name='" + weather_name + '\'' +
                ", humidity='" + humidity + '\'' +
                ", wind_desc='" + wind_desc + '\'' +
                ", wind_power_desc='" + wind_power_desc + '\'' +
                '}';
    }
}
