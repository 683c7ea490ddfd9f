/*
 * Holds the fields of one audio item as plain mutable values: album, anchor, id, name, source,
 * URL, format, an extra string and an integer progress. Each field has a getter and a setter with
 * no checks. The nested static class audioExt groups another set of string fields behind the same
 * kind of accessors, including request and playlist identifiers, a length, a type and a scene
 * name. Nothing is computed or validated, so each getter returns exactly what was last set;
 * strings that were never set read as null and progress reads as 0.
 */
package com.quavidex.cgenie.bean;

public class AudioInfoData {

    private String audioAlbum;
    private String audioAnchor;
    private String audioExt;
    private String audioId;
    private String audioName;
    private String audioSource;
    private String audioUrl;
    private String format;
    /**
     * Defaults to 0 until setProgress is called; any int is accepted, negative values included.
     */
    private int progress;

    public String getAudioAlbum() {
        return audioAlbum;
    }

    public void setAudioAlbum(String audioAlbum) {
        this.audioAlbum = audioAlbum;
    }

    public String getAudioAnchor() {
        return audioAnchor;
    }

    public void setAudioAnchor(String audioAnchor) {
        this.audioAnchor = audioAnchor;
    }

    /**
     * Returns the String field, not an instance of the nested audioExt class that has the same
     * name.
     */
    public String getAudioExt() {
        return audioExt;
    }

    public void setAudioExt(String audioExt) {
        this.audioExt = audioExt;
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

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Static nested class, so it can be created without an enclosing AudioInfoData instance; its
     * fields are separate from the outer object's fields.
     */
    public static class audioExt {

        /**
         * The length is kept as a String, so this class enforces no numeric range or unit.
         */
        private String audioLength;
        private String audioType;
        private String request_id;
        private String scene_name;
        private String sort_log_flag;
        private String playlist_request_id;
        private String sound_delta;
        private String model_name;

        /**
         * Each accessor in this class stores or returns its field unchanged, and a field that was
         * never set gives null.
         */
        public String getSound_delta() {
            return sound_delta;
        }

        public void setSound_delta(String sound_delta) {
            this.sound_delta = sound_delta;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getPlaylist_request_id() {
            return playlist_request_id;
        }

        public void setPlaylist_request_id(String playlist_request_id) {
            this.playlist_request_id = playlist_request_id;
        }

        public String getAudioType() {
            return audioType;
        }

        public void setAudioType(String audioType) {
            this.audioType = audioType;
        }

        public String getAudioLength() {
            return audioLength;
        }

        public void setAudioLength(String audioLength) {
            this.audioLength = audioLength;
        }

        public String getRequest_id() {
            return request_id;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        public String getScene_name() {
            return scene_name;
        }

        public void setScene_name(String scene_name) {
            this.scene_name = scene_name;
        }

        public String getSort_log_flag() {
            return sort_log_flag;
        }

        public void setSort_log_flag(String sort_log_flag) {
            this.sort_log_flag = sort_log_flag;
        }
    }
}
