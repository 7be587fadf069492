/*
 * Shows the progress dialog held by an ApiRequestTask when that task asks for one, creating it on
 * first use and reusing it on later runs.
 */
package com.fennotro.data;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import in.srplus.R;

public final class ShowProgressRunnable implements Runnable {

    public final ApiRequestTask task;

    public ShowProgressRunnable(ApiRequestTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Nothing happens when showProgress is false.
        if (task.showProgress) {
            if (task.progressDialog == null) {
                task.progressDialog = new Dialog(task.context);
                task.progressDialog.setContentView(R.layout.progress_dialog);
                // The dialog cannot be cancelled, and its transparent window background leaves
                // only the progress layout visible.
                task.progressDialog.setCancelable(false);
                task.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Exceptions from show are printed rather than thrown.
            try {
                task.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
