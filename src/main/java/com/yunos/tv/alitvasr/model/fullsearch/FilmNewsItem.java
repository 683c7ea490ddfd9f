/*
 * Holds one film result with nearly every descriptive field kept as a string, including score and
 * showTime, so no parsing or formatting happens here. Only duration is numeric, and this class
 * does not fix its unit.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class FilmNewsItem extends BaseResultItem{
    public String pic;
    public String type;
    public String director;
    public String actor;
    public String score;
    public String country;
    public String showTime;
    public int duration;

    @Override
    public String toString() {
        return "FilmNewsItem{" +
                "pic='" + pic + '\'' +
                ", type='" + type + '\'' +
                ", director='" + director + '\'' +
                ", actor='" + actor + '\'' +
                ", score='" + score + '\'' +
                ", country='" + country + '\'' +
                ", showTime='" + showTime + '\'' +
                ", duration=" + duration +
                '}';
    }
}
