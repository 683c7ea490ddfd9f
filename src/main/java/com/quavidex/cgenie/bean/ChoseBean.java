package com.quavidex.cgenie.bean;

/**
 * One place found for a spoken destination: the row of the navigation list.
 */
public class ChoseBean {
    private String title;
    private String snippet;
    private int distance;
    private double lat;
    private double lng;

    public ChoseBean(String title, String snippet, int distance, double lat, double lng) {
        this.title = title;
        this.snippet = snippet;
        this.distance = distance;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * The place's name, as it is spoken.
     */
    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Straight-line metres from the current fix.
     */
    public int getDistance() {
        return distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
