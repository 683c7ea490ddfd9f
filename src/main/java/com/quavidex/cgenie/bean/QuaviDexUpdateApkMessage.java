/*
 * Holds the parsed update list. Each UpdatesBean pairs a project name with a version code and a
 * file name.
 */
package com.quavidex.cgenie.bean;

import java.util.List;

/**
 * The update server's update.json: one entry per project.
 */
public class QuaviDexUpdateApkMessage {

    private List<UpdatesBean> updates;

    public List<UpdatesBean> getUpdates() {
        return updates;
    }

    public static class UpdatesBean {
        private String project;
        /**
         * The version code is stored as a String, so any comparison of versions has to parse it
         * first.
         */
        private String versionCode;
        private String file;

        public String getProject() {
            return project;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getFile() {
            return file;
        }
    }
}
