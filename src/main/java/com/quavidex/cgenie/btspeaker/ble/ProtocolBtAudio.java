/*
 * Speaks the device protocol over the audio service's GATT characteristics. BleService passes in
 * incoming notification bytes, which are classified by their first two bytes into three frame
 * kinds. Each is wrapped as a BTSppPacket with command id 1 to 3 and posted as a PACKET message to
 * every registered Handler. Outgoing writes look up the address's stored write characteristic in
 * the CommunciationImp table and hand a one-element list to BleService.writeData. The speech
 * helpers turn that result into CMD_SEND_SUCCESS or CMD_SEND_FAIL, while write callbacks are only
 * logged.
 */
package com.quavidex.cgenie.btspeaker.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.util.Log;

import com.quavidex.spplib.BTSppLink;
import com.quavidex.spplib.BTSppPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ProtocolBtAudio {
    private static final String TAG = "ProtocolBtAudio";
    public static final byte HEAD_ALARM_READ = 0x2;
    public static final String DEVICE_MAC = "FC:58:A1:00:E8:F4";

    /**
     * The 16-bit value FE04 expanded on the Bluetooth base UUID; channel setup and filtered
     * scanning both use it.
     */
    public static final UUID AUDIO_SERVICE = UUID.fromString("0000FE04-0000-1000-8000-00805F9B34FB");

    public static final UUID CHARATERISTIC_WRITE_READ = UUID.fromString("C2E758B9-0E78-41E0-B0CB-98A593193FC5");
    public static final UUID CHARATERISTIC_NOTIFY = UUID.fromString("B84AC9C6-29C5-46D4-BBA1-9D534784330F");
    private boolean readColorFlag = false;
    private boolean readAlarmFlag = false;

    public static final int CMD_SEND_SUCCESS = 0;
    public static final int CMD_SEND_FAIL = 1;

    /**
     * Keyed by each Handler's hashCode, so adding the same handler again keeps a single entry and
     * removal finds it by the same key.
     */
    private Map<Integer, Handler> mReceiveHandlerMaps = new HashMap();

    public ProtocolBtAudio(BleService mBleApi) {
        this.mBleApi = mBleApi;
    }

    BleService mBleApi;

    public enum VoiceMessageType {
        START_SPEECH(1), // 通知开始录音
        STOP_SPEECH(2), // 通知录音停止
        STOP_SPEECH_ACK_(3),// 录音停止后应答
        PROVIDE_SPEECH_ACK(4), // Android
        AUDIO(5); // 直接传音频数据
        private int type;

        private VoiceMessageType(int type) {
            this.type = type;
        }

        public int getMessageType() {
            return type;
        }
    }

    void sendCmdAfterConnected(final String address) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
            }
        }, 2000);
    }

    public void prasedata(String address, byte[] data) {
        // Frames shorter than 3 bytes are dropped before the header is examined.
        if (data.length < 3) {
            Log.e(TAG, "data length less than 3");
            return;
        }
        boolean isConfigCmd;
        boolean isDataResp;
        boolean isDataCmd;

        // Only three two-byte headers are accepted: FE 04 gives command id 1, 10 00 gives 2 and 10
        // 80 gives 3. A frame starting 10 80 thus becomes a packet with id 3, and any other header
        // posts nothing.
        if((data[0] == (byte)0xFE && data[1]==(byte)0x04) || (data[0] == (byte)0x10 && data[1]==(byte)0x00) || (data[0] == (byte)0x10 && data[1]==(byte)0x80)){
            isConfigCmd = (data[0] == (byte)0xFE && data[1]==(byte)0x04);
            isDataResp = (data[0] == (byte)0x10 && data[1]==(byte)0x00);
            isDataCmd = (data[0] == (byte)0x10 && data[1]==(byte)0x80);

            int commandId = 0;

            if (isConfigCmd) {
                commandId = 1;
            } else if (isDataResp) {
                commandId = 2;
            } else if (isDataCmd) {
                commandId = 3;
            }

            // The packet keeps the whole frame, header included, at its full length.
            BTSppPacket pkt = new BTSppPacket(commandId, data, data.length);
            sendMassage2Handler(BTSppLink.Message.PACKET.ordinal(), pkt);
        }

    }

    /**
     * With no stored channel for the address, a null characteristic is handed to the base
     * writeData and its result is returned unchanged.
     */
    public boolean writeData(String address,byte[] strbyte) {
        ArrayList<byte[]> datas = new ArrayList<>();
        datas.add(strbyte);
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation.getCommunicationChannel(address);
        BluetoothGattCharacteristic mCharacteristic = null;
        if (communicationChannel != null) {
            mCharacteristic = communicationChannel.getmCharacteristic();
        }
        return mBleApi.writeData(address,mCharacteristic, datas);
    }



    /**
     * Same lookup and write as writeData, with the boolean result mapped to CMD_SEND_SUCCESS or
     * CMD_SEND_FAIL; the caller supplies the complete frame.
     */
    public int bleProvideSpeech(String address,byte[] strbyte) {
        ArrayList<byte[]> datas = new ArrayList<>();
        datas.add(strbyte);
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation.getCommunicationChannel(address);
        BluetoothGattCharacteristic mCharacteristic = null;
        if (communicationChannel != null) {
            mCharacteristic = communicationChannel.getmCharacteristic();
        }
        return mBleApi.writeData(address,mCharacteristic, datas) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**
     * Identical to bleProvideSpeech apart from its name; only the frame the caller passes decides
     * the command.
     */
    public int bleStopSpeech(String address,byte[] strbyte) {
        ArrayList<byte[]> datas = new ArrayList<>();
        datas.add(strbyte);
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation.getCommunicationChannel(address);
        BluetoothGattCharacteristic mCharacteristic = null;
        if (communicationChannel != null) {
            mCharacteristic = communicationChannel.getmCharacteristic();
        }
        return mBleApi.writeData(address, mCharacteristic, datas) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;

    }

    public int bleStartSpeechAck(String address,byte[] strbyte) {
        ArrayList<byte[]> datas = new ArrayList<>();
        datas.add(strbyte);
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation.getCommunicationChannel(address);
        BluetoothGattCharacteristic mCharacteristic = null;
        if (communicationChannel != null) {
            mCharacteristic = communicationChannel.getmCharacteristic();
        }
        return mBleApi.writeData(address, mCharacteristic, datas) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }


    public void reliableWriteDataCallback(String address,byte[] data, int status) {
        Log.e(TAG, "reliableWriteDataCallback =" + status);
        Log.e(TAG, "reliableWriteDataCallback:" + data[0]);
    }

    public void writeDataCallback(String address, byte[] data) {
        Log.e(TAG, "writeDataCallback: " + byteArrayToString(data));
    }

    /**
     * Each byte becomes unpadded lowercase hex followed by two spaces, so the bytes 0x0A, 0xFF
     * give "a  ff  ".
     */
    private String byteArrayToString(byte[] data) {
        String valueStr = "";
        String temp = "";
        int len = data.length;
        for (int j = 0; j < len; ++j) {
            temp = Integer.toHexString(data[j] & 255);//按无符号字节转为16进制字符串
            valueStr = valueStr + temp + "  ";
        }

        return valueStr;
    }

    /**
     * Posts one message per registered handler, each carrying the same obj; with a null obj the
     * message carries only what.
     */
    private void sendMassage2Handler(int what, Object obj) {
        Iterator<Map.Entry<Integer, Handler>> iterator = mReceiveHandlerMaps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Handler> next = iterator.next();
            Handler handler = next.getValue();

            if (obj != null) {
                handler.obtainMessage(what, obj).sendToTarget();
            } else {
                handler.obtainMessage(what).sendToTarget();
            }
        }
    }

    public void addReceiveHandler(Handler handler) {
        mReceiveHandlerMaps.put(handler.hashCode(), handler);
    }

    public void delReceiveHandler(Handler handler) {
        mReceiveHandlerMaps.remove(handler.hashCode());
    }


    /**
     * Callback shape that separates control messages from audio payloads, both tagged with a
     * VoiceMessageType.
     */
    public interface BleDataReceive {

        void onControlComdandReceive(VoiceMessageType type);

        void onAudioDataReceive(VoiceMessageType type, byte[] data);

    }
}
