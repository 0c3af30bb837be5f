/*
 * Holds one ProgressDialog in a static field. Showing first dismisses and drops any previous
 * dialog, then builds a new one for the given context; dismissing clears the field. Both public
 * entry points run their work through onMain, so the field is only read and written on the main
 * thread.
 */
package com.syveren.common.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one progress dialog of the app. Show and dismiss may be called from any thread; they run on
 * the main thread. Dismiss does nothing when no dialog shows.
 */
public class DialogMaker {

    private static ProgressDialog progressDialog;

    /**
     * The default dialog can be cancelled with the back key. Touching outside never cancels it,
     * whichever overload is used.
     */
    public static void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, true);
    }

    public static void showProgressDialog(final Context context, final String msg, final boolean cancelable) {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(msg);
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public static void dismissProgressDialog() {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private static void onMain(Runnable task) {
        // On the main thread the task runs at once, before this call returns. From any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
