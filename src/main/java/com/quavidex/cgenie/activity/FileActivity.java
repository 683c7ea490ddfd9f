/*
 * Lets the user browse the device's folders, pick a firmware .bin file and, after checking its
 * header, return the file's path and version fields to the caller. onCreate wires up the list and
 * opens a start folder taken from preferences. open() refills mFileList for a folder and hands it
 * to FileAdapter, and row clicks either enter a folder or mark a file as selected. upward(),
 * reached from the back views and the Back key, climbs to the parent or closes the screen at the
 * root. On confirm, getFileVerion() reads the file's first bytes into mFileIndexBuffer,
 * checkBinCorrect() validates a tag in that buffer, and the result intent carries an OTAMessage.
 */
package com.quavidex.cgenie.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.adapter.FileAdapter;
import com.quavidex.cgenie.bean.OTAMessage;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.cgenie.utils.FileComparator;
import com.quavidex.cgenie.utils.FileUtils;
import com.quavidex.cgenie.utils.ToastUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileActivity extends BaseActivity {
    public static final String TAG = FileActivity.class.getSimpleName();
    /**
     * 当前目录下的文件列表
     */
    private List<File> mFileList = new ArrayList<>();
    /**
     * Shown by the ListView whenever the adapter has no rows.
     */
    TextView mEmptyView = null;
    /**
     * Folder currently listed; when null, upward() finishes the activity and open() returns
     * without doing anything.
     */
    private File mCurrentPathFile = null;
    /**
     * Receives the parent of each folder opened with back set to true; the shown code only ever
     * appends to it.
     */
    List<File> mbackwardfiles = null;
    //配置是否显示隐藏文件
    private boolean misShowHiddenFiles = false;
    //请求系统设置的requestCode
    private final static int REQ_SYSTEM_SETTINGS = 0;

    private FileAdapter mAdapter;
    SharedPreferences sp;

    @BindView(R.id.img_left)
    ImageView mImgLeft;
    @BindView(R.id.tv_confirm)
    TextView mConfirm;
    @BindView(R.id.lw_file)
    ListView lvFile;

    /**
     * Built by getFileVerion() for the chosen file and returned to the caller on confirm.
     */
    private OTAMessage otaMessage;
    /**
     * Chooses the name fragment that fileType() requires in listed .bin files.
     */
    private Character imgType;
    /**
     * Holds the chosen file's header bytes; checkBinCorrect() reads from it, so getFileVerion()
     * must fill it first.
     */
    private byte[] mFileIndexBuffer;
    /* 每次读取1M的数据进行校验*/
    private static final int FILE_BUFFER_SIZE = 0x00100000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.firmware_select);
        mImgLeft.setImageResource(R.drawable.icon_back);

        mEmptyView = findViewById(R.id.empty);
        mbackwardfiles = new ArrayList<>();
        lvFile.setOnItemClickListener(mFileClickListener);
        lvFile.setEmptyView(mEmptyView);
        mAdapter = new FileAdapter(this);
        lvFile.setAdapter(mAdapter);
        if (mFileList.size() < 0) {
            mConfirm.setText(R.string.cancel);
        }
        // The start folder comes from the "path" key of the private file_load preferences and
        // defaults to the root "/".
        sp = this.getSharedPreferences("file_load", MODE_PRIVATE);
        String def_path = sp.getString("path", "/");
        initData(def_path);
    }


    @Override
    public void onDestroy() {
        mFileList = null;
        mAdapter = null;
        super.onDestroy();
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_file;
    }


    @OnClick({R.id.lay_left, R.id.tv_back, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            // Both back views share upward(), so they climb one folder instead of leaving the
            // screen at once.
            case R.id.tv_back:
            case R.id.lay_left:
                upward();
                break;
            case R.id.tv_confirm:
                // Only a selected regular file is accepted; a folder or no selection shows a
                // prompt instead.
                if (mAdapter.getSelectedFile() != null && mAdapter.getSelectedFile().isFile()) {
                    Log.e(TAG, "mSelectedFile: " + mAdapter.getSelectedFile().getAbsolutePath());
                    Log.e(TAG, "mSelectedParentvFile: " + mAdapter.getSelectedFile().getParentFile().getAbsolutePath());

                    // The result is set and the screen closed only when the header check passes;
                    // otherwise the user stays on the list.
                    if (getFileVerion(mAdapter.getSelectedFile().getAbsolutePath())) {
                        Intent intent = new Intent();
                        intent.putExtra(Constants.INTENT_SELECTFIRMWARE_MESSAGE, otaMessage);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    ToastUI.showShort(R.string.please_select_bin);
                }
                break;
        }
    }

    private void initData(String directory) {
        // Falls back to the root when the saved path cannot be read, for example when it no longer
        // exists.
        File cardFile = new File(directory);
        loadSettings();
        if (cardFile != null && cardFile.canRead()) {
            open(cardFile, false);
        } else {
            open(new File("/"), false);
        }
    }

    /**
     * 清除数据
     */
    private void deleteAllItems() {
        mFileList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 打开文件或者进入下级目录
     */
    private void open(File file, boolean back) {
        if (file == null)
            return;
        if (!file.exists()) {
            return;
        }
        // A regular file is handed to whatever app handles its MIME type; if there is no such app,
        // the exception is caught and printed and nothing else happens.
        if (file.isFile()) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = FileUtils.getMIMEType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (file.isDirectory()) {
            // Old rows are cleared before mCurrentPathFile changes, so a folder that cannot be
            // listed shows an empty list rather than stale entries.
            deleteAllItems();
            mCurrentPathFile = file;
            if (back) {
                // For example, opening /sdcard/ota with back set to true stores /sdcard.
                mbackwardfiles.add(mCurrentPathFile.getParentFile());
            }
            File[] files = file.listFiles();
            if (files != null) {
                // Sorting happens before filtering, so the rows appear in FileComparator order.
                Arrays.sort(files, new FileComparator());
                if (!"/".equals(file.getAbsolutePath())) {
                    for (File f : files) {
                        if (f.isFile()) {
                            // With imgType 'A', OTAB_v2.bin is listed while OTAA_v2.bin and
                            // notes.txt are not; subfolders are kept only if they are readable.
                            if (f.getName().endsWith(".bin") && f.getName().contains(fileType())) {
                                mFileList.add(f);
                            }
                        } else {
                            if (f.canRead()) {
                                mFileList.add(f);
                            }
                        }
                    }
                } else {
                    // At the root, only the sdcard and storage entries are offered, which keeps
                    // browsing inside those trees.
                    for (File f : files) {
                        if (f.getName().equals("sdcard") || f.getName().equals("storage")) {
                            mFileList.add(f);
                        }
                    }
                }

            } else if (!"/sdcard".equals(file.getAbsolutePath())) {
                // An unlistable directory falls back to /sdcard, an unlistable /sdcard stays empty.
                // mCurrentPathFile is cleared afterwards, so the next upward() finishes the
                // activity instead of going up.
                open(new File("/sdcard"), false);
                mCurrentPathFile = null;
            }
            // Runs for every folder, including empty and fallback cases, so the adapter always
            // shows the current mFileList.
            mAdapter.setData(mFileList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps imgType 'A' to "OTAB" and any other non-null value to "OTAA"; a null imgType returns
     * before either is chosen.
     */
    private String fileType() {
        String type = "";
        if (imgType == null) {
            return type;
        }
        if (imgType.equals('A')) {
            type = "OTAB";
        } else {
            type = "OTAA";
        }
        return type;
    }

    /**
     * 向上翻阅
     */
    private void upward() {
        // At the root, or after the fallback has cleared the path, going up closes the screen.
        if (mCurrentPathFile == null || mCurrentPathFile.getAbsolutePath().equals("/")) {
            finish();
            return;
        }
        File file = mCurrentPathFile;
        if (!mCurrentPathFile.getAbsolutePath().equals("/")) {
            // From /sdcard/ota this opens /sdcard with back set to true, which also records / in
            // mbackwardfiles.
            file = file.getParentFile();
            open(file, true);
        }
    }

    /**
     * 文件选项单击事件
     */
    private AdapterView.OnItemClickListener mFileClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                long id) {
            File file = mAdapter.getItem(pos);
            // A folder is entered; a file only becomes the adapter's selection, which the confirm
            // button reads later.
            if (file != null && !file.isFile()) {
                open(file, true);
            } else if (file.isFile()) {
                mAdapter.setSelectedPosition(pos);
            }
        }
    };


    /**
     * 读取配置
     * 返回是否成功读取
     */
    private boolean loadSettings() {
        // The key and the default both come from string resources, and parseBoolean gives true
        // only for "true" in any letter case. The method returns true in every case.
        String skey = getResources().getString(R.string.preference_showhidden_key);
        boolean defVal = Boolean.parseBoolean(getResources()
                .getString(R.string.preference_showhidden_default_value));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        misShowHiddenFiles = sp.getBoolean(skey, defVal);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Coming back from the settings screen rereads the hidden-file flag and reloads the
            // current folder; if no folder is current, open() returns at once.
            case REQ_SYSTEM_SETTINGS:
                loadSettings();
                open(mCurrentPathFile, false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here, so it walks up like the back views instead of leaving
            // directly.
            case KeyEvent.KEYCODE_BACK:
                upward();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取文件版本+ROM版本
     */
    private boolean getFileVerion(String file_name) {
        // A fresh 1 MiB buffer is made for each check; the single read fills at most that much and
        // may fill less.
        mFileIndexBuffer = new byte[FILE_BUFFER_SIZE];
        try {
            File binfile = new File(file_name);

            InputStream istream = new FileInputStream(binfile);
            istream.available();

            // Files reporting 16 or fewer available bytes are rejected before reading, since the
            // version bytes used below reach index 15.
            if (istream.available() <= 16) {
                istream.close();
                return false;
            }

            istream.read(mFileIndexBuffer, 0, FILE_BUFFER_SIZE);
            istream.close();
        } catch (IOException ioe) {

            Log.e(TAG, ioe.toString());
            return false;
        }

        // Checks the tag in bytes 8 to 11 of the buffer; a mismatch shows a toast and rejects the
        // file.
        if (!checkBinCorrect()) {
            Toast.makeText(this, getString(R.string.not_a_correct_bin), Toast.LENGTH_SHORT).show();
            return false;
        }

        otaMessage = new OTAMessage();
        otaMessage.setFilepath(file_name);

        //获取文件版本号
        StringBuilder fileversion = new StringBuilder(5);

        // Bytes 5 then 4 form the file version, high byte first, as two uppercase hex digits each.
        // For example, byte 4 = 0x03 and byte 5 = 0x01 give "0103", and a byte of -1 prints as
        // "FF".
        fileversion.append(String.format("%02X", mFileIndexBuffer[5]));
        fileversion.append(String.format("%02X", mFileIndexBuffer[4]));
        Log.e(TAG, "file version " + fileversion.toString());
        otaMessage.setFile_version(fileversion.toString());

        //rom方案版本号
        StringBuilder romversion = new StringBuilder(5);

        // The ROM version is built the same way from bytes 15 then 14.
        romversion.append(String.format("%02X", mFileIndexBuffer[15]));
        romversion.append(String.format("%02X", mFileIndexBuffer[14]));
        Log.e(TAG, "file rom version " + romversion.toString());
        otaMessage.setFile_rom_version(romversion.toString());

        StringBuilder android_version = new StringBuilder(20);

        android_version.append(String.format("%02X", mFileIndexBuffer[0]));
        android_version.append(String.format("%02X", mFileIndexBuffer[1]));
        android_version.append(String.format("%02X", mFileIndexBuffer[2]));
        android_version.append(String.format("%02X", mFileIndexBuffer[3]));


        return true;
    }

    /**
     * Logs bytes 8 to 11 as spaced hex and accepts the file only when all four equal 66 or all
     * four equal 83, so a mix such as 66 66 83 83 fails. It relies on getFileVerion() having
     * filled mFileIndexBuffer first.
     */
    public boolean checkBinCorrect() {
        byte[] tag = new byte[4];
        System.arraycopy(mFileIndexBuffer, 8, tag, 0, 4);

        StringBuilder appBinTag = new StringBuilder(5);
        appBinTag.append(String.format("%02X ", tag[0]));
        appBinTag.append(String.format("%02X ", tag[1]));
        appBinTag.append(String.format("%02X ", tag[2]));
        appBinTag.append(String.format("%02X", tag[3]));

        Log.e(TAG, appBinTag.toString());

        if ((tag[0] == 66) && (tag[1] == 66) && (tag[2] == 66) && (tag[3] == 66)) {
            return true;
        }
        return tag[0] == 83 && tag[1] == 83 && tag[2] == 83 && tag[3] == 83;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }
}
