/*
 * Shows tips in a list where each row pairs tipTypes[i] with tipDetails[i], and row 0 is drawn as
 * a centred header with only its type. setData replaces both arrays, and getCount follows
 * tipTypes, so tipDetails needs at least as many entries for the rows after 0. If setItemHeight is
 * called before rows are inflated, each new row gets a share of the given height divided by the
 * item count plus half a row.
 */
package com.quavidex.cgenie.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.cgenie.R;

import java.io.File;

public class TipAdapter extends BaseAdapter {
    private Context mContext;
    private int mSelectedPos = -1;
    private File mSelectedFile;

    /**
     * Both arrays start empty, so getCount returns 0 until setData is called.
     */
    String[] tipTypes = {};
    String[] tipDetails = {};
    private int height = 0;
    private int itemNum = 0;

    public TipAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only rows inflated after this call get the new height; rows already created keep their size.
     */
    public void setItemHeight(int widgetHeight, int itemTotalNum){
        height = widgetHeight;
        itemNum = itemTotalNum;
    }

    public void setData(String[] tipTypes, String[] tipDetails){
        this.tipTypes = tipTypes;
        this.tipDetails = tipDetails;
    }

    @Override
    public int getCount() {
        return tipTypes.length;
    }

    @Override
    public File getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_listview_tip,null);
            holder = new ViewHolder();
            holder.layRoot = view.findViewById(R.id.lay_root);
            holder.tvType = view.findViewById(R.id.tv_type);
            holder.tvDetail = view.findViewById(R.id.tv_detail);
            holder.vLeft = view.findViewById(R.id.v_left);

            // If either value is 0, the row keeps the height from its layout.
            if (height!=0 && itemNum!=0){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layRoot.getLayoutParams();
                // Divides by itemNum + 0.5, so a height of 600 with 5 items gives 600 / 5.5 =
                // 109.09, which is truncated to 109.
                params.height = (int) (height /(itemNum+0.5));
                holder.layRoot.setLayoutParams(params);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row 0 hides the detail text and the left view and centres the type as a header. The
        // other rows set visibility and start gravity back explicitly, because a recycled view may
        // last have been row 0.
        if (i==0){
            holder.tvType.setText(tipTypes[i]);
            holder.tvDetail.setVisibility(View.GONE);
            holder.vLeft.setVisibility(View.GONE);
            holder.layRoot.setGravity(Gravity.CENTER);
        } else {
            holder.layRoot.setGravity(Gravity.START);
            holder.vLeft.setVisibility(View.VISIBLE);
            holder.tvDetail.setVisibility(View.VISIBLE);
            holder.tvType.setText(tipTypes[i]);
            holder.tvDetail.setText(tipDetails[i]);
        }

        return view;
    }

    private class ViewHolder {
        private LinearLayout layRoot;
        private TextView tvType;
        private TextView tvDetail;
        private View vLeft;
    }

}
