/*
 * Callback that reports dialog transitions as one of four DialogState values.
 */
package com.yunos.tv.alitvasr.ui.interfaces;

public interface OnDialogListener {

    public static enum DialogState {
        DIALOG_SHOW, DIALOG_HIDE, DIALOG_CLOSE, DIALOG_CLOSE_DOMAIN_VIEW
    }

    void onDialogStateUpdate(DialogState dialogState);
}
