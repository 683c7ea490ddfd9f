/*
 * Robolectric tests of the firmware upgrade screen, with the test playing the speaker on the other
 * end of a ShadowSpeakerSocket. Each test resets the link singletons, opens the screen and answers
 * its version query. It then picks a generated image through a fake file chooser and clicks the
 * upgrade button. It reads the app's frames (id byte, 2-byte length, payload) from fromApp and
 * writes raw replies into toApp, checking the blocks sent, the progress, the toasts and the result
 * dialog. waitFor pumps the main looper while the screen's own threads work the socket.
 */
package com.quavidex.cgenie.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidex.cgenie.CGenieStart;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.btspeaker.DeviceConnectManager;
import com.quavidex.cgenie.btspeaker.bt.SppManager;
import com.quavidex.cgenie.dialog.OTAUpdateFailDialogFragment;
import com.quavidex.cgenie.dialog.OTAUpdateSucceedDialogFragment;
import com.quavidex.cgenie.shadows.ShadowSpeakerSocket;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;
import com.quavidex.spplib.BTSppLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The firmware upgrade, with the speaker played by the test through the socket. */
@RunWith(RobolectricTestRunner.class)
public class OtaActivityTest {
    /**
     * Holds the fw.bin that choose writes; a fresh folder for each test, so images never carry
     * over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<OtaActivity> controller;
    private OtaActivity ota;
    /**
     * The speaker's side of the socket the screen, or the link, opened; taken from
     * ShadowSpeakerSocket.CONNECTED.
     */
    private ShadowSpeakerSocket speaker;
    /**
     * Wraps the bytes the app has written, so frame can read length-prefixed frames from them.
     */
    private DataInputStream fromApp;

    @Before
    public void setUp() throws Exception {
        // A new process: no link singletons left from an earlier test (the link is down).
        CGenieStart.newProcess(DeviceConnectManager.class, SppManager.class, BTSppLink.class);
        // The system's file chooser.
        ResolveInfo picker = new ResolveInfo();
        // Registers an activity for ACTION_GET_CONTENT of any type in the openable category, so
        // that intent resolves in Robolectric's package manager; choose then takes it as the next
        // activity started for a result.
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "documents";
        picker.activityInfo.name = "Picker";
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(get, picker);
        // Drops sockets queued by an earlier test, so poll returns only this test's speaker.
        ShadowSpeakerSocket.CONNECTED.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets clicks through again
            controller.pause().stop().destroy();
        }
        // Drops the link and resets the singletons again, so the next test starts with the link
        // down whatever this one left.
        DeviceConnectManager.getInstance().disconect();
        CGenieStart.newProcess(DeviceConnectManager.class, SppManager.class, BTSppLink.class);
    }

    @Test
    public void upgradeSendsEachBlockAskedForAndEndsWithSuccess() throws Exception {
        // The speaker reports version 0x0100 and ROM 0x0001; both show as four upper-case hex
        // digits, so ROM 1 reads "0001".
        openWithVersion(0x0100, 0x0001);
        assertEquals("00:11:22:33:44:55", text(R.id.tv_device_address_content));
        assertEquals("0001", text(R.id.tv_device_rom_version_content));

        // 64 blocks of 16 bytes, 1024 bytes in all, one version newer than the speaker with the
        // same ROM.
        byte[] image = image("BBBB", 0x0101, 0x0001, 64);
        choose(image);
        assertEquals("fw.bin", text(R.id.tv_selectfile));
        assertEquals("0101", text(R.id.tv_otafile_version_content));
        assertEquals("0001", text(R.id.tv_otafile_rom_version_content));

        ota.findViewById(R.id.rl_allupdate).performClick();
        upgrades(image);
    }

    /** With the link up the screen asks the version only at the upgrade, over the link's socket. */
    @Test
    public void upgradeOverTheLinkUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest asks for, so the link may use Bluetooth.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        DeviceConnectManager.getInstance().systemConnectDevice();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The A2DP broadcast brings the SPP link up on its own thread; its socket is then queued.
        waitFor(() -> SppManager.getInstance().isConnected());
        speaker = ShadowSpeakerSocket.CONNECTED.poll();
        fromApp = new DataInputStream(speaker.fromApp.in);
        controller = Robolectric.buildActivity(OtaActivity.class).setup();
        ota = controller.get();
        byte[] image = image("BBBB", 0x0101, 0x0001, 64);
        choose(image);
        // Choosing the file sends nothing; the version query waits for the click.
        assertEquals(0, speaker.fromApp.in.available());
        ota.findViewById(R.id.rl_allupdate).performClick();
        answerVersion(0x0100, 0x0001);
        frame(); // the reader thread sends the first block as well
        upgrades(image);
    }

    /** From the first block on: the speaker asks for block 0, gets every block, then reports success. */
    private void upgrades(byte[] image) throws Exception {
        // The identify frame: header 8d 85 01 10, payload length 16 little-endian, then the
        // image's first 16 bytes.
        byte[] identify = frame();
        assertArrayEquals(new byte[]{(byte) 0x8d, (byte) 0x85, 1, 0x10, 16, 0}, Arrays.copyOf(identify, 6));
        assertArrayEquals(Arrays.copyOf(image, 16), Arrays.copyOfRange(identify, 6, 22));
        send(request(0));
        byte[] got = new byte[image.length];
        // Each frame carries its block index at bytes 6-7 and 16 data bytes from byte 8; the loop
        // rebuilds the image from them in order 0 to 63.
        for (int i = 0; i < 64; i++) {
            byte[] block = frame();
            assertEquals(i, index(block));
            System.arraycopy(block, 8, got, i * 16, 16);
        }
        assertArrayEquals(image, got);
        // 1024 bytes is the whole image, 64 × 16.
        waitFor(() -> text(R.id.tv_idle).matches("Time: \\d+ / \\d+ sec +Bytes: 1024 .*"));
        assertEquals(100, ((ProgressBar) ota.findViewById(R.id.pb_progress)).getProgress());
        // Status frame with a one-byte payload of 1, which the screen takes as success.
        send(new byte[]{(byte) 0x8d, (byte) 0x85, 6, 0x10, 1, 0, 1});
        waitFor(() -> dialog() instanceof OTAUpdateSucceedDialogFragment);
    }

    @Test
    public void blockAskedForAgainIsResentAndNoFinalStatusFails() throws Exception {
        openWithVersion(0x0100, 0x0001);
        byte[] image = image("SSSS", 0x0200, 0x0002, 32);
        choose(image);
        ota.findViewById(R.id.rl_allupdate).performClick();
        frame();
        send(request(0));
        // Drains blocks until block 10 arrives, so the request for block 5 lands mid-stream.
        while (index(frame()) != 10) {
        }
        send(request(5));
        // From the block sent again on, every later block comes (the speaker asks once more
        // if the last one comes first).
        Set<Integer> resent = new HashSet<>();
        // 27 distinct indices, 5 to 31, must arrive after the resend. Each frame's data is checked
        // against the image, including blocks already in flight before block 5 comes back.
        while (resent.size() < 32 - 5) {
            byte[] block = frame();
            int i = index(block);
            assertArrayEquals(Arrays.copyOfRange(image, i * 16, i * 16 + 16), Arrays.copyOfRange(block, 8, 24));
            if (i == 5 || !resent.isEmpty()) {
                resent.add(i);
            } else if (i == 31) {
                send(request(5));
            }
        }
        // Each poll moves the main looper's clock on by a second, so delayed main-thread work can
        // run; with no final status sent, the failure dialog is expected.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return dialog() instanceof OTAUpdateFailDialogFragment;
        });
    }

    @Test
    public void tagAndVersionRulesStopTheUpgrade() throws Exception {
        openWithVersion(0x0100, 0x0001);
        // With no file chosen the click gives the "load file fail" toast and leaves the button
        // enabled.
        ota.findViewById(R.id.rl_allupdate).performClick(); // no file chosen yet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("load file fail", ShadowToast.getTextOfLatestToast());
        assertTrue(ota.findViewById(R.id.rl_allupdate).isEnabled());
        // Wrong tag: the file is refused at choice, and no name is shown.
        choose(image("BBBA", 0x0101, 0x0001, 4));
        assertEquals(str(R.string.not_a_correct_bin), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tv_selectfile));
        // 65537 blocks make 1,048,592 bytes, 16 more than 1,048,576, so the file is not loaded.
        choose(image("BBBB", 0x0101, 0x0001, 65537)); // more than the 1 MB the screen loads
        assertEquals("", text(R.id.tv_selectfile));

        // Each image is checked against the speaker's 0x0100 / 0x0001: same version, then a newer
        // version with another ROM, then an SSSS image with another ROM.
        refused(image("BBBB", 0x0100, 0x0001, 4), R.string.version_the_same);
        refused(image("BBBB", 0x0101, 0x0002, 4), R.string.rom_version_not_the_same);
        refused(image("SSSS", 0x0100, 0x0002, 4), R.string.rom_version_the_same);
        // None of the refused attempts wrote anything to the socket.
        assertEquals(0, speaker.fromApp.in.available());
    }

    /** The speaker's reply to the first block, with the version shown, starts no second sender. */
    @Test
    public void replyToTheFirstBlockStartsNoSecondSender() throws Exception {
        openWithVersion(0x0100, 0x0001);
        choose(image("BBBB", 0x0101, 0x0001, 64));
        ota.findViewById(R.id.rl_allupdate).performClick();
        byte[] identify = frame();
        // A version reply arriving after the identify frame makes the reader send the identify
        // frame again; idling the looper lets any main-thread reaction run.
        send(versionReply(0x0100, 0x0001));
        assertArrayEquals(identify, frame()); // the reader thread sends the first block again
        shadowOf(Looper.getMainLooper()).idle();
        send(request(0));
        // A single sender answers request 0 with block 0 as the very next frame.
        assertEquals(0, index(frame()));
    }

    /** Connect events while the version is awaited leave one reader, which ends with the screen. */
    @Test
    public void connectWhileTheVersionIsAwaitedKeepsOneReader() throws Exception {
        openWithVersion(0x0100, 0x0001);
        // Once the version is answered the screen's reader has ended, so counting starts from
        // zero.
        waitFor(() -> screenThreads() == 0);
        for (int i = 0; i < 10; i++) {
            ota.setOTAstatus(true); // the link comes up (DeviceConnectManager's listener)
            // However often the link comes up, exactly one reader thread of the screen runs.
            waitFor(() -> screenThreads() == 1);
        }
        controller.pause().stop().destroy();
        controller = null;
        ota.setOTAstatus(true); // the link comes up as the screen has closed
        waitFor(() -> screenThreads() == 0);
    }

    @Test
    public void opensWithNoSpeakerEverLinked() {
        // No last device was saved, so the address field stays empty.
        controller = Robolectric.buildActivity(OtaActivity.class).setup();
        ota = controller.get();
        assertEquals("", text(R.id.tv_device_address_content));
    }

    /**
     * Chooses the image, clicks upgrade, and expects the given toast with the button still
     * enabled.
     */
    private void refused(byte[] image, int toast) throws Exception {
        choose(image);
        ota.findViewById(R.id.rl_allupdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(ota.findViewById(R.id.rl_allupdate).isEnabled());
    }

    /** Opens the screen with the link down; the speaker answers the version query. */
    private void openWithVersion(int version, int rom) throws Exception {
        // The speaker as an earlier link saved it (DeviceConnectManager).
        SharePreferecnceUtils.setLastDevice(new Gson().toJson(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        // The screen opens its own socket to the saved address; poll waits up to 30 s for it.
        controller = Robolectric.buildActivity(OtaActivity.class).setup();
        ota = controller.get();
        speaker = ShadowSpeakerSocket.CONNECTED.poll(30, TimeUnit.SECONDS);
        fromApp = new DataInputStream(speaker.fromApp.in);
        answerVersion(version, rom);
    }

    /** The speaker answers the app's version query (an empty frame). */
    private void answerVersion(int version, int rom) throws Exception {
        // The app's query is a frame with an empty payload.
        assertEquals(0, frame().length);
        // the query goes out as the screen's reader starts: the link's own reader is to stop first
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BTSppLink")));
        send(versionReply(version, rom));
        // Formats as the screen shows it, e.g. 0x0100 as "0100".
        String shown = String.format("%04X", version);
        waitFor(() -> shown.equals(text(R.id.tv_device_version_content)));
    }

    /**
     * 16 bytes: header 8d 85 01 10, payload length 10 little-endian, version little-endian at 6-7,
     * zeros at 8-13, ROM little-endian at 14-15.
     */
    private static byte[] versionReply(int version, int rom) {
        byte[] reply = new byte[16];
        System.arraycopy(new byte[]{(byte) 0x8d, (byte) 0x85, 1, 0x10, 10, 0}, 0, reply, 0, 6);
        reply[6] = (byte) version;
        reply[7] = (byte) (version >> 8);
        reply[14] = (byte) rom;
        reply[15] = (byte) (rom >> 8);
        return reply;
    }

    /** Threads running the screen's own code (its socket readers and senders). */
    private static long screenThreads() {
        // Counts live threads whose current stack has a frame in a nested or anonymous class of
        // OtaActivity, that is, any class name starting with "OtaActivity$".
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(OtaActivity.class.getName() + "$"))).count();
    }

    /** A firmware image: version at 4-5, length in 16-byte blocks at 6-7, tag at 8-11, ROM at 14-15. */
    private static byte[] image(String tag, int version, int rom, int blocks) {
        // The fill i*7+3 gives each block different bytes, so a block sent at the wrong place
        // fails the comparisons; the header fields then overwrite bytes 4-15.
        byte[] b = new byte[blocks * 16];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i * 7 + 3);
        }
        b[4] = (byte) version;
        b[5] = (byte) (version >> 8);
        // Block count little-endian; 64 gives bytes 64, 0.
        b[6] = (byte) blocks;
        b[7] = (byte) (blocks >> 8);
        System.arraycopy(tag.getBytes(), 0, b, 8, 4);
        b[14] = (byte) rom;
        b[15] = (byte) (rom >> 8);
        return b;
    }

    /**
     * Writes the file, clicks the local-file view, and answers the chooser it started with
     * RESULT_OK and the file's URI; idling then lets the screen read and show the file.
     */
    private void choose(byte[] image) throws Exception {
        File file = new File(tmp.getRoot(), "fw.bin");
        Files.write(file.toPath(), image);
        ota.findViewById(R.id.tv_localfile).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(ota).getNextStartedActivityForResult();
        shadowOf(ota).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] request(int block) {
        // Speaker's block request: header 8d 85 05 10, payload length 2, then the index
        // little-endian, so block 5 gives 05 00.
        return new byte[]{(byte) 0x8d, (byte) 0x85, 5, 0x10, 2, 0, (byte) block, (byte) (block >> 8)};
    }

    private static int index(byte[] block) {
        // Reads the block index as a little-endian unsigned 16-bit value from bytes 6-7.
        return (block[6] & 0xff) | (block[7] & 0xff) << 8;
    }

    /** The payload of the app's next link frame (command id, 2-byte length, payload). */
    private byte[] frame() throws Exception {
        // The command id is skipped; the length is read big-endian, as readUnsignedShort does.
        fromApp.readUnsignedByte();
        byte[] payload = new byte[fromApp.readUnsignedShort()];
        fromApp.readFully(payload);
        return payload;
    }

    private void send(byte[] bytes) throws Exception {
        speaker.toApp.out.write(bytes);
    }

    private Fragment dialog() {
        List<Fragment> fragments = ota.getSupportFragmentManager().getFragments();
        // The last fragment added stands for the dialog on screen; null when there is none.
        return fragments == null || fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private String text(int id) {
        return ((TextView) ota.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Thirty-second deadline; each round idles the main looper so posted UI updates run, then
        // sleeps 10 ms for the background threads.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
