/*
 * Click handler for a button on a DTHActivity dialog. It closes the dialog and then starts the
 * CollectPayRequest screen with the activity as context.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayRequestClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public CollectPayRequestClickListener(DTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        // The dialog is closed first, so leaving for the new screen never leaves it open behind.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, CollectPayRequest.class));
    }
}
