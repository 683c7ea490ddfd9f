/*
 * Shows a short titleless message taken from the arguments and dismisses itself after two seconds.
 * The arguments must contain the Constants.INTENT_TOAST string. The delayed dismiss is skipped if
 * the view has already been destroyed.
 */
package com.quavidex.cgenie.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.utils.Constants;

public class ToastDialogFragment extends DialogFragment {

    private ToastDialogFragment mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_toast, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        TextView tvToast = view.findViewById(R.id.tv_toast);
        tvToast.setText(getArguments().getString(Constants.INTENT_TOAST));
        // new Handler() binds to the calling thread's looper, here the main thread that runs
        // onCreateView, so the dismiss runs on the UI thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment was closed earlier, onDestroyView has cleared mContext and the
                // delayed dismiss is skipped.
                if (mContext != null) {
                    dismissAllowingStateLoss();
                }
            }
        }, 2000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext = null;
    }


}
