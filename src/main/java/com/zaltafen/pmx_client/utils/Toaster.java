/*
 * Shows long toasts through the application context, from a string resource either as is or
 * formatted with the given arguments via getString.
 */
package com.zaltafen.pmx_client.utils;

import android.widget.Toast;

import com.zaltafen.pmx_client.PMXApplication;

public class Toaster {

    public static void toastLong(int messageResId) {
        Toast.makeText(PMXApplication.getInstance(), messageResId, Toast.LENGTH_LONG).show();
    }

    public static void toastLong(int messageResId, Object... formatArgs) {
        PMXApplication application = PMXApplication.getInstance();
        Toast.makeText(application, application.getString(messageResId, formatArgs), Toast.LENGTH_LONG).show();
    }
}
