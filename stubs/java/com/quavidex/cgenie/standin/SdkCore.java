package com.quavidex.cgenie.standin;

import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.geniesdk.Device.NativeDevice;
import com.alibaba.ailabs.geniesdk.ui.NativeUIManager;
import com.quavidex.cgenie.genie.GenieUtils;

import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the voice SDK's native core and the voice cloud behind it (stubs/native/AliGenieSdk.c
 * hands its calls here). The cloud answers from the folder named by the system property
 * genie.cloud: the file named as what was said holds one directive JSON per line; a line naming a
 * file sends that file as the attachment of the directive before it; a skill result line
 * (commandDomain, command, commandParams) goes to the UI manager. No file: the error directive.
 */
public final class SdkCore {
    static final String ERROR = "{\"commandDomain\":\"system\",\"commandName\":\"error\",\"isLast\":true,"
            + "\"payload\":{\"errorCode\":404,\"errorMsg\":\"no answer\"}}";

    private static NativeDevice device;
    private static NativeUIManager uiManager;
    private static final Map<Object, Object> kept = new HashMap<>();
    private static final ExecutorService cloud = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cloud");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger ids = new AtomicInteger(1);
    // the turn under way: text given by onStream, bytes of audio
    private static boolean turn;
    private static String said;
    private static int audio;

    static void log(String call, Object arg, int x, int y) {
        LogUtils.d("sdk " + call + "(" + (arg != null ? arg + ", " : "") + x + ", " + y + ")");
    }

    static void init(Object nativeDevice) {
        device = (NativeDevice) nativeDevice;
    }

    static void setUIManager(Object manager) {
        uiManager = (NativeUIManager) manager;
    }

    static boolean registerRecordDevice(int id, Object recorder) {
        kept.put(id, recorder);
        return true;
    }

    static void registerCallback(String tag, Object callback) {
        kept.put(tag, callback);
    }

    static synchronized void onStartRecord() {
        turn = true;
        said = null;
        audio = 0;
    }

    static synchronized void onRecordData(int len) {
        audio += Math.max(len, 0);
    }

    static synchronized void onStream(String text) {
        said = text;
    }

    static synchronized void onStopRecord() {
        if (!turn) {
            return;
        }
        turn = false;
        String text = said;
        if (text == null && audio > 0) {
            // no speech recognition here: the folder says what was heard
            List<String> heard = lines(file("heard"));
            text = heard == null || heard.isEmpty() ? null : heard.get(0).trim();
        }
        said = null;
        audio = 0;
        final String question = text;
        final int id = ids.getAndIncrement();
        final GenieUtils app = GenieUtils.getInstance();
        final boolean recording = app.isRecording();
        cloud.execute(() -> {
            if (uiManager != null) {
                uiManager.onRecordStart(id);
                if (question != null) {
                    uiManager.onStreaming(id, question, true);
                }
                uiManager.onRecordStop(id);
            }
            // the answer comes after the round trip: once the app has handled the record-stop and
            // ended its recording of this turn (it does so within its 15 s limit)
            for (int i = 0; recording && app.isRecording() && i < 750; i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            answer(id, question == null ? null : file(question), question);
        });
    }

    /** A state the app reports goes back to the UI manager, as the core hands it on. */
    static void notifyState(int type, int status) {
        if (uiManager != null) {
            uiManager.onNotify(type, null, status, 0);
        }
    }

    static int playTts(String text) {
        return speak(text, false);
    }

    static int sendEventToCloud(String namespace, String name, String payload) {
        try {
            if ("speech".equals(namespace) && "textSynthesize".equals(name)) {
                JSONObject p = new JSONObject(payload);
                return speak(p.optString("inputText"), p.optBoolean("expectSpeech"));
            }
        } catch (Exception e) {
            LogUtils.e("sdk bad payload " + payload);
        }
        final int id = ids.getAndIncrement();
        final File f = file(namespace + "." + name);
        if (f.isFile()) {
            cloud.execute(() -> answer(id, f, null));
        }
        return id;
    }

    /** A voiceBroadcast of the text with a quiet WAV as long as the text needs. */
    private static int speak(final String text, final boolean expectSpeech) {
        final int id = ids.getAndIncrement();
        cloud.execute(() -> {
            try {
                JSONObject payload = new JSONObject().put("expectSpeech", expectSpeech).put("nluReplyText", text);
                device.sendCommand(id, new JSONObject().put("commandDomain", "speech")
                        .put("commandName", "voiceBroadcast").put("isLast", true)
                        .put("attachmentCount", 1).put("payload", payload).toString());
                attach(id, wav(text.length() * 250));
            } catch (Exception e) {
                LogUtils.e("sdk speak", SdkCore.class, e);
            }
        });
        return id;
    }

    private static void answer(int id, File f, String question) {
        List<String> lines = f == null ? null : lines(f);
        if (device == null) {
            return;
        }
        if (lines == null) {
            device.sendCommand(id, ERROR);
            return;
        }
        for (String line : lines) {
            line = line.trim();
            try {
                if (line.isEmpty()) {
                    continue;
                } else if (!line.startsWith("{")) {
                    attach(id, Files.readAllBytes(new File(f.getParentFile(), line).toPath()));
                } else if (line.contains("\"commandParams\"") && !line.contains("\"commandName\"")) {
                    JSONObject skill = new JSONObject(line);
                    if (uiManager != null) {
                        uiManager.onNativePretreatedResult(id, skill.optString("commandDomain"),
                                skill.optString("command"), skill.optString("commandParams"), question);
                    }
                } else {
                    device.sendCommand(id, line);
                }
            } catch (Exception e) {
                LogUtils.e("sdk answer line " + line, SdkCore.class, e);
            }
        }
    }

    private static void attach(int id, byte[] data) {
        device.sendAttachment(data.length, data, id);
        device.sendAttachmentEnd(id);
    }

    /** Quiet 16 kHz 16-bit mono WAV of the given length. */
    private static byte[] wav(int ms) {
        int size = 32 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        return b.array();
    }

    private static File file(String name) {
        return new File(System.getProperty("genie.cloud", "cloud"), name);
    }

    private static List<String> lines(File f) {
        try {
            return Files.readAllLines(f.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
