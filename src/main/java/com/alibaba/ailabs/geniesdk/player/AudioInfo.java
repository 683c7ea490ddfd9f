package com.alibaba.ailabs.geniesdk.player;

public class AudioInfo {

    /**
     * id
     */
    public String uid;
    public String id;
    /**
     * url
     */
    public String url;
    /**
     * source category
     */
    public String source;
    /**
     * name of the song
     */
    public String name;
    /**
     * the artist
     */
    public String anchor;
    /**
     * the album which contains the song
     */
    public String album;
    /**
     * extend info
     */
    public String extend;
    /**
     * initial progress
     */
    public int progress;
    /**
     * format
     */
    public String format;

    /**
     * A null string field still prints inside quotes, so uid = null shows as uid='null', the same
     * as the text "null".
     */
    @Override
    public String toString() {
        return "AudioInfo{" +
            "uid='" + uid + '\'' +
            ", id='" + id + '\'' +
            ", url='" + url + '\'' +
            ", source='" + source + '\'' +
            ", name='" + name + '\'' +
            ", anchor='" + anchor + '\'' +
            ", album='" + album + '\'' +
            ", extend='" + extend + '\'' +
            ", progress=" + progress +
            ", format='" + format + '\'' +
            '}';
    }
}
