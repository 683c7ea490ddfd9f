/*
 * Runs a speech session protocol with the device: protobuf ControlEnvelope messages travel as SPP
 * command packets, and Opus audio arrives as SPP audio packets. handlePacket, called on
 * DeviceConnectManager's handler thread, opens and closes sessions and appends audio to mOpusBuf.
 * A decoder thread started by the constructor waits on the TAG string's lock, takes the audio in
 * fixed 43-byte blocks, decodes each to 16 kHz mono PCM and feeds VadCheck and the single
 * DeviceInteractionListener. Session starts and stopSpeech reset both buffer offsets under that
 * lock; outgoing messages go through DeviceConnectManager.sendData.
 */
package com.quavidex.cgenie.btspeaker;

import android.os.Message;
import android.util.Log;

import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.ControlEnvelope;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Dialog;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.ErrorCode;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.ForwardATCommand;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.ProvideSpeech;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Response;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.StopSpeech;
import com.quavidex.opus.utils.OpusDecoder;
import com.quavidex.spplib.BTSppPacket;
import com.google.protobuf.InvalidProtocolBufferException;

import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.FORWARD_AT_COMMAND;
import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.PROVIDE_SPEECH;
import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.PROVIDE_SPEECH_ACK_VALUE;
import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.START_SPEECH_ACK_VALUE;
import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.START_SPEECH_VALUE;
import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.STOP_SPEECH;
import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.STOP_SPEECH_ACK_VALUE;
import static com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command.STOP_SPEECH_VALUE;

public class DeviceInteractionManager {

    private static final String TAG = "DeviceInteractionManager";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static DeviceInteractionManager singleton;


    /**
     * Reused for every decode on the decoder thread; 320 samples is 20 ms at 16000 Hz mono (320 /
     * 16000 = 0.02 s).
     */
    private short[] mPcmBuf = new short[FRAME_SIZE];
    private boolean isMagicNumber = false;
    /**
     * True from a session start (START_SPEECH, or a successful PROVIDE_SPEECH_ACK) until
     * STOP_SPEECH arrives or stopSpeech runs; stopSpeech sends nothing while it is false.
     */
    private boolean startSpeech = false;
    /**
     * When true, the next packet is used only to read its magic-number flag into isMagicNumber and
     * is otherwise ignored; the flag clears itself.
     */
    private boolean canCheckMagicNumber = false;



    // Decoder
    public static final int FRAME_SIZE = 320;
    public static final int BUF_SIZE = FRAME_SIZE;
    public static final int CHANNEL = 1;
    public static final int SAMPLE_RATE = 16000;

    /**
     * Stride of the buffered audio stream: a 3-byte header plus a 40-byte payload area, read at
     * these offsets whatever the packet boundaries were.
     */
    private static final int BLOCK_LENGTH = 43;
    /**
     * Holds a whole session's audio in arrival order and is rewound only by a reset, so it fits
     * about 26,046 blocks (1120000 / 43); after that, audio packets are dropped.
     */
    private final byte[] mOpusBuf = new byte[1120000];
    private OpusDecoder mOpusDecoder;
    /**
     * opusCacheLength is advanced by the handler thread and read by the decoder thread;
     * trans2PcmLength is the reverse. Both are reset on session start and stop. All of these run
     * under the TAG string's lock.
     */
    private int opusCacheLength = 0;
    /**
     * Invariant: trans2PcmLength never exceeds opusCacheLength, because it advances by 43 only
     * when 43 unread bytes exist and resets set both to 0.
     */
    private int trans2PcmLength = 0;
    private VadCheck vadCheck;



    /**
     * The decoder thread starts before the decoder exists, but it cannot reach decode first: with
     * both offsets at 0 its check 0 + 43 > 0 sends it to wait until audio arrives.
     */
    private DeviceInteractionManager() {
        startOpusByteQueueThread();
        mOpusDecoder = new OpusDecoder();
        mOpusDecoder.init(SAMPLE_RATE, CHANNEL, BUF_SIZE);
        vadCheck = new VadCheck();
        vadCheck.init();
    }

    public static DeviceInteractionManager getInstance() {
        if (singleton == null) {
            synchronized (DeviceInteractionManager.class) {
                if (singleton == null) {
                    singleton = new DeviceInteractionManager();
                }
            }
        }
        return singleton;
    }

    /**
     * 处理设备发来的控制包和音频包
     */
    public void handlePacket(Message msg) {
        BTSppPacket packet = (BTSppPacket) msg.obj;

        // Checks run in order: a pending magic-number check consumes the packet, then control,
        // then audio; packets that are neither are ignored.
        if (canCheckMagicNumber) {
            canCheckMagicNumber = false;
            isMagicNumber = packet.isMagicNumber();
        } else if (packet.isControlCommand()) {
            try {
                // A payload that fails to parse is logged through printStackTrace and dropped with
                // no reply.
                DmaProtobuf.ControlEnvelope envelope = DmaProtobuf.ControlEnvelope.parseFrom(packet.getPayload());
                int command = envelope.getCommandValue();
                // Device-initiated session: resets the offsets, acks with the device's request id,
                // restarts VAD and only then tells the listener the dialog id.
                if (START_SPEECH_VALUE == command) {
                    BtLog.LogE(TAG, "receive START_SPEECH_VALUE");
                    int dialogId = envelope.getStartSpeech().getDialog().getId();
                    startSpeech = true;
                    // Reset under the decoder's lock so it cannot be between reading a block and
                    // advancing its offset.
                    synchronized (TAG) {
                        opusCacheLength = 0;
                        trans2PcmLength = 0;
                    }
                    startSpeechAck(envelope);
                    vadCheck.init();
                    // VAD end of speech is reported as onVadDetected, and level readings pass
                    // through as rmsDb.
                    vadCheck.startVADEx(new VadCheck.VadListener() {
                        @Override
                        public void onVadStop() {
                            if (deviceInteractionListener != null) {
                                deviceInteractionListener.onVadDetected();
                            }
                        }

                        @Override
                        public void rmsDb(float db) {
                            if (deviceInteractionListener != null) {
                                deviceInteractionListener.rmsDb(db);
                            }
                        }
                    });
                    if (null != deviceInteractionListener) {
                        deviceInteractionListener.onStartSpeechReceive(dialogId);
                    }
                } else if (STOP_SPEECH_ACK_VALUE == command) {
                    BtLog.LogE(TAG, "receive STOP_SPEECH_ACK_VALUE");
                    // Only logged; a failed ack changes no state.
                    ErrorCode errorCode = envelope.getResponse().getErrorCode();
                    if (errorCode == ErrorCode.SUCCESS) {
                        BtLog.LogE(TAG, "stop speech ack SUCCESS");
                    } else {
                        Log.e(TAG, "!!! stop speech ack error: " + envelope.getResponse().getErrorCodeValue() + " " + errorCode.toString());
                    }
                } else if (PROVIDE_SPEECH_ACK_VALUE == command) {
                    // This is the reply to provideSpeech. A session starts here only on SUCCESS.
                    BtLog.LogE(TAG, "receive PROVIDE_SPEECH_ACK_VALUE");
                    DmaProtobuf.ErrorCode errorCode = envelope.getResponse().getErrorCode();
                    if (errorCode == DmaProtobuf.ErrorCode.SUCCESS) {
                        BtLog.LogE(TAG, "provide speech ack SUCCESS");
                    } else {
                        Log.e(TAG, "!!! provide speech ack error: " + envelope.getResponse().getErrorCodeValue() + " " + errorCode.toString());
                        return;
                    }
                    // Opens the session like START_SPEECH, but sends no ack and does not call
                    // onStartSpeechReceive.
                    startSpeech = true;
                    synchronized (TAG) {
                        opusCacheLength = 0;
                        trans2PcmLength = 0;
                    }
                    vadCheck.init();
                    vadCheck.startVADEx(new VadCheck.VadListener() {
                        @Override
                        public void onVadStop() {
                            if (deviceInteractionListener != null) {
                                deviceInteractionListener.onVadDetected();
                            }
                        }

                        @Override
                        public void rmsDb(float db) {
                            if (deviceInteractionListener != null) {
                                deviceInteractionListener.rmsDb(db);
                            }
                        }
                    });
                } else if (STOP_SPEECH_VALUE == command) {
                    BtLog.LogE(TAG, "receive STOP_SPEECH_VALUE");
                    // Device-initiated stop: clears the session, acks, stops VAD and reports
                    // onVadDetected; the offsets are not reset here, only at the next start or in
                    // stopSpeech.
                    startSpeech = false;
                    stopSpeechAck(envelope);
                    vadCheck.stopVad();
                    if (null != deviceInteractionListener) {
                        deviceInteractionListener.onVadDetected();
                    }
                }

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        } else if (packet.isAudioCommand()) {
            // Audio is appended whether or not a session is open.
            byte[] audioData = packet.getSourceDatas();
            synchronized (TAG) {
                // A packet is taken whole or not at all: with opusCacheLength at 1119990 only 10
                // bytes are free, so a 43-byte packet is dropped.
                if (audioData == null || audioData.length > mOpusBuf.length - opusCacheLength) {
                    Log.e(TAG, "audio buffer full, give up");
                    return;
                }
                System.arraycopy(audioData, 0, mOpusBuf, opusCacheLength, audioData.length);
                opusCacheLength = opusCacheLength + audioData.length;
                // Wakes the decoder thread blocked in TAG.wait so it rechecks for a whole block.
                TAG.notify();
            }
        }

    }

    /**
     * Echoes the device's request id with a SUCCESS response; the command is set by its int value
     * START_SPEECH_ACK_VALUE.
     */
    private void startSpeechAck(DmaProtobuf.ControlEnvelope envelope) {
        ControlEnvelope.Builder builder = ControlEnvelope.newBuilder();
        Response.Builder startSpeechAck = Response.newBuilder();

        startSpeechAck.setErrorCode(ErrorCode.SUCCESS);

        Response ack = startSpeechAck.build();

        builder.setCommandValue(START_SPEECH_ACK_VALUE);
        builder.setRequestId(envelope.getRequestId());
        builder.setResponse(ack);

        ControlEnvelope startSpeechCmd = builder.build();
        BTSppPacket btSppPacket = BTSppPacket.createCommandPacket(startSpeechCmd.toByteArray());
        DeviceConnectManager.getInstance().sendData(btSppPacket);
    }

    /**
     * Asks the device to stream speech for dialogId; the session opens only when
     * PROVIDE_SPEECH_ACK comes back with SUCCESS. Every request the app starts uses the fixed
     * request id "abcd".
     */
    public void provideSpeech(int dialogId) {
        BtLog.LogE(TAG, "provideSpeech");
        String requestId = "abcd";
        ControlEnvelope.Builder builder = ControlEnvelope.newBuilder();
        Dialog.Builder dialogBuilder = Dialog.newBuilder();
        dialogBuilder.setId(dialogId);

        Dialog dialog = dialogBuilder.build();
        ProvideSpeech.Builder provideSpeechBuilder = ProvideSpeech.newBuilder();
        provideSpeechBuilder.setDialog(dialog);

        ProvideSpeech provideSpeech = provideSpeechBuilder.build();

        builder.setCommand(PROVIDE_SPEECH);
        builder.setRequestId(requestId);
        builder.setProvideSpeech(provideSpeech);

        ControlEnvelope startSpeechCmd = builder.build();
        BTSppPacket btSppPacket = BTSppPacket.createCommandPacket(startSpeechCmd.toByteArray());
        DeviceConnectManager.getInstance().sendData(btSppPacket);
    }

    public void stopSpeech(int dialogId) {
        BtLog.LogE(TAG, "stopSpeech");
        // VAD stops even when no session is open; the early return then keeps a second call from
        // sending STOP_SPEECH again.
        vadCheck.stopVad();
        if (!startSpeech) {
            return;
        }
        startSpeech = false;
        // Rewinding both offsets to 0 makes the decoder thread discard any buffered blocks not yet
        // decoded and wait.
        synchronized (TAG) {
            opusCacheLength = 0;
            trans2PcmLength = 0;
        }
        Log.e(TAG, "[zys-->stopSendStopSpeech]");
        String requestId = "abcd";
        StopSpeech.Builder builder = StopSpeech.newBuilder();
        Dialog.Builder dialogBuilder = Dialog.newBuilder();
        dialogBuilder.setId(dialogId);

        Dialog dialog = dialogBuilder.build();
        builder.setDialog(dialog);

        StopSpeech stopSpeech = builder.build();
        ControlEnvelope.Builder controlEnvelopeBuilder = ControlEnvelope.newBuilder();
        controlEnvelopeBuilder.setCommand(STOP_SPEECH);
        controlEnvelopeBuilder.setRequestId(requestId);
        controlEnvelopeBuilder.setStopSpeech(stopSpeech);

        ControlEnvelope stopSpeechCmd = controlEnvelopeBuilder.build();
        BTSppPacket btSppPacket = BTSppPacket.createCommandPacket(stopSpeechCmd.toByteArray());
        DeviceConnectManager.getInstance().sendData(btSppPacket);
    }

    /**
     * Same shape as startSpeechAck, answering a device STOP_SPEECH with SUCCESS and its request
     * id.
     */
    private void stopSpeechAck(DmaProtobuf.ControlEnvelope envelope) {
        ControlEnvelope.Builder builder = ControlEnvelope.newBuilder();
        Response.Builder stopSpeechAck = Response.newBuilder();

        stopSpeechAck.setErrorCode(ErrorCode.SUCCESS);

        Response ack = stopSpeechAck.build();

        builder.setCommandValue(STOP_SPEECH_ACK_VALUE);
        builder.setRequestId(envelope.getRequestId());
        builder.setResponse(ack);

        ControlEnvelope stopSpeechCmd = builder.build();
        BTSppPacket btSppPacket = BTSppPacket.createCommandPacket(stopSpeechCmd.toByteArray());
        DeviceConnectManager.getInstance().sendData(btSppPacket);
    }

    /**
     * The methods down to chld3Phone send Hands-Free AT commands: ATA answers, AT+CHUP hangs up,
     * AT+BLDN redials the last number, and AT+CHLD=n manages held and waiting calls.
     */
    public void answerPhone() {
        forwardATCommand("ATA");
    }

    public void hangUpPhone() {
        forwardATCommand("AT+CHUP");
    }

    public void callLastOutgoingPhone() {
        forwardATCommand("AT+BLDN");
    }

    public void chld1Phone() {
        forwardATCommand("AT+CHLD=1");
    }

    public void chld0Phone() {
        forwardATCommand("AT+CHLD=0");
    }

    public void chld2Phone() {
        forwardATCommand("AT+CHLD=2");
    }

    public void chld3Phone() {
        forwardATCommand("AT+CHLD=3");
    }

    /**
     * Wraps the AT string in a FORWARD_AT_COMMAND envelope and sends it as an SPP command packet.
     */
    private void forwardATCommand(String command) {
        DmaProtobuf.ForwardATCommand.Builder forwardATCommandBuilder = DmaProtobuf.ForwardATCommand.newBuilder();
        forwardATCommandBuilder.setCommand(command);

        ForwardATCommand forwardATCommand = forwardATCommandBuilder.build();

        ControlEnvelope.Builder builder = ControlEnvelope.newBuilder();

        builder.setCommand(FORWARD_AT_COMMAND);
        builder.setRequestId("abcd");
        builder.setForwardATCommand(forwardATCommand);

        ControlEnvelope acCtrlEnvelope = builder.build();
        BTSppPacket btSppPacket = BTSppPacket.createCommandPacket(acCtrlEnvelope.toByteArray());
        DeviceConnectManager.getInstance().sendData(btSppPacket);
    }

    private void startOpusByteQueueThread() {
        // Loops forever; nothing in this class stops it, and an interrupt only prints a trace
        // before the loop goes on.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    // Decode only whole blocks. The wait has no timeout, so progress depends on
                    // the notify after each audio packet. The block is copied and the offset
                    // advanced under the same lock as the resets, so a reset is never overwritten.
                    byte[] opus = new byte[BLOCK_LENGTH];
                    int opusLength;
                    synchronized (TAG) {
                        // Example: opusCacheLength 86 and trans2PcmLength 43 give 43 + 43 = 86,
                        // not above 86, so the second block is read; at 85 the thread waits.
                        if (trans2PcmLength + BLOCK_LENGTH > opusCacheLength) {
                            try {
                                TAG.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // After waking, the check repeats, which also covers resets and
                            // wakeups with no new block.
                            continue;
                        }
                        // 每块第3个字节为opus数据长度，数据从第4个字节开始
                        System.arraycopy(mOpusBuf, trans2PcmLength, opus, 0, BLOCK_LENGTH);
                        // Masked to read the header byte as unsigned 0 to 255, not as a negative
                        // Java byte.
                        opusLength = opus[2] & 0xff;
                        // A length over 40 cannot fit in a block; the block is skipped whole, so
                        // the next one is still read at a block boundary.
                        if (opusLength > BLOCK_LENGTH - 3) {
                            Log.e(TAG, "length more than " + BLOCK_LENGTH + ",give up");
                            trans2PcmLength += BLOCK_LENGTH;
                            continue;
                        }
                        trans2PcmLength = trans2PcmLength + BLOCK_LENGTH;
                    }
                    // Decoding runs outside the lock, so handlePacket can keep appending audio
                    // meanwhile.
                    byte[] opusBytes = new byte[opusLength];
                    System.arraycopy(opus, 3, opusBytes, 0, opusLength);
                    // dcn is the sample count written into mPcmBuf; a result of 0 or less is
                    // treated as a failed frame.
                    int dcn = mOpusDecoder.decode(opusBytes, mPcmBuf);
                    if (dcn > 0) {
                        // For a short frame only the first dcn samples go out, as bytes and to the
                        // flicker callback.
                        if (dcn != mPcmBuf.length) {
                            short[] curShorts = new short[dcn];
                            System.arraycopy(mPcmBuf, 0, curShorts, 0, dcn);
                            byte[] temp = toByteArray(curShorts);
                            vadCheck.addVoicePCMData(temp);
                            if (null != deviceInteractionListener) {
                                deviceInteractionListener.onAudioDataReceive(temp);
                                deviceInteractionListener.onAudioDataReceiveFlicker(curShorts);
                            }
                        } else {
                            // A full frame of 320 samples becomes 640 bytes; the flicker callback
                            // gets mPcmBuf itself, which the next decode overwrites.
                            byte[] temp = toByteArray(mPcmBuf);
                            vadCheck.addVoicePCMData(temp);
                            if (null != deviceInteractionListener) {
                                deviceInteractionListener.onAudioDataReceive(temp);
                                deviceInteractionListener.onAudioDataReceiveFlicker(mPcmBuf);
                            }
                        }

                    } else {
                        // The block is already consumed, so a failed frame is skipped, not
                        // retried.
                        Log.e(TAG, "mOpusDecoder < 0, give up");
                    }
                }
            }
        }.start();
    }


    /**
     * Packs 16-bit samples little-endian, low byte first: 0x1234 becomes 0x34, 0x12, and -2
     * becomes 0xFE, 0xFF.
     */
    private byte[] toByteArray(short[] data) {
        int size = data.length;
        byte[] buffer = new byte[size << 1];
        for (int i = 0; i < size; i++) {
            buffer[i << 1] = (byte) (data[i] >> 0);
            buffer[(i << 1) + 1] = (byte) (data[i] >> 8);
        }
        return buffer;
    }

    /**
     * onStartSpeechReceive runs on the handler thread that calls handlePacket, while the two audio
     * callbacks run on the decoder thread.
     */
    public interface DeviceInteractionListener {
        void onStartSpeechReceive(int dialogId);

        void onAudioDataReceive(byte[] buffer);

        void onAudioDataReceiveFlicker(short[] buffer);

        void onVadDetected();

        void rmsDb(float db);
    }

    /**
     * One listener at a time; setting replaces the previous one, and null stops all callbacks.
     */
    DeviceInteractionListener deviceInteractionListener;

    public DeviceInteractionListener getDeviceInteractionListener() {
        return deviceInteractionListener;
    }

    public void setDeviceInteractionListener(DeviceInteractionListener deviceInteractionListener) {
        this.deviceInteractionListener = deviceInteractionListener;
    }
}
