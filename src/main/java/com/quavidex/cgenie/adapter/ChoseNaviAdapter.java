package com.quavidex.cgenie.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.ChoseBean;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.utils.Constants;

import java.util.ArrayList;

/**
 * One page of places found for a spoken destination. The chosen row is marked; startNavi()
 * hands it to a navigation app.
 */
public class ChoseNaviAdapter extends RecyclerView.Adapter<ChoseNaviAdapter.ViewHolder> {
    private static final String TAG = ChoseNaviAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<ChoseBean> data = new ArrayList<>();
    /**
     * Position of the chosen place, -1 while none is chosen.
     */
    private int chosen = -1;

    public ChoseNaviAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows (one page) and drops the choice.
     */
    public void setData(ArrayList<ChoseBean> data) {
        this.data = data;
        chosen = -1;
    }

    public int getDataSize() {
        return data.size();
    }

    /**
     * Marks the place at position (0-based) and confirms it by voice. The TTS of type STARTNAVI
     * posts "start_navi" when it ends. A position outside the page is ignored.
     */
    public void startNavi(int position) {
        if (position < 0 || position >= data.size()) {
            logShow("no place at " + position);
            return;
        }
        chosen = position;
        GenieUtils.getInstance().playExpectTTS(context.getString(R.string.navi_confirm, data.get(position).getTitle()), GenieUtils.STARTNAVI);
    }

    /**
     * Starts navigation to the chosen place in a navigation app.
     */
    public void startNavi() {
        if (chosen < 0) {
            logShow("nothing chosen");
            return;
        }
        ChoseBean bean = data.get(chosen);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + bean.getLat() + "," + bean.getLng()
                + "?q=" + bean.getLat() + "," + bean.getLng() + "(" + Uri.encode(bean.getTitle()) + ")"));
        intent.putExtra(Constants.INTENT_LATITUDE, bean.getLat());
        intent.putExtra(Constants.INTENT_LONGITUDE, bean.getLng());
        intent.putExtra(Constants.INTENT_DESTINATION, bean.getTitle());
        context.startActivity(intent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chose_navi, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChoseBean bean = data.get(position);
        holder.tvTitle.setText((position + 1) + ". " + bean.getTitle());
        holder.tvAddress.setText(bean.getSnippet());
        int distance = bean.getDistance();
        holder.tvDistance.setText(distance < 1000 ? context.getString(R.string.navi_distance_m, distance)
                : context.getString(R.string.navi_distance_km, distance / 1000f));
        holder.itemView.setBackgroundColor(position == chosen ? context.getResources().getColor(R.color.chose_bg) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvAddress;
        TextView tvDistance;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDistance = itemView.findViewById(R.id.tv_distance);
        }
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
