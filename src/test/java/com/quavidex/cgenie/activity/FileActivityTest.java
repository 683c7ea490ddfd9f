/*
 * Checks the firmware file picker on a temporary folder. The picker's start path is written to the
 * file_load preferences. It lists folders and .bin files only, refuses an image that fails its
 * header check, and returns the chosen image's versions and path as an OTAMessage result. good.bin
 * and plain.bin differ only in the bytes set at offsets 4, 5, 8 to 11 and 14, and only good.bin is
 * accepted.
 */
package com.quavidex.cgenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.OTAMessage;
import com.quavidex.cgenie.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The firmware file picker. */
@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFoldersAndBinFilesAndReturnsTheChosenFirmware() throws Exception {
        File dir = tmp.newFolder("firmware");
        // The assertions below show how these bytes are read. Offsets 5 and 4 give file version
        // "0201", and offsets 14 and 15 give ROM version "0003".
        byte[] image = new byte[64];
        image[4] = 0x01;
        image[5] = 0x02;
        System.arraycopy("SSSS".getBytes(), 0, image, 8, 4);
        image[14] = 0x03;
        Files.write(new File(dir, "good.bin").toPath(), image);
        Files.write(new File(dir, "plain.bin").toPath(), new byte[64]);
        // The same bytes in a .txt file must not be listed at all.
        Files.write(new File(dir, "notes.txt").toPath(), image);
        // The picker starts at the path stored here, the temporary root, which holds only the
        // firmware folder.
        RuntimeEnvironment.getApplication().getSharedPreferences("file_load", Context.MODE_PRIVATE)
                .edit().putString("path", tmp.getRoot().getPath()).commit();

        FileActivity activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lw_file);
        assertEquals("[firmware]", names(list.getAdapter()));
        // Clicking a folder row opens it and lists its contents.
        list.performItemClick(null, 0, 0);
        assertEquals("[good.bin, plain.bin]", names(list.getAdapter()));
        assertEquals(activity.getString(R.string.label_confirm), ((TextView) activity.findViewById(R.id.tv_confirm)).getText().toString());

        // Row 1 is plain.bin, all zero bytes, which the check refuses with a toast.
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals(activity.getString(R.string.not_a_correct_bin), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle(); // lets the next click through

        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The accepted image closes the picker with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        OTAMessage message = shadowOf(activity).getResultIntent().getParcelableExtra(Constants.INTENT_SELECTFIRMWARE_MESSAGE);
        assertEquals("0201", message.getFile_version());
        assertEquals("0003", message.getFile_rom_version());
        assertEquals(new File(dir, "good.bin").getPath(), message.getFilepath());
    }

    /**
     * Joins the adapter items' file names as "[a, b]" to compare a listing in one assertion.
     */
    private static String names(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(((File) adapter.getItem(i)).getName());
        }
        return sb.append("]").toString();
    }
}
