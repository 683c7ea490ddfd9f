/*
 * Collects TTS audio that arrives in chunks into one file per TTS id under the app's files
 * directory. Callers append each chunk with appendData, then call appendDataFinish to register the
 * file, after which getTtsPath returns its path. The shared instance comes from getInstance. Its
 * constructor has FileUtil delete files with the tts suffix in that directory before any new file
 * is written.
 */
package com.alibaba.ailabs.custom.audio;

import com.alibaba.ailabs.custom.util.FileUtil;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.custom.util.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class TtsManager {
    private static TtsManager Instance;

    /**
     * getFilesDir() plus a slash; for id 12 the file is <filesDir>/12.tts.
     */
    private String mTtsFolder = SystemInfo.getContext().getFilesDir() + "/";
    private HashMap<Integer, String> ttsList;

    private int ttsId = -1;

    public TtsManager() {
        FileUtil.deleteFileWithSuffix(SystemInfo.getContext().getFilesDir().getAbsolutePath(), "tts");
        ttsList = new HashMap<Integer, String>();
    }

    public static TtsManager getInstance() {
        if (Instance == null) {
            synchronized (AudioController.class) {
                if (Instance == null) {
                    Instance = new TtsManager();
                }
            }
        }
        return Instance;
    }

    /**
     * Returns null for any id that appendDataFinish never registered.
     */
    public String getTtsPath(int ttsId) {
        return ttsList.get(ttsId);
    }

    /**
     * Deletes the registered files but keeps their map entries, so getTtsPath still returns those
     * paths.
     */
    public void clearAll() {
        for (Map.Entry<Integer, String> entry : ttsList.entrySet()) {
            String ttsPath = entry.getValue();
            File tts = new File(ttsPath);
            if (tts.exists()) {
                FileUtil.deleteFile(tts.getAbsolutePath());
            }
        }
    }

    public void appendDataFinish(int ttsId) {
        String ttsFilePath = mTtsFolder + String.valueOf(ttsId) + ".tts";
        File tts = new File(ttsFilePath);
        try {
            // An id with no data written yet is not registered.
            if (tts.exists()) {
                LogUtils.d("TTS receive finish:" + ttsFilePath);
                ttsList.put(ttsId, ttsFilePath);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the first nLength bytes, appending if the file already exists. Any Throwable,
     * including nLength beyond the array length, is printed and returns false, and the stream is
     * closed in either case.
     */
    public boolean appendData(int ttsId, byte[] pvData, int nLength) {
        String ttsFilePath = mTtsFolder + String.valueOf(ttsId) + ".tts";
        File tts = new File(ttsFilePath);
        FileOutputStream fo = null;
        try {
            if (tts.exists()) {
                fo = new FileOutputStream(tts, true);
            } else {
                tts.createNewFile();
                fo = new FileOutputStream(tts);
            }
            fo.write(pvData, 0, nLength);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
