/*
 * Singleton that keeps an in-memory list of phone contacts, with pinyin for Chinese names. Its
 * constructor registers a content observer on the contacts, so every change reloads the list on a
 * new background thread. Each load builds a fresh list and swaps it into a volatile field, which
 * getContactInfos returns. The constructor does not load the list itself, so the list stays empty
 * until SearchAllContact runs or a change is observed.
 */
package com.quavidex.cgenie.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.bean.ContactInfo;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 联系人工具类
 */
public class ContactUtils {
    private static ContactUtils mContactUtils;
    private static final String TAG = "ContactUtils";

    /**
     * Returns the list of the last finished load, not a copy. Each load fills a new list, so the
     * one returned is never changed.
     */
    public ArrayList<ContactInfo> getContactInfos() {
        return contactInfos;
    }

    /**
     * Volatile, so that any thread reading it sees the list most recently swapped in by the loader
     * thread.
     */
    private volatile ArrayList<ContactInfo> contactInfos = new ArrayList();

    public static ContactUtils getInstance() {
        if (null == mContactUtils) {
            mContactUtils = new ContactUtils();
        }

        return mContactUtils;
    }

    /**
     * 搜索所有的联系人
     */
    public void SearchAllContact() {

        logShow("SearchAllContact");

        // Each call starts a new thread; because getPhoneNumber is synchronized, overlapping loads
        // wait for each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getPhoneNumber();
                } catch (Exception e) {
                    logShow("Exception:" + e.toString());
                }

            }
        }).start();
    }

    private synchronized void getPhoneNumber() {
        // Loads run one at a time. Each fills a list of its own that replaces the shared one when
        // it ends, so an empty or missing query result leaves it empty.
        ArrayList<ContactInfo> infos = new ArrayList();
        ContentResolver resolver = CGenieApplication.getInstance().getApplicationContext().getContentResolver();
        if (resolver == null) {
            contactInfos = infos;
            return;
        }
        //查询结果指针
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        // With no result rows the shared list becomes empty.
        if (cursor == null || cursor.getCount() <= 0) {
            contactInfos = infos;
            return;
        }
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            //获取联系人姓名
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            //获取联系人手机号
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "");
            // A name made only of Latin letters, once spaces are removed, is used as both of its
            // pinyin fields, so "Ann Lee" is stored with "AnnLee" in both.
            if (name.replaceAll(" ", "").matches("[a-zA-Z]+")) {
                infos.add(new ContactInfo(name, number, name.replaceAll(" ", ""), name.replaceAll(" ", "")));
            } else {
                // Keeps only characters in the range U+4E00 to U+9FA5, so "Li 王" leaves just "王"
                // for the pinyin lookups.
                String tmp = Pattern.compile("[^\u4E00-\u9FA5]").matcher(name).replaceAll("");
                String pingyin = PinyinUtils.changePinYin(tmp);
                ArrayList<String> multPingyin = PinyinUtils.changeMulPinYin(tmp);
                // Adds one entry for each reading from changeMulPinYin, all sharing the same first
                // pinyin. If there are no readings, no entry is added. Unlike the Latin branch,
                // entries with an empty number are skipped.
                for (int i = 0; i < multPingyin.size(); i++) {
                    if (!TextUtils.isEmpty(number))
                        infos.add(new ContactInfo(name, number, pingyin, multPingyin.get(i)));
                }
            }
        }
        cursor.close();
        contactInfos = infos;
    }

    /**
     * 联系人有变化时更改联系人集合
     */
    private ContactUtils() {
        // A Handler created without a looper is bound to the looper of the thread that runs this
        // constructor.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                logShow("selfChange: " + selfChange);
                SearchAllContact();

            }
        };

        CGenieApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserver);
        // Passing true also reports changes to URIs below the contacts URI, and each report
        // triggers a reload.
        CGenieApplication.getInstance().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
    }

    public void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
