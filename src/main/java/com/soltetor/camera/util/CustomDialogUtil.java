package com.soltetor.camera.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Help dialogs of the device setup screens.
 */
public class CustomDialogUtil {

    /** Shows message under title with a single OK button that closes it. */
    public static void customDialog(Context context, String message, String title) {
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
