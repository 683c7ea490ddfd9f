/*
 * Shows the OTA success notice using the same pattern as the failure dialog: a titleless fragment
 * whose confirm button dismisses it and then calls an optional listener. The listener type is the
 * failure dialog's CancleOnClick, so one implementation can be handed to both dialogs. The
 * view-lifetime guard in mContext works the same way.
 */
package com.quavidex.cgenie.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.cgenie.R;

public class OTAUpdateSucceedDialogFragment extends DialogFragment {

    OTAUpdateFailDialogFragment.CancleOnClick mCancleOnClick;

    private OTAUpdateSucceedDialogFragment mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otasucceed, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        TextView comfirmTV = view.findViewById(R.id.tv_comfirm);
        comfirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set in onCreateView and cleared in onDestroyView, so only clicks on a live view
                // dismiss and notify.
                if (mContext != null) {
                    dismissAllowingStateLoss();
                    if (mCancleOnClick != null) {
                        mCancleOnClick.cancle();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext = null;
    }

    public void setCancleOnClick(OTAUpdateFailDialogFragment.CancleOnClick mCancleOnClick) {
        this.mCancleOnClick = mCancleOnClick;
    }

    public interface CancleOnClick {
        void cancle();
    }

}
