/*
 * Dismisses the dialog over DTHActivity and then starts the CollectPayRequest screen. The intent
 * carries no extras, so that screen is given no details of the current recharge. DTHActivity stays
 * open underneath.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.CollectPayRequest;

public final class DthCollectPayClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    public DthCollectPayClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, CollectPayRequest.class));
    }
}
