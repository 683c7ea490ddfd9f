/*
 * Builds and shows a two-button confirm dialog as soon as it is constructed, with no separate show
 * call. The dialog is shown first, and only then are its window width and content view set. Each
 * button dismisses the dialog and then reports DONE or CANCEL to the optional callback. The
 * context must be an Activity, because the display is taken from its WindowManager.
 */
package com.quavidex.cgenie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavidex.cgenie.R;

public class FirmwareUpdateDialog {
    /**
     * Codes passed to onDeleDialogSelect: 0 for the confirm button, 1 for the cancel button.
     */
    public static final int DONE = 0x00;
    public static final int CANCEL = 0x01;
    @NonNull
    private Context context;
    private Dialog dialog;
    private View dialogView;
    private DeleDialogCallback mDeleDialogCallback;
    private Handler mHandler;

    public FirmwareUpdateDialog(@NonNull Context context) {
        super();
        showdialog(context);
    }

    public FirmwareUpdateDialog(@NonNull Context context, DeleDialogCallback callback) {
        super();
        this.context = context;
        this.mDeleDialogCallback = callback;
        showdialog(context);
    }

    private void showdialog(Context context) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_firmware, null);
        TextView tvConfirm = dialogView.findViewById(R.id.tv_comfirm);
        TextView tvCanle = dialogView.findViewById(R.id.tv_cancle);

        if (dialog == null) {
            dialog = new Dialog(context, R.style.customDialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The window attributes and content view are applied after show.
            dialog.show();
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            float density = context.getResources().getDisplayMetrics().density;
            // Window width is the display width minus 100dp rounded to pixels; for example, at
            // density 2.0 the margin is (int)(200.5) = 200, so a 1080px display gives 880px.
            lp.width = display.getWidth() - (int) (100 * density + 0.5f);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(dialogView);
        }
        // Dismissing by an outside touch calls no callback, so the caller hears of neither DONE
        // nor CANCEL in that case.
        dialog.setCanceledOnTouchOutside(true);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback may safely
                // open another dialog.
                dialog.dismiss();
                if (mDeleDialogCallback != null) {
                    mDeleDialogCallback.onDeleDialogSelect(DONE);
                }
            }
        });
        tvCanle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mDeleDialogCallback != null) {
                    mDeleDialogCallback.onDeleDialogSelect(CANCEL);
                }
            }
        });
    }

    public interface DeleDialogCallback {
        void onDeleDialogSelect(int select);
    }

}
