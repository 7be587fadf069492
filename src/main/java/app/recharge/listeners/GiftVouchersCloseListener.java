/*
 * Dismisses the dialog and then finishes the GiftVouchers activity when the bound view is clicked.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.GiftVouchers;

public final class GiftVouchersCloseListener implements View.OnClickListener {
    public final GiftVouchers vouchers;
    public final AlertDialog dialog;

    public GiftVouchersCloseListener(GiftVouchers vouchers, AlertDialog dialog) {
        this.vouchers = vouchers;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first closes the dialog while its activity is still alive.
        this.dialog.dismiss();
        this.vouchers.finish();
    }
}
