/*
 * Click handler on a DTHActivity dialog. It closes the dialog and opens AddMoneyCashfreeVPA,
 * passing along the vpa string the listener was built with.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHActivity;

public final class VpaPaymentClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;
    /**
     * Set at construction and sent unchanged as the vpa extra on each click.
     */
    public final String vpa;

    public VpaPaymentClickListener(DTHActivity activity, androidx.appcompat.app.AlertDialog dialog, String vpa) {
        this.activity = activity;
        this.dialog = dialog;
        this.vpa = vpa;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfreeVPA.class);
        intent.putExtra("vpa", vpa);
        activity.startActivity(intent);
    }
}
