/*
 * Feeds a list view with one row per speech history record, showing the request, time and response
 * of each SpeechCtrHistoryEntity in the list given to the constructor. getCount takes the row
 * count from that list. getView inflates a row only when there is no view to recycle, caches its
 * three text views in a ViewHolder stored as the view's tag, and refills them on every call.
 */
package com.quavidex.cgenie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.SpeechCtrHistoryEntity;

import java.util.ArrayList;

public class SpeechCtrHistoryAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<SpeechCtrHistoryEntity> arrayList_speechCtr;

    public SpeechCtrHistoryAdapter() {
    }

    /**
     * The list is stored as a reference, not a copy, so later changes the caller makes to it
     * change what getCount and getView see.
     */
    public SpeechCtrHistoryAdapter(Context context, ArrayList<SpeechCtrHistoryEntity> arrayList_speechCtr) {
        this.context = context;
        this.arrayList_speechCtr = arrayList_speechCtr;
    }

    @Override
    public int getCount() {
        return arrayList_speechCtr.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse: the layout is inflated, its text
        // views are looked up once, and the holder is attached as the tag so reused rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_speech_ctr_history_listview_item, null);
            holder = new ViewHolder();
            holder.mTv_userRequest = convertView.findViewById(R.id.tv_userRequest);
            holder.mTv_time = convertView.findViewById(R.id.tv_time);
            holder.mTv_userResponse = convertView.findViewById(R.id.tv_userResponse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three texts are set on every call, because a recycled row still shows the text of
        // the position it last displayed.
        holder.mTv_userRequest.setText(arrayList_speechCtr.get(position).getUserRequest());
        holder.mTv_time.setText(arrayList_speechCtr.get(position).getTime());
        holder.mTv_userResponse.setText(arrayList_speechCtr.get(position).getUserResponse());
        return convertView;
    }

    class ViewHolder {
        TextView mTv_userRequest;
        TextView mTv_time;
        TextView mTv_userResponse;
    }
}
