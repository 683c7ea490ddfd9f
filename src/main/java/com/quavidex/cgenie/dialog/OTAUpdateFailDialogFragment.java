/*
 * Shows the OTA failure notice as a titleless dialog fragment with a single confirm button. The
 * button dismisses the fragment and then calls the optional CancleOnClick listener. mContext is
 * set while the view exists and cleared in onDestroyView, so clicks after view teardown do
 * nothing.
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

public class OTAUpdateFailDialogFragment extends DialogFragment {

    CancleOnClick mCancleOnClick;
    private OTAUpdateFailDialogFragment mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otafail, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        TextView comfirmTV = view.findViewById(R.id.tv_comfirm);
        comfirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is null once onDestroyView has run, which blocks a late click from
                // dismissing a fragment whose view has already been destroyed.
                if (mContext != null) {
                    // Allowing state loss lets the dismiss go through even after the host has
                    // saved its instance state.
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

    public void setCancleOnClick(CancleOnClick mCancleOnClick) {
        this.mCancleOnClick = mCancleOnClick;
    }

    public interface CancleOnClick {
        void cancle();
    }

}
