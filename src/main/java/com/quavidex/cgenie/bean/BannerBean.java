package com.quavidex.cgenie.bean;

import java.util.List;

/**
 * The banner server's answer: the image URLs of the carousel.
 */
public class BannerBean {

    private List<String> content;

    public List<String> getContent() {
        return content;
    }
}
