/*
 * Dismisses the dialog over DTHActivity and then starts the SelectUPIApp screen. The intent
 * carries no extras, and DTHActivity is not finished.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.SelectUPIApp;

public final class DthSelectUpiClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    public DthSelectUpiClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, SelectUPIApp.class));
    }
}
