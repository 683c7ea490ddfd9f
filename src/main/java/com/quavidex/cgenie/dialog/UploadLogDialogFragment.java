/*
 * Shows the upload-log confirmation as a titleless dialog fragment that cannot be closed by an
 * outside touch. Clicks on the two buttons are routed by view id to the optional OnClickListenr:
 * cancel for one, sure for the other. The buttons do not dismiss the fragment themselves, so the
 * listener has to do it.
 */
package com.quavidex.cgenie.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavidex.cgenie.R;

/**
 * 上传日志
 */
public class UploadLogDialogFragment extends DialogFragment implements View.OnClickListener {

    private UploadLogDialogFragment mContext;

    private OnClickListenr mOnClickListenr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_uploadlog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        // With outside touches disabled, the buttons and the back key are the only ways to leave.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext = null;
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses, and if no listener is set, a click does nothing and the dialog
        // stays open.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (mOnClickListenr != null) {
                    mOnClickListenr.cancel();
                }
                break;
            case R.id.tv_sure:
                if (mOnClickListenr != null) {
                    mOnClickListenr.sure();
                }
                break;
        }
    }

    public void setOnClickListenr(OnClickListenr onClickListenr) {
        mOnClickListenr = onClickListenr;
    }

    public interface OnClickListenr {
        void cancel();

        void sure();
    }

}
