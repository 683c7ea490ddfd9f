/*
 * Shows the privacy agreement prompt as a non-cancellable dialog fragment. In the tip text, three
 * spans that start at 《 markers are made clickable, and all of them open the same policy address
 * in a browser through ACTION_VIEW. Agree reports onPrivacyComplete to the host activity, while
 * reject or the back key report onPrivacyDeniy, and each then dismisses the dialog. The host
 * activity must implement PrivacyListener, since getActivity is cast to it.
 */
package com.quavidex.cgenie.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;

/**
 * 隐私协议
 */
public class PrivacyDialogFragment extends DialogFragment {

    private static final String URL_PRIVACY = "http://terms.alicdn.com/legal-agreement/terms/suit_bu1_tmall/suit_bu1_tmall201801301022_91277.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_privacy, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside touch cannot close the dialog, so the user has to choose through a button or
        // the back key.
        getDialog().setCanceledOnTouchOutside(false);

        TextView tvTip = view.findViewById(R.id.tv_tip);
        String sTip = CGenieApplication.getInstance().getResources().getString(R.string.privacy_tip);
        SpannableString spanString = new SpannableString(sTip);
        // The tip string must contain three 《 markers, and the spans are fixed lengths from each
        // marker: 23, 19 and 12 characters.
        int index = sTip.indexOf("《");
        Clickable clickable = new Clickable(clickListener);
        spanString.setSpan(clickable, index, index + 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(sTip, index, index + 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The next search starts at offset 23, past the first span, so it finds the second marker;
        // the third search starts at 23 + 19 = 42.
        index = sTip.indexOf("《", 23);
        Clickable clickable2 = new Clickable(clickListener);
        spanString.setSpan(clickable2, index, index + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(sTip, index, index + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = sTip.indexOf("《", 23 + 19);
        Clickable clickable3 = new Clickable(clickListener);
        spanString.setSpan(clickable3, index, index + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(sTip, index, index + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTip.setText(spanString);
        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpans, so
        // the links would not respond.
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//同意
                ((PrivacyListener) getActivity()).onPrivacyComplete();
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//拒绝
                ((PrivacyListener) getActivity()).onPrivacyDeniy();
                dismissAllowingStateLoss();
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is treated as a rejection and consumed by returning true, so the dialog's
                // own back handling does not run; other keys return false and keep their default
                // behaviour.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((PrivacyListener) getActivity()).onPrivacyDeniy();
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(URL_PRIVACY);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };


    public interface PrivacyListener {
        void onPrivacyComplete();

        void onPrivacyDeniy();
    }


    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set and the superclass is not called, so the link text is drawn in
            // color_privacy without the default underline.
            ds.setColor(getResources().getColor(R.color.color_privacy));
        }
    }

}
