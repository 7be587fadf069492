/*
 * Serves two roles: as a click listener it reads the activity, dialog, status and isLogout given
 * at construction; as a task callback it reads nothing.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * OK button of a transaction result dialog: closes the dialog, and the screen too on success
 * ("1") or pending ("3") or when the server reported a logged-out state. Built without
 * arguments it is a completion callback that ignores the task.
 */
public final class DMTTransactionHistoryDetailsClickListener implements View.OnClickListener, OnCompleteListener<Void> {
    public final Activity activity;
    public final AlertDialog dialog;
    public final String status;
    public final Boolean isLogout;

    public DMTTransactionHistoryDetailsClickListener(Activity activity, AlertDialog dialog, String status, Boolean isLogout) {
        this.activity = activity;
        this.dialog = dialog;
        this.status = status;
        this.isLogout = isLogout;
    }

    public DMTTransactionHistoryDetailsClickListener() {
        // Leaves activity, dialog and status null, so an instance made this way must be used only
        // for onComplete.
        this(null, null, null, false);
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // status must be non-null and isLogout is unboxed, so neither may be null; e.g. status "2"
        // with isLogout false only closes the dialog.
        if (status.equals("1") || status.equals("3") || isLogout) {
            activity.finish();
        }
    }

    @Override
    public final void onComplete(Task<Void> task) {
    }
}
