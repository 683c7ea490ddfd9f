/*
 * Holds one audio track's metadata as a plain bean, with string fields for id, name, anchor,
 * album, URLs, source, format and a JSON extension string. getAudioType and getAudioLength read
 * the extension string on first use and cache what they parse in their own fields. setAudioExt
 * does not reset those caches, so a type or non-zero length read earlier is still returned after
 * audioExt changes; set audioExt before the first read. Position and progress are numbers the
 * caller manages, with no checks.
 */
package com.yunos.tv.alitvasr.model.music;

import android.util.Log;

import org.json.JSONObject;

public class MusicItem {

    public static final String TAG = "MusicItem";

    private String audioId;
    private String audioName;
    private String audioAnchor;
    private String audioAlbum;
    private String audioUrl;
    private String audioImageUrl;
    private String audioSource;
    private String audioFormat;
    private String audioExt;
    /**
     * Cache filled by getAudioType; null means not parsed yet or the parse failed, so a bad
     * extension string is parsed again on every call.
     */
    private String audioType;
    /**
     * Zero also marks "not parsed yet" for getAudioLength, so a real length of 0 causes a new
     * parse on each read.
     */
    private long audioLength;
    private long progress;

    private int position;

    public MusicItem() {

    }

    @Override
    public String toString() {
        // Leaves out audioType, so printing never shows the parsed type and never triggers
        // parsing.
        return "MusicItem{" +
                "audioId='" + audioId + '\'' +
                ", audioName='" + audioName + '\'' +
                ", audioAnchor='" + audioAnchor + '\'' +
                ", audioAlbum='" + audioAlbum + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", audioImageUrl='" + audioImageUrl + '\'' +
                ", audioSource='" + audioSource + '\'' +
                ", audioFormat='" + audioFormat + '\'' +
                ", audioExt='" + audioExt + '\'' +
                ", audioLength=" + audioLength +
                ", progress=" + progress +
                ", position=" + position +
                '}';
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioAnchor() {
        return audioAnchor;
    }

    public void setAudioAnchor(String audioAnchor) {
        this.audioAnchor = audioAnchor;
    }

    public String getAudioAlbum() {
        return audioAlbum;
    }

    public void setAudioAlbum(String audioAlbum) {
        this.audioAlbum = audioAlbum;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioImageUrl() {
        return audioImageUrl;
    }

    public void setAudioImageUrl(String audioImageUrl) {
        this.audioImageUrl = audioImageUrl;
    }

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getAudioExt() {
        return audioExt;
    }

    /**
     * 首次调用时从audioExt的json字符串中解析audioType字段
     *
     * @return audioType字段的值，解析失败时为null
     */
    public String getAudioType() {
        if (this.audioType == null) {
            try {

                // A missing audioType key makes getString throw; the catch leaves the cache null.
                JSONObject jsonObject = new JSONObject(this.audioExt);
                this.audioType = jsonObject.getString("audioType");

            } catch (Exception e) {
                Log.e(TAG, "parse audioType json exception, json str:" + this.audioExt,
                        new Exception());
            }
        }
        return this.audioType;
    }

    public void setAudioExt(String audioExt) {
        this.audioExt = audioExt;
    }

    public long getAudioLength() {
        // With audioExt {"audioLength":"215"} and no earlier setAudioLength, the first call parses
        // 215 and stores it, and later calls skip the JSON work.
        if (this.audioLength == 0) {
            try {
                JSONObject jsonObject = new JSONObject(this.audioExt);
                String length = jsonObject.getString("audioLength");
                // parseInt only accepts int-range whole numbers, so text such as "2147483648" or
                // "3.5" throws, is caught, and the length stays 0.
                this.audioLength = Integer.parseInt(length);

            } catch (Exception e) {
                Log.e(TAG, "parse json exception, json str:" + this.audioExt, new Exception());
            }
        }
        return this.audioLength;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
