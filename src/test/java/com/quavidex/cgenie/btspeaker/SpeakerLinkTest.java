/*
 * Robolectric tests of the speaker link over SPP. They cover how DeviceConnectManager follows A2DP
 * broadcasts, the 3-byte-header framing, DMA protobuf control envelopes, Opus audio decoded to
 * PCM, the push-to-talk turn through GenieUtils and the main screen, and BleManager scanning. The
 * test plays the speaker: after an A2DP broadcast, the link's socket appears in
 * ShadowSpeakerSocket.CONNECTED. The test writes frames with id 1 (an envelope) or 2 (audio) into
 * toApp and reads the app's envelopes from fromApp. Connect events and PCM are gathered by
 * listeners added in setUp. Singletons are reset before and after each test, and await pumps the
 * main looper in 20 ms steps.
 */
package com.quavidex.cgenie.btspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.CGenieStart;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.activity.MainActivity;
import com.quavidex.cgenie.activity.SettingsActivity;

import com.quavidex.ble.blesdk.callback.BleScanCallback;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Command;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.ControlEnvelope;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Dialog;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.Response;
import com.quavidex.cgenie.btspeaker.bean.DmaProtobuf.StartSpeech;
import com.quavidex.cgenie.btspeaker.ble.BleManager;
import com.quavidex.cgenie.btspeaker.ble.BleService;
import com.quavidex.cgenie.btspeaker.bt.SppManager;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.shadows.ShadowSpeakerSocket;
import com.quavidex.spplib.BTSppLink;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The speaker over SPP, played by the test through the socket's streams. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerLinkTest {
    /**
     * Connect and speech-start events in order; a copy-on-write list lets await read it while
     * callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Decoded audio; one 20 ms Opus block at 16 kHz gives 320 samples, 640 bytes.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private ShadowSpeakerSocket speaker;
    private ActivityController<MainActivity> main;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records the dialog id of each started turn and appends all decoded audio to pcm; the other
     * callbacks are ignored.
     */
    private final DeviceInteractionManager.DeviceInteractionListener listener = new DeviceInteractionManager.DeviceInteractionListener() {
        public void onStartSpeechReceive(int dialogId) { events.add("start " + dialogId); }
        public void onAudioDataReceive(byte[] buffer) { pcm.write(buffer, 0, buffer.length); }
        public void onAudioDataReceiveFlicker(short[] buffer) { }
        public void onVadDetected() { }
        public void rmsDb(float db) { }
    };

    @Before
    public void setUp() throws Exception {
        newProcess();
        // Drops sockets left queued by an earlier test, so poll returns only this test's speaker.
        ShadowSpeakerSocket.CONNECTED.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest asks for, so the link may use Bluetooth.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        DeviceInteractionManager.getInstance().setDeviceInteractionListener(listener);
        DeviceConnectManager.getInstance().addConnectStateListener(new DeviceConnectManager.ConnectStateListener() {
            public void onConnected() { events.add("connected"); }
            public void onDisConnected() { events.add("disconnected"); }
        });
    }

    /** The managers are process singletons: each test starts, and leaves, them as a new process would. */
    private static void newProcess() throws Exception {
        // The Bluetooth managers, the SPP library, GenieUtils and the BLE manager are all reset
        // together.
        CGenieStart.newProcess(DeviceConnectManager.class, SppManager.class, BTSppLink.class, GenieUtils.class, BleManager.class);
    }

    /** The speaker's A2DP connection changes; the SPP link follows. */
    private static void a2dp(String address, int state) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void connect() throws Exception {
        connect("00:11:22:33:44:55");
    }

    private void connect(String address) throws Exception {
        // Cleared first, so the await below sees only this connection's event.
        events.clear();
        a2dp(address, BluetoothProfile.STATE_CONNECTED);
        await(() -> events.contains("connected"));
        // The socket the link opened is the test's speaker from here on.
        speaker = ShadowSpeakerSocket.CONNECTED.poll();
    }

    /** As the main screen's start-up does, without the screen. */
    private void link() throws Exception {
        // Starts the manager before the A2DP broadcast, as the main screen would.
        DeviceConnectManager.getInstance().systemConnectDevice();
        connect();
    }

    /** The host's part (sounds have a length), then the main screen. */
    private ActivityController<MainActivity> startMain() {
        // Every sound reports 2000 ms, so playback ends as the looper's clock moves on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.destroy();
        }
        // The cloud folder property is cleared, so a later test does not inherit it.
        System.clearProperty("genie.cloud");
        DeviceInteractionManager.getInstance().setDeviceInteractionListener(null);
        DeviceConnectManager.getInstance().disconect();
        newProcess();
    }

    @Test
    public void linkFollowsA2dp() throws Exception {
        main = startMain();
        connect();
        ImageView icon = main.get().findViewById(R.id.img_sppconnect_status);
        assertEquals(R.mipmap.sppconnect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Closing the speaker's side drops the link, which reports disconnected.
        speaker.close();
        await(() -> events.contains("disconnected"));
        assertEquals(R.mipmap.sppdisconnect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(DeviceConnectManager.getInstance().isConnected());
        // the main screen's listener goes with it
        int listeners = DeviceConnectManager.getInstance().connectStateListenerList.size();
        main.destroy();
        main = null;
        assertEquals(listeners - 1, DeviceConnectManager.getInstance().connectStateListenerList.size());
    }

    /** The speaker drops and comes back: the link, the main icon and push-to-talk are back. */
    @Test
    public void speakerComesBack() throws Exception {
        main = startMain();
        connect();
        // A2DP going down also takes the SPP link down.
        a2dp("00:11:22:33:44:55", BluetoothProfile.STATE_DISCONNECTED);
        await(() -> events.contains("disconnected"));
        connect();
        ImageView icon = main.get().findViewById(R.id.img_sppconnect_status);
        assertEquals(R.mipmap.sppconnect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A full speech start over the new socket shows push-to-talk works again.
        startSpeech("r6", 6);
    }

    /** Speaker B connects while A is linked: the link moves to B, the screens show it connected. */
    @Test
    public void switchingSpeakersStaysConnected() throws Exception {
        main = startMain();
        connect();
        CGenieApplication.getInstance().setAPKUpdate(true); // no update check from the settings screen
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        connect("00:11:22:33:44:77");
        // connect cleared the events, so the switch gives exactly disconnected, then connected.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("disconnected", "connected"), events);
        ImageView icon = main.get().findViewById(R.id.img_sppconnect_status);
        assertEquals(R.mipmap.sppconnect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TextView status = settings.get().findViewById(R.id.tv_spp_status);
        assertEquals(settings.get().getString(R.string.ble_connected), status.getText().toString());
        settings.destroy();
    }

    @Test
    public void bondedSpeakerAlreadyConnectedLinksAtStart() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // A bonded speaker already connected on A2DP is offered through the profile proxy, and no
        // broadcast is sent.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        DeviceConnectManager.getInstance().systemConnectDevice();
        await(() -> events.contains("connected"));
        speaker = ShadowSpeakerSocket.CONNECTED.poll();
        assertEquals(device, DeviceConnectManager.getInstance().getDevice());
    }

    /**
     * The speaker's turn through the main screen: GenieUtils feeds the SDK, the VAD ends it, the answer
     * shows and asks back; the app asks the speaker for the reply, which is answered too.
     */
    @Test
    public void speakerPushToTalkAndTheExpectedReply() throws Exception {
        // A folder with a "heard" file holding the text of the current turn, and files named by
        // each text holding the reply JSON. The first reply asks back, names one attachment, and
        // gives ask.wav as a second line; ask.wav is 44 zero bytes.
        File cloud = tmp.newFolder();
        Path heard = new File(cloud, "heard").toPath();
        Files.write(heard, "明天叫我".getBytes(StandardCharsets.UTF_8));
        String reply = "{\"commandDomain\":\"speech\",\"commandName\":\"voiceBroadcast\",\"isLast\":true,"
                + "\"attachmentCount\":%d,\"payload\":{\"expectSpeech\":%b,\"nluReplyText\":\"%s\"}}";
        Files.write(new File(cloud, "明天叫我").toPath(), (String.format(reply, 1, true, "几点叫你") + "\nask.wav").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(cloud, "ask.wav").toPath(), new byte[44]);
        Files.write(new File(cloud, "七点").toPath(), String.format(reply, 0, false, "好的").getBytes(StandardCharsets.UTF_8));
        System.setProperty("genie.cloud", cloud.getPath());
        main = startMain();
        List<String> shown = new CopyOnWriteArrayList<>();
        ((TextView) main.get().findViewById(R.id.tv_result)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int start, int count, int after) { }
            public void onTextChanged(CharSequence t, int start, int before, int count) { shown.add(t.toString()); }
            public void afterTextChanged(Editable e) { }
        });
        connect();
        // Dialog 7; then loud frames followed by quiet.
        startSpeech("r1", 7);
        speak();
        // the VAD hears the quiet and ends the turn
        ControlEnvelope stop = receive();
        assertEquals(Command.STOP_SPEECH, stop.getCommand());
        assertEquals(7, stop.getStopSpeech().getDialog().getId());
        await(() -> shown.contains("几点叫你"));

        // The follow-up turn hears the second text, so it gets the second reply, which does not
        // ask back.
        Files.write(heard, "七点".getBytes(StandardCharsets.UTF_8));
        ControlEnvelope ask = receive(); // once the question is spoken
        assertEquals(Command.PROVIDE_SPEECH, ask.getCommand());
        // Acknowledges the app's request (command 1) with request id r2.
        send(envelope(1, "r2").setResponse(Response.getDefaultInstance()).build());
        speak();
        // The stop ends the dialog the app itself opened.
        assertEquals(ask.getProvideSpeech().getDialog().getId(), receive().getStopSpeech().getDialog().getId());
        await(() -> shown.contains("好的"));
    }

    /** Half a second of speech, then a second of quiet. */
    private void speak() throws Exception {
        // 25 loud blocks of 20 ms make 500 ms; after a 200 ms pause, 50 silent blocks make one
        // second.
        speaker.toApp.out.write(frame(2, opusBlocks(25, 8000)));
        Thread.sleep(200);
        speaker.toApp.out.write(frame(2, opusBlocks(50, 0)));
    }

    @Test
    public void appProvidesSpeech() throws Exception {
        link();
        GenieUtils.getInstance().provoidSpeech();
        ControlEnvelope ask = receive();
        assertEquals(Command.PROVIDE_SPEECH, ask.getCommand());
        int dialogId = ask.getProvideSpeech().getDialog().getId();
        // Acknowledges the provide request, so the audio that follows counts for this dialog.
        send(envelope(1, "abcd").setResponse(Response.getDefaultInstance()).build());
        speaker.toApp.out.write(frame(2, opusBlocks(5, 8000)));
        // Five blocks decode to 5 × 640 = 3200 bytes.
        await(() -> pcm.size() == 5 * 640);
        DeviceInteractionManager.getInstance().stopSpeech(dialogId);
        ControlEnvelope stop = receive();
        assertEquals(Command.STOP_SPEECH, stop.getCommand());
        assertEquals(dialogId, stop.getStopSpeech().getDialog().getId());
    }

    @Test
    public void phoneCommandsAreForwarded() throws Exception {
        link();
        DeviceInteractionManager dim = DeviceInteractionManager.getInstance();
        dim.answerPhone();
        dim.hangUpPhone();
        dim.callLastOutgoingPhone();
        dim.chld0Phone();
        dim.chld1Phone();
        dim.chld2Phone();
        dim.chld3Phone();
        // The AT strings come in the order the calls were made.
        for (String at : new String[]{"ATA", "AT+CHUP", "AT+BLDN", "AT+CHLD=0", "AT+CHLD=1", "AT+CHLD=2", "AT+CHLD=3"}) {
            ControlEnvelope sent = receive();
            assertEquals(Command.FORWARD_AT_COMMAND, sent.getCommand());
            assertEquals(at, sent.getForwardATCommand().getCommand());
        }
    }

    @Test
    public void emptyPayloadStillMakesAFrame() throws Exception {
        link();
        // An empty command still goes out as id 1 with length 0.
        SppManager.getInstance().sendCommand(new byte[0]);
        DataInputStream in = new DataInputStream(speaker.fromApp.in);
        assertEquals(1, in.readUnsignedByte());
        assertEquals(0, in.readUnsignedShort());
    }

    @Test
    public void unknownCommandAndErrorCodeAreSkipped() throws Exception {
        link();
        // An unknown command 99, then commands 5 and 1 with the unknown error code 9; the start
        // that follows is still acknowledged, so the reader went on.
        send(envelope(99, "x").build());
        Response unknownError = Response.newBuilder().setErrorCodeValue(9).build();
        send(envelope(5, "x").setResponse(unknownError).build());
        send(envelope(1, "x").setResponse(unknownError).build());
        startSpeech("r3", 3);
    }

    @Test
    public void audioSplitAcrossPacketsThenSpeakerStops() throws Exception {
        link();
        startSpeech("r4", 4);
        assertTrue(events.contains("start 4"));
        byte[] blocks = opusBlocks(6, 8000);
        // 6 × 43 = 258 bytes cut into 20-byte frames: twelve full ones and a last of 18, so blocks
        // span frame edges.
        for (int off = 0; off < blocks.length; off += 20) {
            speaker.toApp.out.write(frame(2, Arrays.copyOfRange(blocks, off, Math.min(off + 20, blocks.length))));
        }
        // Six blocks give 6 × 640 = 3840 bytes; with amplitude 8000 the decoded peak should top
        // 2000.
        await(() -> pcm.size() == 6 * 640);
        assertLoud(pcm.toByteArray());
        // The speaker's command 4 is answered with command 5 carrying the same request id.
        send(envelope(4, "r5").build());
        ControlEnvelope ack = receive();
        assertEquals(5, ack.getCommandValue());
        assertEquals("r5", ack.getRequestId());
    }

    @Test
    public void bleStateBeforeTheServiceIsNotConnected() {
        // No BLE service has been created, so no address counts as connected.
        assertFalse(BleManager.getInstance().isConnected("00:11:22:33:44:55"));
    }

    /** A BLE scan stopped before any speaker is seen is not started again by its timeout. */
    @Test
    public void bleScanStoppedEarlyStaysStopped() throws Exception {
        ScanningBleService ble = new ScanningBleService();
        // Sets the private field by reflection to stand in for the service's own registration.
        Field service = BleManager.class.getDeclaredField("bleService"); // as the service's onCreate registers it
        service.setAccessible(true);
        service.set(BleManager.getInstance(), ble);
        BleManager.getInstance().startScan(device -> { });
        BleManager.getInstance().stopScan();
        // Six seconds of main-looper time pass; one scan means the timeout did not start another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ble.scans);
    }

    /** BLE whose scans start and stop (state 0). */
    public static class ScanningBleService extends BleService {
        /**
         * Counts startScan calls; both methods return 0 without touching Bluetooth.
         */
        int scans;

        @Override
        public int startScan(BleScanCallback callback) {
            scans++;
            return 0;
        }

        @Override
        public int stopScan(BleScanCallback callback) {
            return 0;
        }
    }

    /** The speaker starts a turn; the app's ack is the first thing it sends back. */
    private void startSpeech(String requestId, int dialogId) throws Exception {
        // Command 2 carries the dialog; the ack must be command 3 with the same request id and
        // error code 0.
        send(envelope(2, requestId).setStartSpeech(StartSpeech.newBuilder().setDialog(Dialog.newBuilder().setId(dialogId))).build());
        ControlEnvelope ack = receive();
        assertEquals(3, ack.getCommandValue());
        assertEquals(requestId, ack.getRequestId());
        assertEquals(0, ack.getResponse().getErrorCodeValue());
    }

    private static ControlEnvelope.Builder envelope(int command, String requestId) {
        return ControlEnvelope.newBuilder().setCommandValue(command).setRequestId(requestId);
    }

    private void send(ControlEnvelope envelope) throws IOException {
        speaker.toApp.out.write(frame(1, envelope.toByteArray()));
    }

    /**
     * Frame: id byte, payload length big-endian in two bytes, then the payload; a 43-byte payload
     * gives 00 2B.
     */
    private static byte[] frame(int id, byte[] payload) {
        byte[] f = new byte[3 + payload.length];
        f[0] = (byte) id;
        f[1] = (byte) (payload.length >> 8);
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        return f;
    }

    private ControlEnvelope receive() throws Exception {
        // Waits for the app to write; otherwise the read would block until the app sent something.
        await(() -> speaker.fromApp.available() > 0);
        DataInputStream in = new DataInputStream(speaker.fromApp.in);
        assertEquals(1, in.readUnsignedByte());
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        return ControlEnvelope.parseFrom(payload);
    }

    /** 43-byte blocks: 2 bytes, the Opus length, then 20 ms of a 440 Hz tone in Opus. */
    private static byte[] opusBlocks(int frames, int amplitude) throws Exception {
        // 16 kHz mono at a constant 12 kbit/s, so each 20 ms frame encodes to about 30 bytes,
        // inside the 40 allowed.
        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        encoder.setBitrate(12000);
        encoder.setUseVBR(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        short[] tone = new short[320];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < tone.length; i++) {
                // The phase runs on across frames through f*320+i, so the tone has no break
                // between blocks.
                tone[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * (f * 320 + i) / 16000));
            }
            byte[] block = new byte[43];
            // Bytes 0-1 stay zero, byte 2 takes the encoded length, and the Opus data starts at
            // byte 3.
            block[2] = (byte) encoder.encode(tone, 0, 320, block, 3, 40);
            out.write(block);
        }
        return out.toByteArray();
    }

    private static void assertLoud(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            // Samples are little-endian 16-bit; the high byte keeps its sign through the shift and
            // the cast to short.
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        assertTrue("peak " + peak, peak > 2000);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus a 10 ms sleep each; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // sounds play on
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
