/*
 * Backs a list view of files. setData installs the list, setSelectedPosition marks one row and
 * redraws, and getView renders each row's name, adding "/" for directories. getSelectedFile reads
 * the same position and returns null when nothing is selected or the index lies past the list's
 * end.
 */
package com.quavidex.cgenie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.cgenie.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the firmware file list: folders (shown with a trailing "/") and .bin files. The
 * selected row is highlighted; getSelectedFile() gives its file.
 */
public class FileAdapter extends BaseAdapter {
    private Context mContext;
    private List<File> mFiles = new ArrayList<>();
    private int mSelectedPos = -1;

    public FileAdapter(Context context) {
        this.mContext = context;
    }

    /** Keeps the caller's list by reference; a new list clears the selection. */
    public void setData(List<File> files) {
        mFiles = files;
        // The list is not refreshed here, so the caller has to notify the view after setData.
        mSelectedPos = -1;
    }

    public void setSelectedPosition(int position) {
        mSelectedPos = position;
        notifyDataSetChanged();
    }

    public File getSelectedFile() {
        // The range check turns a stale position into null. For example, position 3 with three
        // files gives null rather than an IndexOutOfBoundsException.
        return mSelectedPos >= 0 && mSelectedPos < mFiles.size() ? mFiles.get(mSelectedPos) : null;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public File getItem(int i) {
        return mFiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A passed-in view is reused as it stands, so the name and background are set on every
            // call and not only after inflation.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_file, viewGroup, false);
        }
        File file = mFiles.get(i);
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
        // The 0x33 alpha gives the highlight about 20% opacity. Unselected rows are reset to
        // transparent so that a recycled row does not keep an old highlight.
        view.setBackgroundColor(i == mSelectedPos ? 0x3300A0E9 : Color.TRANSPARENT);
        return view;
    }
}
