/*
 * Keeps the current dialog in a static field: show dismisses any previous dialog before creating
 * the next, and dismiss clears the field, so a second call does nothing.
 */
package com.zaltafen.pmx_client.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one progress dialog at a time.
 */
public class ProgressDialogHelper {

    private static ProgressDialog mProgressDialog;

    public static void show(Context context, boolean cancelable) {
        dismiss();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public static void dismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
