package com.quavidex.spplib;

// Stands in for the maker's SPP link library (not served): one packet of the link's framing
// (see BTSppLink): a command id and its payload.

import java.util.Arrays;

public class BTSppPacket {
    /** Command ids on the wire. */
    static final byte CONTROL = 0x01;
    static final byte AUDIO = 0x02;
    static final byte MAGIC = (byte) 0xFE;

    private final byte mCommandId;
    private final byte[] data;
    private final int length;

    public BTSppPacket(int commandId, byte[] data, int length) {
        this.mCommandId = (byte) commandId;
        this.data = data;
        this.length = length;
    }

    /** A control packet (protobuf envelope) for the speaker. */
    public static BTSppPacket createCommandPacket(byte[] payload) {
        return new BTSppPacket(CONTROL, payload, payload.length);
    }

    public byte getmCommandId() {
        return mCommandId;
    }

    public byte[] getSourceDatas() {
        return data;
    }

    /** The first length bytes of the data. */
    public byte[] getPayload() {
        return data.length == length ? data : Arrays.copyOf(data, length);
    }

    public boolean isControlCommand() {
        return mCommandId == CONTROL;
    }

    public boolean isAudioCommand() {
        return mCommandId == AUDIO;
    }

    public boolean isMagicNumber() {
        return mCommandId == MAGIC;
    }
}
