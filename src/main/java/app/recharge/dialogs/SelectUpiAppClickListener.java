/*
 * Click handler for a button on a DTHActivity dialog. It closes the dialog and then starts the
 * SelectUPIApp screen with the activity as context.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.SelectUPIApp;

public final class SelectUpiAppClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public SelectUpiAppClickListener(DTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it is not left showing once the new screen opens.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, SelectUPIApp.class));
    }
}
