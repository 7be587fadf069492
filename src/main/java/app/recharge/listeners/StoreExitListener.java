/*
 * Closes the dialog and then finishes the GooglePlayStore activity it was shown over.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.GooglePlayStore;

public final class StoreExitListener implements View.OnClickListener{

    public final GooglePlayStore activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public StoreExitListener(GooglePlayStore activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before finish, so it is closed before its host activity goes
        // away.
        dialog.dismiss();
        activity.finish();
    }
}
